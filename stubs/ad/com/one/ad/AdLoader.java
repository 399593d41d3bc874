/*
 * Stand-in for the ad SDK that the line pages load a banner from; the real SDK is not served.
 * It shows no ads: load reports onAdLoaded on the main thread, and the ad view is a plain
 * placeholder showing the word "Ad". Only the members that the app calls are here.
 */
package com.one.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdLoader {

    private static Context appContext;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView adView;

    /** Takes the application's context, as an ad SDK's initialisation does. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void load(String unitId, AdListener listener) {
        handler.post(() -> listener.onAdLoaded(this));
    }

    public View getAdView() {
        if (adView == null) {
            adView = new TextView(appContext);
            adView.setText("Ad");
            adView.setGravity(Gravity.CENTER);
            adView.setTextColor(Color.BLACK);
            adView.setBackgroundColor(Color.LTGRAY);
        }
        return adView;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adView = null;
    }

    public interface AdListener {

        void onAdShown(AdLoader ad);

        void onAdLoaded(AdLoader ad);

        void onAdClicked(AdLoader ad);

        void onAdFailed(AdLoader ad, String error);

        void onAdClosed(AdLoader ad);
    }
}
