// Paper API stand-in.
package org.bukkit.inventory;
import org.bukkit.entity.*;
public interface InventoryView {
  HumanEntity getPlayer();
}
