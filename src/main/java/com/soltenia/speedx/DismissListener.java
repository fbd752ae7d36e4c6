/*
 * On closing a message dialog, dismisses its state and moves on. A following choice is shown with
 * auto-select and cancel both set, so a single option is backed out of rather than picked. Any
 * other state goes to processCurrentState.
 */
package com.soltenia.speedx;

import android.content.DialogInterface;

import com.zeemote.zc.ui.MessageDialogState;
import com.zeemote.zc.ui.State;
import com.zeemote.zc.ui.UserChoiceState;

/**
 * Closes message dialog and notifies flow dispatcher.
 */
final class DismissListener implements DialogInterface.OnDismissListener {

	final StateFlowController flow;
	final MessageDialogState state;

	DismissListener(StateFlowController flow, MessageDialogState state) {
		this.flow = flow;
		this.state = state;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		state.dismiss();

		State st = flow.stateManager.getCurrentState();
		switch (st.getStateType()) {
		case 1:
			flow.showChoice((UserChoiceState) st, true, true);
			break;

		default:
			flow.processCurrentState(false);
			break;
		}
	}

}
