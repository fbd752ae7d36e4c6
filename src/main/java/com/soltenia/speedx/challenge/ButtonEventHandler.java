package com.soltenia.speedx.challenge;

import android.os.Handler;
import android.os.Message;

import com.zeemote.zc.event.ButtonEvent;

/**
 * Dispatcher to get the button callback from its thread back to UI thread.
 */
final class ButtonEventHandler extends Handler {
	final GameDialog dialog;
	
	ButtonEventHandler(GameDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Only what 0 is a release. Any other value, including 1, is treated as a press.
		if(0 == msg.what)
			dialog.handleReleaseEvent((ButtonEvent)msg.obj);
		else
			dialog.handlePressEvent((ButtonEvent)msg.obj);
	}
}
