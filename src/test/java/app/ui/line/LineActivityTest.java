/*
 * Drives LineActivity under Robolectric against a LineServer listening on the port of
 * api_base_url. The tests cover the first fetch and ping run, ordering by stored pings, VIP
 * locking, failed refreshes, tabs, button and pull refresh, status updates, ads and PingUtil.
 * Background work runs on real threads, so tests sleep and idle the main looper through waitFor.
 * State lives in process-wide singletons and in shared preferences. Each test therefore starts
 * with cleared pings, and the server and every started activity are torn down afterwards.
 */
package app.ui.line;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unblock.proxy.unlimitedvpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.LineServer;
import um.data.AppPrefs;
import um.data.ConfigManager;
import um.data.ObserverRegistry;
import um.model.VpnServiceModel;
import um.ui.dialog.KindlyRemindDialogActivity;
import um.ui.widget.WidgetsTest;
import um.util.PingUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineActivityTest {

    /**
     * The tests expect this fixture to hold two free lines, "US 1" and "Japan 1", and two VIP
     * lines, "Germany VIP" and "Singapore VIP".
     */
    private static final String LINES = "stubs/server/lines.json";
    private final Context context = RuntimeEnvironment.getApplication();
    private LineServer server;
    /**
     * Every activity built by start is kept here, so the teardown can pause, stop and destroy each
     * one.
     */
    private final List<ActivityController<LineActivity>> started = new ArrayList<>();

    @Before
    public void forgetPings() {
        // ConfigManager is a process-wide singleton, so pings left by an earlier test would
        // otherwise steer this one.
        ConfigManager.getInstance().setPings(null);
        ConfigManager.getInstance().setPingTime(0);
    }

    @After
    public void stopServerAndScreens() {
        // Null in tests that only use stored pings and never serve.
        if (server != null) {
            server.stop();
        }
        for (ActivityController<LineActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private void serve(String linesFile) throws IOException {
        // The server listens on the port the app's own base address names, so the app's real
        // requests reach it.
        server = new LineServer(Uri.parse(context.getString(R.string.api_base_url)).getPort(), Paths.get(linesFile));
    }

    /** Idles the main looper until the condition holds, while background work runs for real. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Finds pages by the tag format a FragmentPagerAdapter gives them, so this relies on the pager
     * using one.
     */
    private static LineFragment page(LineActivity activity, int position) {
        return (LineFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    private static RecyclerView list(LineFragment page) {
        return page.getView().findViewById(R.id.recycler_view);
    }

    private static List<String> names(LineFragment page) {
        List<String> names = new ArrayList<>();
        // The first adapter position holds no line, so the loop reads one row fewer than the item
        // count, and row shifts each index by one.
        for (int i = 0; i < list(page).getAdapter().getItemCount() - 1; i++) {
            names.add(((TextView) row(page, i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static View row(LineFragment page, int index) {
        return list(page).findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private static int headerBars(LineFragment page) {
        return WidgetsTest.activeBars(((ViewGroup) page.getView().findViewById(R.id.select).findViewById(R.id.fl)).getChildAt(0));
    }

    /** Stored pings measured just now, so a start fetches nothing. */
    private static void storePings(String... namesAndPings) throws IOException {
        // The fixture text becomes the last fetched JSON, so the pages have lines to list without
        // any server.
        AppPrefs.getInstance().setConfigJson(new String(Files.readAllBytes(Paths.get(LINES)), StandardCharsets.UTF_8));
        Map<String, Integer> pings = new HashMap<>();
        // Arguments alternate name and ping: ("Japan 1", "600") maps Japan 1 to 600. Names that
        // are not given get no entry at all.
        for (int i = 0; i < namesAndPings.length; i += 2) {
            pings.put(namesAndPings[i], Integer.parseInt(namesAndPings[i + 1]));
        }
        ConfigManager.getInstance().setPings(pings);
        ConfigManager.getInstance().setPingTime(System.currentTimeMillis());
    }

    private LineActivity start(int page) {
        Intent intent = new Intent(context, LineActivity.class).putExtra("page", page);
        // setup runs create, start, post-create, resume and visible, so the pages and their rows
        // exist when this returns.
        started.add(Robolectric.buildActivity(LineActivity.class, intent).setup());
        return started.get(started.size() - 1).get();
    }

    private static VpnServiceModel returned(Activity activity, int fastConnect) {
        // Checks that the screen finished with RESULT_OK and the expected fastConnect extra (-1
        // means absent), then returns the line sent back as "data".
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(fastConnect, data.getIntExtra("fastConnect", -1));
        return (VpnServiceModel) data.getSerializableExtra("data");
    }

    private void setUserType(int type) {
        // Writes the same settings file that SettingsStore reads; type 10 is VIP there.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putInt("user_type", type).commit();
    }

    @Test
    public void firstStartFetchesMeasuresListsAndReturnsTheTappedLine() throws Exception {
        serve(LINES);
        LineActivity activity = start(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        // The dialog closes once the fetch ends, but pings are still measured on background
        // threads. The sleep lets them finish, and idleFor moves the main looper clock two seconds
        // so delayed posts run.
        waitFor(() -> !loading.isShowing());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Map<String, Integer> pings = ConfigManager.getInstance().getPings();
        // One ping per fixture line. Each must be at least 1 and below 999, because every line is
        // on a 127.0.0.x address that answers.
        assertEquals(4, pings.size());
        for (int ping : pings.values()) {
            assertTrue(ping >= 1 && ping < 999);
        }
        List<String> free = names(page(activity, 0));
        // Compared as a set because the free order follows measured pings that vary from run to
        // run; the next assert checks that order instead.
        assertEquals(new HashSet<>(Arrays.asList("US 1", "Japan 1")), new HashSet<>(free));
        assertTrue(pings.get(free.get(0)) <= pings.get(free.get(1)));
        assertEquals(Arrays.asList("Germany VIP", "Singapore VIP"), names(page(activity, 1)));
        assertEquals(View.VISIBLE, page(activity, 0).getView().findViewById(R.id.select).getVisibility());

        // Tapping a row returns that line with fastConnect 0. Tapping the header returns the best
        // line with 1, as the next test shows.
        row(page(activity, 0), 0).performClick();
        VpnServiceModel line = returned(activity, 0);
        assertEquals(free.get(0), line.getName());
        assertEquals(0, line.getType());
        // The returned extra carries the full config, including conf text that names its own
        // address.
        assertTrue(line.getIp().startsWith("127.0.0."));
        assertTrue(line.getConf().contains("remote " + line.getIp()));
        assertTrue(line.getCa().startsWith("CA-"));
    }

    @Test
    public void storedPingsSortTheListAndAMissingLineCountsAs999() throws Exception {
        // Only Japan 1 has a ping. US 1 is missing, counts as 999, and so sorts after 600.
        storePings("Japan 1", "600");
        LineActivity activity = start(0);
        // Fresh stored pings mean the screen starts without a fetch and without a loading dialog.
        assertNull(ShadowDialog.getLatestDialog());
        LineFragment free = page(activity, 0);
        assertEquals(Arrays.asList("Japan 1", "US 1"), names(free));
        // The header, showing Japan 1 at 600 ms, has two active bars; the US 1 row, at 999, has
        // one.
        assertEquals(2, headerBars(free));
        assertEquals(1, WidgetsTest.activeBars(((ViewGroup) row(free, 1).findViewById(R.id.fl)).getChildAt(0)));

        // The header returns the first line with fastConnect 1 and carries its stored ping of 600.
        free.getView().findViewById(R.id.select).performClick();
        VpnServiceModel best = returned(activity, 1);
        assertEquals("Japan 1", best.getName());
        assertEquals(600, best.getPing());

        // At 900, Japan 1 is still below US 1's 999 and stays first.
        storePings("Japan 1", "900");
        assertEquals(Arrays.asList("Japan 1", "US 1"), names(page(start(0), 0)));
    }

    @Test
    public void vipLinesAreLockedForAFreeUserAndOpenForVip() throws Exception {
        // For a free user the VIP page keeps the fixture order, Germany before Singapore, even
        // though Singapore's 100 ms is faster than Germany's 500.
        storePings("Germany VIP", "500", "Singapore VIP", "100");
        LineActivity activity = start(1);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        LineFragment vip = page(activity, 1);
        assertEquals(Arrays.asList("Germany VIP", "Singapore VIP"), names(vip));
        // Four header bars match the 100 ms of Singapore VIP, the fastest VIP line.
        assertEquals(4, headerBars(vip));
        assertEquals(View.VISIBLE, row(vip, 0).findViewById(R.id.status_vip).getVisibility());
        // Locked rows show status_vip and leave fl without children.
        assertEquals(0, ((ViewGroup) row(vip, 0).findViewById(R.id.fl)).getChildCount());

        // Both a row tap and the header tap open KindlyRemindDialogActivity instead of returning a
        // line, so the screen stays open.
        row(vip, 1).performClick();
        assertEquals(KindlyRemindDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        vip.getView().findViewById(R.id.select).performClick();
        assertEquals(KindlyRemindDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // With user type 10 the VIP page sorts by ping, Singapore at 100 before Germany at 500. It
        // hides the badge and returns the tapped line with its type 10.
        setUserType(10);
        activity = start(1);
        vip = page(activity, 1);
        assertEquals(Arrays.asList("Singapore VIP", "Germany VIP"), names(vip));
        assertEquals(View.GONE, row(vip, 0).findViewById(R.id.status_vip).getVisibility());
        row(vip, 1).performClick();
        VpnServiceModel line = returned(activity, 0);
        assertEquals("Germany VIP", line.getName());
        assertEquals(10, line.getType());
    }

    @Test
    public void aFailedFetchShowsItsMessageAndKeepsThePages() throws Exception {
        // No server runs yet, so the first refresh fails to connect. The second gets an object
        // body and fails to parse. Both must show an error and keep the stored list.
        storePings("Japan 1", "600", "US 1", "700");
        LineActivity activity = start(0);
        assertFailedRefresh(activity);

        Path notAList = Files.createTempFile("lines", ".json");
        // Valid JSON that is not an array, so GsonHelper gives null and ConfigTask reports failure
        // with its message.
        Files.write(notAList, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        serve(notAList.toString());
        assertFailedRefresh(activity);
    }

    private void assertFailedRefresh(LineActivity activity) throws InterruptedException {
        activity.findViewById(R.id.refresh).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error != loading && error.isShowing());
        assertFalse(shadowOf(error).getMessage().toString().isEmpty());
        // The stored order survives the failure: Japan 1 at 600 before US 1 at 700.
        assertEquals(Arrays.asList("Japan 1", "US 1"), names(page(activity, 0)));
    }

    @Test
    public void refreshPullTabsAndBack() throws Exception {
        storePings("Japan 1", "600");
        LineActivity activity = start(0);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        TextView title = activity.findViewById(R.id.toolbar_title);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.free_line), title.getText().toString());
        // The selected tab gets weight 225 and the other gets 135, and the title follows the
        // selected tab.
        assertArrayEquals(new float[]{225f, 135f}, tabWeights(tabs), 0f);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.vip_line), title.getText().toString());
        assertArrayEquals(new float[]{135f, 225f}, tabWeights(tabs), 0f);

        serve(LINES);
        activity.findViewById(R.id.refresh).performClick();
        // The refresh button fetches again and measures all four lines again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, ConfigManager.getInstance().getPings().size());

        // Pings are cleared so that the pull-to-refresh result can be told apart from the button's
        // result.
        ConfigManager.getInstance().setPings(null);
        SwipeRefreshLayout swipe = page(activity, 0).getView().findViewById(R.id.swipe_refresh_layout);
        // No drag gesture is simulated. The pull listener is read from SwipeRefreshLayout's
        // private mListener field and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Thread.sleep(1500);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, ConfigManager.getInstance().getPings().size());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    private static float[] tabWeights(TabLayout tabs) throws Exception {
        // slidingTabIndicator is TabLayout's private strip holding one view per tab; the
        // LinearLayout weights of those views size the tabs.
        Field field = TabLayout.class.getDeclaredField("slidingTabIndicator");
        field.setAccessible(true);
        ViewGroup strip = (ViewGroup) field.get(tabs);
        float[] weights = new float[strip.getChildCount()];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = ((LinearLayout.LayoutParams) strip.getChildAt(i).getLayoutParams()).weight;
        }
        return weights;
    }

    @Test
    public void statusReloadsAdShowsAndClosingUnregisters() throws Exception {
        storePings("Japan 1", "600", "US 1", "700");
        LineFragment free = page(start(0), 0);
        ViewGroup ad = free.getView().findViewById(R.id.ad_container);
        // With disable_ad unset, the ad container's first child is expected to read "Ad".
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());

        // Swapping the pings and announcing a status makes the open page reload. US 1 at 600 now
        // comes before Japan 1 at 700.
        storePings("Japan 1", "700", "US 1", "600");
        ObserverRegistry.getInstance().notifyStatusChanged(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("US 1", "Japan 1"), names(free));

        Intent update = new Intent("update_data");
        // The activity holds a receiver for "update_data" while it lives and removes it when
        // destroyed.
        assertTrue(shadowOf((Application) context).hasReceiverForIntent(update));
        // Removing the controller from started keeps the teardown from destroying it a second
        // time.
        started.remove(0).pause().stop().destroy();
        assertFalse(shadowOf((Application) context).hasReceiverForIntent(update));

        // With disable_ad true, the next page adds nothing to the ad container.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("disable_ad", true).commit();
        ad = page(start(0), 0).getView().findViewById(R.id.ad_container);
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void pingGivesTheReplyTimeOrZero() {
        // A loopback reply is rounded up to at least 1. An empty address makes ping exit nonzero,
        // which gives 0.
        assertTrue(PingUtil.ping("127.0.0.1", 1, 1) >= 1);
        assertEquals(0, PingUtil.ping("", 1, 1));
    }
}
