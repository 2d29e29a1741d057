package ru.brivarix.ott.utils;

public final class ConsoleInfo
{
  public int apiLevel;
  public String appVersion;
  public String deviceId;
  public String deviceModel;
  public boolean flagged = false;
  public String osVersion;
  public boolean verified = false;
  /**
   * Whether the account has a set-top box, and whether that box has a hard disk.
   */
  public boolean connected;
  public boolean hasHdd;
  public int versionCode;

  @Override
  public final String toString()
  {
    // Prints one labelled field per line, and null fields print as "null". flagged and verified
    // are left out.
    return "Device id: " + deviceId + ";\nAndroid OS version: " + osVersion + " (API Level: " + apiLevel + ");\nVersion of application: " + appVersion + " (Version Code: " + versionCode + ");\nDevice model: " + deviceModel + ";";
  }
}
