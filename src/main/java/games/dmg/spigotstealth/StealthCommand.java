/*
 * Player-facing /stealth command. With no argument or status it prints the player's progress;
 * prepare marks the next login for concealment once Stealth is unlocked, and cancel clears that
 * mark. describe and format also serve the admin status output.
 */
package games.dmg.spigotstealth;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public record StealthCommand(
    StealthStateManager states,
    QualifyingInvisibilityService progression,
    StealthSettings settings
) implements TabExecutor {
    private static final List<String> SUBCOMMANDS = List.of("status", "prepare", "cancel");

    public StealthCommand {
        Objects.requireNonNull(states, "states");
        Objects.requireNonNull(progression, "progression");
        Objects.requireNonNull(settings, "settings");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use /stealth.");
            return true;
        }
        if (args.length > 1) return false;
        PlayerStealthState state = states.snapshot().player(player.getUniqueId());
        switch (args.length == 0 ? "status" : args[0].toLowerCase(Locale.ROOT)) {
            case "status" -> player.sendMessage("Stealth: " + describe(state, settings.unlockThreshold()));
            case "prepare" -> {
                // Unlock is checked against the durable snapshot, while the remaining time shown
                // comes from the in-memory state.
                if (!progression.isUnlocked(player.getUniqueId())) {
                    // Example: an 8-hour threshold with 3 hours credited leaves "5h 0m", and a
                    // total already past the threshold shows "0m".
                    Duration left = settings.unlockThreshold().minusMillis(state.accumulatedMillis());
                    player.sendMessage("Stealth is locked: " + format(left.isNegative() ? Duration.ZERO : left)
                        + " of invisibility still to go.");
                    return true;
                }
                // The reply is sent straight after the update is queued, without waiting for its
                // save.
                states.update(current -> current.withPlayer(
                    current.player(player.getUniqueId()).withPreparedLogin(true)));
                player.sendMessage("Your next login will be concealed.");
            }
            case "cancel" -> {
                states.update(current -> current.withPlayer(
                    current.player(player.getUniqueId()).withPreparedLogin(false)));
                player.sendMessage("Your next login will not be concealed.");
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1) return List.of();
        // Prefix match on the lowercased argument, so "PR" offers prepare.
        return SUBCOMMANDS.stream().filter(sub -> sub.startsWith(args[0].toLowerCase(Locale.ROOT))).toList();
    }

    /** 12 minutes reads "12m"; 8 hours reads "8h 0m". */
    static String format(Duration duration) {
        // Minutes are truncated: 90 seconds reads "1m" and 59 seconds reads "0m".
        return duration.toHours() > 0
            ? duration.toHours() + "h " + duration.toMinutesPart() + "m"
            : duration.toMinutes() + "m";
    }

    static String describe(PlayerStealthState state, Duration threshold) {
        // Example: 750000 ms credited against 8 hours, with every flag false, reads "12m of 8h 0m
        // invisible; unlocked: false, prepared: false, concealed: false".
        return format(Duration.ofMillis(state.accumulatedMillis())) + " of " + format(threshold) + " invisible; unlocked: "
            + state.unlocked() + ", prepared: " + state.preparedLogin() + ", concealed: " + state.concealed();
    }
}
