/*
 * Immutable snapshot of persisted stealth data: per-player stealth states, a sleep count policy,
 * unknown fields and per-player eye progress. Every with method builds a changed copy and returns
 * a new record, leaving the original untouched. Lookups for players with no entry return an empty
 * default without storing it. The constructors fill in no eye progress and the EXCLUDE policy when
 * those parts are not given.
 */
package games.dmg.spigotstealth;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public record PersistentStealthState(
    Map<UUID, PlayerStealthState> players,
    SleepCountPolicy sleepCountPolicy,
    Map<String, Object> unknownFields,
    Map<UUID, EyeProgress> eyes
) {
    public PersistentStealthState {
        // Every map is copied into an immutable one; a null map, key or value throws.
        players = Map.copyOf(new LinkedHashMap<>(Objects.requireNonNull(players, "players")));
        Objects.requireNonNull(sleepCountPolicy, "sleepCountPolicy");
        unknownFields = Map.copyOf(new LinkedHashMap<>(Objects.requireNonNull(unknownFields, "unknownFields")));
        eyes = Map.copyOf(Objects.requireNonNull(eyes, "eyes"));
    }

    public PersistentStealthState(Map<UUID, PlayerStealthState> players, SleepCountPolicy sleepCountPolicy,
                                  Map<String, Object> unknownFields) {
        this(players, sleepCountPolicy, unknownFields, Map.of());
    }

    public PersistentStealthState(Map<UUID, PlayerStealthState> players, Map<String, Object> unknownFields) {
        this(players, SleepCountPolicy.EXCLUDE, unknownFields);
    }

    public EyeProgress eyeProgress(UUID playerId) {
        // A player with no entry reads as EyeProgress.empty(), zero milliseconds and locked.
        return eyes.getOrDefault(playerId, EyeProgress.empty());
    }

    public PersistentStealthState withEyeProgress(UUID playerId, EyeProgress progress) {
        // Copied into a mutable map because the stored one is immutable; the constructor copies it
        // again.
        Map<UUID, EyeProgress> updated = new LinkedHashMap<>(eyes);
        updated.put(playerId, progress);
        return new PersistentStealthState(players, sleepCountPolicy, unknownFields, updated);
    }

    public PlayerStealthState player(UUID playerId) {
        return players.getOrDefault(playerId, PlayerStealthState.empty(playerId));
    }

    public PersistentStealthState withPlayer(PlayerStealthState player) {
        Map<UUID, PlayerStealthState> updated = new LinkedHashMap<>(players);
        // Keyed by the state's own playerId, replacing any earlier entry for that player.
        updated.put(player.playerId(), player);
        return new PersistentStealthState(updated, sleepCountPolicy, unknownFields, eyes);
    }

    public PersistentStealthState withSleepCountPolicy(SleepCountPolicy policy) {
        return new PersistentStealthState(players, policy, unknownFields, eyes);
    }
}
