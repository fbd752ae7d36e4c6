/*
 * Stand-in for the Zeemote controller SDK's battery report (com.zeemote.zc.event.BatteryEvent),
 * written from the program's calls.
 */
package com.zeemote.zc.event;

public class BatteryEvent {
  private final int current;
  private final int minimum;
  private final int warning;

  public BatteryEvent(Object source, int current, int minimum, int warning) {
    this.current = current;
    this.minimum = minimum;
    this.warning = warning;
  }

  public int getCurrentLevel() {
    return current;
  }

  public int getMinimumLevel() {
    return minimum;
  }

  public int getWarningLevel() {
    return warning;
  }
}
