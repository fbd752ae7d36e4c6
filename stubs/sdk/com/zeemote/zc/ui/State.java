/*
 * Stand-in for the Zeemote controller SDK's connection-wizard state (com.zeemote.zc.ui.State),
 * written from the program's calls. Types: 0 HiddenState, 1 UserChoiceState,
 * 2 ProcessingDialogState, 3 MessageDialogState. Each step makes its result the manager's
 * current state.
 */
package com.zeemote.zc.ui;

public abstract class State {
  final StateManager manager;

  State(StateManager manager) {
    this.manager = manager;
  }

  public abstract int getStateType();

  final State enter(State next) {
    manager.current = next;
    return next;
  }
}
