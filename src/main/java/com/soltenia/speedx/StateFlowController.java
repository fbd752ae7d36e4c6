/*
 * Turns the state manager's current state into the matching dialog. The dialogs' listeners call
 * processCurrentState again after changing the state, so control loops until a state with no
 * dialog is reached and the FinishListener is told. Silent auto-connection walks the states
 * without any UI instead.
 */
package com.soltenia.speedx;

import android.app.Dialog;

import com.soltenia.speedx.challenge.MessageDialog;
import com.zeemote.zc.AndroidApplicationStorage;
import com.zeemote.zc.Controller;
import com.zeemote.zc.ui.HiddenState;
import com.zeemote.zc.ui.MessageDialogState;
import com.zeemote.zc.ui.ProcessingDialogState;
import com.zeemote.zc.ui.State;
import com.zeemote.zc.ui.StateManager;
import com.zeemote.zc.ui.UserChoiceState;

/**
 * Dispatcher of {@link State} instances to relevant UI dialogs.
 */
public final class StateFlowController {

	GameActivity activity;
	StateManager stateManager;
	Controller controller;
	private FinishListener listener;

	public StateFlowController(GameActivity activity, Controller controller,
			FinishListener callback) {
		stateManager = StateManager.getStateManager(controller,
				AndroidApplicationStorage.getStorage(activity));
		this.activity = activity;
		this.controller = controller;
		this.listener = callback;
	}

	/**
	 * Starts a connection without prompting the user if auto-connect is
	 * enabled; otherwise does nothing.
	 */
	public void autoConnect() {
		if (stateManager.isAutoConnectEnabled())
			startConnection(true);
	}

	/**
	 * Starts a connection, showing dialogs for the resulting states.
	 */
	public void connect() {
		startConnection(false);
	}

	/**
	 * Shows the controller menu when no dialog state is active, otherwise
	 * notifies the listener.
	 */
	public void onBackPressed() {
		// Type 0 is the state cast to HiddenState. After its menu is opened, the loop shows
		// whatever state results.
		if (0 == stateManager.getCurrentState().getStateType()) {
			((HiddenState) stateManager.getCurrentState()).showMenu();
			processCurrentState(false);
		} else
			listener.onFinished();
	}

	private void startConnection(boolean restored) {
		// restored is true only when called from autoConnect, which runs the whole process without
		// dialogs.
		if (restored) {
			// Do internals without any prompt to the user
			if (0 == stateManager.getCurrentState().getStateType()) {
				((HiddenState) stateManager.getCurrentState()).startConnectionProcess();
				if (2 == stateManager.getCurrentState().getStateType())
					waitForProcessing((ProcessingDialogState) stateManager.getCurrentState());
				else
					unwindToHidden(stateManager.getCurrentState());
			}
		} else {
			if (0 == stateManager.getCurrentState().getStateType()) {
				((HiddenState) stateManager.getCurrentState()).startConnectionProcess();
				processCurrentState(true);
			} else
				listener.onFinished();
		}
	}

	/**
	 * Loops only past finished processing states. Every other case shows one dialog, or notifies
	 * the listener, and returns. autoSelect reaches the first choice or processing dialog so that
	 * a single option can be taken without asking.
	 */
	void processCurrentState(boolean autoSelect) {
		State state;
		do {
			state = stateManager.getCurrentState();
			switch (state.getStateType()) {
			case 1:
				showChoice((UserChoiceState) state, autoSelect, false);
				return;

			case 2:
				ProcessingDialogState processing = (ProcessingDialogState) state;
				// A finished processing state needs no dialog: next() moves past it before the
				// loop rereads the current state.
				if (processing.isDone())
					processing.next();
				else {
					ProcessingDialog dialog = new ProcessingDialog(this, processing, autoSelect);
					dialog.show();
					return;
				}
				break;

			case 3: {
				MessageDialogState message = (MessageDialogState) state;
				Dialog dialog = new MessageDialog(activity,
						message.getDialogType() == 0 ?
								android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert,
								message.getTitle(), message.getMessage());
				dialog.setOnDismissListener(new DismissListener(this, message));
				dialog.show();
				return;
			}

			default:
				// Any other state type, the hidden one included, ends the flow.
				listener.onFinished();
				return;
			}
		} while (true);
	}

	/**
	 * Backs out of the current state step by step until the hidden type comes back. Each step goes
	 * back from a choice, cancels processing or dismisses a message.
	 */
	private static void unwindToHidden(State state) {
		do {
			switch (state.getStateType()) {
			case 0:
				return;

			case 1:
				state = ((UserChoiceState) state).back();
				break;

			case 2:
				state = ((ProcessingDialogState) state).cancel();
				break;

			case 3:
				state = ((MessageDialogState) state).dismiss();
				break;
			};
		} while (true);
	}

	/**
	 * Picks option 0 of a choice and waits again if that leads to processing; otherwise the
	 * resulting state is left as it is. Any non-choice state is unwound to hidden.
	 */
	void handleState(State state) {
		if (1 == state.getStateType()) {
			state = ((UserChoiceState) state).select(0);

			if (2 == state.getStateType())
				waitForProcessing((ProcessingDialogState) state);
		} else
			unwindToHidden(state);
	}

	/**
	 * If processing has already finished, continues at once through handleState. Otherwise a
	 * ProcessingListener resumes the chain when processingDone fires.
	 */
	private void waitForProcessing(ProcessingDialogState state) {
		if (state.isDone())
			handleState(state.next());
		else
			state.setProcessingDialogStateListener(new ProcessingListener(this));
	}

	/**
	 * cancel is true only from DismissListener. With autoSelect and exactly one option, the choice
	 * is backed out of when cancel is set, or else option 0 is selected, and the loop resumes
	 * without auto-select.
	 */
	final void showChoice(UserChoiceState state, boolean autoSelect, boolean cancel) {
		if (autoSelect && 1 == state.getChoiceList().length) {
			// When there is only a single choice, do not bother
			// the user with asking what to do
			if (cancel) {
				state.back();
			} else {
				state.select(0);
			}
			processCurrentState(false);
			return;
		}
		Dialog dialog = new ChoiceDialog(this, activity, state);
		dialog.setOnCancelListener(new CancelListener(this, state));
		dialog.show();
	}

}
