// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol.events;
import org.bukkit.entity.*;
public class PacketEvent {
  private final PacketContainer packet;
  private final Player player;
  private boolean cancelled;
  private PacketEvent(PacketContainer packet, Player player) { this.packet = packet; this.player = player; }
  /**
   * The source is dropped here, unlike ProtocolLib, whose event keeps it as its source object.
   */
  public static PacketEvent fromServer(Object source, PacketContainer packet, Player recipient) {
    return new PacketEvent(packet, recipient);
  }
  public PacketContainer getPacket() { return packet; }
  public Player getPlayer() { return player; }
  public boolean isCancelled() { return cancelled; }
  public void setCancelled(boolean cancel) { cancelled = cancel; }
}
