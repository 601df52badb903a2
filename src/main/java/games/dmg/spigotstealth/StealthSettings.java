/*
 * Turns a map of configuration values into checked settings: the unlock threshold in whole minutes
 * becomes a Duration, and both message texts must be present. Nothing is defaulted here, so any
 * bad value stops construction.
 */
package games.dmg.spigotstealth;

import java.time.Duration;
import java.util.Map;

public record StealthSettings(Duration unlockThreshold, String unlockedMessage, String concealedMessage) {
    /** A missing or wrong value throws IllegalArgumentException naming the key. */
    public static StealthSettings from(Map<String, Object> values) {
        // Keys are read as dotted names straight from this one map, so nested sections must
        // already be flattened.
        Object minutes = values.get("unlock-threshold-minutes");
        // Only whole numbers; 1.5 or "480" are refused rather than guessed at.
        if (!(minutes instanceof Integer || minutes instanceof Long) || ((Number) minutes).longValue() <= 0) {
            throw new IllegalArgumentException("unlock-threshold-minutes must be a whole number above 0");
        }
        // For example, 480 becomes an eight-hour Duration.
        return new StealthSettings(
            Duration.ofMinutes(((Number) minutes).longValue()),
            message(values, "messages.unlocked"),
            message(values, "messages.concealed"));
    }

    private static String message(Map<String, Object> values, String key) {
        if (values.get(key) instanceof String text && !text.isBlank()) {
            return text;
        }
        throw new IllegalArgumentException(key + " must be a non-blank string");
    }
}
