/*
 * Empty marker classes, one per event: login, logout and offline download success.
 */
package com.elsalia.android;

public class EventBusEvents {
  public static class LoginSuccessEvent {}

  public static class LogoutSuccessEvent {}

  public static class Offline {
    public static class DownloadSuccessEvent {}
  }
}
