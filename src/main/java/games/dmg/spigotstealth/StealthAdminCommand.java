/*
 * Admin command that takes exactly two arguments: a subcommand, then either a player name or, for
 * sleep-count, include or exclude. Player names are resolved to ids first, and the administration
 * service then does the work. report waits on the save and returns to the main thread to tell the
 * sender and log the action through info. status answers at once from the in-memory state.
 */
package games.dmg.spigotstealth;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

public record StealthAdminCommand(
    StealthAdministrationService administration,
    KnownPlayerResolver resolver,
    Consumer<Runnable> mainThread,
    Consumer<String> info,
    Duration unlockThreshold
) implements TabExecutor {
    private static final List<String> SUBCOMMANDS = List.of("status", "unlock", "reset", "reveal", "sleep-count");

    public StealthAdminCommand {
        Objects.requireNonNull(administration, "administration");
        Objects.requireNonNull(resolver, "resolver");
        Objects.requireNonNull(mainThread, "mainThread");
        Objects.requireNonNull(info, "info");
        Objects.requireNonNull(unlockThreshold, "unlockThreshold");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false makes Bukkit show the command's usage, which covers any wrong argument
        // count.
        if (args.length != 2) return false;
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        // Handled before name resolution, because its second argument is a policy value, not a
        // player.
        if (subcommand.equals("sleep-count")) {
            String value = args[1].toLowerCase(Locale.ROOT);
            if (!value.equals("include") && !value.equals("exclude")) return false;
            // The checked lowercase value equals a persisted value, so fromPersisted maps it
            // straight to its policy.
            SleepCountPolicy policy = SleepCountPolicy.fromPersisted(value);
            report(sender, administration.setSleepCountPolicy(policy), "set the sleep-count policy to " + value);
            return true;
        }
        if (!SUBCOMMANDS.contains(subcommand)) return false;
        Optional<UUID> resolved = resolver.resolve(args[1]);
        if (resolved.isEmpty()) {
            sender.sendMessage("Unknown player: " + args[1]);
            return true;
        }
        UUID id = resolved.get();
        switch (subcommand) {
            case "status" -> status(sender, args[1], administration.player(id));
            case "unlock" -> report(sender, administration.unlock(id), "unlocked Stealth for " + args[1]);
            case "reset" -> report(sender, administration.reset(id), "reset Stealth for " + args[1]);
            // Only reveal can reach here, because sleep-count has already returned and the list
            // check rejects anything else.
            default -> report(sender, administration.reveal(id), "revealed " + args[1]);
        }
        return true;
    }

    private void status(CommandSender sender, String name, PlayerStealthState state) {
        sender.sendMessage(name + ": " + StealthCommand.describe(state, unlockThreshold)
            + (state.qualifyingSince() == null ? "" : ", invisible since " + state.qualifyingSince()));
    }

    private void report(CommandSender sender, CompletableFuture<Void> saved, String action) {
        // whenComplete runs wherever the save finishes, so the reply and the info log are posted
        // to the main thread; the log is written only on success.
        saved.whenComplete((ignored, failure) -> mainThread.accept(() -> {
            if (failure == null) {
                sender.sendMessage("Done: " + action + ".");
                info.accept(sender.getName() + " " + action);
            } else {
                sender.sendMessage("Saving failed: " + action);
            }
        }));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The first argument completes to subcommands, the second to a policy or a known name.
        // Example: typing re as the first argument offers reset and reveal.
        List<String> options = args.length == 1 ? SUBCOMMANDS
            : args.length != 2 ? List.of()
            : args[0].equalsIgnoreCase("sleep-count") ? List.of("include", "exclude")
            : resolver.knownNames();
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(typed)).toList();
    }
}
