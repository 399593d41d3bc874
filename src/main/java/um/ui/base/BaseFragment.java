package um.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the pages: loadData runs once the view is created and attached to its activity.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs again each time the view is recreated, so loadData must cope with repeated calls.
        loadData();
    }

    /**
     * Does nothing unless a page overrides it.
     */
    protected void loadData() {
    }
}
