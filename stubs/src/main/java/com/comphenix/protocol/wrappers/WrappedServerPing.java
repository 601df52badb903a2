// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol.wrappers;
import com.google.common.collect.*;
/**
 * Keeps only the player sample and online count.
 */
public class WrappedServerPing {
  private ImmutableList<WrappedGameProfile> players = ImmutableList.of();
  private int playersOnline;
  public ImmutableList<WrappedGameProfile> getPlayers() { return players; }
  public void setPlayers(Iterable<? extends WrappedGameProfile> profiles) {
    players = ImmutableList.copyOf(profiles);
  }
  public int getPlayersOnline() { return playersOnline; }
  public void setPlayersOnline(int online) { playersOnline = online; }
}
