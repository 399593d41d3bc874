/*
 * Runs the config fetch off the main thread. doInBackground calls ApiClient, parses the JSON array
 * with GsonHelper and saves the raw text. onPostExecute then runs on the main thread and hands the
 * result to the callback. The failure message is written in the background step and read
 * afterwards; AsyncTask runs the two steps in that order.
 */
package um.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import um.data.AppPrefs;
import um.model.ConfigModel;
import um.network.ApiClient;
import um.util.GsonHelper;

/**
 * Fetches the line configs. On success their JSON is stored in AppPrefs and onLoaded gets the
 * list; every run ends with onFinished, whose code 0 means failure, with its message.
 */
public class ConfigTask extends AsyncTask<Void, Void, List<ConfigModel>> {

    private final ConfigCallback callback;
    /**
     * Set only on the two failure paths; it stays null after a success.
     */
    private String message;

    public ConfigTask(ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    protected List<ConfigModel> doInBackground(Void... params) {
        String json = ApiClient.fetchConfigs();
        if (json == null) {
            message = "Could not reach the server, please try again later.";
            return null;
        }
        // Valid JSON that is not an array makes Gson throw, and GsonHelper turns that into null;
        // an empty body also parses to null.
        List<ConfigModel> list = GsonHelper.getInstance().fromJson(json, new TypeToken<ArrayList<ConfigModel>>() {
        }.getType());
        if (list == null) {
            message = "The server sent no valid lines.";
            return null;
        }
        // The text is stored only after it has parsed as a list, so AppPrefs never receives a
        // reply that failed.
        AppPrefs.getInstance().setConfigJson(json);
        return list;
    }

    @Override
    protected void onPostExecute(List<ConfigModel> list) {
        if (list != null) {
            callback.onLoaded(list);
            // onLoaded runs before onFinished, so the list is already in place when the finish
            // handler runs.
            callback.onFinished(1, null);
        } else {
            callback.onFinished(0, message);
        }
    }

    public void showErrorDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public interface ConfigCallback {

        void onLoaded(List<ConfigModel> list);

        void onFinished(int code, String message);
    }
}
