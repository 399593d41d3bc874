/*
 * Starts the simpler screens one at a time under Robolectric, with their real layouts, and checks
 * what taps do. The screens are the FAQ's answer toggle and mail link, VIP plan selection, VIP
 * expiry, the super VIP dialog, retry tips and the remind dialog. Drawables are compared by the
 * resource id Robolectric records when it creates them. Started activities are read from the
 * shadow's queue of next started intents.
 */
package um.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unblock.proxy.unlimitedvpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import um.ui.dialog.KindlyRemindDialogActivity;
import um.ui.faq.FaqActivity;
import um.ui.vip.RetryTipsActivity;
import um.ui.vip.SuperVipDialogActivity;
import um.ui.vip.VipActivity;
import um.ui.vip.VipDetailActivity;

/** Each simple screen started from its class, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // A null intent gives the default launch intent for the class. setup runs the activity
        // through resume and visible, so listeners are attached before a test taps anything.
        return controller.setup().get();
    }

    private static int drawableOf(Drawable drawable) {
        // Gives the resource id the drawable was created from, so a test can tell which drawable a
        // view holds.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Tapping the view asks for a mail app, or says that there is none. */
    public static void assertMailAsked(Activity activity, int view) {
        // The first tap, with Robolectric's activity check off, records a SENDTO mailto intent.
        activity.findViewById(view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, next.getAction());
        assertEquals("mailto", next.getData().getScheme());
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent. The screen must then toast msg_no_mail_app.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(view).performClick();
        // The check is turned off again so that later taps in the same test start normally.
        shadowOf(activity.getApplication()).checkActivities(false);
        assertEquals(activity.getString(R.string.msg_no_mail_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faqTogglesAnswersAndAsksForMail() {
        FaqActivity activity = start(FaqActivity.class, null);
        TextView question = activity.findViewById(R.id.question3);
        View answer = activity.findViewById(R.id.answer3);
        assertEquals(View.GONE, answer.getVisibility());

        // rl3 is the tap target. A second tap hides the answer again and restores the
        // closed-question icon.
        activity.findViewById(R.id.rl3).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(R.drawable.faq_question_show, drawableOf(question.getCompoundDrawables()[0]));
        activity.findViewById(R.id.rl3).performClick();
        assertEquals(View.GONE, answer.getVisibility());
        assertEquals(R.drawable.faq_question, drawableOf(question.getCompoundDrawables()[0]));

        String app = activity.getString(R.string.app);
        // Each of these texts must contain the app name string.
        for (int id : new int[]{R.id.question1, R.id.question3, R.id.question4, R.id.question5, R.id.question6, R.id.answer6}) {
            assertTrue(((TextView) activity.findViewById(id)).getText().toString().contains(app));
        }
        assertMailAsked(activity, R.id.feedback);
    }

    @Test
    public void vipPlansMoveTheSelection() {
        VipActivity activity = start(VipActivity.class, null);
        View one = activity.findViewById(R.id.one_month), three = activity.findViewById(R.id.three_months),
                year = activity.findViewById(R.id.one_year);
        ImageView oneRadio = activity.findViewById(R.id.one_month_radio), threeRadio = activity.findViewById(R.id.three_months_radio),
                yearRadio = activity.findViewById(R.id.one_year_radio);
        // Three months is selected when the screen opens.
        assertSelected(three, threeRadio, one, oneRadio, year, yearRadio);

        // Tapping the card that is already selected keeps it selected instead of toggling it off.
        three.performClick();
        assertSelected(three, threeRadio, one, oneRadio, year, yearRadio);
        one.performClick();
        assertSelected(one, oneRadio, three, threeRadio, year, yearRadio);
        // The radio image is clickable on its own and selects its plan.
        yearRadio.performClick();
        assertSelected(year, yearRadio, one, oneRadio, three, threeRadio);

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * others holds pairs of card and radio. Unselected cards use bg_plan, and unselected radios
     * hold no BitmapDrawable.
     */
    private static void assertSelected(View card, ImageView radio, View... others) {
        assertEquals(R.drawable.bg_plan_selected, drawableOf(card.getBackground()));
        assertEquals(R.drawable.ic_radio_fg, drawableOf(radio.getDrawable()));
        for (int i = 0; i < others.length; i += 2) {
            assertEquals(R.drawable.bg_plan, drawableOf(others[i].getBackground()));
            assertFalse(((ImageView) others[i + 1]).getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void vipDetailShowsExpiryAndOpensDialogAfterPurchase() {
        Context context = RuntimeEnvironment.getApplication();
        // expired_day is stored in seconds. The screen must show it as a date in the default
        // locale and time zone, which is why the expected text formats the same value times 1000
        // in ms.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong("expired_day", 1700000000L).commit();
        VipDetailActivity activity = start(VipDetailActivity.class, null);
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(1700000000000L),
                ((TextView) activity.findViewById(R.id.day)).getText().toString());
        // Without the success extra, nothing else is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());

        // With success true, the screen opens SuperVipDialogActivity right away.
        VipDetailActivity bought = start(VipDetailActivity.class,
                new Intent(context, VipDetailActivity.class).putExtra("success", true));
        assertEquals(SuperVipDialogActivity.class.getName(),
                shadowOf(bought).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void superVipDialogClosesOnEnjoy() {
        SuperVipDialogActivity activity = start(SuperVipDialogActivity.class, null);
        activity.findViewById(R.id.enjoy_it_now).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryTipsFollowTheRetryExtra() {
        Context context = RuntimeEnvironment.getApplication();
        // With retry true the button reads retry_retry and finishing reports RESULT_OK. Without
        // the extra it reads retry_retry_later and reports RESULT_CANCELED.
        RetryTipsActivity retry = start(RetryTipsActivity.class,
                new Intent(context, RetryTipsActivity.class).putExtra("retry", true));
        TextView button = retry.findViewById(R.id.retry);
        assertEquals(retry.getString(R.string.retry_retry), button.getText().toString());
        button.performClick();
        assertTrue(retry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(retry).getResultCode());

        RetryTipsActivity later = start(RetryTipsActivity.class, null);
        button = later.findViewById(R.id.retry);
        assertEquals(later.getString(R.string.retry_retry_later), button.getText().toString());
        // Both the contact view and the content view ask for a mail app.
        assertMailAsked(later, R.id.contact);
        assertMailAsked(later, R.id.content);
        button.performClick();
        assertTrue(later.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(later).getResultCode());
    }

    @Test
    public void remindDialogOpensThePlansAndCloses() {
        KindlyRemindDialogActivity activity = start(KindlyRemindDialogActivity.class, null);
        activity.findViewById(R.id.go_vip).performClick();
        // The button opens the plans and also finishes the dialog, so it does not stay behind
        // them.
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
