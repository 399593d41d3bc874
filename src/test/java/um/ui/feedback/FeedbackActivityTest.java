/*
 * Robolectric tests drive FeedbackActivity against an HTTP server bound on loopback at the port of
 * the api_base_url resource, so the activity's requests land there. That server is either
 * LineServer, which records each posted feedback text and answers code 0 for non-empty text, or a
 * one-path server from answerFeedbackWith with a fixed body and delay. The send helper ticks row
 * 0, presses confirm, checks that a ProgressDialog appears, waits for it to close and returns the
 * latest toast text, which each test compares with a string resource. Every server a test starts
 * is stopped after it, because the next test binds the same port.
 */
package um.ui.feedback;

import static app.ui.line.LineActivityTest.waitFor;
import static um.ui.ScreensTest.assertMailAsked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.sun.net.httpserver.HttpServer;
import com.unblock.proxy.unlimitedvpn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;

import server.LineServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
    private LineServer server;
    private HttpServer answering;

    /**
     * Either field may be set in a test, and stopping with delay 0 frees the port before the next
     * test binds it.
     */
    @After
    public void stopServers() {
        if (server != null) {
            server.stop();
        }
        if (answering != null) {
            answering.stop(0);
        }
    }

    /** A server whose feedback answer is the given body, after the given delay. */
    private void answerFeedbackWith(String body, long delayMillis) throws IOException {
        // Backlog 0 lets the system pick its default queue length.
        answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        answering.createContext("/feedback", exchange -> {
            exchange.getRequestBody().readAllBytes();
            try {
                // The delay lets a test act, such as cancelling the dialog, while the reply is
                // still pending.
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        answering.start();
    }

    private static void tick(FeedbackActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only rows laid out on screen have a holder here; a position off screen gives null and
        // the click throws.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox_state).performClick();
    }

    private static String send(FeedbackActivity activity) throws InterruptedException {
        // Row 0 is always ticked last, so any rows a caller ticked before it come first in the
        // posted text.
        tick(activity, 0);
        activity.findViewById(R.id.confirm).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog);
        waitFor(() -> !waiting.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static FeedbackActivity start() {
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @Test
    public void tickedProblemsReachTheServerInTickOrder() throws Exception {
        server = new LineServer(port, Paths.get("stubs/server/lines.json"));
        FeedbackActivity activity = start();
        String[] problems = activity.getResources().getStringArray(R.array.feedback_problem);
        tick(activity, 2);
        assertEquals(activity.getString(R.string.msg_feedback_submit_success), send(activity));
        // Row 2 was ticked before send ticked row 0, so the body is problems[2] then problems[0],
        // each ended by a newline, in tick order rather than list order.
        assertEquals(Collections.singletonList(problems[2] + "\n" + problems[0] + "\n"), server.feedbacks());
    }

    @Test
    public void confirmIsEnabledWhileAnyProblemIsTicked() {
        FeedbackActivity activity = start();
        View confirm = activity.findViewById(R.id.confirm);
        assertFalse(confirm.isEnabled());
        // After ticking rows 1, 3 and 1, only row 3 stays ticked, which keeps confirm enabled;
        // unticking it leaves none and disables confirm.
        tick(activity, 1);
        tick(activity, 3);
        tick(activity, 1);
        assertTrue(confirm.isEnabled());
        tick(activity, 3);
        assertFalse(confirm.isEnabled());
    }

    @Test
    public void aReusedRowShowsItsOwnTick() {
        FeedbackActivity activity = start();
        tick(activity, 0);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        CompoundButton box = row.itemView.findViewById(R.id.checkbox_state);
        // Rebinding the holder that showed row 0 to position 3 must show row 3's own unticked
        // state, while row 0 stays ticked in the adapter, so confirm remains enabled.
        list.getAdapter().onBindViewHolder(row, 3);
        assertFalse(box.isChecked());
        assertTrue(activity.findViewById(R.id.confirm).isEnabled());
        list.getAdapter().onBindViewHolder(row, 0);
        assertTrue(box.isChecked());
    }

    @Test
    public void anotherCodeOrAnAnswerThatIsNotJsonShowsTheError() throws Exception {
        answerFeedbackWith("{\"code\":3,\"message\":\"later\"}", 0);
        FeedbackActivity activity = start();
        assertEquals(activity.getString(R.string.feedback_error_msg), send(activity));
        // The first server holds the port, so it is stopped before the second one binds.
        answering.stop(0);
        answerFeedbackWith("<html>busy</html>", 0);
        activity = start();
        assertEquals(activity.getString(R.string.feedback_error_msg), send(activity));
    }

    @Test
    public void noServerShowsTheSubmitFailure() throws Exception {
        // Nothing listens on the port, so the request fails outright, which gives a different
        // message from the error answers.
        FeedbackActivity activity = start();
        assertEquals(activity.getString(R.string.msg_feedback_submit_fail), send(activity));
    }

    @Test
    public void cancellingTheDialogDropsTheResult() throws Exception {
        answerFeedbackWith("{\"code\":0}", 500);
        FeedbackActivity activity = start();
        tick(activity, 0);
        activity.findViewById(R.id.confirm).performClick();
        // The dialog is cancelled before the 500 ms reply arrives; the sleep outlasts the reply
        // and idling the main looper runs whatever it posted, so a missing toast shows the late
        // result was dropped.
        ShadowDialog.getLatestDialog().cancel();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void contactShareAndBack() {
        FeedbackActivity activity = start();
        assertMailAsked(activity, R.id.feedback_contact_us);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.share).getVisibility());
        activity.findViewById(R.id.share).performClick();
        // Share must start a chooser wrapping an ACTION_SEND whose text carries the package name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
