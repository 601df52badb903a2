/*
 * Immutable per-player Stealth record: identity, last known name, invisible time credited in
 * milliseconds, and the unlocked, prepared-login and concealed flags. Each with-method rebuilds
 * the whole record through the canonical constructor, so its checks run on every change, and
 * unknownFields is carried along untouched.
 */
package games.dmg.spigotstealth;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * lastKnownName and qualifyingSince may be null; the with-methods return new instances.
 */
public record PlayerStealthState(
    UUID playerId,
    String lastKnownName,
    long accumulatedMillis,
    boolean unlocked,
    boolean preparedLogin,
    boolean concealed,
    Instant qualifyingSince,
    Map<String, Object> unknownFields
) {
    /** A negative total throws IllegalArgumentException, which skips just that record on load. */
    public PlayerStealthState {
        Objects.requireNonNull(playerId, "playerId");
        if (accumulatedMillis < 0) {
            throw new IllegalArgumentException("Stealth progress cannot be negative");
        }
        // Map.copyOf makes the map unmodifiable and throws NullPointerException for a null map or
        // for any null key or value.
        unknownFields = Map.copyOf(unknownFields);
    }

    public static PlayerStealthState empty(UUID playerId) {
        // Describes a player with no record yet: zero progress, every flag false, no name, no
        // qualifying start and no extra fields.
        return new PlayerStealthState(playerId, null, 0L, false, false, false, null, Map.of());
    }

    public PlayerStealthState withLastKnownName(String name) {
        return new PlayerStealthState(playerId, name, accumulatedMillis, unlocked, preparedLogin, concealed,
            qualifyingSince, unknownFields);
    }

    /**
     * Total and unlocked change together, and the constructor rejects a negative total.
     */
    public PlayerStealthState withProgress(long accumulated, boolean isUnlocked) {
        return new PlayerStealthState(playerId, lastKnownName, accumulated, isUnlocked, preparedLogin, concealed,
            qualifyingSince, unknownFields);
    }

    public PlayerStealthState withPreparedLogin(boolean prepared) {
        return new PlayerStealthState(playerId, lastKnownName, accumulatedMillis, unlocked, prepared, concealed,
            qualifyingSince, unknownFields);
    }

    public PlayerStealthState withConcealed(boolean isConcealed) {
        return new PlayerStealthState(playerId, lastKnownName, accumulatedMillis, unlocked, preparedLogin,
            isConcealed, qualifyingSince, unknownFields);
    }

    public PlayerStealthState withQualifyingSince(Instant since) {
        return new PlayerStealthState(playerId, lastKnownName, accumulatedMillis, unlocked, preparedLogin, concealed,
            since, unknownFields);
    }
}
