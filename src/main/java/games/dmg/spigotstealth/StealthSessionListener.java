/*
 * Applies concealment around each session. On join the session service decides whether this login
 * is concealed; if so, the join message is suppressed and the player is hidden and told so. On
 * quit, a concealed player's quit message is suppressed, the presentation is undone and
 * concealment is ended.
 */
package games.dmg.spigotstealth;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public record StealthSessionListener(
    StealthSessionService sessions,
    IdentityPresentation presentation,
    String concealedMessage
) implements Listener {
    public StealthSessionListener {
        Objects.requireNonNull(sessions, "sessions");
        Objects.requireNonNull(presentation, "presentation");
        Objects.requireNonNull(concealedMessage, "concealedMessage");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (sessions.startSession(player.getUniqueId(), player.getName())) {
            event.joinMessage(null);
            presentation.conceal(player);
            player.sendMessage(concealedMessage);
        }
        // Every joining player stops seeing those already concealed.
        presentation.refreshForObserver(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Players who are not concealed quit normally, with their message untouched.
        if (!sessions.isConcealed(player.getUniqueId())) return;
        event.quitMessage(null);
        presentation.reveal(player);
        sessions.endConcealment(player.getUniqueId());
    }
}
