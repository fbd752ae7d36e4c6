/*
 * Stand-in for the Zeemote controller SDK's button event (com.zeemote.zc.event.ButtonEvent),
 * written from the program's calls. Game actions: 1 up, 2 down, 3 left, 4 right, 5/6 select,
 * 8 back.
 */
package com.zeemote.zc.event;

public class ButtonEvent {
  private final int gameAction;

  public ButtonEvent(Object source, int button, int gameAction) {
    this.gameAction = gameAction;
  }

  public int getButtonGameAction() {
    return gameAction;
  }
}
