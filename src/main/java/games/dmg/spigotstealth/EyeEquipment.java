/*
 * Lets an unlocked player wear the tagged eye by right-clicking with it when the helmet slot is
 * empty, moving one item from the hand to the head. Right-click use of any tagged eye is always
 * denied, so it is never thrown or used on a block, even when it is not equipped. isEligibleWearer
 * pairs the persisted unlock with wearing the tagged eye as a helmet.
 */
package games.dmg.spigotstealth;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class EyeEquipment implements Listener {
    private final EyeProgressionService progression;
    private final EyeItems items;

    public EyeEquipment(EyeProgressionService progression, EyeItems items) {
        this.progression = Objects.requireNonNull(progression, "progression");
        this.items = Objects.requireNonNull(items, "items");
    }

    public boolean isEligibleWearer(Player player) {
        return progression.isUnlocked(player.getUniqueId()) && items.isEye(player.getInventory().getHelmet());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onUse(PlayerInteractEvent event) {
        // Events another handler has already denied, and items that are not the tagged eye, pass
        // through untouched.
        if (!event.getAction().isRightClick() || event.useItemInHand() == Event.Result.DENY
            || !items.isEye(event.getItem())) return;
        // Both results are denied before the unlock and slot checks, so a locked player's click
        // still does nothing vanilla.
        event.setUseItemInHand(Event.Result.DENY);
        event.setUseInteractedBlock(Event.Result.DENY);

        Player player = event.getPlayer();
        // Only the two hand slots are allowed, because the hand is used below as an inventory
        // slot; a null hand fails both comparisons and returns.
        if (player.isDead() || !progression.isUnlocked(player.getUniqueId())
            || (event.getHand() != EquipmentSlot.HAND && event.getHand() != EquipmentSlot.OFF_HAND)) return;

        PlayerInventory inventory = player.getInventory();
        ItemStack helmet = inventory.getHelmet();
        // An occupied helmet slot is never swapped out; air or an empty stack counts as free.
        if (helmet != null && helmet.getAmount() > 0 && !helmet.getType().isAir()) return;
        // The check is repeated on the actual slot contents rather than the event's item copy.
        ItemStack held = inventory.getItem(event.getHand());
        if (!items.isEye(held)) return;

        // Splits the held stack: one item goes to the head and the rest stays. For example, amount
        // 1 leaves remaining 0, so the hand slot is cleared to null instead of holding an empty
        // stack.
        ItemStack equipped = held.clone();
        equipped.setAmount(1);
        ItemStack remaining = held.clone();
        remaining.setAmount(held.getAmount() - 1);
        inventory.setItem(event.getHand(), remaining.getAmount() == 0 ? null : remaining);
        inventory.setHelmet(equipped);
    }
}
