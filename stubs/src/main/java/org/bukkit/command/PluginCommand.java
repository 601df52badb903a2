// Paper API stand-in.
package org.bukkit.command;
import java.util.*;
import org.bukkit.plugin.*;
public final class PluginCommand extends Command {
  private final Plugin owner;
  private CommandExecutor executor;
  private TabCompleter completer;
  public PluginCommand(String name, Plugin owner) {
    super(name);
    this.owner = owner;
  }
  public boolean execute(CommandSender sender, String label, String[] args) {
    // Bukkit throws CommandException for a disabled owner and defaults the executor to the owning
    // plugin; this stub sends the unknown-command text instead.
    if (!owner.isEnabled() || executor == null) {
      sender.sendMessage("Unknown command. Type \"/help\" for help.");
    } else if (!testPermissionSilent(sender)) {
      sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
    } else if (!executor.onCommand(sender, this, label, args)) {
      sender.sendMessage(getUsage().replace("<command>", label));
      return false;
    }
    return true;
  }
  public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
    if (!owner.isEnabled() || completer == null || !testPermissionSilent(sender)) return List.of();
    List<String> completions = completer.onTabComplete(sender, this, alias, args);
    return completions == null ? List.of() : completions;
  }
  public void setExecutor(CommandExecutor executor) { this.executor = executor; }
  public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
