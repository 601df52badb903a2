/*
 * Hides concealed players from Bukkit's server-list ping by removing them from the event's player
 * iteration, using a fresh set of concealed ids for each ping.
 */
package games.dmg.spigotstealth;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;

public record ServerListPingListener(Supplier<Set<UUID>> concealedPlayerIds) implements Listener {
    public ServerListPingListener {
        Objects.requireNonNull(concealedPlayerIds, "concealedPlayerIds");
    }

    @EventHandler
    public void onPing(ServerListPingEvent event) {
        Set<UUID> concealed = concealedPlayerIds.get();
        // Removing through the event's iterator is what drops a player from the count and sample.
        for (Iterator<Player> players = event.iterator(); players.hasNext(); ) {
            // Players whose ids are not in the set stay, so with nobody concealed the ping is
            // unchanged.
            if (concealed.contains(players.next().getUniqueId())) players.remove();
        }
    }
}
