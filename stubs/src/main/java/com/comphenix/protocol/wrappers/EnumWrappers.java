// ProtocolLib 5.4.0 stand-in.
package com.comphenix.protocol.wrappers;
public final class EnumWrappers {
  private EnumWrappers() { }
  public enum PlayerInfoAction { UPDATE_LISTED }
  public enum NativeGameMode { SURVIVAL }
}
