// Paper API stand-in.
package org.bukkit.inventory;
public interface CraftingInventory {
  ItemStack[] getMatrix();
  ItemStack getResult();
  void setResult(ItemStack result);
  Recipe getRecipe();
}
