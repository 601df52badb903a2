// Paper API stand-in.
package org.bukkit.inventory;
import java.util.*;
import net.kyori.adventure.text.*;
import org.bukkit.*;
import org.bukkit.inventory.meta.*;
import org.bukkit.inventory.meta.components.*;
import org.bukkit.persistence.*;
public class ItemStack implements Cloneable {
  private final Material type;
  private int amount;
  private Meta meta;
  public ItemStack(Material type) { this(type, 1); }
  public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
  public Material getType() { return type; }
  public int getAmount() { return amount; }
  public void setAmount(int amount) { this.amount = amount; }
  public boolean hasItemMeta() { return meta != null; }
  /**
   * Never null here; Bukkit gives null for air.
   */
  public ItemMeta getItemMeta() { return meta == null ? new Meta() : meta.copy(); }
  public boolean setItemMeta(ItemMeta itemMeta) {
    meta = itemMeta == null ? null : ((Meta) itemMeta).copy();
    return true;
  }
  public ItemStack clone() {
    ItemStack copy = new ItemStack(type, amount);
    copy.meta = meta == null ? null : meta.copy();
    return copy;
  }
  /**
   * Display name, max stack size, the equippable component and its settings are all dropped in
   * this stub; Bukkit keeps them on the meta.
   */
  private static final class Meta implements ItemMeta, PersistentDataContainer, EquippableComponent {
    private Map<NamespacedKey, Object> data = new HashMap<>();
    Meta copy() {
      Meta copy = new Meta();
      copy.data = new HashMap<>(data);
      return copy;
    }
    public void displayName(Component name) { }
    public PersistentDataContainer getPersistentDataContainer() { return this; }
    public void setMaxStackSize(Integer max) { }
    public EquippableComponent getEquippable() { return copy(); }
    public void setEquippable(EquippableComponent component) { }
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { data.put(key, value); }
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
      Object value = data.get(key);
      return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }
    public void setSlot(EquipmentSlot slot) { }
    public void setDispensable(boolean dispensable) { }
    public void setEquipOnInteract(boolean equip) { }
    public void setDamageOnHurt(boolean damage) { }
  }
}
