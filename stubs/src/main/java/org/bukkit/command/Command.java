// Paper API stand-in.
package org.bukkit.command;
import java.util.*;
public abstract class Command {
  private final String name;
  private String usage = "";
  private String permission;
  protected Command(String name) { this.name = name; }
  public abstract boolean execute(CommandSender sender, String label, String[] args);
  public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
  public String getName() { return name; }
  public Command setUsage(String usage) {
    this.usage = usage;
    return this;
  }
  public String getUsage() { return usage; }
  public void setPermission(String permission) { this.permission = permission; }
  /**
   * Bukkit lets an empty permission pass and accepts any one of several joined by semicolons; here
   * the string is checked whole.
   */
  public boolean testPermissionSilent(CommandSender target) {
    return permission == null || target.hasPermission(permission);
  }
}
