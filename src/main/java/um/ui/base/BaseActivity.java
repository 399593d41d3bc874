package um.ui.base;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.unblock.proxy.unlimitedvpn.R;

/**
 * Base of every screen: the shared toolbar setup and the share action.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Uses the toolbar as the action bar. Its own title is hidden, because the layouts carry a
     * title view of their own.
     */
    protected void initToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The layouts' own title view stays the only title shown.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Opens a share chooser with the app's name and its store link.
     */
    protected void shareApp() {
        String name = getString(R.string.app);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // Built from the running package name, so each build links to its own listing.
        intent.putExtra(Intent.EXTRA_TEXT, name + " https://play.google.com/store/apps/details?id=" + getPackageName());
        // The chooser shows every time, even when the user has a default share app.
        startActivity(Intent.createChooser(intent, name));
    }
}
