// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol.events;
import com.comphenix.protocol.*;
import java.util.*;
/**
 * Types only; no listener priority.
 */
public class ListeningWhitelist {
  private final Set<PacketType> types;
  ListeningWhitelist(Set<PacketType> types) { this.types = Set.copyOf(types); }
  public Set<PacketType> getTypes() { return types; }
}
