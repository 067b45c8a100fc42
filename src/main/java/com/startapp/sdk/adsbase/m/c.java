package com.startapp.sdk.adsbase.m;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Re-checks the view every 100 ms on the main thread for as long as the listener returns true.
 */
public final class c {

    private final WeakReference<View> b;
    private final int c_3;
    private final Handler a_5 = new Handler(Looper.getMainLooper());

    public c(View view, int checkMode, a listener) {
        this.b = new WeakReference<>(view);
        this.c_3 = checkMode;
        c self = this;
        a_5.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Returning false ends polling; get() yields null once the view is collected.
                if (listener.onUpdate(com.startapp.sdk.adsbase.m.a.a(self.b.get(), self.c_3))) {
                    self.a_5.postDelayed(this, 100L);
                }
            }
        }, 100L);
    }

    public final void a() {
        // Drops every pending post on this private handler, ending the loop even while the
        // listener keeps returning true.
        a_5.removeCallbacksAndMessages(null);
    }

    public interface a {
        boolean onUpdate(boolean visible);
    }
}
