/*
 * When the choice dialog is cancelled, steps the choice state back and has the flow controller
 * show whatever state is now current, without auto-selecting.
 */
package com.soltenia.speedx;

import android.content.DialogInterface;

import com.zeemote.zc.ui.UserChoiceState;

/**
 * Cancels choice dialog and notifies flow dispatcher.
 */
final class CancelListener implements DialogInterface.OnCancelListener {

	final StateFlowController flow;
	final UserChoiceState state;

	CancelListener(StateFlowController flow, UserChoiceState state) {
		this.flow = flow;
		this.state = state;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		state.back();
		flow.processCurrentState(false);
	}

}
