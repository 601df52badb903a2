// Stand-in for a Paper server: plug-in manager, scheduler, players, commands, recipes, scoreboard and pings.
package standin;
import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.logging.*;
import net.kyori.adventure.text.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityPotionEffectEvent.Action;
import org.bukkit.event.entity.EntityPotionEffectEvent.Cause;
import org.bukkit.event.player.*;
import org.bukkit.event.server.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.potion.*;
import org.bukkit.scheduler.*;
import org.bukkit.scoreboard.*;
import org.yaml.snakeyaml.*;
public final class StandInServer implements Server, PluginManager, BukkitScheduler {
  public final List<String> log = new CopyOnWriteArrayList<>();
  public final CommandSender console = new Console();
  public final Set<String> operators = new HashSet<>();
  private final Logger logger = Logger.getAnonymousLogger();
  private final File folder;
  private final Consumer<String> out;
  private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
  private final Map<String, PluginCommand> commands = new HashMap<>();
  private final Map<String, String> permissionDefaults = new HashMap<>();
  private final List<Handler> handlers = new ArrayList<>();
  private final Queue<Task> queued = new ConcurrentLinkedQueue<>();
  private final List<Task> tasks = new ArrayList<>();
  private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
  private final StandInScoreboard scoreboard = new StandInScoreboard();
  private final JavaPluginLoader loader = new JavaPluginLoader();
  private final List<Plugin> plugins = new ArrayList<>();
  private long currentTick;
  public StandInServer(File folder, Consumer<String> out) {
    this.folder = folder; this.out = out;
    logger.setUseParentHandlers(false);
    logger.addHandler(new java.util.logging.Handler() {
      public void publish(LogRecord record) {
        String line = record.getLevel() + ": " + record.getMessage()
          + (record.getThrown() == null ? "" : " (" + record.getThrown() + ")");
        log.add(line);
        out.accept(line);
      }
      public void flush() { }
      public void close() { }
    });
  }
  @SuppressWarnings("unchecked")
  public Plugin load(ClassLoader classLoader) throws Exception {
    Map<String, Object> description;
    try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) { description = new Yaml().load(in); }
    String name = (String) description.get("name");
    Plugin plugin = loader.loadPlugin(this, classLoader, (String) description.get("main"), name,
      new File(folder, "plugins/" + name));
    ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
      .forEach((permission, info) -> permissionDefaults.put(permission, String.valueOf(info.get("default"))));
    ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, info) -> {
      PluginCommand command = new PluginCommand(label, plugin);
      command.setUsage(String.valueOf(info.getOrDefault("usage", "/" + label)));
      command.setPermission((String) info.get("permission"));
      commands.put(label, command);
    });
    plugins.add(plugin);
    enablePlugin(plugin);
    return plugin;
  }
  public void stop() { for (int index = plugins.size() - 1; index >= 0; index--) disablePlugin(plugins.get(index)); }
  public void tick() {
    currentTick++;
    for (Task task; (task = queued.poll()) != null; ) tasks.add(task);
    for (Task task : List.copyOf(tasks)) {
      if (task.due > currentTick || !tasks.contains(task)) continue;
      // A period of zero or less runs once here, whereas Bukkit's runTaskTimer repeats every tick
      // when the period is zero.
      if (task.period > 0) task.due += task.period; else tasks.remove(task);
      try {
        task.body.accept(task);
      } catch (RuntimeException exception) {
        logger.log(Level.WARNING, "Task of " + task.owner.getName() + " threw", exception);
      }
    }
  }
  public StandInPlayer join(String name) {
    StandInPlayer player = new StandInPlayer(name, permissionDefaults, out);
    player.op = operators.contains(name);
    online.put(name.toLowerCase(Locale.ROOT), player);
    PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game"));
    callEvent(event);
    announce(event.joinMessage());
    return player;
  }
  public void quit(String name) {
    StandInPlayer player = online.get(name.toLowerCase(Locale.ROOT));
    if (player == null) return;
    PlayerQuitEvent event = new PlayerQuitEvent(player, Component.text(name + " left the game"));
    callEvent(event);
    online.remove(name.toLowerCase(Locale.ROOT));
    player.online = false;
    announce(event.quitMessage());
  }
  public StandInPlayer player(String name) { return online.get(name.toLowerCase(Locale.ROOT)); }
  public void drink(StandInPlayer player, PotionEffectType type, int seconds) {
    PotionEffect old = player.effects.get(type);
    PotionEffect next = seconds > 0 ? new PotionEffect(type, seconds * 20, 0) : null;
    if (old == null && next == null) return;
    Cause cause = next == null ? Cause.COMMAND : Cause.POTION_DRINK;
    Action action = next == null ? Action.REMOVED : old == null ? Action.ADDED : Action.CHANGED;
    EntityPotionEffectEvent event = new EntityPotionEffectEvent(player, old, next, cause, action, true);
    callEvent(event);
    if (event.isCancelled()) return;
    if (next == null) player.effects.remove(old.getType()); else player.effects.put(next.getType(), next);
  }
  public ServerListPingEvent ping() {
    ServerListPingEvent event = new ServerListPingEvent(online.values());
    callEvent(event);
    return event;
  }
  public boolean dispatchCommand(CommandSender sender, String commandLine) {
    String[] words = commandLine.split(" ");
    PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
    if (command == null) sender.sendMessage("Unknown command.");
    return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
  }
  public List<String> tabComplete(CommandSender sender, String commandLine) {
    String[] words = commandLine.split(" ", -1);
    PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
    return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
  }
  private void announce(Component message) {
    if (message == null) return;
    String text = message instanceof TextComponent plain ? plain.content() : message.toString();
    online.values().forEach(player -> player.sendMessage(text));
  }
  public Logger getLogger() { return logger; }
  public PluginManager getPluginManager() { return this; }
  public BukkitScheduler getScheduler() { return this; }
  public ScoreboardManager getScoreboardManager() { return scoreboard; }
  public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
  public Player getPlayer(UUID id) {
    return online.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
  }
  public PluginCommand getPluginCommand(String name) { return commands.get(name); }
  public boolean addRecipe(Recipe recipe) {
    // Only shaped recipes are accepted here, because of the cast; Bukkit takes other recipe types
    // too.
    return recipes.putIfAbsent(((ShapedRecipe) recipe).getKey(), recipe) == null;
  }
  public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
  public void registerEvents(Listener listener, Plugin plugin) {
    // Only public methods are scanned here; Bukkit also registers non-public handler methods
    // declared on the listener class.
    for (Method method : listener.getClass().getMethods()) {
      EventHandler annotation = method.getAnnotation(EventHandler.class);
      if (annotation != null && method.getParameterCount() == 1
        && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
        handlers.add(new Handler(plugin, listener, method, annotation));
      }
    }
    handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
  }
  public void callEvent(Event event) {
    for (Handler handler : List.copyOf(handlers)) {
      if (!handler.method().getParameterTypes()[0].isInstance(event) || handler.annotation().ignoreCancelled()
        && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
      try {
        handler.method().invoke(handler.listener(), event);
      } catch (InvocationTargetException exception) {
        logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
          + handler.plugin().getName(), exception.getCause());
      } catch (IllegalAccessException exception) {
        throw new IllegalStateException(exception);
      }
    }
  }
  public void enablePlugin(Plugin plugin) {
    try {
      loader.enablePlugin(plugin);
    } catch (RuntimeException exception) {
      logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), exception);
      disablePlugin(plugin);
    }
  }
  public void disablePlugin(Plugin plugin) {
    if (!plugin.isEnabled()) return;
    try {
      loader.disablePlugin(plugin);
    } catch (RuntimeException exception) {
      logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), exception);
    }
    handlers.removeIf(handler -> handler.plugin() == plugin);
    tasks.removeIf(task -> task.owner == plugin);
    queued.removeIf(task -> task.owner == plugin);
  }
  public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, ignored -> task.run(), 0L, 0L); }
  public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
    schedule(plugin, task, delay, period);
  }
  private Task schedule(Plugin plugin, Consumer<? super BukkitTask> body, long delay, long period) {
    if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
    Task task = new Task(plugin, body, currentTick + Math.max(1L, delay), period);
    queued.add(task);
    return task;
  }
  private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) { }
  private static final class Task implements BukkitTask {
    private final Plugin owner;
    private final Consumer<? super BukkitTask> body;
    private final long period;
    private long due;
    Task(Plugin owner, Consumer<? super BukkitTask> body, long due, long period) {
      this.owner = owner; this.body = body; this.due = due; this.period = period;
    }
  }
  private final class Console implements CommandSender {
    public void sendMessage(String message) { logger.info(message); }
    public boolean hasPermission(String permission) { return true; }
    public String getName() { return "CONSOLE"; }
  }
}
