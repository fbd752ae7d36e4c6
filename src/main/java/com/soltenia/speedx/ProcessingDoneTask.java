package com.soltenia.speedx;

import com.zeemote.zc.ui.MessageDialogState;
import com.zeemote.zc.ui.ProcessingDialogState;
import com.zeemote.zc.ui.State;
import com.zeemote.zc.ui.UserChoiceState;

/**
 * Handle end of operation in dialog. This task is passed down message queue to get
 * access to UI thread.
 */
final class ProcessingDoneTask implements Runnable {

	final ProcessingDialog dialog;
	final ProcessingDialogState state;

	ProcessingDoneTask(ProcessingDialog dialog, ProcessingDialogState state) {
		this.dialog = dialog;
		this.state = state;
	}

	@Override
	public void run() {
		// When skip is true, this dialog stays open and keeps tracking a new processing state.
		boolean skip = false;

		// next() is called exactly once here. Its result decides the rest of the flow.
		State st = state.next();
		if (1 == st.getStateType()) {
			UserChoiceState choice = (UserChoiceState) st;
			// When auto-selecting and there is a single choice, select it and
			// keep this dialog open for the following processing state.
			if (dialog.autoSelect && 1 == choice.getChoiceList().length) {
				State sel = choice.select(0);
				if (2 == sel.getStateType()) {
					dialog.state = (ProcessingDialogState) sel;
					// Only one single-option choice is auto-selected per dialog. Later choices are
					// shown to the user.
					dialog.autoSelect = false;
					dialog.state.setProcessingDialogStateListener(dialog);
					dialog.setCancelable(dialog.state.canCancel());
					skip = true;
				}
			}
		} else if (3 == st.getStateType()) {
			// When the controller is already connected, the message is dismissed without being
			// shown, and dispatch continues past it.
			if (dialog.flow.controller.isConnected())
				((MessageDialogState) st).dismiss();
		}

		if (!skip) {
			// The dialog is dismissed before re-dispatching, so any new dialog appears on its own.
			dialog.dismiss();
			dialog.flow.processCurrentState(false);
		}
	}

}
