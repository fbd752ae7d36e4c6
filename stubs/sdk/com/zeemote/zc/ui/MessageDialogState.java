/*
 * Stand-in for the Zeemote controller SDK's message state (com.zeemote.zc.ui.MessageDialogState),
 * written from the program's calls (see StateManager for the flow). Dialog type 0 is information,
 * 1 an alert. dismiss returns to hidden.
 */
package com.zeemote.zc.ui;

public final class MessageDialogState extends State {
  private final int dialogType;
  private final String title;
  private final String message;

  MessageDialogState(StateManager manager, int dialogType, String title, String message) {
    super(manager);
    this.dialogType = dialogType;
    this.title = title;
    this.message = message;
  }

  @Override
  public int getStateType() {
    return 3;
  }

  public int getDialogType() {
    return dialogType;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public State dismiss() {
    return enter(manager.hidden);
  }
}
