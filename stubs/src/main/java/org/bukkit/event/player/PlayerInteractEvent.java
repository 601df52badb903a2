// Paper API stand-in.
package org.bukkit.event.player;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.inventory.*;
public class PlayerInteractEvent extends Event {
  private final Player player;
  private final Action action;
  private final ItemStack item;
  private final EquipmentSlot hand;
  private Result useItemInHand = Result.DEFAULT;
  public PlayerInteractEvent(Player player, Action action, ItemStack item, EquipmentSlot hand) {
    this.player = player; this.action = action; this.item = item; this.hand = hand;
  }
  public Player getPlayer() { return player; }
  public Action getAction() { return action; }
  public ItemStack getItem() { return item; }
  public EquipmentSlot getHand() { return hand; }
  public Result useItemInHand() { return useItemInHand; }
  public void setUseItemInHand(Result result) { useItemInHand = result; }
  /**
   * Ignored here; Bukkit stores the result and useInteractedBlock returns it.
   */
  public void setUseInteractedBlock(Result result) { }
}
