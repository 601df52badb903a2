/*
 * Runs the plug-in end to end inside StandInServer. Tests write config.yml and state.yml into a
 * temporary plugins folder, enable the plug-in, and drive joins, commands, potions and packets;
 * many then stop the server and read state.yml back to check what was saved. Host owns one server
 * and plug-in per test plus the timing helpers, because state is loaded and written off the main
 * thread and takes effect on later ticks. Ids follow the offline-mode name hash, so state files
 * can name players before they join.
 */
package games.dmg.spigotstealth;

import static org.junit.jupiter.api.Assertions.*;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.comphenix.protocol.wrappers.WrappedServerPing;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Each job of the plug-in, run in the stand-in server. */
class PluginTest {
    /**
     * A one-minute threshold, so 60,000 ms of invisibility unlocks; tests look for both message
     * texts in player chat.
     */
    private static final String ONE_MINUTE = "unlock-threshold-minutes: 1\nmessages:\n  unlocked: Unlocked!\n"
        + "  concealed: Hidden!\n";

    @TempDir
    Path root;

    /** Alice is unlocked and prepared, so she joins concealed; Bob is online and locked. */
    private Host concealed(String extra) throws Exception {
        // The extra text goes before the players key, so callers pass top-level state.yml entries;
        // Alice's 60,000 ms exactly meets the threshold.
        Host host = new Host(root, ONE_MINUTE, extra + "players:\n" + Host.player("Alice", 60_000, true, true));
        // Bob joins first so he is online to see what Alice's concealed join sends.
        host.join("Bob");
        host.join("Alice");
        return host;
    }

    /**
     * Gives, in arrival order, the listed flag of each PLAYER_INFO packet the observer got whose
     * first entry in list 1 is Alice; later entries in a packet are not examined.
     */
    private static List<Boolean> aliceListed(StandInPlayer observer) {
        return observer.packets.stream().filter(packet -> packet.getType() == PacketType.Play.Server.PLAYER_INFO)
            .map(packet -> packet.getPlayerInfoDataLists().read(1).get(0))
            .filter(entry -> entry.getProfileId().equals(Host.id("Alice"))).map(PlayerInfoData::isListed).toList();
    }

    @Test
    void enableOnDefaultsAndStateAcrossARestart() throws Exception {
        // An unknown top-level key, an explicit policy, Bob at -1 ms, a key that is not a UUID and
        // Bob's eye progress go in, and the plug-in writes them back on stop.
        PersistentStealthState loaded = new Host(root, null, "extra: 1\nsleep-count-policy: include\nplayers:\n"
            + Host.player("Alice", 5, true, true) + Host.player("Bob", -1, false, false) + "  not-a-uuid: {}\n"
            + "eye-progress:\n  " + Host.id("Bob") + ":\n    accumulated-millis: 7\n    unlocked: false\n").stop();
        // Kept: Alice as written, the unknown key, the include policy and Bob's eye progress.
        // Gone: Bob's player record and the not-a-uuid entry.
        assertEquals(new PersistentStealthState(Map.of(Host.id("Alice"), new PlayerStealthState(Host.id("Alice"), "Alice",
            5, true, true, false, null, Map.of())), SleepCountPolicy.INCLUDE, Map.of("extra", 1),
            Map.of(Host.id("Bob"), new EyeProgress(7, false))), loaded);
        Host host = new Host(root.resolve("new"), null, null);
        assertEquals(Duration.ofHours(8), host.plugin.settings().unlockThreshold());
        // A second recipe under the Eye key is refused, showing that enable already registered
        // one.
        assertFalse(host.server.addRecipe(new ShapedRecipe(EyeCrafting.RECIPE_KEY, new ItemStack(Material.AIR))));
        host.stop();
        // An unreadable state file disables the plug-in; once mended, a new enable reads it.
        Host broken = new Host(root.resolve("broken"), null, "players: [");
        // An empty file replaces the unparseable list, and then the same plug-in object is enabled
        // again.
        Files.writeString(broken.data.resolve("state.yml"), "");
        broken.server.enablePlugin(broken.plugin);
        // Nine settles give the off-thread load and the finishing tick time to run before the log
        // is checked.
        for (int i = 0; i < 9; i++) broken.settle();
        assertTrue(broken.logged("INFO: Spigot Stealth enabled"));
    }

    @Test
    void invisibilityUnlocksStealthOnceAndStopsCountingWhenRemoved() throws Exception {
        Host host = new Host(root, ONE_MINUTE, "players:\n" + Host.player("Alice", 59_500, false, false));
        StandInPlayer alice = host.join("Alice");
        host.server.drink(alice, PotionEffectType.INVISIBILITY, 60);
        host.second();
        // Drinking with a zero duration ends the effect, and the next second checks that nothing
        // more accrues.
        host.server.drink(alice, PotionEffectType.INVISIBILITY, 0);
        host.second();
        PlayerStealthState stored = host.stop().player(Host.id("Alice"));
        // One second() is about 1,660 ms of real time and 22 ticks (1,100 ms at 50 ms each). By
        // either measure, 59,500 plus one span stays under 61,500 and two spans pass it, so the
        // bound proves counting stopped with the effect; a null qualifyingSince shows no period is
        // left open.
        assertTrue(stored.unlocked() && stored.accumulatedMillis() < 61_500 && stored.qualifyingSince() == null);
        assertEquals(List.of("Unlocked!"), alice.messages.stream().filter("Unlocked!"::equals).toList());
    }

    @Test
    void stealthCommandPreparesAConcealedLogin() throws Exception {
        Host host = new Host(root, ONE_MINUTE, "players:\n" + Host.player("Alice", 60_000, true, false)
            + Host.player("Dave", 0, false, true));
        StandInPlayer alice = host.join("Alice");
        host.server.dispatchCommand(alice, "stealth");
        assertEquals("Stealth: 1m of 1m invisible; unlocked: true, prepared: false, concealed: false", Host.last(alice));
        assertEquals(List.of("prepare"), host.server.tabComplete(alice, "stealth p"));
        // Prepare, quit and rejoin: the new login is concealed, so her last message is the
        // configured concealed text.
        host.server.dispatchCommand(alice, "stealth prepare");
        host.server.quit("Alice");
        assertEquals("Hidden!", Host.last(host.join("Alice")));
        // A stored prepared flag alone does not conceal a locked player, so Dave gets the normal
        // join message.
        StandInPlayer dave = host.join("Dave");
        assertEquals("Dave joined the game", Host.last(dave));
        host.server.dispatchCommand(dave, "stealth prepare");
        assertEquals("Stealth is locked: 1m of invisibility still to go.", Host.last(dave));
    }

    @Test
    void concealedLoginHidesThePlayerUntilQuitOrDisable() throws Exception {
        Host host = concealed("");
        StandInPlayer alice = host.server.player("Alice");
        StandInPlayer bob = host.server.player("Bob");
        assertFalse(bob.messages.contains("Alice joined the game"));
        // Concealment also makes the server ignore Alice in the sleep count; the admin test undoes
        // this with the include policy.
        assertTrue(alice.isSleepingIgnored());
        // Her join sent Bob exactly one PLAYER_INFO packet about her, and it had listed set to
        // false.
        assertEquals(List.of(false), aliceListed(bob));
        host.server.quit("Alice");
        assertFalse(Host.last(bob).contains("Alice"));
        // Quitting sends a second packet that lists her again.
        assertEquals(List.of(false, true), aliceListed(bob));
        assertFalse(host.stop().player(Host.id("Alice")).concealed());
    }

    @Test
    void pingsAndSystemChatLeaveConcealedPlayersOut() throws Exception {
        Host host = concealed("");
        StandInPlayer bob = host.server.player("Bob");
        assertEquals(1, host.server.ping().getNumPlayers());
        // A status packet built by hand with both players goes through the protocol manager, so
        // the plug-in's listener can edit it.
        WrappedServerPing ping = new WrappedServerPing();
        ping.setPlayers(List.of(new WrappedGameProfile(Host.id("Alice"), "Alice"), new WrappedGameProfile(Host.id("Bob"), "Bob")));
        ping.setPlayersOnline(2);
        PacketContainer status = new PacketContainer(PacketType.Status.Server.SERVER_INFO);
        status.getServerPings().write(0, ping);
        ProtocolLibrary.getProtocolManager().sendServerPacket(bob, status);
        // The listener changed this same ping object in place, dropping the count to 1 and keeping
        // only Bob in the sample.
        assertEquals(1, ping.getPlayersOnline());
        assertEquals(List.of("Bob"), ping.getPlayers().stream().map(WrappedGameProfile::getName).toList());
        // A death message naming Alice becomes Someone; Aliceson, which only contains her name, is
        // left as it was.
        for (String text : List.of("Alice was slain by Zombie", "Bob was slain by Aliceson")) {
            PacketContainer chat = new PacketContainer(PacketType.Play.Server.SYSTEM_CHAT);
            chat.getChatComponents().write(0, WrappedChatComponent.fromJson("{\"text\":\"" + text + "\"}"));
            ProtocolLibrary.getProtocolManager().sendServerPacket(bob, chat);
            bob.sendMessage(chat.getChatComponents().read(0).getJson());
        }
        assertEquals(List.of("{\"text\":\"Someone was slain by Zombie\"}", "{\"text\":\"Bob was slain by Aliceson\"}"),
            bob.messages.subList(bob.messages.size() - 2, bob.messages.size()));
    }

    @Test
    void adminsManagePlayersOnlineAndOffline() throws Exception {
        Host host = concealed("");
        // Olga is made an operator before she joins, and on joining she is told which concealed
        // players are online.
        host.server.operators.add("Olga");
        StandInPlayer olga = host.join("Olga");
        assertTrue(olga.messages.contains("Concealed players online: Alice"));
        host.server.dispatchCommand(olga, "stealthadmin status alice");
        assertEquals("alice: 1m of 1m invisible; unlocked: true, prepared: false, concealed: true", Host.last(olga));
        // Switching the policy to include puts the online concealed Alice back into the sleep
        // count straight away.
        host.server.dispatchCommand(olga, "stealthadmin sleep-count include");
        assertFalse(host.server.player("Alice").isSleepingIgnored());
        host.server.dispatchCommand(olga, "stealthadmin reveal Alice");
        host.server.quit("Bob");
        host.server.dispatchCommand(host.server.console, "stealthadmin unlock bob");
        // Two settles let the queued writes finish and their replies run on a tick before the
        // reveal reply and the console's log line are checked.
        host.settle();
        host.settle();
        assertEquals("Done: revealed Alice.", Host.last(olga));
        assertTrue(host.logged("INFO: CONSOLE unlocked Stealth for bob"));
        host.server.dispatchCommand(olga, "stealthadmin reset Alice");
        host.server.dispatchCommand(olga, "stealthadmin unlock Zed");
        assertEquals("Unknown player: Zed", Host.last(olga));
        // Completion offers Bob even though he is offline, matching the lower-case prefix and
        // returning his name as stored.
        assertEquals(List.of("Bob"), host.server.tabComplete(olga, "stealthadmin reset b"));
        PersistentStealthState state = host.stop();
        assertEquals(SleepCountPolicy.INCLUDE, state.sleepCountPolicy());
        assertTrue(state.player(Host.id("Bob")).unlocked());
        assertEquals(PlayerStealthState.empty(Host.id("Alice")).withLastKnownName("Alice"), state.player(Host.id("Alice")));
    }

    @Test
    void drunkNightVisionUnlocksTheEye() throws Exception {
        // Alice's eye progress is 1,000 ms short of eight hours (28,800,000 ms), and no config
        // file is written.
        Host host = new Host(root, null, "eye-progress:\n  " + Host.id("Alice")
            + ":\n    accumulated-millis: 28799000\n    unlocked: false\n");
        StandInPlayer alice = host.join("Alice");
        StandInPlayer bob = host.join("Bob");
        host.server.drink(alice, PotionEffectType.NIGHT_VISION, 60);
        host.second();
        host.second();
        assertTrue(alice.hasDiscoveredRecipe(EyeCrafting.RECIPE_KEY));
        assertTrue(Host.last(alice).startsWith("You unlocked the Eye"));
        // Both hold a new Eye and right-click the air; only Alice, who has unlocked it, ends up
        // wearing it with her hand empty.
        for (StandInPlayer player : List.of(alice, bob)) {
            player.setItem(EquipmentSlot.HAND, new EyeItems().create());
            host.server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                player.getItem(EquipmentSlot.HAND), EquipmentSlot.HAND));
        }
        assertTrue(alice.getHelmet() != null && alice.getItem(EquipmentSlot.HAND) == null && bob.getHelmet() == null);
        assertTrue(host.stop().eyeProgress(Host.id("Alice")).unlocked());
    }

    /** The plug-in enabled in the stand-in server on a temporary folder, driven as a server would. */
    private static final class Host {
        final StandInServer server;
        final SpigotStealthPlugin plugin;
        final Path data;

        Host(Path root, String config, String state) throws Exception {
            data = Files.createDirectories(root.resolve("plugins/SpigotStealth"));
            if (config != null) Files.writeString(data.resolve("config.yml"), config);
            if (state != null) Files.writeString(data.resolve("state.yml"), state);
            server = new StandInServer(root.toFile(), line -> { });
            // After loading through the test class loader, the settle loop below runs at most 100
            // times, about 3 s of sleeps. It stops early once the enabled line is logged or the
            // plug-in has disabled itself.
            plugin = (SpigotStealthPlugin) server.load(PluginTest.class.getClassLoader());
            // State loads on its own thread; initialization finishes on a later tick.
            for (int i = 0; i < 100 && plugin.isEnabled() && !logged("INFO: Spigot Stealth enabled"); i++) settle();
        }

        boolean logged(String line) {
            return server.log.stream().anyMatch(entry -> entry.startsWith(line));
        }

        /** Lets queued writes land, then runs the main-thread work they handed back. */
        void settle() throws InterruptedException {
            Thread.sleep(30);
            server.tick();
        }

        /** About a second of real time, then a second of ticks. */
        void second() throws InterruptedException {
            // With the 22 settles adding about 660 ms of sleep, one call takes about 1.66 s of
            // real time.
            Thread.sleep(1_000);
            for (int i = 0; i < 22; i++) settle();
        }

        StandInPlayer join(String name) throws InterruptedException {
            StandInPlayer player = server.join(name);
            settle();
            return player;
        }

        PersistentStealthState stop() throws Exception {
            server.stop();
            // Waits for the plug-in's shutdown work to complete, then a fresh repository reads the
            // file as a restart would.
            plugin.shutdownCompletion().join();
            return new YamlStealthStateRepository(data.resolve("state.yml")).load();
        }

        static UUID id(String name) {
            // Same as offline-mode ids: a name-based UUID of OfflinePlayer: plus the name, so ids
            // are known before a player joins.
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        /** A state.yml player record. */
        static String player(String name, long millis, boolean unlocked, boolean prepared) {
            // Indented two spaces to sit under a players key the caller writes; concealed is
            // always written as false.
            return "  " + id(name) + ":\n    last-known-name: " + name + "\n    accumulated-millis: " + millis
                + "\n    unlocked: " + unlocked + "\n    prepared-login: " + prepared + "\n    concealed: false\n";
        }

        static String last(StandInPlayer player) {
            return player.messages.get(player.messages.size() - 1);
        }
    }
}
