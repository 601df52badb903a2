/*
 * Adds a 3x3 crafting recipe of eight netherite blocks around one ender eye that yields the Eye of
 * True Seeing, and gates who may craft it. All three handlers find this recipe by comparing its
 * key with RECIPE_KEY. When the grid is prepared, onPrepare empties the result for anyone who is
 * not a player with the eye unlocked. onCraft checks again when the result is taken: clicker,
 * unlock, the exact grid and a single tagged eye as result. Automated crafter blocks are always
 * blocked for this recipe.
 */
package games.dmg.spigotstealth;

import java.util.Objects;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;

public final class EyeCrafting implements Listener {
    /**
     * Sole identity the handlers use to recognise this recipe, so it must match the key recipe()
     * is built with.
     */
    public static final NamespacedKey RECIPE_KEY = new NamespacedKey("spigotstealth", "eye_of_true_seeing");
    private final EyeItems items;
    private final EyeProgressionService progression;

    public EyeCrafting(EyeProgressionService progression, EyeItems items) {
        this.progression = Objects.requireNonNull(progression, "progression");
        this.items = Objects.requireNonNull(items, "items");
    }

    /**
     * Each call builds a new recipe whose result is a freshly created eye from items.create().
     */
    public ShapedRecipe recipe() {
        return new ShapedRecipe(RECIPE_KEY, items.create())
            .shape("NNN", "NEN", "NNN")
            .setIngredient('N', Material.NETHERITE_BLOCK)
            .setIngredient('E', Material.ENDER_EYE);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!event.isCancelled() && matches(event.getRecipe())) {
            // Any failing check cancels: for example a non-player clicker, a locked player, a grid
            // with a dirt block in one corner, or a result stack of 2.
            if (!(event.getWhoClicked() instanceof Player player) || (!progression.isUnlocked(player.getUniqueId())
                || !accepts(event.getInventory().getMatrix()) || !items.isEye(event.getInventory().getResult())
                || event.getInventory().getResult().getAmount() != 1)) {
                event.setCancelled(true);
                // Besides cancelling, the result slot is emptied so the eye no longer sits in the
                // output.
                event.getInventory().setResult(null);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCrafter(CrafterCraftEvent event) {
        // A crafter has no player whose unlock could be checked, so this recipe never runs there.
        if (matches(event.getRecipe())) event.setCancelled(true);
    }

    private static boolean matches(Recipe recipe) {
        return recipe instanceof Keyed keyed && RECIPE_KEY.equals(keyed.getKey());
    }

    /**
     * Indices run row by row over the 3x3 grid, so index 4 is the centre and must hold the ender
     * eye; slots 0 to 3 and 5 to 8 must hold netherite blocks. An empty slot, a zero amount or a
     * grid not of size 9 fails.
     */
    private static boolean accepts(ItemStack[] matrix) {
        if (matrix.length != 9) return false;
        for (int index = 0; index < matrix.length; index++) {
            if (matrix[index] == null || matrix[index].getAmount() <= 0
                || matrix[index].getType() != (index == 4 ? Material.ENDER_EYE : Material.NETHERITE_BLOCK)) return false;
        }
        return true;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepare(PrepareItemCraftEvent event) {
        // A grid that matches no recipe, or a different recipe, is left alone.
        if (!(event.getInventory().getRecipe() instanceof Keyed keyed) || !RECIPE_KEY.equals(keyed.getKey())) return;
        if (!(event.getView().getPlayer() instanceof Player player) || !progression.isUnlocked(player.getUniqueId())) {
            event.getInventory().setResult(null);
        }
    }
}
