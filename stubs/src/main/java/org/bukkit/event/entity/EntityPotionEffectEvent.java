// Paper API stand-in.
package org.bukkit.event.entity;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.potion.*;
public class EntityPotionEffectEvent extends Event implements Cancellable {
  public enum Action { ADDED, CHANGED, CLEARED, REMOVED }
  /**
   * Bukkit lists many more causes; only these two exist here.
   */
  public enum Cause { COMMAND, POTION_DRINK }
  private final Entity entity;
  private final PotionEffect oldEffect;
  private final PotionEffect newEffect;
  private final Cause cause;
  private final Action action;
  /**
   * Fixed at construction here; Bukkit also lets handlers change it through setOverride.
   */
  private final boolean override;
  private boolean cancelled;
  public EntityPotionEffectEvent(Entity entity, PotionEffect oldEffect, PotionEffect newEffect, Cause cause,
                 Action action, boolean override) {
    this.entity = entity; this.oldEffect = oldEffect; this.newEffect = newEffect; this.cause = cause;
    this.action = action; this.override = override;
  }
  public Entity getEntity() { return entity; }
  public PotionEffect getOldEffect() { return oldEffect; }
  public PotionEffect getNewEffect() { return newEffect; }
  public PotionEffectType getModifiedType() { return (oldEffect == null ? newEffect : oldEffect).getType(); }
  public Cause getCause() { return cause; }
  public Action getAction() { return action; }
  public boolean isOverride() { return override; }
  public boolean isCancelled() { return cancelled; }
  public void setCancelled(boolean cancel) { cancelled = cancel; }
}
