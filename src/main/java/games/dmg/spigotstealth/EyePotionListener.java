/*
 * Treats night vision gained by drinking a potion as the time the progression service credits
 * toward the eye. A drink begins or extends an interval. Other adds, removals and clears, and
 * quitting, stop it; it is credited only if the effect has run on unchanged. expectedEffects keeps
 * the last effect seen per player. checkpoint, given a way to look up online players, compares
 * that with the live effect: same amplifier, and a duration that has not grown. A mismatch
 * abandons the uncredited interval. Failed saves from the service are passed to saveFailure.
 */
package games.dmg.spigotstealth;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class EyePotionListener implements Listener {
    private final EyeProgressionService progression;
    private final Consumer<Throwable> saveFailure;
    /**
     * Last night-vision effect seen for each tracked player; the baseline that continuesEffect
     * measures the next effect against.
     */
    private final Map<UUID, PotionEffect> expectedEffects = new HashMap<>();

    public EyePotionListener(EyeProgressionService progression, Consumer<Throwable> saveFailure) {
        this.progression = Objects.requireNonNull(progression, "progression");
        this.saveFailure = Objects.requireNonNull(saveFailure, "saveFailure");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPotionEffect(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player player)
                || !PotionEffectType.NIGHT_VISION.equals(event.getModifiedType())) return;
        // A CHANGED event counts only when the new effect actually takes over; a weaker or shorter
        // one leaves the old effect active and is ignored.
        if (event.getAction() == EntityPotionEffectEvent.Action.CHANGED && !replacesActiveEffect(event)) return;

        boolean addedOrChanged = event.getAction() == EntityPotionEffectEvent.Action.ADDED
            || event.getAction() == EntityPotionEffectEvent.Action.CHANGED;
        // Drinking again keeps the interval only if the effect being replaced still matches the
        // expected one. With no expectation, for example on the first drink, continuesEffect is
        // false and abandon simply drops any interval. begin then checkpoints an active interval
        // or starts a new one.
        if (addedOrChanged && event.getCause() == EntityPotionEffectEvent.Cause.POTION_DRINK) {
            if (!continuesEffect(expectedEffects.get(player.getUniqueId()), event.getOldEffect())) {
                progression.abandon(player.getUniqueId());
            }
            expectedEffects.put(player.getUniqueId(), event.getNewEffect());
            observe(progression.begin(player.getUniqueId()));
        } else {
            // Any other cause or action ends tracking, judged against the effect as it was before
            // the event.
            finish(player.getUniqueId(), event.getOldEffect());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // The live effect at quit time decides whether the interval is credited or dropped.
        finish(event.getPlayer().getUniqueId(), event.getPlayer().getPotionEffect(PotionEffectType.NIGHT_VISION));
    }

    /**
     * A player who is missing, offline or dead yields no actual effect and is abandoned. Example:
     * expected 3600 ticks, actual 2400 ticks, same amplifier: time is credited and 2400 becomes
     * the new baseline. Actual 4000 ticks would abandon, as would a finite duration of 0.
     */
    public void checkpoint(Function<UUID, Player> onlinePlayer) {
        for (UUID id : progression.activePlayerIds()) {
            Player player = onlinePlayer.apply(id);
            PotionEffect actual = player == null || !player.isOnline() || player.isDead() ? null
                : player.getPotionEffect(PotionEffectType.NIGHT_VISION);
            PotionEffect expected = expectedEffects.get(id);
            if (!continuesEffect(expected, actual)
                    || !actual.isInfinite() && actual.getDuration() <= 0) {
                expectedEffects.remove(id);
                progression.abandon(id);
                continue;
            }
            expectedEffects.put(id, actual);
            observe(progression.checkpoint(id));
        }
    }

    private void finish(UUID id, PotionEffect finalEffect) {
        // The expectation is removed in both branches, so a later drink starts from no baseline.
        PotionEffect expected = expectedEffects.remove(id);
        if (continuesEffect(expected, finalEffect)) {
            observe(progression.stop(id));
        } else {
            progression.abandon(id);
        }
    }

    /**
     * True only when both effects exist with the same amplifier, and an infinite effect stays
     * infinite or a finite one stays finite without lengthening. For example, expected 1200 and
     * actual 1100 is true; actual 1300 is false.
     */
    private static boolean continuesEffect(PotionEffect expected, PotionEffect actual) {
        return actual != null && expected != null && actual.getAmplifier() == expected.getAmplifier()
            && (expected.isInfinite() ? actual.isInfinite()
                : !actual.isInfinite() && actual.getDuration() <= expected.getDuration());
    }

    /**
     * Only failures are acted on; a successful save needs nothing further.
     */
    private void observe(CompletableFuture<Void> saved) {
        saved.whenComplete((ignored, failure) -> {
            if (failure != null) saveFailure.accept(failure);
        });
    }

    /**
     * Requires an override with both effects present. Example: old amplifier 0 for 600 ticks, new
     * amplifier 0 for 3600 ticks replaces it; for 300 ticks it does not. A higher amplifier always
     * replaces.
     */
    private static boolean replacesActiveEffect(EntityPotionEffectEvent event) {
        if (!event.isOverride() || event.getOldEffect() == null || event.getNewEffect() == null) return false;
        PotionEffect previous = event.getOldEffect();
        PotionEffect next = event.getNewEffect();
        return next.getAmplifier() > previous.getAmplifier() || next.getAmplifier() == previous.getAmplifier()
            && !previous.isInfinite() && (next.isInfinite() || next.getDuration() > previous.getDuration());
    }
}
