/*
 * Serves connections started without prompts: when background processing finishes, it passes the
 * next state to handleState, and it ignores progress messages.
 */
package com.soltenia.speedx;

import com.zeemote.zc.ui.IProcessingDialogStateListener;
import com.zeemote.zc.ui.ProcessingDialogState;

/**
 * Notifies dispatcher when processing is done.
 */
final class ProcessingListener implements IProcessingDialogStateListener {

	final StateFlowController flow;

	ProcessingListener(StateFlowController flow) {
		this.flow = flow;
	}

	@Override
	public void processingDone(ProcessingDialogState state) {
		flow.handleState(state.next());
	}

	@Override
	public void messageUpdated(ProcessingDialogState state, String message) {
	}

}
