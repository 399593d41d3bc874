/*
 * Robolectric tests render the app's custom views into bitmaps and check their pixels and drawn
 * text: SignalView bars, SignView icons, joining lines and day labels, FrameImageView frame timing
 * on the paused main looper, and VpnUtil's state labels and config text. The draw helper sizes a
 * view exactly, lays it out and draws it through a canvas the caller supplies, so a test can pass
 * a canvas that records text. Expected colours come from the centre pixel of bitmap drawables,
 * which identifies the image a view has drawn at a sampled point.
 */
package um.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.unblock.proxy.unlimitedvpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import um.model.ConfigModel;
import um.model.VpnServiceModel;
import um.ui.home.VpnUtil;
import um.util.DensityUtil;
import um.util.GsonHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap draw(View view, int width, int height, Canvas canvas) {
        // EXACTLY specs force the given size whatever the view would ask for, so the pixel
        // positions computed in the tests hold.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /** How many of a SignalView's four bars are drawn in the active colour, at their foot. */
    public static int activeBars(View signal) {
        Bitmap bitmap = draw(signal, DensityUtil.dpToPx(20), DensityUtil.dpToPx(14), new Canvas());
        int active = signal.getContext().getResources().getColor(R.color.blue_2e);
        int bars = 0;
        for (int i = 0; i < 4; i++) {
            // Bar i is sampled on the bottom row at 3 dp times i plus 2 dp times i+1, that is at
            // 2, 7, 12 and 17 dp, and it counts when that pixel equals blue_2e.
            if (bitmap.getPixel(DensityUtil.dpToPx(3) * i + DensityUtil.dpToPx(2) * (i + 1), bitmap.getHeight() - 1) == active) {
                bars++;
            }
        }
        return bars;
    }

    @Test
    public void signalViewColoursTheFirstLevelBarsRisingToTheRight() {
        assertEquals(0, activeBars(new SignalView(context, 0)));
        assertEquals(2, activeBars(new SignalView(context, 2)));
        // A level above four still gives four, because only four bars are sampled.
        assertEquals(4, activeBars(new SignalView(context, 9)));

        Bitmap bitmap = draw(new SignalView(context, 4), DensityUtil.dpToPx(20), DensityUtil.dpToPx(14), new Canvas());
        // The first bar starts three quarters of the way down the 14 dp height: two pixels above
        // that is transparent and one below is painted, while the fourth bar at 17 dp is painted
        // near the top row.
        int firstBarX = DensityUtil.dpToPx(2), firstBarTop = DensityUtil.dpToPx(14) * 3 / 4;
        assertEquals(0, Color.alpha(bitmap.getPixel(firstBarX, firstBarTop - 2)));
        assertTrue(Color.alpha(bitmap.getPixel(firstBarX, firstBarTop + 1)) > 0);
        assertTrue(Color.alpha(bitmap.getPixel(DensityUtil.dpToPx(17), 1)) > 0);
    }

    @Test
    public void signViewDrawsSignedDaysFirstJoinedByLinesWithDayLabels() {
        List<String> texts = new ArrayList<>();
        // Records each string in draw order and still draws it, so labels can be checked by order
        // as well as by pixels.
        Canvas recording = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        int width = DensityUtil.dpToPx(300);
        // With arguments 3 and 1, the test expects three day icons, of which only the first is
        // signed, joined by lines in the red passed last.
        Bitmap bitmap = draw(new SignView(context, 3, 1, Color.RED), width, DensityUtil.dpToPx(60), recording);

        int icon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_sign)).getBitmap().getWidth();
        int gap = SignView.gapPx, left = DensityUtil.dpToPx(54);
        // The width left after the 54 dp left offset, three icons and seven gaps is split evenly
        // over the two spaces between icons.
        int itemGap = (width - 3 * icon - gap * 7 - left) / 2;
        // step is the distance from one icon's start to the next, so icon k's centre is sampled at
        // gap + left + step times k + middle.
        int step = icon + gap * 2 + itemGap, middle = icon / 2;
        int signed = pixelOf(R.drawable.ic_sign), unsigned = pixelOf(R.drawable.ic_unsign);
        assertEquals(signed, bitmap.getPixel(gap + left + middle, middle));
        assertEquals(unsigned, bitmap.getPixel(gap + left + step + middle, middle));
        assertEquals(unsigned, bitmap.getPixel(gap + left + step * 2 + middle, middle));
        assertEquals(pixelOf(R.drawable.ic_sign_home_image), bitmap.getPixel(gap * 2 + 1, 1));
        // The 1 dp line is centred on the icons' height; half an icon lower, at the same x between
        // icons, no red is drawn.
        int lineY = (icon - DensityUtil.dpToPx(1)) / 2;
        assertTrue(isLine(bitmap.getPixel(gap + left + icon + step / 2, lineY)));
        assertTrue(isLine(bitmap.getPixel(gap + left + step + icon + step / 2, lineY)));
        assertFalse(isLine(bitmap.getPixel(gap + left + icon + step / 2, lineY + icon / 2)));
        assertEquals(context.getString(R.string.signed_in), texts.get(0));
        // Labels follow the signed_in title, and day is singular only for one.
        assertEquals(List.of("1 day", "2 days", "3 days"), texts.subList(1, 4));

        texts.clear();
        // A single item draws just the signed icon and one label.
        Bitmap one = draw(new SignView(context, 1, 1, Color.RED), width, DensityUtil.dpToPx(60), recording);
        assertEquals(signed, one.getPixel(gap + left + middle, middle));
        assertEquals(List.of(context.getString(R.string.signed_in), "1 day"), texts);
    }

    private static boolean isLine(int pixel) {
        // Matches the Color.RED passed to SignView, and the alpha check keeps transparent pixels
        // out.
        return Color.alpha(pixel) > 0 && Color.red(pixel) == 255 && Color.green(pixel) == 0;
    }

    private int pixelOf(int drawable) {
        return centre(context.getResources().getDrawable(drawable));
    }

    private static int centre(Drawable drawable) {
        // The cast means only bitmap drawables can be compared this way.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void frameImageViewPlaysHoldsEndsAndStops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameImageView view = new FrameImageView(activity);
        activity.setContentView(view);
        int us = R.drawable.flag_us, jp = R.drawable.flag_jp, de = R.drawable.flag_de;
        view.setAnimationFrames(new int[]{us, jp, de});
        view.setRepeatCount(1);
        int[] ends = {0};
        // A one-element array lets the lambda count listener calls.
        view.setAnimationListener(() -> ends[0]++);

        view.startAnimation();
        // Idling runs the tasks that are due now, so the first frame shows before the clock moves.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pixelOf(us), shown(view));
        idleFor(70);
        assertEquals(pixelOf(jp), shown(view));
        idleFor(70);
        assertEquals(pixelOf(de), shown(view));
        // Each frame lasts 70 ms, and the last frame then holds until 570 ms after it appeared;
        // only the next millisecond swaps back to the first frame and calls the listener once.
        idleFor(70 + 499);
        assertEquals(pixelOf(de), shown(view));
        assertEquals(0, ends[0]);
        idleFor(1);
        assertEquals(pixelOf(us), shown(view));
        assertEquals(1, ends[0]);
        // With repeat count 1 nothing more runs: the first frame stays and the listener is not
        // called again.
        idleFor(2000);
        assertEquals(pixelOf(us), shown(view));
        assertEquals(1, ends[0]);

        // A restart plays from the first frame again, also when stopped during the hold.
        view.startAnimation();
        // 310 ms after the restart falls within the last frame's hold, which is where stopping is
        // tested.
        idleFor(70 * 3 + 100);
        assertEquals(pixelOf(de), shown(view));
        view.stopAnimation();
        view.setRepeatCount(-1);
        view.startAnimation();
        idleFor(70);
        // After the stop during the hold, a restart begins at the first frame, so 70 ms later the
        // second frame shows.
        assertEquals(pixelOf(jp), shown(view));
        view.stopAnimation();
        // stopAnimation freezes the shown frame and does not call the listener.
        idleFor(2000);
        assertEquals(pixelOf(jp), shown(view));
        assertEquals(1, ends[0]);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int shown(FrameImageView view) {
        return centre(view.getDrawable());
    }

    @Test
    public void vpnUtilLabelsStatesAndBuildsTheConfigText() {
        assertEquals("Connected", VpnUtil.stateLabel("CONNECTED"));
        assertEquals("Waiting for server reply", VpnUtil.stateLabel("WAIT"));
        // An unknown state is returned unchanged.
        assertEquals("NOPE", VpnUtil.stateLabel("NOPE"));

        // The %s slot takes the tls value as raw JSON, so a quoted string, a blank string or null
        // can each be tried.
        String line = "{\"conf\":\"client\\n\",\"ca\":\"CA\\n\",\"cert\":\"CERT\\n\",\"key\":\"KEY\\n\",\"tls\":%s}";
        // conf comes first, then ca, cert and key, each wrapped in its own tags on separate lines.
        String base = "client\n<ca>\nCA\n</ca>\n<cert>\nCERT\n</cert>\n<key>\nKEY\n</key>\n";
        // Only a non-blank tls adds a tls-auth block, appended after key; a blank string or null
        // leaves the base text.
        assertEquals(base + "<tls-auth>\nTLS\n</tls-auth>\n", VpnUtil.buildConfigText(model(String.format(line, "\"TLS\\n\""))));
        assertEquals(base, VpnUtil.buildConfigText(model(String.format(line, "\" \""))));
        assertEquals(base, VpnUtil.buildConfigText(model(String.format(line, "null"))));
    }

    private static VpnServiceModel model(String json) {
        return new VpnServiceModel(GsonHelper.getInstance().fromJson(json, ConfigModel.class), 0);
    }
}
