/*
 * Stand-in for the Zeemote controller SDK's joystick listener
 * (com.zeemote.zc.event.IJoystickListener), written from the program's implementations.
 * Controller calls it for each joystick position a test sends.
 */
package com.zeemote.zc.event;

public interface IJoystickListener {
  void joystickMoved(JoystickEvent e);
}
