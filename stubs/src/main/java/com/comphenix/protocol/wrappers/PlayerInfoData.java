// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol.wrappers;
import java.util.*;
public class PlayerInfoData {
  private final UUID profileId;
  private final boolean listed;
  public PlayerInfoData(UUID profileId, int latency, boolean listed, EnumWrappers.NativeGameMode gameMode,
             WrappedGameProfile profile, WrappedChatComponent displayName) {
    // Latency, game mode, profile and display name are dropped here; ProtocolLib's PlayerInfoData
    // keeps each of them.
    this.profileId = profileId; this.listed = listed;
  }
  public UUID getProfileId() { return profileId; }
  public boolean isListed() { return listed; }
}
