// Paper API stand-in.
package org.bukkit.configuration.file;
import org.bukkit.configuration.*;
public abstract class FileConfiguration extends MemorySection {
  public abstract void loadFromString(String contents) throws InvalidConfigurationException;
  public abstract String saveToString();
}
