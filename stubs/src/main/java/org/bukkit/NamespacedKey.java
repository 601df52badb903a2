// Paper API stand-in.
package org.bukkit;
public final class NamespacedKey {
  private final String namespace;
  private final String key;
  public NamespacedKey(String namespace, String key) { this.namespace = namespace; this.key = key; }
  public boolean equals(Object other) {
    return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
  }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return namespace + ":" + key; }
}
