// Paper API stand-in.
package org.bukkit.plugin.java;
import java.io.*;
import java.nio.file.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;
public abstract class JavaPlugin implements Plugin {
  private Server server;
  private String name;
  private File dataFolder;
  private Logger logger;
  private boolean enabled;
  private FileConfiguration config;
  final void init(Server server, String name, File dataFolder) {
    this.server = server; this.name = name; this.dataFolder = dataFolder;
    // An anonymous logger without the plugin-name prefix Bukkit adds, parented to the server
    // logger.
    logger = Logger.getAnonymousLogger();
    logger.setParent(server.getLogger());
  }
  public void onEnable() { }
  public void onDisable() { }
  protected final void setEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
      if (enabled) onEnable(); else onDisable();
    }
  }
  public final boolean isEnabled() { return enabled; }
  public final String getName() { return name; }
  public final Server getServer() { return server; }
  public final Logger getLogger() { return logger; }
  public final File getDataFolder() { return dataFolder; }
  public PluginCommand getCommand(String command) { return server.getPluginCommand(command); }
  public void saveDefaultConfig() {
    File file = new File(dataFolder, "config.yml");
    if (file.exists()) return;
    try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
      Files.createDirectories(dataFolder.toPath());
      Files.copy(defaults, file.toPath());
    } catch (IOException exception) {
      throw new UncheckedIOException(exception);
    }
  }
  public FileConfiguration getConfig() {
    if (config == null) {
      // Unlike Bukkit, no defaults from the bundled config.yml are attached, so keys missing from
      // the file read as absent.
      config = new YamlConfiguration();
      File file = new File(dataFolder, "config.yml");
      try {
        if (file.exists()) config.loadFromString(Files.readString(file.toPath()));
      } catch (IOException | InvalidConfigurationException exception) {
        logger.log(Level.SEVERE, "Cannot load " + file, exception);
      }
    }
    return config;
  }
}
