// Paper API stand-in.
package org.bukkit.command;
public interface TabExecutor extends TabCompleter, CommandExecutor {
}
