/*
 * Wraps a private SharedPreferences file that keeps the raw JSON of the last fetched line configs.
 * init must run before getInstance, which returns null until then; VpnApplication.onCreate makes
 * that call.
 */
package um.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own stored data: the JSON of the last fetched line configs.
 */
public class AppPrefs {

    private static AppPrefs instance;

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity
        // that was passed in.
        instance = new AppPrefs(context.getApplicationContext());
    }

    public static AppPrefs getInstance() {
        return instance;
    }

    public String getConfigJson() {
        // Null until a fetch has stored something.
        return prefs.getString("config_json", null);
    }

    public void setConfigJson(String json) {
        prefs.edit().putString("config_json", json).apply();
    }
}
