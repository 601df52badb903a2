/*
 * Hides a player's identity on the Bukkit side by combining three effects: a scoreboard team whose
 * name tags are never shown, an unlisted tab-list entry sent to each other online player, and a
 * sleeping-ignored flag set by the current sleep-count policy. conceal and reveal apply and undo
 * all three for one player. refreshForObserver replays the hiding for a single viewer, such as one
 * who has just joined. The concealed map is the shared record of who is hidden and drives both
 * refreshForObserver and concealedNames.
 */
package games.dmg.spigotstealth;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class BukkitIdentityPresentation implements IdentityPresentation {
    private static final String TEAM = "stealth_hidden";
    private final Supplier<? extends Collection<? extends Player>> onlinePlayers;
    private final Scoreboard scoreboard;
    private final ProtocolLibTabListController tabList;
    private final Supplier<SleepCountPolicy> sleepCountPolicy;
    /**
     * Maps each player id to the name captured at conceal time; concealedNames reads the names and
     * refreshForObserver reads the ids.
     */
    private final Map<UUID, String> concealed = new ConcurrentHashMap<>();

    public BukkitIdentityPresentation(Supplier<? extends Collection<? extends Player>> onlinePlayers,
                                      Scoreboard scoreboard, ProtocolLibTabListController tabList,
                                      Supplier<SleepCountPolicy> sleepCountPolicy) {
        this.onlinePlayers = Objects.requireNonNull(onlinePlayers, "onlinePlayers");
        this.scoreboard = Objects.requireNonNull(scoreboard, "scoreboard");
        this.tabList = Objects.requireNonNull(tabList, "tabList");
        this.sleepCountPolicy = Objects.requireNonNull(sleepCountPolicy, "sleepCountPolicy");
    }

    @Override
    public void conceal(Player player) {
        concealed.put(player.getUniqueId(), player.getName());
        team().addEntry(player.getName());
        applySleepingRule(player);
        for (Player other : onlinePlayers.get()) {
            // The concealed player keeps seeing their own entry, while every other online player
            // gets an unlisted update.
            if (!other.getUniqueId().equals(player.getUniqueId())) tabList.hide(other, player);
        }
    }

    @Override
    public void reveal(Player player) {
        concealed.remove(player.getUniqueId());
        team().removeEntry(player.getName());
        // Cleared whatever the policy is, so a revealed player counts for sleeping again.
        player.setSleepingIgnored(false);
        for (Player other : onlinePlayers.get()) {
            if (!other.getUniqueId().equals(player.getUniqueId())) tabList.show(other, player);
        }
    }

    @Override
    public void refreshForObserver(Player observer) {
        for (Player target : onlinePlayers.get()) {
            if (!target.getUniqueId().equals(observer.getUniqueId()) && concealed.containsKey(target.getUniqueId())) {
                tabList.hide(observer, target);
            }
        }
        if (concealed.containsKey(observer.getUniqueId())) applySleepingRule(observer);
    }

    public Set<String> concealedNames() {
        return Set.copyOf(concealed.values());
    }

    private void applySleepingRule(Player player) {
        // EXCLUDE sets sleeping-ignored, so the hidden player does not count toward the players
        // needed to skip the night; INCLUDE clears it.
        player.setSleepingIgnored(sleepCountPolicy.get() == SleepCountPolicy.EXCLUDE);
    }

    private Team team() {
        Team team = scoreboard.getTeam(TEAM);
        // The team is created on first use and the name-tag option is set only then; a team
        // already on the scoreboard under this name is used as found.
        if (team == null) {
            team = scoreboard.registerNewTeam(TEAM);
            team.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.NEVER);
        }
        return team;
    }
}
