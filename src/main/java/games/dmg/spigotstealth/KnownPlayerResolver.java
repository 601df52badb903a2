/*
 * Maps a typed player name to a UUID, and lists names for tab completion, taking online players
 * first and then the last known names in persisted stealth state. Matching ignores case.
 */
package games.dmg.spigotstealth;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

public record KnownPlayerResolver(
    Supplier<PersistentStealthState> states,
    Supplier<? extends Collection<? extends Player>> onlinePlayers
) {
    public KnownPlayerResolver {
        Objects.requireNonNull(states, "states");
        Objects.requireNonNull(onlinePlayers, "onlinePlayers");
    }

    public Optional<UUID> resolve(String name) {
        for (Player player : onlinePlayers.get()) {
            if (player.getName().equalsIgnoreCase(name)) return Optional.of(player.getUniqueId());
        }
        // Offline fallback: when several stored players share a last known name, the first in the
        // map's iteration order wins; stored null names never match.
        return states.get().players().values().stream()
            .filter(player -> name.equalsIgnoreCase(player.lastKnownName()))
            .map(PlayerStealthState::playerId).findFirst();
    }

    public List<String> knownNames() {
        // Insertion order puts online names first and drops exact duplicates, but the same name in
        // a different case is kept twice.
        Set<String> names = new LinkedHashSet<>();
        onlinePlayers.get().forEach(player -> names.add(player.getName()));
        states.get().players().values().forEach(player -> {
            if (player.lastKnownName() != null) names.add(player.lastKnownName());
        });
        return List.copyOf(names);
    }
}
