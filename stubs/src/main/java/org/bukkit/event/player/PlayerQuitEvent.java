// Paper API stand-in.
package org.bukkit.event.player;
import net.kyori.adventure.text.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
/**
 * Lacks Paper's handler list and quit reason.
 */
public class PlayerQuitEvent extends Event {
  private final Player player;
  private Component quitMessage;
  public PlayerQuitEvent(Player player, Component quitMessage) { this.player = player; this.quitMessage = quitMessage; }
  public Player getPlayer() { return player; }
  public Component quitMessage() { return quitMessage; }
  public void quitMessage(Component quitMessage) { this.quitMessage = quitMessage; }
}
