// Paper API stand-in.
package org.bukkit.persistence;
import org.bukkit.*;
public interface PersistentDataContainer {
  <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);
  <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
