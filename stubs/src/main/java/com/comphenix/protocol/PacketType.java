// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol;
/**
 * Carries no protocol or packet id, unlike ProtocolLib.
 */
public class PacketType {
  private PacketType() { }
  public static class Play {
    public static class Server {
      public static final PacketType PLAYER_INFO = new PacketType();
      public static final PacketType SYSTEM_CHAT = new PacketType();
    }
  }
  public static class Status {
    public static class Server {
      public static final PacketType SERVER_INFO = new PacketType();
    }
  }
}
