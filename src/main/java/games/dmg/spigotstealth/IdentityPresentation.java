/*
 * Hides and restores a player's identity, and reapplies hiding for one viewer.
 */
package games.dmg.spigotstealth;

import org.bukkit.entity.Player;

public interface IdentityPresentation {
    void conceal(Player player);

    void reveal(Player player);

    void refreshForObserver(Player observer);
}
