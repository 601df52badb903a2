// Paper API stand-in.
package org.bukkit.event.block;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
/**
 * Lacks Paper's block, result and handler list.
 */
public class CrafterCraftEvent extends Event implements Cancellable {
  private final Recipe recipe;
  private boolean cancelled;
  public CrafterCraftEvent(Recipe recipe) { this.recipe = recipe; }
  public Recipe getRecipe() { return recipe; }
  public boolean isCancelled() { return cancelled; }
  public void setCancelled(boolean cancel) { cancelled = cancel; }
}
