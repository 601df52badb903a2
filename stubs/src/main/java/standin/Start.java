// The start: runs a plug-in jar in the stand-in server, 20 ticks a second, and reads console lines.
package standin;
import java.io.*;
import java.net.*;
import org.bukkit.potion.*;
/**
* Usage: Start PLUGIN.jar [SERVER-FOLDER]. Console lines: join NAME, quit NAME, NAME: /command args,
* /command args, effect NAME invisibility|night_vision SECONDS, stop.
*/
public final class Start {
  public static void main(String[] args) throws Exception {
    StandInServer server = new StandInServer(new File(args.length > 1 ? args[1] : "server"), System.out::println);
    server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Start.class.getClassLoader()));
    BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
    for (int tick = 1; ; tick++) {
      server.tick();
      Thread.sleep(50);
      // As a server, the console is read once start-up is done (here, after a second), a line a tick.
      if (tick <= 20 || !console.ready()) continue;
      String line = console.readLine();
      if (line == null || line.trim().equals("stop")) break;
      run(server, line.trim());
    }
    server.stop();
    // In place of a server's final world saves: a second for queued writes to land.
    Thread.sleep(1_000L);
  }
  private static void run(StandInServer server, String line) {
    String[] words = line.split(" ");
    int colon = line.indexOf(": /");
    StandInPlayer player = server.player(colon > 0 ? line.substring(0, colon) : words.length > 1 ? words[1] : "");
    if (line.startsWith("/")) server.dispatchCommand(server.console, line.substring(1));
    else if (words[0].equals("join") && words.length == 2) server.join(words[1]);
    else if (player == null) System.out.println("Not a console line, or not online: " + line);
    else if (colon > 0) server.dispatchCommand(player, line.substring(colon + 3));
    else if (words[0].equals("quit")) server.quit(words[1]);
    else if (words[0].equals("effect") && words.length == 4) server.drink(player,
      words[2].equals("invisibility") ? PotionEffectType.INVISIBILITY : PotionEffectType.NIGHT_VISION,
      Integer.parseInt(words[3]));
  }
}
