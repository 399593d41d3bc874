/*
 * Shows one page of VPN servers, free (type argument 0) or VIP (1), with a header row, a "select
 * best" bar and an ad slot. Server data comes from the config JSON in AppPrefs converted to
 * VpnServiceModel; pings come from ConfigManager's shared cache or, when that is empty, from one
 * background ping thread per server whose results are collected 2 seconds later and written back
 * to the cache. loadServers runs on data load when pings are cached, on each "update_data"
 * broadcast from LineActivity, and on VPN status changes. Picking a row or the fastest server
 * returns it to LineActivity as an activity result and closes the activity.
 */
package app.ui.line;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.one.ad.AdLoader;
import com.unblock.proxy.unlimitedvpn.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import um.data.AppPrefs;
import um.data.ConfigManager;
import um.data.ModelConverter;
import um.data.ObserverRegistry;
import um.thread.ThreadRunner;
import um.util.DensityUtil;
import um.util.GsonHelper;
import um.util.PingUtil;
import um.util.SettingsStore;
import um.model.ConfigModel;
import um.model.VpnServiceModel;
import um.ui.listener.VpnStatusListener;
import um.ui.base.BaseFragment;
import um.ui.dialog.KindlyRemindDialogActivity;
import um.ui.widget.SignalView;

public class LineFragment extends BaseFragment implements VpnStatusListener, LineAdapter.OnItemClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout adContainer;
    private RecyclerView recyclerView;
    private RelativeLayout selectLayout;
    private FrameLayout signalContainer;
    private TextView lineNameView;
    private TextView descriptionView;
    private ProgressDialog loadingDialog;
    private AppPrefs configCache;
    private LineAdapter adapter;
    private List<VpnServiceModel> vpnModels;
    private View headerView;
    private int pageType;
    private BroadcastReceiver receiver;
    private AdLoader adLoader;
    private RefreshHandler refreshHandler;
    /**
     * Set in onAttach only when the host is a LineActivity; the adapter, header inflation,
     * receiver registration and returned results all go through it.
     */
    private LineActivity lineActivity;

    @Override
    public void onStatusChanged(int status) {
        // Any VPN status change rebuilds the list and re-reads pings.
        loadServers();
    }

    /**
     * The type decides which servers showServers keeps: 0 keeps type-0 servers, 1 keeps type-10
     * servers.
     */
    public static LineFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        LineFragment fragment = new LineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LineActivity) {
            lineActivity = (LineActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line, container, false);
        // readArguments sets pageType before setupList uses it for the header texts and the ad
        // unit.
        bindViews(view);
        readArguments();
        setupList();
        return view;
    }

    @Override
    protected void loadData() {
        super.loadData();
        registerUpdateReceiver();
        // With no cached pings nothing is shown here; the list is filled when an "update_data"
        // broadcast or a status change calls loadServers.
        if (ConfigManager.getInstance().getPings() != null) {
            loadServers();
        }
    }

    /**
     * initial list
     * 初始化List
     */
    private void setupList() {
        adapter = new LineAdapter(lineActivity);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(lineActivity));
        // The header is set before the adapter is attached, so the first layout already includes
        // row 0.
        adapter.setHeaderView(headerView);
        lineNameView.setText(getString(pageType == 0 ? R.string.free_line : R.string.vip_line));
        descriptionView.setText(getString(pageType == 0 ? R.string.desc_share_line : R.string.desc_vip_line));

        recyclerView.setAdapter(adapter);
        selectLayout.setOnClickListener(this::onSelectClicked);
        refreshHandler = new RefreshHandler(this);
        loadAd();
        swipeRefresh.setOnRefreshListener(this::onRefresh);
    }

    /**
     * select best ping signal values lines
     * 选择最佳延迟的线路
     *
     * @param v select buttons
     */
    private void onSelectClicked(View v) {
        // On the VIP page a user_type below 10 opens the reminder dialog instead of choosing a
        // server.
        if (pageType == 1 && SettingsStore.getInstance().getInt("user_type", 0) < 10) {
            startActivity(new Intent(lineActivity, KindlyRemindDialogActivity.class));
            return;
        }
        if (vpnModels == null || vpnModels.isEmpty()) {
            return;
        }
        int index = 0;
        // Linear scan for the lowest ping; on ties the earlier server wins, and servers stored as
        // 999 are chosen only if none is faster.
        for (int i = 0; i < vpnModels.size(); i++) {
            if (vpnModels.get(i).getPing() < vpnModels.get(index).getPing()) {
                index = i;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("data", vpnModels.get(index));
        // fastConnect 1 marks an automatic best-server choice; onItemClick sends 0 for a manual
        // pick.
        intent.putExtra("fastConnect", 1);
        lineActivity.setResult(Activity.RESULT_OK, intent);
        lineActivity.finish();
    }

    /**
     * swipe refresh callback
     * 下拉刷新回调
     */
    private void onRefresh() {
        // The swipe spinner stops at once; progress is shown by LineActivity's dialog instead.
        swipeRefresh.setRefreshing(false);
        lineActivity.refreshLines();
    }

    private void registerUpdateReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registered on the activity so the same receiver can be unregistered there in
                // onDestroyView.
                if (intent != null && intent.getAction().equals("update_data")) {
                    loadServers();
                }
            }
        };
        // Registered on the activity so onDestroyView() can unregister it there.
        lineActivity.registerReceiver(receiver, new IntentFilter("update_data"));
    }

    /**
     * read fragment arguments
     * 读取Fragment参数
     */
    private void readArguments() {
        configCache = AppPrefs.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt("type");
        }
        // Registered as a VPN status observer here and unregistered in onDestroyView.
        ObserverRegistry.getInstance().register(this);
    }

    /**
     * load servers ping signal values
     * 加载服务器列表
     */
    private void loadServers() {
        // Empty or missing config JSON leaves the current list as it is.
        String json = configCache.getConfigJson();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<ConfigModel> list = GsonHelper.getInstance().fromJson(json, new TypeToken<ArrayList<ConfigModel>>() {
        }.getType());
        // vpnModels is rebuilt from JSON on every call, so showServers always filters and sorts a
        // fresh, unfiltered list.
        vpnModels = ModelConverter.toVpnModels(list);
        if (vpnModels == null) {
            return;
        }
        if (ConfigManager.getInstance().getPings() == null) {
            measurePings(true);
        } else {
            Map<String, Integer> pings = ConfigManager.getInstance().getPings();
            for (VpnServiceModel model : vpnModels) {
                // Cached pings are keyed by server name; a server missing from the cache gets 999,
                // the worst value, so it ranks last.
                Integer ping = pings.get(model.getName());
                if (ping != null) {
                    model.setPing(ping);
                } else {
                    model.setPing(999);
                }
            }
            showServers();
        }
    }

    /***
     * measure servers ping signal values
     * 测量Ping延迟
     * @param showServers needs show
     */
    private void measurePings(boolean showServers) {
        for (VpnServiceModel model : vpnModels) {
            // One thread per server, each writing its result into its own model.
            new Thread(() -> pingModel(model)).start();
        }
        // Results are read after a fixed 2000 ms wait; any server whose ping is still 0 at that
        // point is stored as 999 by cachePings.
        ThreadRunner.runDelayed(() -> cachePings(showServers), 2000);
    }

    private static void pingModel(VpnServiceModel model) {
        model.setPing(PingUtil.ping(model.getIp(), 1, 1));
    }

    /**
     * cache all servers signal values
     * 缓存所有Ping延迟值
     */
    private void cachePings(boolean showServers) {
        ArrayMap<String, Integer> delays = new ArrayMap<>();
        for (VpnServiceModel model : vpnModels) {
            // A ping of 0 means no result and becomes 999 so it sorts last and shows the weakest
            // signal.
            if (model.getPing() == 0) {
                model.setPing(999);
            }
            delays.put(model.getName(), model.getPing());
        }
        // Storing the pings and the current time lets later loads reuse them and lets LineActivity
        // skip a refresh within 60 seconds.
        ConfigManager.getInstance().setPings(delays);
        ConfigManager.getInstance().setPingTime(System.currentTimeMillis());
        if (showServers) {
            showServers();
        }
    }

    /**
     * show servers signal values list
     * 显示线路列表
     */
    private void showServers() {
        if (lineActivity != null) {
            // Hides LineActivity's dialog as soon as either page has data to show.
            lineActivity.hideLoading();
        }
        // remove invalid servers
        if (pageType == 0) {
            // The free page keeps type 0 and the VIP page only type 10, so servers of other types
            // appear on neither page.
            Iterator<VpnServiceModel> iterator = vpnModels.iterator();
            while (iterator.hasNext()) {
                VpnServiceModel model = iterator.next();
                if (model.getType() != 0) {
                    iterator.remove();
                }
            }
        } else if (pageType == 1) {
            Iterator<VpnServiceModel> iterator = vpnModels.iterator();
            while (iterator.hasNext()) {
                VpnServiceModel model = iterator.next();
                if (model.getType() != 10) {
                    iterator.remove();
                }
            }
        }
        if (vpnModels.isEmpty()) {
            return;
        }
        // Compares the user's level with the first remaining server's type: a user below 10 on the
        // VIP page sees the list unsorted with a full level-4 icon on the select bar, while
        // otherwise the list is sorted by ping and the bar shows the fastest server's level;
        // user_type 0 on the free page gives 0 < 0 false, so it sorts.
        if (SettingsStore.getInstance().getInt("user_type", 0) < vpnModels.get(0).getType()) {
            adapter.setItems(vpnModels);
            if (signalContainer.getChildCount() > 0) {
                signalContainer.removeAllViews();
            }
            // Stops before creating views once the activity is gone or closing.
            if (lineActivity == null || lineActivity.isFinishing()) {
                return;
            }
            SignalView signal = new SignalView(lineActivity, 4);
            signal.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dpToPx(20), DensityUtil.dpToPx(14)));
            signalContainer.addView(signal);
            selectLayout.setVisibility(View.VISIBLE);
        } else {
            Collections.sort(vpnModels, LineFragment::comparePing);
            adapter.setItems(vpnModels);
            if (signalContainer.getChildCount() > 0) {
                signalContainer.removeAllViews();
            }
            if (lineActivity == null || lineActivity.isFinishing()) {
                return;
            }
            // Same level formula as the rows; a fastest ping of 120 gives 879/250 + 1 = 4.
            int pingLevel = (999 - vpnModels.get(0).getPing()) / 250 + 1;
            SignalView signal = new SignalView(lineActivity, pingLevel);
            signal.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dpToPx(20), DensityUtil.dpToPx(14)));
            signalContainer.addView(signal);
            selectLayout.setVisibility(View.VISIBLE);
        }
    }

    private static int comparePing(VpnServiceModel first, VpnServiceModel second) {
        // Orders servers by ascending ping.
        return first.getPing() - second.getPing();
    }

    /**
     * refresh ad data
     * 重新加载广告
     */
    private void refreshAd() {
        // The "disable_ad" setting turns off both loading and refreshing of ads.
        if (SettingsStore.getInstance().getBoolean("disable_ad", false)) {
            return;
        }
        if (adContainer != null && adLoader != null) {
            adContainer.removeAllViews();
            // Replaces whatever the container holds with the loader's current ad view.
            adContainer.addView(adLoader.getAdView());
        }
    }

    /**
     * load ad data
     * 加载广告
     */
    private void loadAd() {
        if (SettingsStore.getInstance().getBoolean("disable_ad", false)) {
            return;
        }
        adLoader = new AdLoader();
        // Free and VIP pages request separate ad units; a loaded ad is handed to refreshHandler so
        // refreshAd runs on the main thread, where setupList created the handler.
        adLoader.load(pageType == 0 ? "YOUR_FREE_LINE_AD_UNIT_ID" : "YOUR_VIP_LINE_AD_UNIT_ID", new AdLoader.AdListener() {
            @Override
            public void onAdShown(AdLoader ad) {
            }

            @Override
            public void onAdLoaded(AdLoader ad) {
                if (refreshHandler != null) {
                    refreshHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onAdClicked(AdLoader ad) {
            }

            @Override
            public void onAdFailed(AdLoader ad, String error) {
            }

            @Override
            public void onAdClosed(AdLoader ad) {
            }
        });
    }

    /**
     * bind views
     * 绑定View
     */
    private void bindViews(View view) {
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        adContainer = view.findViewById(R.id.ad_container);
        recyclerView = view.findViewById(R.id.recycler_view);
        selectLayout = view.findViewById(R.id.select);
        signalContainer = view.findViewById(R.id.fl);
        // Inflated against the fragment root for its layout params but not attached; the adapter
        // shows it as row 0.
        headerView = LayoutInflater.from(lineActivity).inflate(R.layout.layout_line_desc, (ViewGroup) view, false);
        lineNameView = headerView.findViewById(R.id.line);
        descriptionView = headerView.findViewById(R.id.desc);
    }

    @Override
    public void onItemClick(int position) {
        // Same VIP gate as the select bar: below user_type 10 the reminder opens instead.
        if (pageType == 1 && SettingsStore.getInstance().getInt("user_type", 0) < 10) {
            startActivity(new Intent(lineActivity, KindlyRemindDialogActivity.class));
        } else {
            // The position is already a list index from LineAdapter; an index outside the current
            // list is ignored.
            if (vpnModels == null || vpnModels.isEmpty() || position >= vpnModels.size()) {
                return;
            }

            try {
                Intent intent = new Intent();
                intent.putExtra("data", vpnModels.get(position));
                // fastConnect 0 marks a manual pick of this server.
                intent.putExtra("fastConnect", 0);
                lineActivity.setResult(Activity.RESULT_OK, intent);
                lineActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adLoader != null) {
            adLoader.destroy();
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (receiver != null) {
            // The receiver was registered on the activity in registerUpdateReceiver, so it is
            // unregistered there.
            lineActivity.unregisterReceiver(receiver);
        }
        if (refreshHandler != null) {
            // Drops any pending ad refresh so it does not run against views that are gone.
            refreshHandler.removeCallbacksAndMessages(null);
        }
        ObserverRegistry.getInstance().unregister(this);
    }

    /**
     * Static with a weak reference, so a pending message does not keep the fragment alive, and a
     * message for a collected fragment is dropped.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<LineFragment> fragmentRef;

        RefreshHandler(LineFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().refreshAd();
            }
        }
    }
}
