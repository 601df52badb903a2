// Paper API stand-in.
package org.bukkit.event.player;
import net.kyori.adventure.text.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
/**
 * Lacks the handler list Paper's event has.
 */
public class PlayerJoinEvent extends Event {
  private final Player player;
  private Component joinMessage;
  public PlayerJoinEvent(Player player, Component joinMessage) { this.player = player; this.joinMessage = joinMessage; }
  public Player getPlayer() { return player; }
  public Component joinMessage() { return joinMessage; }
  public void joinMessage(Component joinMessage) { this.joinMessage = joinMessage; }
}
