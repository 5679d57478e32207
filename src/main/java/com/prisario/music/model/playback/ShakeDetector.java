/*
 * Watches the accelerometer between start and stop and turns a sharp shake into a
 * "music_action_next" command for MusicPlayService. Readings are compared only when at least 70 ms
 * apart. The change between them, scaled by the elapsed time, must reach 1500, and a shake fires
 * at most once per second. Sampling and enabling are separate: the detector can listen while
 * disabled, and then it only tracks readings.
 */
package com.prisario.music.model.playback;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.prisario.music.service.MusicPlayService;

/**
 * 摇晃检测播放
 */
public class ShakeDetector {

    private Context context;
    private SensorManager sensorManager;

    private long lastSampleTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastShakeTime;
    private boolean listening = false;
    private boolean hasSample = false;
    private boolean shakeEnabled = false;

    public ShakeDetector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    }

    /**
     * Holds no state of its own; it reads and writes the detector's fields.
     */
    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float[] values = sensorEvent.values;
            // The first event after start only records a baseline to compare against.
            if (hasSample) {
                long time = System.currentTimeMillis();
                long duration = time - lastSampleTime;
                // Events closer than 70 ms return before the last values are overwritten, so the
                // older sample stays the baseline.
                if (duration < 70)
                    return;
                lastSampleTime = time;
                float deltaX = values[0] - lastX;
                float deltaY = values[1] - lastY;
                float deltaZ = values[2] - lastZ;
                // Example: a change of (3,4,0) has magnitude 5, and over 100 ms gives 5/100*10000
                // = 500, below the threshold. A magnitude of 15 over the same 100 ms gives exactly
                // 1500 and triggers.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / duration * 10000.0;
                Log.e("speed", speed + "");
                // The one-second cooldown counts from the last shake that fired, and lastShakeTime
                // moves only when shaking is enabled.
                if (speed >= 1500 && (time - lastShakeTime) > 1000) {
                    if (shakeEnabled) {
                        lastShakeTime = time;
                        MusicPlayService.sendAction(context, "music_action_next");
                    }
                }
            } else {
                hasSample = true;
            }
            lastX = values[0];
            lastY = values[1];
            lastZ = values[2];
        }
    };

    public void setShakeEnabled(boolean shakeEnabled) {
        this.shakeEnabled = shakeEnabled;
    }

    public boolean isListening() {
        return listening;
    }

    public void start() {

        // The detector uses the default accelerometer at the normal sensor delay.
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        listening = true;
        // hasSample is cleared so that readings from before a stop are never compared with new
        // ones.
        hasSample = false;
    }


    public void stop() {
        sensorManager.unregisterListener(listener);
        listening = false;
    }
}
