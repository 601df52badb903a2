package games.dmg.spigotstealth;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.entity.Player;

/**
 * Tells a player that Stealth unlocked. It may be called off the main thread, so the message
 * hops through mainThread; a player who is offline by then is skipped.
 */
public record BukkitUnlockNotifier(
    Function<UUID, Player> players,
    Consumer<Runnable> mainThread,
    String message
) implements Consumer<UUID> {
    public BukkitUnlockNotifier {
        Objects.requireNonNull(players, "players");
        Objects.requireNonNull(mainThread, "mainThread");
        Objects.requireNonNull(message, "message");
    }

    @Override
    public void accept(UUID id) {
        mainThread.accept(() -> {
            Player player = players.apply(id);
            if (player != null) player.sendMessage(message);
        });
    }
}
