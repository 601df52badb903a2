// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol.events;
import com.comphenix.protocol.*;
import com.comphenix.protocol.reflect.*;
import com.comphenix.protocol.wrappers.EnumWrappers.PlayerInfoAction;
import com.comphenix.protocol.wrappers.*;
import java.util.*;
public class PacketContainer {
  private final PacketType type;
  private final Map<String, StructureModifier<?>> fields = new HashMap<>();
  public PacketContainer(PacketType type) { this.type = type; }
  public PacketType getType() { return type; }
  public StructureModifier<Set<PlayerInfoAction>> getPlayerInfoActions() { return field("actions"); }
  public StructureModifier<List<PlayerInfoData>> getPlayerInfoDataLists() { return field("entries"); }
  public StructureModifier<WrappedServerPing> getServerPings() { return field("pings"); }
  public StructureModifier<WrappedChatComponent> getChatComponents() { return field("components"); }
  @SuppressWarnings("unchecked")
  private <T> StructureModifier<T> field(String kind) {
    // Fields start empty and hold only what callers write, unlike ProtocolLib, which reads and
    // writes the fields of a real packet.
    return (StructureModifier<T>) fields.computeIfAbsent(kind, ignored -> new StructureModifier<>());
  }
}
