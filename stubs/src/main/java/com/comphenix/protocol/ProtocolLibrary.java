// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol;
import standin.*;
public final class ProtocolLibrary {
  private static final ProtocolManager MANAGER = new StandInProtocolManager();
  private ProtocolLibrary() { }
  public static ProtocolManager getProtocolManager() { return MANAGER; }
}
