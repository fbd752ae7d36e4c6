package com.soltenia.speedx;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.JoystickEvent;

/**
 * Thread that polls for movement of the accelerometer and joystick.
 */
final class SensorJoystickThread extends Thread
                                 implements SensorEventListener, IJoystickListener {
  final GameActivity activity;
  
  /**
   * Holds the latest sampled tilt values.
   */
  private float[] tilt = new float[3];

  /**
   * Time in milliseconds between calls to notify listener about user feedback.
   */
  private long pollIntervalMs = 20;
  private TiltListener listener;
  
  /**
   * Constructs a new thread that polls for tilt and joystick events every 20ms.
   * 
   * @param listener The listener to notify with the sampled tilt values.
   */
  public SensorJoystickThread(GameActivity activity, TiltListener listener) {
    super();
    this.activity = activity;
    this.listener = listener;
  }
  
  /*
   * Polling loop. Each iteration waits for a fix time period before informing
   * the listener of the last sampled accelerator data.  
   */
  @Override
  public final void run() {
    try {
      // This array is reused on every tick, so a listener that keeps values must copy them.
      float[] tiltValues = new float[3];
      while (true) {
        synchronized(this) {
          // wait releases the lock, which lets the sensor and joystick callbacks write during the
          // interval. The copy is taken under the lock.
          wait(pollIntervalMs);
          tiltValues[0] = tilt[0];
          tiltValues[1] = tilt[1];
          tiltValues[2] = tilt[2];
        }
        // Called outside the lock so that a slow listener cannot block tilt updates. Interrupting
        // the thread ends the loop.
        listener.onTilt(tiltValues);
      }
    } catch (InterruptedException e) {
      /* We're done. */
    }
  }

  /**
   * Resets all tilt values to zero.
   */
  public final synchronized void resetTilt() {
    tilt[0] = 0;
    tilt[1] = 0;
    tilt[2] = 0;
  }

  /*
   * For the SensorEventListener implementation. 
   */
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) { }

  @Override
  public final synchronized void onSensorChanged(SensorEvent event) {
    // Accelerometer input is ignored while the Zeemote is enabled and connected, so tilt has one
    // source at a time.
    if (!activity.zeemoteEnabled || !activity.zeemoteConnected) {
      tilt[0] = event.values[0];
      tilt[1] = event.values[1];
      tilt[2] = event.values[2];
    }
  }

  /*
   * For the IJoystickListener implementation.
   */
  @Override
  public final synchronized void joystickMoved(JoystickEvent e) {
    // Scale the events.
    if (activity.zeemoteEnabled && activity.zeemoteConnected) {
      int pitchAngle = e.getScaledX(-1000, 1000);
      float dir = Math.signum(pitchAngle);
      // The first 250 of ±1000 are a dead zone, and the rest is normalised to 0..1.
      int off = Math.abs(pitchAngle) - 250; 
      float ac = ((off >= 0) ? off : 0);
      final float MAX_POWER_THRESHOLD = 1000f - 250;
      ac /= MAX_POWER_THRESHOLD;
      // The response is quadratic: 2·ac²·sign. For example, 625 gives ac 0.5 and a tilt of 0.5,
      // and 1000 gives 2. The range is -2..2.
      float tiltValue = ac * (2 * ac * dir);
      // Axis 0 gets the opposite sign of axis 1.
      tilt[0] = -tiltValue;
      tilt[1] = tiltValue;
      tilt[2] = 0;
    }
  }
}
