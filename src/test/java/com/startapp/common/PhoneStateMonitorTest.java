/*
 * Tests the process-wide phone state monitor under Robolectric by checking the status string it
 * reports as call and data-connection events reach its telephony listener. Each test clears the
 * singleton, starts monitoring and waits for the listener to appear on the shadow telephony
 * manager. Tests where monitoring ends also wait for the monitor's threads to drop back to the
 * pre-test count.
 */
package com.startapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateMonitorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony =
            shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    /**
     * Monitor threads already alive before the test; the shutdown checks compare against this
     * baseline.
     */
    private long earlierLooperThreads;

    @Before
    public void clearInstance() throws Exception {
        // The monitor is a once-per-process singleton with no reset.
        Field instance = PhoneStateMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // For a static field the receiver argument is ignored, so null works and the stored
        // instance becomes null.
        instance.set(null, null);
        // Earlier tests may leave looper threads running.
        earlierLooperThreads = looperThreads();
    }

    /**
     * Checks every 10 ms for at most 500 tries, about five seconds, and returns quietly on timeout
     * so the assertion after it reports the failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    /** How many threads run the monitor's code, i.e. how many of its looper threads live. */
    private static long looperThreads() {
        // Counts live threads with a frame from a nested or anonymous class of the monitor, whose
        // names start with the outer name plus a dollar sign.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(PhoneStateMonitor.class.getName() + "$"))).count();
    }

    private PhoneStateListener start() throws InterruptedException {
        PhoneStateMonitor.startMonitoring(context);
        await(() -> telephony.getListener() != null);
        return telephony.getListener();
    }

    private static String status() {
        return PhoneStateMonitor.getInstance().getStatus();
    }

    @Test
    public void callsSetTheStatus() throws InterruptedException {
        start();
        PhoneStateMonitor monitor = PhoneStateMonitor.getInstance();
        assertEquals("e106", status());
        // The assertion right after needs the shadow to deliver the new state to the registered
        // listener before returning.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertEquals("e107", status());
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        assertEquals("e186", status());
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, "5550100");
        assertEquals("e186", status());
        // A second start keeps the existing instance.
        PhoneStateMonitor.startMonitoring(context);
        assertSame(monitor, PhoneStateMonitor.getInstance());
    }

    @Test
    public void dataConnectedStopsListening() throws InterruptedException {
        PhoneStateListener listener = start();
        // Calls the captured callback directly; a disconnected state leaves the starting status.
        listener.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
        assertEquals("e106", status());
        listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
        assertEquals("e187", status());
        // After data connects, a ringing call no longer changes the status, unlike in
        // callsSetTheStatus.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertEquals("e187", status());
        await(() -> looperThreads() == earlierLooperThreads);
        assertEquals(earlierLooperThreads, looperThreads());
    }

    @Test
    public void failureWhileRegisteringSetsE107() throws InterruptedException {
        // Every system service lookup returns null, so registering the listener cannot succeed.
        PhoneStateMonitor.startMonitoring(new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        });
        await(() -> status().equals("e107"));
        assertEquals("e107", status());
        await(() -> looperThreads() == earlierLooperThreads);
        assertEquals(earlierLooperThreads, looperThreads());
    }
}
