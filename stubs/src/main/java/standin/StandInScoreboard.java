// Stand-in for the main scoreboard.
package standin;
import java.util.*;
import org.bukkit.scoreboard.*;
final class StandInScoreboard implements ScoreboardManager, Scoreboard {
  private final Map<String, Team> teams = new HashMap<>();
  public Scoreboard getMainScoreboard() { return this; }
  public Team getTeam(String name) { return teams.get(name); }
  public Team registerNewTeam(String name) {
    // A name already in use silently replaces the old team here; Bukkit throws
    // IllegalArgumentException.
    Team team = new StandInTeam();
    teams.put(name, team);
    return team;
  }
  private static final class StandInTeam implements Team {
    private final Set<String> entries = new HashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    public void addEntry(String entry) { entries.add(entry); }
    public boolean removeEntry(String entry) { return entries.remove(entry); }
    public void setOption(Option option, OptionStatus status) { options.put(option, status); }
  }
}
