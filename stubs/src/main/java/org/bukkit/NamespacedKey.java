// Paper API stand-in.
package org.bukkit;
public record NamespacedKey(String namespace, String key) {
  public String toString() { return namespace + ":" + key; }
}
