// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol.wrappers;
import java.util.*;
public class WrappedGameProfile {
  private final UUID id;
  private final String name;
  public WrappedGameProfile(UUID id, String name) { this.id = id; this.name = name; }
  public UUID getUUID() { return id; }
  public String getName() { return name; }
}
