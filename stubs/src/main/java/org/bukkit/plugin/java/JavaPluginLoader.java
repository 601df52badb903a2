// Paper API stand-in.
package org.bukkit.plugin.java;
import java.io.*;
import org.bukkit.*;
import org.bukkit.plugin.*;
public final class JavaPluginLoader {
  public JavaPlugin loadPlugin(Server server, ClassLoader loader, String main, String name, File dataFolder)
    throws ReflectiveOperationException {
    JavaPlugin plugin = Class.forName(main, true, loader).asSubclass(JavaPlugin.class)
      .getDeclaredConstructor().newInstance();
    plugin.init(server, name, dataFolder);
    return plugin;
  }
  /**
   * Only flips the enabled state; Bukkit's loader also fires PluginEnableEvent.
   */
  public void enablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(true); }
  public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }
}
