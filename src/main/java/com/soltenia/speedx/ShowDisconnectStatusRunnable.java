package com.soltenia.speedx;

import android.app.AlertDialog;

final class ShowDisconnectStatusRunnable implements Runnable {
	final GameActivity activity;

	ShowDisconnectStatusRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.disconnectNotice = new AlertDialog.Builder(activity).setMessage(R.string.zeemote_disconnected)
				.setPositiveButton(R.string.alert_button_close, null).show();
	}
}
