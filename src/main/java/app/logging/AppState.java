/*
 * Lazily creates one shared AppState under the class lock; config starts unset, beside a shared
 * default ConfigParcel whose fields are all zero or false.
 */
package app.logging;

public final class AppState {
  public static AppState instance;
  public static final ConfigParcel defaultConfig = new ConfigParcel(0, false, false, 0, 0);

  public ConfigParcel config;

  public static synchronized AppState getInstance() {
    if (instance == null) {
      instance = new AppState();
    }
    return instance;
  }
}
