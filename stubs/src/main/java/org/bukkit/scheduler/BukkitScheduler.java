// Paper API stand-in.
package org.bukkit.scheduler;
import java.util.function.*;
import org.bukkit.plugin.*;
public interface BukkitScheduler {
  BukkitTask runTask(Plugin plugin, Runnable task);
  void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period);
}
