/*
 * Tracks which players are concealed, keeping each flag in the shared state that
 * StealthStateManager owns. Reads look a player up in a snapshot, and writes pass update a
 * function from the old state to the new one. Only startSession asks the progression service about
 * unlocking, and endConcealment returns update's future so callers can wait for the write.
 */
package games.dmg.spigotstealth;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public record StealthSessionService(StealthStateManager states, QualifyingInvisibilityService progression) {
    public StealthSessionService {
        Objects.requireNonNull(states, "states");
        Objects.requireNonNull(progression, "progression");
    }

    /** Concealed when prepared and unlocked; either way the preparation is used up. */
    public boolean startSession(UUID id, String name) {
        boolean concealed = states.snapshot().player(id).preparedLogin() && progression.isUnlocked(id);
        // The name, the cleared preparation and the flag land in one update built from the state
        // it is given, while the decision itself comes from the snapshot read above.
        states.update(state -> state.withPlayer(state.player(id)
            .withLastKnownName(name).withPreparedLogin(false).withConcealed(concealed)));
        return concealed;
    }

    public boolean isConcealed(UUID id) {
        return states.snapshot().player(id).concealed();
    }

    public Set<UUID> concealedPlayerIds() {
        // Every stored record is filtered on its concealed flag, with no check that the player is
        // online; the returned set cannot be modified.
        return states.snapshot().players().values().stream().filter(PlayerStealthState::concealed)
            .map(PlayerStealthState::playerId).collect(Collectors.toUnmodifiableSet());
    }

    public CompletableFuture<Void> endConcealment(UUID id) {
        return states.update(state -> state.withPlayer(state.player(id).withConcealed(false)));
    }
}
