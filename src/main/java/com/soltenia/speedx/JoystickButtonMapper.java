/*
 * Turns analog joystick moves into button press and release events, so button listeners can be
 * driven by the joystick. The x and y axes are tracked independently, each remembering the event
 * it currently holds. When a move changes that event, the old one is released before the new one
 * is pressed.
 */
package com.soltenia.speedx;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.JoystickEvent;

final class JoystickButtonMapper implements IJoystickListener {

  private ButtonEvent upEvent;
  private ButtonEvent downEvent;
  private ButtonEvent leftEvent;
  private ButtonEvent rightEvent;
  private IButtonListener listener;
  private ButtonEvent currentX;
  private ButtonEvent currentY;

  public JoystickButtonMapper(IButtonListener listener) {
    // The four events are built once and reused, so the identity checks against currentX and
    // currentY detect changes.
    upEvent = new ButtonEvent(null, -1, 1);
    downEvent = new ButtonEvent(null, -1, 2);
    leftEvent = new ButtonEvent(null, -1, 3);
    rightEvent = new ButtonEvent(null, -1, 4);
    this.listener = listener;
  }

  @Override
  public final void joystickMoved(JoystickEvent e) {
    int sx = e.getScaledX(-100, 100);
    ButtonEvent xEvent = null;
    // The position is scaled to -100..100 with a dead zone of 50 on each side: -70 gives left, 30
    // gives none, 51 gives right.
    if (sx < -50) {
      xEvent = leftEvent;
    } else if (sx > 50) {
      xEvent = rightEvent;
    }
    // Going straight from left to right releases left and then presses right; staying in the same
    // zone sends nothing.
    if (currentX != xEvent) {
      if (currentX != null) {
        listener.buttonReleased(currentX);
      }
      currentX = xEvent;
      if (currentX != null) {
        listener.buttonPressed(currentX);
      }
    }

    int sy = e.getScaledY(-100, 100);
    ButtonEvent yEvent = null;
    // Negative y maps to up and positive y to down.
    if (sy < -50) {
      yEvent = upEvent;
    } else if (sy > 50) {
      yEvent = downEvent;
    }
    if (currentY != yEvent) {
      if (currentY != null) {
        listener.buttonReleased(currentY);
      }
      currentY = yEvent;
      if (currentY != null) {
        listener.buttonPressed(currentY);
      }
    }

  }
}
