// Paper API stand-in.
package org.bukkit.configuration;
import java.util.*;
public interface ConfigurationSection {
  Set<String> getKeys(boolean deep);
  Map<String, Object> getValues(boolean deep);
  Object get(String path);
  String getString(String path);
  ConfigurationSection getConfigurationSection(String path);
  void set(String path, Object value);
}
