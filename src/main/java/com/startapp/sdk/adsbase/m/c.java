/*
 * Polls a weakly held view on the main thread, first after 100 ms and then every 100 ms for as
 * long as the listener's onUpdate returns true; calling a() stops any pending poll.
 */
package com.startapp.sdk.adsbase.m;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Re-checks the view every 100 ms on the main thread for as long as the listener returns true.
 */
public final class c {

    /**
     * Weak, so the view can still be collected; get() then yields null, which is passed on
     * unchanged.
     */
    private final WeakReference<View> viewRef;
    private final int checkMode;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public c(View view, int checkMode, a listener) {
        this.viewRef = new WeakReference<>(view);
        this.checkMode = checkMode;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (listener.onUpdate(com.startapp.sdk.adsbase.m.a.a(viewRef.get(), c.this.checkMode))) {
                    // Reposting the same runnable keeps exactly one poll pending; a false result
                    // ends polling.
                    handler.postDelayed(this, 100L);
                }
            }
        }, 100L);
    }

    public final void a() {
        // A null token clears every pending post on this instance's own handler.
        handler.removeCallbacksAndMessages(null);
    }

    public interface a {
        boolean onUpdate(boolean visible);
    }
}
