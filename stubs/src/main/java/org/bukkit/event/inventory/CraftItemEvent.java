// Paper API stand-in.
package org.bukkit.event.inventory;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
/**
 * Extends Event directly here, whereas Bukkit's extends InventoryClickEvent, so click details are
 * absent.
 */
public class CraftItemEvent extends Event implements Cancellable {
  private final Recipe recipe;
  private final HumanEntity whoClicked;
  private final CraftingInventory inventory;
  private boolean cancelled;
  public CraftItemEvent(Recipe recipe, HumanEntity whoClicked, CraftingInventory inventory) {
    this.recipe = recipe; this.whoClicked = whoClicked; this.inventory = inventory;
  }
  public Recipe getRecipe() { return recipe; }
  public HumanEntity getWhoClicked() { return whoClicked; }
  public CraftingInventory getInventory() { return inventory; }
  public boolean isCancelled() { return cancelled; }
  public void setCancelled(boolean cancel) { cancelled = cancel; }
}
