/*
 * Turns real time between begin and stop into milliseconds credited in persisted state, measured
 * with the injected nanosecond clock. active holds each running interval: its start and the
 * milliseconds already credited, so each checkpoint saves only the new difference. Once the total
 * reaches 8 hours the unlocked flag is set and the unlocked callback runs, at most once per
 * player. abandon drops an interval without crediting its uncounted time.
 */
package games.dmg.spigotstealth;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

public final class EyeProgressionService {
    public static final Duration UNLOCK_THRESHOLD = Duration.ofHours(8);

    private final StealthStateManager states;
    private final LongSupplier nanoTime;
    private final Consumer<UUID> unlocked;
    /**
     * In-memory intervals only; these are not part of persisted state.
     */
    private final Map<UUID, Interval> active = new HashMap<>();
    /**
     * A concurrent set, since it is also changed in the callback run after a save completes.
     */
    private final Set<UUID> announced = ConcurrentHashMap.newKeySet();

    public EyeProgressionService(StealthStateManager states, LongSupplier nanoTime,
                                 Consumer<UUID> unlocked) {
        this.states = Objects.requireNonNull(states, "states");
        this.nanoTime = Objects.requireNonNull(nanoTime, "nanoTime");
        this.unlocked = Objects.requireNonNull(unlocked, "unlocked");

        // Players already unlocked in the persisted state are not announced again.
        states.durableSnapshot().eyes().forEach((id, progress) -> {
            // Seeding from the persisted snapshot keeps announced in step with unlocks saved
            // earlier.
            if (progress.unlocked()) announced.add(id);
        });
    }

    public CompletableFuture<Void> begin(UUID id) {
        Objects.requireNonNull(id, "id");
        // A repeated begin keeps the original start and credits time so far instead of restarting.
        if (active.containsKey(id)) return checkpoint(id);
        active.put(id, new Interval(nanoTime.getAsLong(), 0L));
        return CompletableFuture.completedFuture(null);
    }

    public CompletableFuture<Void> checkpoint(UUID id) {
        Interval interval = active.get(id);
        if (interval == null) return CompletableFuture.completedFuture(null);

        // Example: started at 0 ns, clock now at 2_500_000_000 ns gives 2500 ms total; with 1000
        // ms already credited, elapsed is 1500. Clamping at zero and at the credited amount keeps
        // a clock that goes backwards from producing negative credit.
        long total = Math.max(interval.creditedMillis(),
            Math.max(0L, nanoTime.getAsLong() - interval.startedNanos()) / 1_000_000L);
        long elapsed = total - interval.creditedMillis();
        // Under one new millisecond nothing is saved.
        if (elapsed == 0L) return CompletableFuture.completedFuture(null);

        // The interval is advanced before the save is queued, so the next checkpoint does not
        // count the same milliseconds again.
        active.put(id, new Interval(interval.startedNanos(), total));
        return states.update(state -> {
            EyeProgress previous = state.eyeProgress(id);
            // Math.addExact throws on overflow instead of wrapping to a negative total.
            long accumulated = Math.addExact(previous.accumulatedMillis(), elapsed);
            // Once unlocked the flag stays set; the threshold is 28_800_000 ms.
            return state.withEyeProgress(id, new EyeProgress(accumulated,
                previous.unlocked() || accumulated >= UNLOCK_THRESHOLD.toMillis(),
                previous.unknownFields()));
        }).thenRun(() -> {
            // announced.add is true only the first time, so the callback fires once per player
            // even if several saves complete.
            if (isUnlocked(id) && announced.add(id)) unlocked.accept(id);
        });
    }

    public CompletableFuture<Void> stop(UUID id) {
        // Credits first, while the interval still exists, then discards it.
        CompletableFuture<Void> saved = checkpoint(id);
        active.remove(id);
        return saved;
    }

    public CompletableFuture<Void> stopAll() {
        // Iterates a copy of the ids, so stop can remove entries from active meanwhile.
        return CompletableFuture.allOf(activePlayerIds().stream().map(this::stop)
            .toArray(CompletableFuture[]::new));
    }

    public void abandon(UUID id) {
        active.remove(id);
    }

    public boolean isUnlocked(UUID id) {
        return states.durableSnapshot().eyeProgress(id).unlocked();
    }

    public Set<UUID> activePlayerIds() {
        return Set.copyOf(active.keySet());
    }

    private record Interval(long startedNanos, long creditedMillis) {}
}
