// Paper API stand-in.
package org.bukkit.plugin;
import java.util.logging.*;
import org.bukkit.*;
public interface Plugin {
  String getName();
  boolean isEnabled();
  Server getServer();
  Logger getLogger();
}
