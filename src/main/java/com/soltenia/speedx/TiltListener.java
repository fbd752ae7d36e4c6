package com.soltenia.speedx;

/**
 * Receives sampled tilt values.
 */
public interface TiltListener {
  /**
   * Notifies the controller of a tilt change.
   * 
   * @param tiltValues The three current tilt values.
   */
  void onTilt(float[] tiltValues);
}
