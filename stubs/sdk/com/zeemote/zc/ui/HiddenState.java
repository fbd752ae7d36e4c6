/*
 * Stand-in for the Zeemote controller SDK's idle wizard state (com.zeemote.zc.ui.HiddenState),
 * written from the program's calls (see StateManager for the flow).
 */
package com.zeemote.zc.ui;

public final class HiddenState extends State {
  HiddenState(StateManager manager) {
    super(manager);
  }

  @Override
  public int getStateType() {
    return 0;
  }

  public State showMenu() {
    return enter(manager.menu());
  }

  public State startConnectionProcess() {
    return enter(manager.search());
  }
}
