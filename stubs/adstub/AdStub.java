/*
 * Settings shared by the stand-ins for the four ad SDKs in stubs/ (Baidu, Pangle/CSJ, Kuaishou,
 * Tencent YLH). The stand-ins serve no real ads: a load fills or not, a filled ad carries the eCPM
 * set here, and the viewer watches it to the end or skips it.
 */
package adstub;

import android.os.Handler;
import android.os.Looper;

public class AdStub {
    /** eCPM of a filled ad, in fen per thousand views; 1500 clears the app's 0.01-yuan floor. */
    public static int ecpm = 1500;
    /** Whether a load fills. */
    public static boolean fill = true;
    /** Whether the viewer watches an ad to the end, or skips it. */
    public static boolean watchToEnd = true;
    /** How long the SDK takes to call back, in milliseconds. */
    public static long delayMillis = 0;

    public static void reset() {
        ecpm = 1500;
        fill = true;
        watchToEnd = true;
        delayMillis = 0;
    }

    /** Like the real SDKs, calls back later, never inside the call that asked: each on the main looper, in order, after delayMillis. */
    public static void post(Runnable... callbacks) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable callback : callbacks) {
            handler.postDelayed(callback, delayMillis);
        }
    }
}
