/*
 * Stand-in for the Zeemote controller SDK's button listener (com.zeemote.zc.event.IButtonListener),
 * written from the program's implementations. Controller calls it for each button a test sends.
 */
package com.zeemote.zc.event;

public interface IButtonListener {
  void buttonPressed(ButtonEvent e);

  void buttonReleased(ButtonEvent e);
}
