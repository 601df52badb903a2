// Paper API stand-in.
package org.bukkit.event.inventory;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
/**
 * Unlike Bukkit's, it has no getRecipe or isRepair.
 */
public class PrepareItemCraftEvent extends Event {
  private final CraftingInventory inventory;
  private final InventoryView view;
  public PrepareItemCraftEvent(CraftingInventory inventory, InventoryView view) {
    this.inventory = inventory; this.view = view;
  }
  public CraftingInventory getInventory() { return inventory; }
  public InventoryView getView() { return view; }
}
