/*
 * Persisted eye progress for one player: credited milliseconds, the unlock flag, and extra fields
 * carried through unchanged.
 */
package games.dmg.spigotstealth;

import java.util.Map;

public record EyeProgress(
    long accumulatedMillis,
    boolean unlocked,
    Map<String, Object> unknownFields
) {
    public EyeProgress {
        if (accumulatedMillis < 0) {
            throw new IllegalArgumentException("Eye progress cannot be negative");
        }
        // Stored as an immutable copy; Map.copyOf throws on a null map, key or value.
        unknownFields = Map.copyOf(unknownFields);
    }

    public EyeProgress(long accumulatedMillis, boolean unlocked) {
        this(accumulatedMillis, unlocked, Map.of());
    }

    public static EyeProgress empty() {
        return new EyeProgress(0L, false);
    }
}
