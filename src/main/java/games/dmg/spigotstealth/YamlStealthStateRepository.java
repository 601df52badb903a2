/*
 * Reads and writes Stealth state as one YAML document with a players section and an eye-progress
 * section, both keyed by UUID, plus a sleep-count policy and a schema version. A missing file
 * loads as empty state, and unparsable YAML fails the load with IOException. A player or Eye entry
 * with a non-UUID key, a non-section value or an invalid field is skipped, and the other entries
 * still load. Keys outside the known field sets are kept as unknown fields at the root, per player
 * and per Eye entry, and written back on save, so they survive a load and save round trip.
 */
package games.dmg.spigotstealth;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * {@link org.bukkit.configuration.file.YamlConfiguration} repository whose
 * writes are a same-directory temporary file plus a move, atomic where supported.
 */
public final class YamlStealthStateRepository implements StealthStateRepository {
    /**
     * Keys recognised at each level; unknownValues keeps every other key. schema-version counts as
     * known, so it is never carried as an unknown field.
     */
    private static final Set<String> ROOT_FIELDS = Set.of(
        "schema-version", "sleep-count-policy", "players", "eye-progress");
    private static final Set<String> EYE_FIELDS = Set.of("accumulated-millis", "unlocked");
    private static final Set<String> PLAYER_FIELDS = Set.of(
        "last-known-name", "accumulated-millis", "unlocked", "prepared-login",
        "concealed", "qualifying-since"
    );
    private final Path stateFile;

    public YamlStealthStateRepository(Path stateFile) {
        this.stateFile = stateFile;
    }

    @Override
    public PersistentStealthState load() throws IOException {
        // An absent file is a first run, not an error.
        if (!Files.exists(stateFile)) {
            return new PersistentStealthState(Map.of(), Map.of());
        }
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            // Parse errors are rethrown as IOException, matching the checked exception that load
            // declares.
            yaml.loadFromString(Files.readString(stateFile, StandardCharsets.UTF_8));
        } catch (InvalidConfigurationException exception) {
            throw new IOException("Invalid stealth state YAML", exception);
        }
        Map<String, Object> unknownRoot = unknownValues(yaml, ROOT_FIELDS);
        Map<UUID, PlayerStealthState> players = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection("players");
        if (section != null) {
            // getKeys(false) lists only the direct children, which here are the player id keys.
            for (String key : section.getKeys(false)) {
                try {
                    UUID playerId = UUID.fromString(key);
                    ConfigurationSection playerSection = section.getConfigurationSection(key);
                    // A UUID key whose value is a plain scalar, not a section, is dropped without
                    // an error.
                    if (playerSection != null) {
                        players.put(playerId, parsePlayer(playerId, playerSection));
                    }
                } catch (IllegalArgumentException ignored) {
                    // Skip an entry with an invalid id or fields; keep the others.
                }
            }
        }
        return new PersistentStealthState(
            players,
            SleepCountPolicy.fromPersisted(yaml.get("sleep-count-policy")),
            unknownRoot,
            parseEyes(yaml.getConfigurationSection("eye-progress")));
    }

    @Override
    public void save(PersistentStealthState state) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        state.unknownFields().forEach(yaml::set);
        // Always written as 2; load never reads it back.
        yaml.set("schema-version", 2);
        yaml.set("sleep-count-policy", state.sleepCountPolicy().persistedValue());
        for (PlayerStealthState player : state.players().values()) {
            // Dots separate Bukkit section levels, so this builds paths such as
            // players.<uuid>.unlocked.
            String base = "players." + player.playerId() + ".";
            player.unknownFields().forEach((key, value) -> yaml.set(base + key, value));
            yaml.set(base + "last-known-name", player.lastKnownName());
            yaml.set(base + "accumulated-millis", player.accumulatedMillis());
            yaml.set(base + "unlocked", player.unlocked());
            yaml.set(base + "prepared-login", player.preparedLogin());
            yaml.set(base + "concealed", player.concealed());
            // Setting null removes the key, so a player with no qualifying time has no
            // qualifying-since entry; Instant.toString gives text that Instant.parse reads back on
            // load.
            yaml.set(base + "qualifying-since", player.qualifyingSince() == null
                ? null
                : player.qualifyingSince().toString());
        }
        state.eyes().forEach((id, progress) -> {
            String eyeBase = "eye-progress." + id + ".";
            progress.unknownFields().forEach((key, value) -> yaml.set(eyeBase + key, value));
            yaml.set(eyeBase + "accumulated-millis", progress.accumulatedMillis());
            yaml.set(eyeBase + "unlocked", progress.unlocked());
        });
        // toAbsolutePath gives even a bare relative file name a parent directory to create.
        Path parent = stateFile.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // The temporary file sits beside the target, so the move stays within one directory.
        Path temporary = stateFile.resolveSibling(stateFile.getFileName() + ".tmp");
        Files.writeString(temporary, yaml.saveToString(), StandardCharsets.UTF_8);
        try {
            // If the file system rejects an atomic move, a plain replacing move is used, without
            // the atomic guarantee.
            Files.move(temporary, stateFile,
                StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temporary, stateFile, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Map<UUID, EyeProgress> parseEyes(ConfigurationSection section) {
        Map<UUID, EyeProgress> eyes = new LinkedHashMap<>();
        if (section == null) {
            return eyes;
        }
        for (String key : section.getKeys(false)) {
            try {
                UUID id = UUID.fromString(key);
                ConfigurationSection entry = section.getConfigurationSection(key);
                if (entry == null) {
                    continue;
                }
                // Only boxed integral types pass, so a Double such as 1.5 or a missing value skips
                // the entry before validation; a negative integer or a non-boolean unlocked then
                // throws and is skipped by the catch.
                Object raw = entry.get("accumulated-millis");
                if (!(raw instanceof Long) && !(raw instanceof Integer)
                    && !(raw instanceof Short) && !(raw instanceof Byte)) {
                    continue;
                }
                eyes.put(id, new EyeProgress(
                    requireNonNegativeLong(entry, "accumulated-millis"),
                    requireBoolean(entry, "unlocked"),
                    unknownValues(entry, EYE_FIELDS)));
            } catch (IllegalArgumentException ignored) {
                // A corrupt record must not forfeit every other player's Eye progress.
            }
        }
        return eyes;
    }

    private static PlayerStealthState parsePlayer(UUID playerId, ConfigurationSection section) {
        // Any failed check throws IllegalArgumentException, which load catches so only this player
        // is dropped.
        long accumulated = requireNonNegativeLong(section, "accumulated-millis");
        boolean unlocked = requireBoolean(section, "unlocked");
        boolean prepared = requireBoolean(section, "prepared-login");
        boolean concealed = requireBoolean(section, "concealed");
        // Both strings may be null: the timestamp becomes a null Instant, and the name is passed
        // on as is.
        String instantValue = section.getString("qualifying-since");
        Instant qualifyingSince = instantValue == null ? null : parseInstant(instantValue);
        return new PlayerStealthState(
            playerId,
            section.getString("last-known-name"),
            accumulated,
            unlocked,
            prepared,
            concealed,
            qualifyingSince,
            unknownValues(section, PLAYER_FIELDS));
    }

    private static long requireNonNegativeLong(
        ConfigurationSection section,
        String key
    ) {
        Object value = section.get(key);
        // Any Number is accepted after conversion, so a Double 1500.9 yields 1500, while a missing
        // value, text or -3 throws.
        if (value instanceof Number number && number.longValue() >= 0) {
            return number.longValue();
        }
        throw new IllegalArgumentException("Invalid " + key);
    }

    private static boolean requireBoolean(ConfigurationSection section, String key) {
        Object value = section.get(key);
        if (value instanceof Boolean booleanValue) {
            return booleanValue;
        }
        throw new IllegalArgumentException("Invalid " + key);
    }

    /**
     * Accepts the ISO-8601 instant form that Instant.toString writes when the state is saved.
     */
    private static Instant parseInstant(String value) {
        try {
            return Instant.parse(value);
        } catch (DateTimeParseException exception) {
            throw new IllegalArgumentException("Invalid RFC 3339 timestamp", exception);
        }
    }

    private static Map<String, Object> unknownValues(
        ConfigurationSection section,
        Set<String> knownFields
    ) {
        Map<String, Object> unknown = new LinkedHashMap<>();
        // Only direct children are read, so an unknown nested section is kept as a single value
        // under its key.
        section.getValues(false).forEach((key, value) -> {
            if (!knownFields.contains(key)) {
                unknown.put(key, value);
            }
        });
        return unknown;
    }
}
