// Paper API stand-in.
package org.bukkit.entity;
import org.bukkit.*;
import org.bukkit.inventory.*;
import org.bukkit.potion.*;
public interface HumanEntity extends Entity {
  PlayerInventory getInventory();
  PotionEffect getPotionEffect(PotionEffectType type);
  boolean discoverRecipe(NamespacedKey recipe);
  boolean undiscoverRecipe(NamespacedKey recipe);
  boolean hasDiscoveredRecipe(NamespacedKey recipe);
}
