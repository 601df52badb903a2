// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol.events;
import org.bukkit.plugin.*;
public interface PacketListener {
  void onPacketSending(PacketEvent event);
  ListeningWhitelist getSendingWhitelist();
  Plugin getPlugin();
}
