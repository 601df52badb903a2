// Paper API stand-in.
package org.bukkit.scheduler;
import org.bukkit.plugin.*;
public interface BukkitTask {
  Plugin getOwner();
}
