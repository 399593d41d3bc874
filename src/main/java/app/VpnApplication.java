package app;

import android.app.Application;

import com.one.ad.AdLoader;

import um.data.AppPrefs;
import um.network.ApiClient;
import um.util.SettingsStore;

/**
 * The app's Application: hands its context to the singletons that read preferences and
 * resources, so their getInstance() takes none.
 */
public class VpnApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // AppPrefs, SettingsStore and ApiClient are set up here, before any screen starts; their
        // getInstance() and requests depend on it.
        AppPrefs.init(this);
        SettingsStore.init(this);
        ApiClient.init(this);
        AdLoader.init(this);
    }
}
