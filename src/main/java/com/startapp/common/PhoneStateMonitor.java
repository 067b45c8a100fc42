package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * An observer for phone state changes.
 */
public final class PhoneStateMonitor {

    private static volatile PhoneStateMonitor instance = null;
    private volatile PhoneStateListener listener = null;
    /**
     * Keeps its initial code until a callback or a failure replaces it.
     */
    volatile String status="e106";

    /**
     * Stops listening to the state changes of the device.
     */
    public final void stopListening(Context context) {
        setListenEvents(context, PhoneStateListener.LISTEN_NONE);
    }

    private void setListenEvents(Context context, int events) {
        ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, events);
    }

    /**
     * Creates the monitor and registers its listener, once.
     *
     * @param context
     *            current context.
     **/
    public static synchronized void startMonitoring(final Context context) {
        if (instance != null) {
            // monitor already running
            return;
        }
        // Set before the thread starts so getInstance() inside the thread is never null; the
        // synchronized check keeps a single instance.
        instance = new PhoneStateMonitor();
        // The listener is registered on its own looper thread
        Thread listenerThread = new Thread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public final void run() {
                // PhoneStateListener binds its callbacks to the looper of the thread that creates
                // it, so this thread needs a looper before the listener is built.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                // Building the listener and adding it with TelephonyManager
                try{
                    PhoneStateMonitor monitor = PhoneStateMonitor.getInstance();
                    monitor.listener = new PhoneStateListener() {
                        @Override
                        public final void onDataConnectionStateChanged(
                                final int state) {
                            switch (state) {
                                case TelephonyManager.DATA_CONNECTED:
                                case TelephonyManager.DATA_SUSPENDED:
                                    // Stops further updates once data is connected or suspended,
                                    // and lets the looper thread end.
                                    getInstance().stopListening(context);
                                    looper.quit();
                                    getInstance().status="e187";
                                    break;
                                case TelephonyManager.DATA_DISCONNECTED:
                                case TelephonyManager.DATA_CONNECTING:
                                case TelephonyManager.DATA_UNKNOWN:
                                    break;
                            }
                        }

                        @Override
                        public final void onCallStateChanged(final int state,
                                                             final String incomingNumber) {
                            switch (state) {
                                case TelephonyManager.CALL_STATE_IDLE:{
                                    break;
                                }
                                case TelephonyManager.CALL_STATE_OFFHOOK:{
                                    getInstance().status="e186";
                                    break;
                                }
                                case TelephonyManager.CALL_STATE_RINGING: {
                                    getInstance().status="e107";
                                    break;
                                }
                            }
                        }
                    };
                    monitor.setListenEvents(context, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

                } catch (Throwable t) {
                    // Any failure while building or registering leaves the same status as a
                    // ringing call, and ends the looper thread.
                    getInstance().status = "e107";
                    looper.quit();
                }
                // Blocks so registered callbacks can be delivered, until the looper quits; after a
                // failure it returns at once.
                Looper.loop();
            }
        });
        listenerThread.start();
    }

    /**
     * Getting the monitor's instance
     */
    public static PhoneStateMonitor getInstance() {
        // Returns null until startMonitoring has run.
        return instance;
    }
    /**
     * Getting the status of monitor
     */
    public final String getStatus() {
        return status;
    }

}
