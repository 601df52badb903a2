// Paper API stand-in.
package org.bukkit.inventory.meta.components;
import org.bukkit.inventory.*;
public interface EquippableComponent {
  void setSlot(EquipmentSlot slot);
  void setDispensable(boolean dispensable);
  void setEquipOnInteract(boolean equip);
  void setDamageOnHurt(boolean damage);
}
