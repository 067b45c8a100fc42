/*
 * Robolectric tests for the visibility poller that advance the paused main looper by fake
 * milliseconds and read the ordered values its listeners record. They expect a report every 100
 * ms, the first at 100 ms, and no more reports once a listener returns false or the poller is
 * stopped.
 */
package com.startapp.sdk.adsbase.m;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisibilityPollerTest {

    private final List<Boolean> seen = new ArrayList<>();
    private final FrameLayout root;

    public VisibilityPollerTest() {
        // setup() takes the activity through resume, so views added to root are attached and can
        // count as shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private View addView(int leftMargin) {
        View view = new View(root.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);
        params.leftMargin = leftMargin;
        root.addView(view, params);
        idle(0);
        return view;
    }

    // Each poller keeps going while fewer than untilSeen values stand in seen, which all pollers share.
    private c poll(View view, int checkMode, int untilSeen) {
        // ArrayList.add always returns true, so the listener returns seen.size() < untilSeen; with
        // untilSeen 1 the first report ends that poller.
        return new c(view, checkMode, visible -> seen.add(visible) && seen.size() < untilSeen);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void reportsEvery100msUntilTheViewIsHidden() {
        View view = addView(0);
        poll(view, 1, 100);
        idle(99);
        assertEquals(Arrays.asList(), seen);
        idle(101);
        assertEquals(Arrays.asList(true, true), seen);
        view.setVisibility(View.INVISIBLE);
        idle(100);
        assertEquals(Arrays.asList(true, true, false), seen);
    }

    @Test
    public void onlyNonZeroCheckModeAsksForTheWindow() {
        // A 10000 px margin puts the 10 by 10 view far outside the window, so it is shown but has
        // no visible rectangle there.
        View outside = addView(10000);
        poll(outside, 1, 1);
        poll(outside, 0, 1);
        idle(100);
        assertEquals(Arrays.asList(false, true), seen);
    }

    @Test
    public void nullViewIsNotVisible() {
        poll(null, 0, 1);
        idle(100);
        assertEquals(Arrays.asList(false), seen);
    }

    @Test
    public void listenerFalseOrStopEndsPolling() {
        View view = addView(0);
        poll(view, 0, 2);
        c stopped = poll(view, 0, 100);
        // At 100 ms both pollers add a value (sizes 1 and 2); at 200 ms the first reaches size 3,
        // not below 2, and stops, while the second adds a fourth.
        idle(200);
        stopped.a();
        idle(1000);
        assertEquals(Arrays.asList(true, true, true, true), seen);
    }
}
