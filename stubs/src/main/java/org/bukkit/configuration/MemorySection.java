// Paper API stand-in.
package org.bukkit.configuration;
import java.util.*;
public class MemorySection implements ConfigurationSection {
  private final Map<String, Object> map = new LinkedHashMap<>();
  public Set<String> getKeys(boolean deep) { return getValues(deep).keySet(); }
  public Map<String, Object> getValues(boolean deep) {
    Map<String, Object> values = new LinkedHashMap<>();
    map.forEach((key, value) -> {
      values.put(key, value);
      if (deep && value instanceof ConfigurationSection section) {
        section.getValues(true).forEach((path, nested) -> values.put(key + "." + path, nested));
      }
    });
    return values;
  }
  /**
   * No defaults here: Bukkit falls back to the default section for a missing path, where this stub
   * gives null.
   */
  public Object get(String path) {
    int dot = path.indexOf('.');
    if (dot < 0) return map.get(path);
    return map.get(path.substring(0, dot)) instanceof ConfigurationSection section
      ? section.get(path.substring(dot + 1)) : null;
  }
  public String getString(String path) {
    Object value = get(path);
    return value == null ? null : value.toString();
  }
  public ConfigurationSection getConfigurationSection(String path) {
    return get(path) instanceof ConfigurationSection section ? section : null;
  }
  public void set(String path, Object value) {
    int dot = path.indexOf('.');
    if (dot >= 0) {
      String head = path.substring(0, dot);
      if (!(map.get(head) instanceof ConfigurationSection)) {
        if (value == null) return;
        map.put(head, new MemorySection());
      }
      ((ConfigurationSection) map.get(head)).set(path.substring(dot + 1), value);
    } else if (value == null) {
      map.remove(path);
    } else if (value instanceof Map<?, ?> nested) {
      MemorySection section = new MemorySection();
      nested.forEach((key, child) -> section.set(String.valueOf(key), child));
      map.put(path, section);
    } else {
      map.put(path, value);
    }
  }
}
