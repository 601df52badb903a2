// Paper API stand-in.
package org.bukkit.inventory.meta;
import net.kyori.adventure.text.*;
import org.bukkit.inventory.meta.components.*;
import org.bukkit.persistence.*;
public interface ItemMeta {
  void displayName(Component name);
  PersistentDataContainer getPersistentDataContainer();
  void setMaxStackSize(Integer max);
  EquippableComponent getEquippable();
  void setEquippable(EquippableComponent component);
}
