/*
 * Registers on the default proximity sensor and turns its readings into near and far transitions,
 * so the listener hears only changes of state. enable() registers. disable() either unregisters at
 * once or, when asked to wait while something is near, sets waitingForFar so that the next far
 * event unregisters. The sensor callback and these calls share registered, near and waitingForFar,
 * and unregister() resets all three.
 */
package com.zendania.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells a listener when something comes near the proximity sensor (the phone at the ear) and when
 * it goes away again. Events arrive only between enable() and disable().
 */
public class ProximitySensorManager {

    public interface Listener {
        void onNear();

        void onFar();
    }

    /** A screen that switches the proximity sensor on and off. */
    public interface ProximitySensorAware {
        void enableProximitySensor();

        void disableProximitySensor(boolean waitForFarState);
    }

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final Listener listener;
    private final float nearThreshold;
    private boolean registered, near, waitingForFar;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Example: with a threshold of 5, a reading of 0 is near and a reading of 5 is far;
            // repeated readings on the same side are ignored.
            boolean nowNear = event.values[0] < nearThreshold;
            if (nowNear == near) {
                return;
            }
            near = nowNear;
            if (near) {
                listener.onNear();
            } else {
                listener.onFar();
                // A disable(true) made while near takes effect here, after onFar has been
                // delivered.
                if (waitingForFar) {
                    unregister();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor s, int accuracy) {
        }
    };

    public ProximitySensorManager(Context context, Listener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The threshold is the sensor's maximum range capped at 5. A sensor with a range of 1
        // gives 1, and one with a range of 10 gives 5. Without a sensor the threshold stays 0 and
        // enable() registers nothing.
        nearThreshold = sensor == null ? 0f : Math.min(sensor.getMaximumRange(), 5f);
    }

    public void enable() {
        // A new enable cancels a pending wait for far, so the sensor stays on.
        waitingForFar = false;
        if (sensor != null && !registered) {
            // registered takes the result of registerListener, so a failed registration leaves it
            // false and a later enable tries again.
            registered = sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Stops the events; with waitForFarState while something is near, only after the far event. */
    public void disable(boolean waitForFarState) {
        // Waiting is only possible while registered and near; in any other case no far event is
        // coming, so the listener is removed at once.
        if (waitForFarState && near && registered) {
            waitingForFar = true;
        } else {
            unregister();
        }
    }

    private void unregister() {
        if (registered) {
            sensorManager.unregisterListener(sensorListener);
            registered = false;
        }
        // near goes back to false. After a new enable, a near reading therefore reports onNear
        // again, while a far reading reports nothing.
        near = false;
        waitingForFar = false;
    }
}
