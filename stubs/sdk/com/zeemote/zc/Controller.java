/*
 * Stand-in for the Zeemote controller SDK's Bluetooth controller (com.zeemote.zc.Controller),
 * written from the program's calls. No Bluetooth: it is not connected until the connection wizard
 * (ui.StateManager) or a test connects a device, and its events come only from a test.
 * Test hooks (the program never calls them): addDevice / removeDevices (devices in range for the
 * wizard's search), sendButton, sendJoystick, sendBattery (delivered only while connected).
 */
package com.zeemote.zc;

import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Controller {
  private static final List<String> inRange = new ArrayList<String>();
  private final List<IButtonListener> buttonListeners = new CopyOnWriteArrayList<IButtonListener>();
  private final List<IJoystickListener> joystickListeners =
    new CopyOnWriteArrayList<IJoystickListener>();
  private final List<IStatusListener> statusListeners = new CopyOnWriteArrayList<IStatusListener>();
  private volatile String device;

  public void addButtonListener(IButtonListener l) {
    buttonListeners.add(l);
  }

  public void addJoystickListener(IJoystickListener l) {
    joystickListeners.add(l);
  }

  public void addStatusListener(IStatusListener l) {
    statusListeners.add(l);
  }

  public boolean isConnected() {
    return device != null;
  }

  /** Connects the named device (the wizard's step; a test may call it too). */
  public void connect(String deviceName) {
    device = deviceName;
    for (IStatusListener l : statusListeners) {
      l.connected(new ControllerEvent());
    }
  }

  public void disconnect() throws IOException {
    if (device == null) {
      return;
    }
    device = null;
    for (IStatusListener l : statusListeners) {
      l.disconnected(new DisconnectEvent());
    }
  }

  /** The devices in range, for the wizard's search. */
  public static synchronized List<String> devicesInRange() {
    return new ArrayList<String>(inRange);
  }

  public static synchronized void addDevice(String deviceName) {
    inRange.add(deviceName);
  }

  public static synchronized void removeDevices() {
    inRange.clear();
  }

  public static void sendButton(Controller c, int button, int gameAction, boolean pressed) {
    if (!c.isConnected()) {
      return;
    }
    ButtonEvent e = new ButtonEvent(c, button, gameAction);
    for (IButtonListener l : c.buttonListeners) {
      if (pressed) {
        l.buttonPressed(e);
      } else {
        l.buttonReleased(e);
      }
    }
  }

  /** x and y run from -100 to 100; negative is left / up. */
  public static void sendJoystick(Controller c, int x, int y) {
    if (!c.isConnected()) {
      return;
    }
    for (IJoystickListener l : c.joystickListeners) {
      l.joystickMoved(new JoystickEvent(c, x, y));
    }
  }

  public static void sendBattery(Controller c, int level, int minimum, int warning) {
    if (!c.isConnected()) {
      return;
    }
    for (IStatusListener l : c.statusListeners) {
      l.batteryUpdate(new BatteryEvent(c, level, minimum, warning));
    }
  }
}
