// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol.events;
import com.comphenix.protocol.*;
import java.util.*;
import org.bukkit.plugin.*;
public abstract class PacketAdapter implements PacketListener {
  protected Plugin plugin;
  protected ListeningWhitelist sendingWhitelist;
  public PacketAdapter(Plugin plugin, PacketType... types) {
    this.plugin = plugin;
    sendingWhitelist = new ListeningWhitelist(Set.of(types));
  }
  /**
   * Empty here; ProtocolLib's default throws IllegalStateException instead.
   */
  public void onPacketSending(PacketEvent event) { }
  public ListeningWhitelist getSendingWhitelist() { return sendingWhitelist; }
  public Plugin getPlugin() { return plugin; }
}
