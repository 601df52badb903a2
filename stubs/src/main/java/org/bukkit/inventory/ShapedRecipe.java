// Paper API stand-in. The stand-in has no crafting table, so only the key is kept.
package org.bukkit.inventory;
import org.bukkit.*;
public class ShapedRecipe implements Recipe, Keyed {
  private final NamespacedKey key;
  public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; }
  public ShapedRecipe shape(String... shape) { return this; }
  public ShapedRecipe setIngredient(char key, Material ingredient) { return this; }
  public NamespacedKey getKey() { return key; }
}
