package com.soltenia.speedx;

/**
 * Notifies owner when flow dispatcher has completed processing.
 */
public interface FinishListener {

	/**
	 * Called when the flow reaches a state that needs no dialog, or when back or connect is
	 * requested outside the hidden state.
	 */
	public abstract void onFinished();

}
