/*
 * Whether concealed players count toward skipping the night, with a lowercase form for storage.
 */
package games.dmg.spigotstealth;

import java.util.Locale;

public enum SleepCountPolicy {
    EXCLUDE,
    INCLUDE;

    public String persistedValue() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** A missing or unrecognised value gives the default, EXCLUDE. */
    public static SleepCountPolicy fromPersisted(Object value) {
        for (SleepCountPolicy policy : values()) {
            // Matching is exact, so "Include" or a non-String value falls back to EXCLUDE.
            if (policy.persistedValue().equals(value)) return policy;
        }
        return EXCLUDE;
    }
}
