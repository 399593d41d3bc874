package um.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's account settings: user_type (0 free, 10 VIP, 20 SVIP), disable_ad and expired_day
 * (seconds). They are written by the purchase side, which is not part of these screens.
 */
public class SettingsStore {

    private static SettingsStore instance;

    private final SharedPreferences prefs;

    private SettingsStore(Context context) {
        // The tests write this same file directly.
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Holds the application context, like AppPrefs; getInstance() is null until init runs.
        instance = new SettingsStore(context.getApplicationContext());
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    public int getInt(String key, int defValue) {
        // The caller's default applies to a key never written.
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * 0 when never written. The value is seconds: 1700000000 is 1700000000000 ms as a date.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }
}
