// Paper API stand-in.
package org.bukkit.event.server;
import java.util.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
public class ServerListPingEvent extends Event implements Iterable<Player> {
  private final List<Player> players;
  public ServerListPingEvent(Collection<? extends Player> players) { this.players = new ArrayList<>(players); }
  public int getNumPlayers() { return players.size(); }
  /**
   * Allows removal; Bukkit's base iterator throws instead.
   */
  public Iterator<Player> iterator() { return players.iterator(); }
}
