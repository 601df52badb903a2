// Paper API stand-in.
package org.bukkit;
import java.util.*;
import java.util.logging.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.*;
import org.bukkit.scoreboard.*;
public interface Server {
  Logger getLogger();
  PluginManager getPluginManager();
  BukkitScheduler getScheduler();
  ScoreboardManager getScoreboardManager();
  Collection<? extends Player> getOnlinePlayers();
  Player getPlayer(UUID id);
  PluginCommand getPluginCommand(String name);
  boolean addRecipe(Recipe recipe);
  boolean removeRecipe(NamespacedKey key);
}
