// Stand-in for Firebase Crashlytics' internal settings.Settings (firebase-crashlytics is not served).
package config;

/** The Crashlytics settings fetched for the app. */
public final class SettingsData {
}
