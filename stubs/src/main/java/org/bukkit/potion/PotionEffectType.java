// Paper API stand-in.
package org.bukkit.potion;
public abstract class PotionEffectType {
  public static final PotionEffectType INVISIBILITY = new PotionEffectType() { };
  public static final PotionEffectType NIGHT_VISION = new PotionEffectType() { };
}
