// Paper API stand-in.
package org.bukkit.entity;
import java.util.*;
import org.bukkit.command.*;
public interface Entity extends CommandSender {
  UUID getUniqueId();
  boolean isDead();
}
