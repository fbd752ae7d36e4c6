/*
 * Stand-in for the Zeemote controller SDK's joystick event (com.zeemote.zc.event.JoystickEvent),
 * written from the program's calls. The stick position is held as -100..100 on each axis
 * (negative is left / up) and scaled linearly into the range the caller asks for.
 */
package com.zeemote.zc.event;

public class JoystickEvent {
  private final int x;
  private final int y;

  public JoystickEvent(Object source, int x, int y) {
    this.x = x;
    this.y = y;
  }

  private static int scale(int v, int min, int max) {
    return min + (v + 100) * (max - min) / 200;
  }

  public int getScaledX(int min, int max) {
    return scale(x, min, max);
  }

  public int getScaledY(int min, int max) {
    return scale(y, min, max);
  }
}
