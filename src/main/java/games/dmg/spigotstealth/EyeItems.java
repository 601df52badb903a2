/*
 * Creates and recognises the Eye of True Seeing, an ender eye marked with byte 1 under IDENTITY in
 * its persistent data. create also sets a display name, a stack limit of 1 and a head-slot
 * equippable that dispensers cannot equip, that a click does not equip and that takes no damage.
 * isEye relies only on type and marker, so a renamed plain ender eye never counts.
 */
package games.dmg.spigotstealth;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.EquippableComponent;
import org.bukkit.persistence.PersistentDataType;

public final class EyeItems {
    private static final NamespacedKey IDENTITY = new NamespacedKey("spigotstealth", "eye_of_true_seeing");

    public ItemStack create() {
        ItemStack eye = new ItemStack(Material.ENDER_EYE);
        ItemMeta meta = eye.getItemMeta();
        meta.displayName(Component.text("Eye of True Seeing"));
        meta.getPersistentDataContainer().set(IDENTITY, PersistentDataType.BYTE, (byte) 1);
        meta.setMaxStackSize(1);
        EquippableComponent equippable = meta.getEquippable();
        equippable.setSlot(EquipmentSlot.HEAD);
        equippable.setDispensable(false);
        // Equipping by a click is turned off here, so wearing it depends on EyeEquipment, which
        // checks the unlock first.
        equippable.setEquipOnInteract(false);
        equippable.setDamageOnHurt(false);
        meta.setEquippable(equippable);
        eye.setItemMeta(meta);
        return eye;
    }

    /**
     * A null, empty or untagged stack is rejected; a marker stored with any value other than 1
     * also fails.
     */
    public boolean isEye(ItemStack item) {
        return item != null && item.getAmount() > 0 && item.getType() == Material.ENDER_EYE && item.hasItemMeta()
            && Byte.valueOf((byte) 1).equals(item.getItemMeta().getPersistentDataContainer()
                .get(IDENTITY, PersistentDataType.BYTE));
    }
}
