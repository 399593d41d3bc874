/*
 * Hosts a two-page tab screen of free and VIP VPN lines, with a toolbar whose back button closes
 * it and whose refresh button fetches the line configuration again. onCreate binds views, reads
 * the requested page from the intent, may start a refresh when cached pings are over a minute old,
 * and then builds the pager and tabs. A refresh shows a non-cancelable progress dialog, runs
 * ConfigTask, clears the cached pings and broadcasts "update_data" so each LineFragment reloads;
 * fragments call hideLoading once servers are shown, and the task's finish callback also hides it.
 * The selected tab is drawn wider than the other by changing layout weights after each page
 * change.
 */
package app.ui.line;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unblock.proxy.unlimitedvpn.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import um.data.ConfigManager;
import um.task.ConfigTask;
import um.model.ConfigModel;
import um.ui.base.BaseActivity;
import um.ui.widget.FrameImageView;

public class LineActivity extends BaseActivity {

    /**
     * Page to open first, 0 for free lines and 1 for VIP lines; handleIntent reads it from the
     * "page" extra before setupViews selects that tab.
     */
    private int selectedPage = 0;
    private Toolbar toolbar;
    private ImageView backButton, refreshButton, shareButton;
    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinePagerAdapter pagerAdapter;
    /**
     * Kept so onDestroy can cancel a running fetch and showError can use it to show its error
     * dialog.
     */
    private ConfigTask configTask;

    /**
     * Created by showLoading; hideLoading and onDestroy cancel it.
     */
    private ProgressDialog progressDialog;
    private FrameImageView frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);
        // Views are bound before anything touches them, and handleIntent runs before setupViews
        // because setupViews selects the tab stored in selectedPage.
        bindViews();
        handleIntent();
        setupViews();
    }

    /**
     * initial views
     * 初始化 views
     */
    private void setupViews() {
        setSupportActionBar(toolbar);
        titleView.setText(getString(R.string.label_line));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClicked);

        shareButton.setVisibility(View.GONE);
        // The share button is hidden but keeps its listener, so making it visible is enough to
        // enable sharing.
        shareButton.setOnClickListener(this::onShareClicked);

        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(this::onRefreshClicked);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.free_line));
        titles.add(getString(R.string.vip_line));
        // The adapter's page count comes from this list, so its two entries map to fragment types
        // 0 and 1.
        pagerAdapter = new LinePagerAdapter(getSupportFragmentManager(), this, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Replaces each tab's default label with the adapter's icon-and-text view; this must
        // follow setupWithViewPager, which creates the tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(pagerAdapter.createTabView(i));
            }
        }
        // With only two pages, a limit of 3 keeps both fragments' views in memory while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The toolbar title follows the page: position 0 shows the free-line label, any
                // other position the VIP label.
                titleView.setText(getString(position == 0 ? R.string.free_line : R.string.vip_line));
                LineActivity.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Selecting the tab moves the pager to the requested page; the title and weights are then
        // set directly because selecting the already current tab 0 fires no page-change event.
        tabLayout.getTabAt(selectedPage).select();
        titleView.setText(getString(selectedPage == 0 ? R.string.free_line : R.string.vip_line));
        onPageSelected(selectedPage);
        frameView.setVisibility(View.GONE);
    }

    /**
     * title's back button click callback
     * 标题栏返回按钮点击回调
     */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * title's share button click callback
     * 标题栏分享按钮点击回调
     */
    private void onShareClicked(View view) {
        shareApp();
    }

    /**
     * title's refresh button click callback
     * 标题栏刷新按钮点击回调
     */
    private void onRefreshClicked(View view) {
        refreshLines();
    }

    /**
     * handle intent info
     * 处理Intent携带信息
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            selectedPage = intent.getIntExtra("page", 0);
        }
        // More than 60,000 ms since the last ping measurement drops the cached pings and starts a
        // fetch; a measurement 90,000 ms ago triggers it, one 30,000 ms ago does not.
        if (System.currentTimeMillis() - ConfigManager.getInstance().getPingTime() > 60 * 1000) {
            ConfigManager.getInstance().setPings(null);
            refreshLines();
        }
    }

    /**
     * when view pager page selected callback
     * viewPager选中回调
     *
     * @param position selected position
     */
    private void onPageSelected(int position) {
        // Posting defers the weight change until the tab layout's pending layout work on the UI
        // thread has run.
        tabLayout.post(() -> updateTabWeights(position));
    }

    /**
     * update tab layout item's weights
     * 更新TabLayout Item宽度占比
     *
     * @param position selected position
     */
    private void updateTabWeights(int position) {
        // Reads the tab strip through reflection on the field name "slidingTabIndicator". If that field is
        // missing or is not a LinearLayout, the exception is printed and the widths stay as they
        // were.
        try {
            Field field = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout tabStrip = (LinearLayout) field.get(tabLayout);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // The selected tab gets weight 225 and the other 135, so with two tabs the
                // selected one takes 225/360 = 62.5% of the strip and the other 37.5%.
                if (position == i) {
                    layoutParams.weight = 225.0f;
                } else {
                    layoutParams.weight = 135.0f;
                }
                // Setting the params again requests a new layout so the changed weight takes
                // effect.
                tabView.setLayoutParams(layoutParams);
                tabView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * public interface refresh lines data
     * 对外暴露的接口，刷新线路数据
     */
    public void refreshLines() {
        // Public so LineFragment's swipe-to-refresh can start the same fetch as the toolbar
        // button.
        fetchLines();
    }

    private void showLoading() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_purchase_loading));
        progressDialog.setCancelable(false); //是否可以按回退键取消
    }

    public void hideLoading() {
        if (progressDialog != null) {
            // Does nothing before the first showLoading; the dialog reference is kept, so a later
            // call cancels the same dialog again.
            progressDialog.cancel();
        }
    }

    /**
     * remote request get lines data
     * 网络请求，拉取线路数据
     */
    private void fetchLines() {
        // Each call shows a new dialog and starts a new ConfigTask, replacing configTask with the
        // newest task.
        showLoading();
        configTask = new ConfigTask(new ConfigTask.ConfigCallback() {
            @Override
            public void onLoaded(List<ConfigModel> list) {
                // Clearing pings makes each fragment's loadServers measure fresh pings, not reuse
                // cached ones, when the broadcast arrives.
                ConfigManager.getInstance().setPings(null);
                // update data
                LineActivity.this.sendBroadcast(new Intent("update_data"));
            }

            @Override
            public void onFinished(int code, String message) {
                LineActivity.this.hideLoading();
                // Code 0 is treated as a failure and its message is shown; any other code only
                // dismisses the dialog.
                if (code == 0) {
                    LineActivity.this.showError(message);
                }
            }
        });
        configTask.execute();
    }

    /**
     * bind views
     * 绑定views
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.toolbar_title);
        shareButton = findViewById(R.id.share);
        refreshButton = findViewById(R.id.refresh);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        frameView = findViewById(R.id.frame_iv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending fetch and dismisses the dialog so neither is left running once the
        // activity is gone.
        if (configTask != null) {
            configTask.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void showError(String error) {
        // Avoids showing an error dialog on an activity that is already closing.
        if (isFinishing()) {
            return;
        }
        if (configTask != null) {
            configTask.showErrorDialog(this, error);
        }
    }
}
