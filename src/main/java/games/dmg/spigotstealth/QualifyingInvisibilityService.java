/*
 * Tracks an open interval for each invisible player and turns elapsed time into saved progress
 * through the state manager. begin opens an interval and records the name and start instant;
 * checkpoint credits whatever has elapsed since the last credit; stop credits a final time and
 * closes the interval. Crossing the unlock threshold fires the unlocked consumer once the save
 * completes. Intervals are measured with the nanoTime source, and the Instant passed to begin is
 * only stored.
 */
package games.dmg.spigotstealth;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * Credits invisible time to Stealth progress, as EyeProgressionService does for night vision.
 */
public final class QualifyingInvisibilityService {
    private final StealthStateManager states;
    private final Duration unlockThreshold;
    private final LongSupplier nanoTime;
    private final Consumer<UUID> unlocked;
    /**
     * Holds one entry per player with an open interval; without an entry, checkpoint does nothing.
     */
    private final Map<UUID, Interval> active = new HashMap<>();

    public QualifyingInvisibilityService(StealthStateManager states, Duration unlockThreshold, LongSupplier nanoTime,
                                         Consumer<UUID> unlocked) {
        this.states = Objects.requireNonNull(states, "states");
        this.unlockThreshold = Objects.requireNonNull(unlockThreshold, "unlockThreshold");
        this.nanoTime = Objects.requireNonNull(nanoTime, "nanoTime");
        this.unlocked = Objects.requireNonNull(unlocked, "unlocked");
    }

    public CompletableFuture<Void> begin(UUID id, String name, Instant since) {
        Objects.requireNonNull(id, "id");
        boolean running = active.containsKey(id);
        // A fresh interval starts at the current nanoTime with nothing credited yet.
        if (!running) active.put(id, new Interval(nanoTime.getAsLong(), 0L));
        CompletableFuture<Void> recorded = states.update(state -> {
            PlayerStealthState player = state.player(id).withLastKnownName(name);
            return state.withPlayer(running ? player : player.withQualifyingSince(since));
        });
        // A repeat begin credits the running interval instead of restarting its clock.
        return running ? CompletableFuture.allOf(recorded, checkpoint(id)) : recorded;
    }

    public CompletableFuture<Void> checkpoint(UUID id) {
        Interval interval = active.get(id);
        if (interval == null) return CompletableFuture.completedFuture(null);

        // Credit is recomputed from the interval start each time, so sub-millisecond remainders
        // carry over instead of being lost. Example: start 0, credited 2000 and now 5_500_400_000
        // ns give total 5500 and elapsed 3500. A reading behind the start or the credit gives
        // elapsed 0.
        long total = Math.max(interval.creditedMillis(),
            Math.max(0L, nanoTime.getAsLong() - interval.startedNanos()) / 1_000_000L);
        long elapsed = total - interval.creditedMillis();
        if (elapsed == 0L) return CompletableFuture.completedFuture(null);

        // Recorded before saving, so the same span is never credited twice.
        active.put(id, new Interval(interval.startedNanos(), total));
        // Set only by the update that crosses the threshold, so no unlock is announced twice.
        AtomicBoolean crossed = new AtomicBoolean();
        return states.update(state -> {
            PlayerStealthState previous = state.player(id);
            // addExact throws ArithmeticException on overflow instead of wrapping.
            long accumulated = Math.addExact(previous.accumulatedMillis(), elapsed);
            // Once a player is unlocked, this keeps them unlocked. With an 8-hour threshold of
            // 28_800_000 ms, 28_799_000 plus 1500 gives 28_800_500, which unlocks.
            boolean nowUnlocked = previous.unlocked() || accumulated >= unlockThreshold.toMillis();
            crossed.set(nowUnlocked && !previous.unlocked());
            return state.withPlayer(previous.withProgress(accumulated, nowUnlocked));
        }).thenRun(() -> {
            if (crossed.get()) unlocked.accept(id);
        });
    }

    public CompletableFuture<Void> stop(UUID id) {
        // Must run before removal, because checkpoint does nothing for an inactive id.
        CompletableFuture<Void> saved = checkpoint(id);
        // An id with no open interval just gets its checkpoint result, which is an already
        // completed future.
        if (active.remove(id) == null) return saved;
        return CompletableFuture.allOf(saved,
            states.update(state -> state.withPlayer(state.player(id).withQualifyingSince(null))));
    }

    public CompletableFuture<Void> stopAll() {
        // activePlayerIds returns a copy, so stop can remove entries while this stream runs over
        // them.
        return CompletableFuture.allOf(activePlayerIds().stream().map(this::stop)
            .toArray(CompletableFuture[]::new));
    }

    public void abandon(UUID id) {
        // Drops the interval without crediting it, unlike stop.
        active.remove(id);
    }

    public boolean isUnlocked(UUID id) {
        // Reads the durable snapshot rather than the in-memory one.
        return states.durableSnapshot().player(id).unlocked();
    }

    public Set<UUID> activePlayerIds() {
        return Set.copyOf(active.keySet());
    }

    private record Interval(long startedNanos, long creditedMillis) {}
}
