// Stand-in for a connected player: inventory, effects, recipes, permissions and what reached their client.
package standin;
import com.comphenix.protocol.events.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.potion.*;
public final class StandInPlayer implements Player, PlayerInventory {
  public final List<String> messages = new CopyOnWriteArrayList<>();
  public final List<PacketContainer> packets = new CopyOnWriteArrayList<>();
  boolean op;
  public final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
  private final Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);
  private final Set<NamespacedKey> discovered = new HashSet<>();
  private final String name;
  private final UUID id;
  private final Map<String, String> permissionDefaults;
  private final Consumer<String> out;
  boolean online = true;
  private boolean sleepingIgnored;
  StandInPlayer(String name, Map<String, String> permissionDefaults, Consumer<String> out) {
    this.name = name;
    id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    this.permissionDefaults = permissionDefaults; this.out = out;
  }
  public void sendMessage(String message) {
    messages.add(message);
    out.accept("[to " + name + "] " + message);
  }
  public boolean hasPermission(String permission) {
    String fallback = permissionDefaults.getOrDefault(permission, "op");
    // A default of "not op" is false for everyone here, whereas Bukkit grants it to non-operators;
    // a permission declared without a default arrives as the text "null" and is also false for
    // everyone, while Bukkit treats it as op-only.
    return fallback.equals("true") || fallback.equals("op") && op;
  }
  public String getName() { return name; }
  public UUID getUniqueId() { return id; }
  /**
   * Fixed false here; a Bukkit player can be dead.
   */
  public boolean isDead() { return false; }
  public boolean isOnline() { return online; }
  public void setSleepingIgnored(boolean ignored) { sleepingIgnored = ignored; }
  public boolean isSleepingIgnored() { return sleepingIgnored; }
  public PlayerInventory getInventory() { return this; }
  public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
  public boolean discoverRecipe(NamespacedKey recipe) { return discovered.add(recipe); }
  public boolean undiscoverRecipe(NamespacedKey recipe) { return discovered.remove(recipe); }
  public boolean hasDiscoveredRecipe(NamespacedKey recipe) { return discovered.contains(recipe); }
  public ItemStack getHelmet() { return getItem(EquipmentSlot.HEAD); }
  public void setHelmet(ItemStack helmet) { setItem(EquipmentSlot.HEAD, helmet); }
  public ItemStack getItem(EquipmentSlot slot) { return slots.get(slot); }
  public void setItem(EquipmentSlot slot, ItemStack item) { slots.put(slot, item); }
}
