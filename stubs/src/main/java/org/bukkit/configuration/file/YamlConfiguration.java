// Paper API stand-in.
package org.bukkit.configuration.file;
import java.util.*;
import org.bukkit.configuration.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.*;
import org.yaml.snakeyaml.error.*;
public class YamlConfiguration extends FileConfiguration {
  public void loadFromString(String contents) throws InvalidConfigurationException {
    Object root;
    try {
      root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
    } catch (YAMLException exception) {
      throw new InvalidConfigurationException("Invalid YAML", exception);
    }
    if (root != null && !(root instanceof Map)) {
      throw new InvalidConfigurationException("Top level is not a Map.", null);
    }
    if (root != null) ((Map<?, ?>) root).forEach((key, value) -> set(String.valueOf(key), value));
  }
  /**
   * Writes no header or comments, which Paper's YamlConfiguration keeps in its output by default.
   */
  public String saveToString() {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    return new Yaml(options).dump(plain(this));
  }
  private static Map<String, Object> plain(ConfigurationSection section) {
    Map<String, Object> values = new LinkedHashMap<>();
    section.getValues(false).forEach((key, value) ->
      values.put(key, value instanceof ConfigurationSection nested ? plain(nested) : value));
    return values;
  }
}
