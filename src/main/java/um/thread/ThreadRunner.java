package um.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class ThreadRunner {

    public static void runDelayed(Runnable runnable, long delayMillis) {
        // Safe to call from any thread; the Handler is not kept, so the post cannot be cancelled.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
