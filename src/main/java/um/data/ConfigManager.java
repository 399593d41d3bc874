package um.data;

import java.util.Map;

/**
 * Keeps the last measured pings, keyed by line name, and when they were measured, for this run
 * of the app.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * volatile, so values set on a background thread are seen on the main thread. The map is kept
     * as given, not copied; null until set.
     */
    private volatile Map<String, Integer> pings;
    /**
     * 0 until set.
     */
    private volatile long pingTime;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public Map<String, Integer> getPings() {
        return pings;
    }

    public void setPings(Map<String, Integer> pings) {
        this.pings = pings;
    }

    public long getPingTime() {
        return pingTime;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }
}
