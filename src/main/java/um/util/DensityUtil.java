package um.util;

import android.content.res.Resources;

/**
 * Converts dp and sp to pixels with the system display metrics.
 */
public class DensityUtil {

    public static int dpToPx(int dp) {
        // Adds 0.5 to round to nearest: 3 dp at density 2.625 is 7.875, which gives 8 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(int sp) {
        // scaledDensity also follows the user's font size setting.
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
