// Paper API stand-in.
package org.bukkit;
public enum Material {
  AIR, ENDER_EYE, NETHERITE_BLOCK;
  public boolean isAir() { return this == AIR; }
}
