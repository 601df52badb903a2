// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol;
import com.comphenix.protocol.events.*;
import org.bukkit.entity.*;
import org.bukkit.plugin.*;
public interface ProtocolManager {
  void sendServerPacket(Player receiver, PacketContainer packet);
  void addPacketListener(PacketListener listener);
  void removePacketListeners(Plugin plugin);
}
