/*
 * Builds a player-info packet that turns one target's tab-list listing on or off and sends it to
 * one observer; hide and show differ only in the listed flag.
 */
package games.dmg.spigotstealth;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedGameProfile;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import org.bukkit.entity.Player;

public record ProtocolLibTabListController(ProtocolManager protocolManager) {
    public ProtocolLibTabListController {
        Objects.requireNonNull(protocolManager, "protocolManager");
    }

    public void hide(Player observer, Player target) {
        send(observer, target, false);
    }

    public void show(Player observer, Player target) {
        send(observer, target, true);
    }

    private void send(Player observer, Player target, boolean listed) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
        // UPDATE_LISTED is the only action, so the listed flag is the field of the entry that
        // changes the observer's tab list.
        packet.getPlayerInfoActions().write(0, EnumSet.of(EnumWrappers.PlayerInfoAction.UPDATE_LISTED));
        // Since 1.19.3 the entry list is the second list field, hence index 1.
        packet.getPlayerInfoDataLists().write(1, List.of(new PlayerInfoData(target.getUniqueId(), 0, listed,
            EnumWrappers.NativeGameMode.SURVIVAL, new WrappedGameProfile(target.getUniqueId(), target.getName()),
            null)));
        // Sent to the observer alone, so other players' tab lists are unaffected.
        protocolManager.sendServerPacket(observer, packet);
    }
}
