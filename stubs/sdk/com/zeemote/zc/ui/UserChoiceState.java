/*
 * Stand-in for the Zeemote controller SDK's choice state (com.zeemote.zc.ui.UserChoiceState),
 * written from the program's calls (see StateManager for the flow). back returns to hidden.
 */
package com.zeemote.zc.ui;

public final class UserChoiceState extends State {
  interface Action {
    State select(int index);
  }

  private final String title;
  private final String[] choices;
  private final Action action;

  UserChoiceState(StateManager manager, String title, String[] choices, Action action) {
    super(manager);
    this.title = title;
    this.choices = choices;
    this.action = action;
  }

  @Override
  public int getStateType() {
    return 1;
  }

  public String getTitle() {
    return title;
  }

  public String[] getChoiceList() {
    return choices.clone();
  }

  public State select(int index) {
    return enter(action.select(index));
  }

  public State back() {
    return enter(manager.hidden);
  }
}
