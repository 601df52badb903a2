/*
 * Edits the outgoing server-list status response so concealed players are left out of both the
 * sampled player list and the online count. The concealed ids are fetched from the supplier once
 * per ping, and any failure is reported through the warning consumer.
 */
package games.dmg.spigotstealth;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.comphenix.protocol.wrappers.WrappedServerPing;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.plugin.Plugin;

public final class ProtocolLibServerListPingListener extends PacketAdapter {
    private final Supplier<Set<UUID>> concealedPlayerIds;
    private final Consumer<String> warning;

    public ProtocolLibServerListPingListener(Plugin plugin, Supplier<Set<UUID>> concealedPlayerIds,
                                             Consumer<String> warning) {
        super(plugin, PacketType.Status.Server.SERVER_INFO);
        this.concealedPlayerIds = Objects.requireNonNull(concealedPlayerIds, "concealedPlayerIds");
        this.warning = Objects.requireNonNull(warning, "warning");
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        try {
            WrappedServerPing ping = event.getPacket().getServerPings().read(0);
            Set<UUID> concealed = concealedPlayerIds.get();
            List<WrappedGameProfile> visible = ping.getPlayers().stream()
                .filter(profile -> !concealed.contains(profile.getUUID())).toList();
            // Example: 10 online with a sample of 10 in which 2 are concealed gives dropped 2, a
            // sample of 8 and a count of 8.
            int dropped = ping.getPlayers().size() - visible.size();
            // When nobody in the sample is concealed, the packet is left untouched.
            if (dropped == 0) return;
            ping.setPlayers(visible);
            // Clamped so the online count can never go below zero.
            ping.setPlayersOnline(Math.max(0, ping.getPlayersOnline() - dropped));
            event.getPacket().getServerPings().write(0, ping);
        } catch (RuntimeException exception) {
            // The ping still goes out, as it was, rather than not at all.
            warning.accept("Unable to hide concealed players from the server list ping: " + exception);
        }
    }
}
