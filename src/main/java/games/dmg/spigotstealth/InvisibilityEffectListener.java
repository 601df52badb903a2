/*
 * Feeds invisibility potion changes and quits into the progression service. Gaining or changing
 * the effect begins qualifying time at the clock's current instant, and losing the effect or
 * leaving stops the interval and credits it.
 */
package games.dmg.spigotstealth;

import java.time.Clock;
import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffectType;

public record InvisibilityEffectListener(
    QualifyingInvisibilityService progression,
    Clock clock
) implements Listener {
    public InvisibilityEffectListener {
        Objects.requireNonNull(progression, "progression");
        Objects.requireNonNull(clock, "clock");
    }

    /**
     * MONITOR with ignoreCancelled reacts only to effect changes that other listeners let through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPotionEffect(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player player)
                || !PotionEffectType.INVISIBILITY.equals(event.getModifiedType())) return;
        switch (event.getAction()) {
            // On a running interval, CHANGED credits the time so far rather than restarting it, as
            // begin does for any repeat call.
            case ADDED, CHANGED -> progression.begin(player.getUniqueId(), player.getName(), clock.instant());
            case REMOVED, CLEARED -> progression.stop(player.getUniqueId());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        progression.stop(event.getPlayer().getUniqueId());
    }
}
