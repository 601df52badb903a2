// Paper API stand-in.
package org.bukkit.inventory;
public interface PlayerInventory {
  ItemStack getHelmet();
  void setHelmet(ItemStack helmet);
  ItemStack getItem(EquipmentSlot slot);
  void setItem(EquipmentSlot slot, ItemStack item);
}
