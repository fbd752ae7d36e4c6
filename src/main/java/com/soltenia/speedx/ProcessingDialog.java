/*
 * Spinner dialog that stays open while a processing state runs, with itself registered as that
 * state's listener. Progress and completion callbacks are wrapped in tasks and posted through
 * runOnUiThread, so the dialog is only changed on the UI thread. Cancelling the dialog cancels the
 * state and returns control to the flow controller.
 */
package com.soltenia.speedx;

import android.content.DialogInterface;

import com.soltenia.speedx.challenge.SpinnerDialog;
import com.zeemote.zc.ui.IProcessingDialogStateListener;
import com.zeemote.zc.ui.ProcessingDialogState;

/**
 * Dialog visualizing state of operation being performed. Its message is
 * updated as the processing state reports progress.
 */
final class ProcessingDialog extends SpinnerDialog implements DialogInterface.OnCancelListener, IProcessingDialogStateListener {

	final StateFlowController flow;
	ProcessingDialogState state;
	/**
	 * Whether a one-option choice after the processing is picked without showing it.
	 * ProcessingDoneTask reads this and clears it once used.
	 */
	boolean autoSelect;

	public ProcessingDialog(StateFlowController flow, ProcessingDialogState state, boolean autoSelect) {
		super(flow.activity);
		this.flow = flow;
		this.state = state;
		this.autoSelect = autoSelect;

		this.state.setProcessingDialogStateListener(this);

		setMessage(state.getMessage());
		setCancelable(this.state.canCancel());
		setOnCancelListener(this);
	}

	@Override
	public void messageUpdated(final ProcessingDialogState state, final String message) {
		flow.activity.runOnUiThread(new MessageUpdateTask(this, state, message));
	}

	@Override
	public void processingDone(final ProcessingDialogState state) {
		flow.activity.runOnUiThread(new ProcessingDoneTask(this, state));
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		state.getCancelCommandMessage();
		state.cancel();
		flow.processCurrentState(false);
	}

}
