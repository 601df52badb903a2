package games.dmg.spigotstealth;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

/**
 * Owns the in-memory Stealth state and every persistence operation for it.
 *
 * <p>Updates are immutable transforms applied one at a time. Each resulting
 * snapshot is written on a single-thread daemon I/O executor, so writes never
 * overlap and closing queues behind every earlier write.</p>
 */
public final class StealthStateManager implements AutoCloseable {
    private final StealthStateRepository repository;
    private final AtomicReference<PersistentStealthState> state;
    private final AtomicReference<PersistentStealthState> durableState;
    private final ExecutorService ioExecutor;
    /**
     * Guarded by this object's lock; non-null means updates are refused.
     */
    private CompletableFuture<Void> closing;

    public StealthStateManager(
        StealthStateRepository repository,
        PersistentStealthState initialState
    ) {
        this(repository, initialState, newIoExecutor());
    }

    private StealthStateManager(
        StealthStateRepository repository,
        PersistentStealthState initialState,
        ExecutorService ioExecutor
    ) {
        this.repository = Objects.requireNonNull(repository, "repository");
        this.state = new AtomicReference<>(Objects.requireNonNull(initialState, "initialState"));
        // Starts as the loaded state, which is what is on disk.
        durableState = new AtomicReference<>(initialState);
        this.ioExecutor = ioExecutor;
    }

    /**
     * Loads the repository on a new I/O executor, which the returned manager
     * then uses for all of its writes.
     */
    public static CompletableFuture<StealthStateManager> load(StealthStateRepository repository) {
        Objects.requireNonNull(repository, "repository");
        ExecutorService executor = newIoExecutor();
        // Loading runs on the executor the manager later writes on, so no write can start before
        // the load finishes. On failure that executor is shut down, so its thread is not left
        // behind.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return new StealthStateManager(repository, repository.load(), executor);
            } catch (IOException | RuntimeException exception) {
                executor.shutdown();
                throw new CompletionException(exception);
            }
        }, executor);
    }

    public PersistentStealthState snapshot() {
        return state.get();
    }

    /**
     * Returns the most recent state that was written successfully.
     */
    public PersistentStealthState durableSnapshot() {
        return durableState.get();
    }

    /**
     * Applies {@code operation} immutably and queues persistence of the
     * resulting state in the same order as every other update.
     */
    public synchronized CompletableFuture<Void> update(
        UnaryOperator<PersistentStealthState> operation
    ) {
        if (closing != null) {
            return CompletableFuture.failedFuture(
                new IllegalStateException("Stealth state is closing"));
        }
        // The state change and the write submission happen under one lock. Writes therefore queue
        // in update order, and the single I/O thread leaves the file holding the latest state.
        PersistentStealthState updated = state.updateAndGet(operation);
        return persist(updated);
    }

    /**
     * Queues the current immutable snapshot after all earlier queued writes,
     * or returns the final write once closing has begun.
     */
    public synchronized CompletableFuture<Void> save() {
        // Once closing has begun the executor is shut down, so the final write is returned instead
        // of submitting new work.
        return closing == null ? persist(state.get()) : closing;
    }

    private CompletableFuture<Void> persist(PersistentStealthState snapshot) {
        return CompletableFuture.runAsync(() -> {
            try {
                repository.save(snapshot);
                // Set only after a successful write; a failed write leaves the previous durable
                // state in place.
                durableState.set(snapshot);
            } catch (IOException exception) {
                throw new CompletionException(exception);
            }
        }, ioExecutor);
    }

    /**
     * Stops accepting updates, queues a final write of the current state behind
     * all earlier writes and shuts the I/O executor down.
     */
    public synchronized CompletableFuture<Void> closeAsync() {
        if (closing == null) {
            closing = persist(state.get());
            // shutdown still runs tasks that are already queued, including the final write just
            // submitted.
            ioExecutor.shutdown();
        }
        return closing;
    }

    @Override
    public void close() {
        try {
            closeAsync().join();
        } finally {
            try {
                // Waits up to 10 seconds for queued writes, then interrupts the I/O thread.
                if (!ioExecutor.awaitTermination(10L, TimeUnit.SECONDS)) {
                    ioExecutor.shutdownNow();
                }
            } catch (InterruptedException exception) {
                ioExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    private static ExecutorService newIoExecutor() {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "spigot-stealth-state-io");
            thread.setDaemon(true);
            return thread;
        });
    }
}
