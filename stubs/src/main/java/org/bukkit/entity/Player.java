// Paper API stand-in.
package org.bukkit.entity;
public interface Player extends HumanEntity {
  boolean isOnline();
  void setSleepingIgnored(boolean ignored);
}
