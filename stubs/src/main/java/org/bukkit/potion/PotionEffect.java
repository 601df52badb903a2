// Paper API stand-in.
package org.bukkit.potion;
public class PotionEffect {
  public static final int INFINITE_DURATION = -1;
  private final PotionEffectType type;
  private final int duration;
  private final int amplifier;
  /**
   * Bukkit rejects a null type; this accepts it.
   */
  public PotionEffect(PotionEffectType type, int duration, int amplifier) {
    this.type = type; this.duration = duration; this.amplifier = amplifier;
  }
  public PotionEffectType getType() { return type; }
  public int getDuration() { return duration; }
  public int getAmplifier() { return amplifier; }
  public boolean isInfinite() { return duration == INFINITE_DURATION; }
}
