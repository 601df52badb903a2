// Stand-in for ProtocolLib's packet manager: runs the sending listeners, then hands the packet to the player.
package standin;
import com.comphenix.protocol.*;
import com.comphenix.protocol.events.*;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.entity.*;
import org.bukkit.plugin.*;
public final class StandInProtocolManager implements ProtocolManager {
  private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();
  public void sendServerPacket(Player receiver, PacketContainer packet) {
    PacketEvent event = PacketEvent.fromServer(this, packet, receiver);
    // Runs listeners in the order they were added, without ProtocolLib's listener priorities.
    for (PacketListener listener : listeners) {
      if (listener.getSendingWhitelist().getTypes().contains(packet.getType())) listener.onPacketSending(event);
    }
    if (!event.isCancelled()) ((StandInPlayer) receiver).packets.add(packet);
  }
  public void addPacketListener(PacketListener listener) { listeners.add(listener); }
  public void removePacketListeners(Plugin plugin) {
    listeners.removeIf(listener -> listener.getPlugin() == plugin);
  }
}
