// Paper API stand-in.
package org.bukkit.scoreboard;
public interface Team {
  enum Option { NAME_TAG_VISIBILITY }
  enum OptionStatus { ALWAYS, NEVER }
  void addEntry(String entry);
  boolean removeEntry(String entry);
  void setOption(Option option, OptionStatus status);
}
