/*
 * Loads the saved Stealth state off the main thread, then on the main thread wires the
 * concealment, progression, identity-masking and Eye services into listeners, commands and
 * repeating tasks. A lifecycle epoch, incremented on every enable and disable, guards each
 * deferred callback, so work started by an earlier enable is dropped and its loaded state manager
 * is closed instead of used. Disable reveals concealed players, stops progression, removes packet
 * listeners and the Eye recipe, and closes the state manager. The next enable chains its load
 * behind that close through shutdownCompletion, so the state file is read only after the previous
 * final write ends.
 */
package games.dmg.spigotstealth;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import java.nio.file.Path;
import java.time.Clock;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;

public final class SpigotStealthPlugin extends JavaPlugin {
    private CompletableFuture<StealthStateManager> stateManagerFuture;
    private CompletableFuture<Void> shutdown;
    /**
     * Callbacks capture the value current at enable and act only while it is unchanged. It is
     * volatile because the load callback can read it on the state I/O thread, not the main thread.
     */
    private volatile long lifecycleEpoch;
    private StealthSettings settings;
    private QualifyingInvisibilityService progression;
    private StealthSessionService sessions;
    private IdentityPresentation identityPresentation;
    private ProtocolManager protocolManager;
    private EyeProgressionService eyeProgression;
    private EyePotionListener eyePotions;
    /**
     * Set only after addRecipe succeeds, so disable removes the recipe only when this plugin added
     * it.
     */
    private boolean eyeRecipeRegistered;

    @Override
    public void onEnable() {
        // Captured for every deferred callback of this enable; any later enable or disable makes
        // it stale.
        long epoch = ++lifecycleEpoch;
        saveDefaultConfig();
        try {
            // Invalid settings disable the plugin before any state load starts, so no state
            // manager is created for this enable.
            settings = StealthSettings.from(getConfig().getValues(true));
        } catch (IllegalArgumentException exception) {
            getLogger().severe("Invalid Spigot Stealth configuration: " + exception.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        Path stateFile = getDataFolder().toPath().resolve("state.yml");
        // The load waits for the previous disable's close, if any, so it reads the file that close
        // wrote.
        stateManagerFuture = shutdownCompletion().thenCompose(ignored -> StealthStateManager.load(
            new YamlStealthStateRepository(stateFile)));
        // Runs on whichever thread completes the load, so all Bukkit work from here goes through
        // the scheduler.
        stateManagerFuture.whenComplete((manager, failure) -> {
            if (failure != null) {
                getLogger().severe("Unable to load Spigot Stealth state: " + rootMessage(failure));
                // Goes through onServer, so the disable is skipped if a newer enable or disable
                // has already happened.
                onServer(epoch, () -> getServer().getPluginManager().disablePlugin(this));
                return;
            }
            // If the plugin was disabled or re-enabled while the state loaded,
            // close the loaded manager instead of initializing with it.
            if (!isEnabled() || epoch != lifecycleEpoch) {
                logSaveFailure(manager.closeAsync());
                return;
            }
            try {
                // The epoch is checked again on the main thread because a disable can run between
                // scheduling and execution.
                getServer().getScheduler().runTask(this, () -> {
                    if (isEnabled() && epoch == lifecycleEpoch) {
                        finishInitialization(manager, epoch);
                    } else {
                        logSaveFailure(manager.closeAsync());
                    }
                });
            } catch (IllegalPluginAccessException ignored) {
                // runTask refuses tasks from a plugin being disabled; closing the manager still
                // queues its final write and shuts its executor down.
                logSaveFailure(manager.closeAsync());
            }
        });
    }

    @Override
    public void onDisable() {
        // Makes every callback captured by the current enable a no-op from now on.
        ++lifecycleEpoch;
        try {
            if (eyePotions != null) {
                // eyeProgression is always set when eyePotions is, since finishInitialization
                // assigns it first.
                eyePotions.checkpoint(getServer()::getPlayer);
                logSaveFailure(eyeProgression.stopAll());
            }
            if (progression != null) {
                logSaveFailure(progression.stopAll());
            }
            if (protocolManager != null) {
                protocolManager.removePacketListeners(this);
            }
            // Both must exist, because reveal needs the presentation and the concealment check
            // needs the sessions.
            if (identityPresentation != null && sessions != null) {
                for (Player player : getServer().getOnlinePlayers()) {
                    if (!sessions.isConcealed(player.getUniqueId())) {
                        continue;
                    }
                    try {
                        identityPresentation.reveal(player);
                    } finally {
                        // End the stored concealment even when the reveal fails.
                        logSaveFailure(sessions.endConcealment(player.getUniqueId()));
                    }
                }
            }
        } finally {
            // Cleared so that a later disable leaves this enable's closed services alone.
            eyePotions = null;
            eyeProgression = null;
            progression = null;
            sessions = null;
            identityPresentation = null;
            protocolManager = null;
            try {
                // False when the recipe was never added, for example when addRecipe refused the
                // key, so another plugin's recipe is left alone.
                if (eyeRecipeRegistered) {
                    getServer().removeRecipe(EyeCrafting.RECIPE_KEY);
                    eyeRecipeRegistered = false;
                }
            } finally {
                // closeAsync returns the same future on repeated calls, so a manager already
                // closed by the load callback is not written a second time.
                if (stateManagerFuture != null) {
                    // Kept so that a later enable loads state only after this close. A failed load
                    // has nothing to close, and must not fail every later enable.
                    shutdown = stateManagerFuture.exceptionally(failure -> null).thenCompose(manager -> manager == null
                        ? CompletableFuture.completedFuture(null)
                        : manager.closeAsync());
                    logSaveFailure(shutdown);
                }
            }
        }
    }

    /** Completes once the state closed by the last disable has been written. */
    CompletableFuture<Void> shutdownCompletion() {
        return shutdown == null ? CompletableFuture.completedFuture(null) : shutdown;
    }

    public StealthSettings settings() {
        return settings;
    }

    private void finishInitialization(StealthStateManager manager, long epoch) {
        // Every main-thread callback handed to services runs only while this enable's epoch is
        // current.
        Consumer<Runnable> mainThread = runnable -> onServer(epoch, runnable);
        BukkitUnlockNotifier notifier = new BukkitUnlockNotifier(
            getServer()::getPlayer,
            mainThread,
            settings.unlockedMessage());
        progression = new QualifyingInvisibilityService(
            manager,
            settings.unlockThreshold(),
            System::nanoTime,
            notifier);
        sessions = new StealthSessionService(manager, progression);
        protocolManager = ProtocolLibrary.getProtocolManager();
        // The sleep-count policy is read from the current snapshot on each call, so later state
        // updates take effect without rebuilding the presentation.
        BukkitIdentityPresentation bukkitPresentation = new BukkitIdentityPresentation(
            getServer()::getOnlinePlayers,
            Objects.requireNonNull(getServer().getScoreboardManager(), "scoreboard manager").getMainScoreboard(),
            new ProtocolLibTabListController(protocolManager),
            () -> manager.snapshot().sleepCountPolicy());
        identityPresentation = bukkitPresentation;
        // Both packet listeners read concealed names or ids on each packet, not once at
        // registration.
        protocolManager.addPacketListener(new ProtocolLibIdentityMaskingListener(
            this,
            bukkitPresentation::concealedNames,
            getLogger()::warning));
        protocolManager.addPacketListener(new ProtocolLibServerListPingListener(
            this,
            sessions::concealedPlayerIds,
            getLogger()::warning));
        getServer().getPluginManager().registerEvents(new ServerListPingListener(sessions::concealedPlayerIds), this);
        getServer().getPluginManager().registerEvents(
            new InvisibilityEffectListener(progression, Clock.systemUTC()),
            this);
        getServer().getPluginManager().registerEvents(
            new StealthSessionListener(
                sessions,
                identityPresentation,
                settings.concealedMessage()),
            this);
        getServer().getPluginManager().registerEvents(
            new StealthAdminJoinListener(sessions, getServer()::getOnlinePlayers),
            this);
        // getCommand returns null for a command missing from the plugin description; the null
        // check stops initialization with a named error.
        PluginCommand stealthPluginCommand = Objects.requireNonNull(getCommand("stealth"), "stealth command");
        StealthCommand stealthCommand = new StealthCommand(manager, progression, settings);
        stealthPluginCommand.setExecutor(stealthCommand);
        stealthPluginCommand.setTabCompleter(stealthCommand);
        StealthAdministrationService administration = new StealthAdministrationService(
            manager,
            progression,
            identityPresentation,
            notifier,
            getServer()::getOnlinePlayers);
        KnownPlayerResolver resolver = new KnownPlayerResolver(
            manager::snapshot,
            getServer()::getOnlinePlayers);
        PluginCommand stealthAdminPluginCommand = Objects.requireNonNull(getCommand("stealthadmin"), "stealthadmin command");
        StealthAdminCommand stealthAdminCommand = new StealthAdminCommand(
            administration,
            resolver,
            mainThread,
            getLogger()::info,
            settings.unlockThreshold());
        stealthAdminPluginCommand.setExecutor(stealthAdminCommand);
        stealthAdminPluginCommand.setTabCompleter(stealthAdminCommand);

        // The unlock callback is sent to the main thread, and the player may have logged off by
        // then, hence the null check.
        eyeProgression = new EyeProgressionService(manager, this::monotonicNanos, id -> mainThread.accept(() -> {
            Player player = getServer().getPlayer(id);
            if (player != null) {
                player.discoverRecipe(EyeCrafting.RECIPE_KEY);
                player.sendMessage("You unlocked the Eye of True Seeing! Craft it with eight Netherite Blocks around an Eye of Ender.");
            }
        }));
        eyePotions = new EyePotionListener(
            eyeProgression,
            failure -> getLogger().severe("Unable to save Eye progression: " + rootMessage(failure)));
        EyeItems eyeItems = new EyeItems();
        EyeCrafting eyeCrafting = new EyeCrafting(eyeProgression, eyeItems);
        // Refuse to run rather than replace another recipe under the same key.
        if (!getServer().addRecipe(eyeCrafting.recipe())) {
            // This disable runs onDisable, which tears down the services already created here
            // because their fields are set; eyeRecipeRegistered stays false.
            getLogger().severe("Unable to register the Eye recipe; disabling Stealth rather than replacing another recipe.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        eyeRecipeRegistered = true;
        getServer().getPluginManager().registerEvents(eyePotions, this);
        getServer().getPluginManager().registerEvents(eyeCrafting, this);
        getServer().getPluginManager().registerEvents(new EyeEquipment(eyeProgression, eyeItems), this);
        // Every second: checkpoint potion progress and keep each online player's
        // recipe discovery in step with their Eye unlock state.
        getServer().getScheduler().runTaskTimer(this, ignored -> {
            eyePotions.checkpoint(getServer()::getPlayer);
            for (Player player : getServer().getOnlinePlayers()) {
                if (eyeProgression.isUnlocked(player.getUniqueId())) {
                    if (!player.hasDiscoveredRecipe(EyeCrafting.RECIPE_KEY)) {
                        player.discoverRecipe(EyeCrafting.RECIPE_KEY);
                    }
                } else if (player.hasDiscoveredRecipe(EyeCrafting.RECIPE_KEY)) {
                    player.undiscoverRecipe(EyeCrafting.RECIPE_KEY);
                }
            }
        }, 20L, 20L);
        // Checkpoints each player that progression reports as active, logging any save that fails.
        getServer().getScheduler().runTaskTimer(this, ignored -> {
            for (UUID playerId : progression.activePlayerIds()) {
                logSaveFailure(progression.checkpoint(playerId));
            }
        }, 20L, 20L);
        // Re-apply identity masking for every observer each second.
        getServer().getScheduler().runTaskTimer(this, ignored -> {
            for (Player observer : getServer().getOnlinePlayers()) {
                identityPresentation.refreshForObserver(observer);
            }
        }, 20L, 20L);
        // 6,000 ticks is five minutes at 20 ticks per second: a full save of the current snapshot,
        // in addition to the saves that updates queue.
        getServer().getScheduler().runTaskTimer(this, ignored -> logSaveFailure(manager.save()), 6_000L, 6_000L);
        getLogger().info("Spigot Stealth enabled");
    }

    /** Monotonic clock source for Eye progression. */
    long monotonicNanos() {
        return System.nanoTime();
    }

    /**
     * Checks the epoch both before scheduling and again when the task runs, so the action is
     * dropped whether the lifecycle changes before or after scheduling.
     */
    private void onServer(long epoch, Runnable action) {
        if (!isEnabled() || epoch != lifecycleEpoch) {
            return;
        }
        try {
            getServer().getScheduler().runTask(this, () -> {
                if (isEnabled() && epoch == lifecycleEpoch) {
                    action.run();
                }
            });
        } catch (IllegalPluginAccessException ignored) {
            // The plugin is being disabled; the action is dropped.
        }
    }

    /**
     * Only attaches logging; the returned future is discarded, so no caller waits on or sees the
     * failure.
     */
    private void logSaveFailure(CompletableFuture<Void> save) {
        save.exceptionally(failure -> {
            getLogger().severe("Unable to save Spigot Stealth state: " + rootMessage(failure));
            return null;
        });
    }

    /**
     * Strips CompletionException layers, so a CompletionException wrapping an IOException with
     * message "disk full" yields "disk full"; a root cause without a message yields its simple
     * class name.
     */
    private static String rootMessage(Throwable throwable) {
        Throwable current = throwable;
        while (current instanceof CompletionException && current.getCause() != null) {
            current = current.getCause();
        }
        return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
    }
}
