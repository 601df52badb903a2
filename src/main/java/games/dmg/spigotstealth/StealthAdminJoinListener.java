/*
 * Greets each joining admin with a sorted, comma-separated list of the concealed players already
 * online, read from the session service and not counting the admin, for example "Concealed players
 * online: Alice, Bob".
 */
package games.dmg.spigotstealth;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public record StealthAdminJoinListener(
    StealthSessionService sessions,
    Supplier<? extends Collection<? extends Player>> onlinePlayers
) implements Listener {
    public StealthAdminJoinListener {
        Objects.requireNonNull(sessions, "sessions");
        Objects.requireNonNull(onlinePlayers, "onlinePlayers");
    }

    // MONITOR, so the session listener has already decided whether this player is concealed.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player admin = event.getPlayer();
        if (!admin.hasPermission("spigotstealth.admin")) return;
        // Plain String sorting is case-sensitive, so uppercase names come before lowercase ones.
        String names = onlinePlayers.get().stream()
            .filter(player -> !player.getUniqueId().equals(admin.getUniqueId()))
            .filter(player -> sessions.isConcealed(player.getUniqueId()))
            .map(Player::getName).sorted().collect(Collectors.joining(", "));
        // No message is sent when nobody else is concealed.
        if (!names.isEmpty()) admin.sendMessage("Concealed players online: " + names);
    }
}
