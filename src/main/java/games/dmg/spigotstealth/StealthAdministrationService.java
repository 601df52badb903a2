/*
 * Carries out admin actions on one player's Stealth record: reading it, unlocking, resetting and
 * revealing it, and setting the server-wide sleep-count policy. Each change is saved through the
 * state manager and returned as that save's future. The visible effects on online players go
 * through the identity presentation without waiting for the save.
 */
package games.dmg.spigotstealth;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

public record StealthAdministrationService(
    StealthStateManager states,
    QualifyingInvisibilityService progression,
    IdentityPresentation presentation,
    Consumer<UUID> unlockNotifier,
    Supplier<? extends Collection<? extends Player>> onlinePlayers
) {
    public StealthAdministrationService {
        Objects.requireNonNull(states, "states");
        Objects.requireNonNull(progression, "progression");
        Objects.requireNonNull(presentation, "presentation");
        Objects.requireNonNull(unlockNotifier, "unlockNotifier");
        Objects.requireNonNull(onlinePlayers, "onlinePlayers");
    }

    public PlayerStealthState player(UUID id) {
        return states.snapshot().player(id);
    }

    public CompletableFuture<Void> unlock(UUID id) {
        PlayerStealthState previous = player(id);
        // Progress is kept as it was, and only the unlocked flag is forced on.
        CompletableFuture<Void> saved = states.update(state -> state.withPlayer(
            state.player(id).withProgress(state.player(id).accumulatedMillis(), true)));
        // Only a locked player is told; unlocking twice says nothing.
        return previous.unlocked() ? saved : saved.thenRun(() -> unlockNotifier.accept(id));
    }

    public CompletableFuture<Void> reset(UUID id) {
        // The open interval is dropped uncredited, so time since its last checkpoint is not added
        // back after the zeroing.
        progression.abandon(id);
        // Presentation is undone before the record is cleared, while the in-memory state still
        // says concealed.
        revealIfConcealed(id);
        return states.update(state -> state.withPlayer(state.player(id).withProgress(0L, false)
            .withPreparedLogin(false).withConcealed(false).withQualifyingSince(null)));
    }

    public CompletableFuture<Void> reveal(UUID id) {
        revealIfConcealed(id);
        return states.update(state -> state.withPlayer(state.player(id).withConcealed(false)));
    }

    public CompletableFuture<Void> setSleepCountPolicy(SleepCountPolicy policy) {
        CompletableFuture<Void> saved = states.update(state -> state.withSleepCountPolicy(policy));
        // The in-memory state already holds the policy, so refreshing applies it at once.
        for (Player player : onlinePlayers.get()) {
            // refreshForObserver reapplies the sleeping rule only to concealed players, so only
            // they are refreshed.
            if (player(player.getUniqueId()).concealed()) presentation.refreshForObserver(player);
        }
        return saved;
    }

    private void revealIfConcealed(UUID id) {
        if (!player(id).concealed()) return;
        for (Player player : onlinePlayers.get()) {
            // An offline player has no presentation to undo; the caller only clears the stored
            // flag.
            if (player.getUniqueId().equals(id)) presentation.reveal(player);
        }
    }
}
