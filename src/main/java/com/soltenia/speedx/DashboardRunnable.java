/*
 * Opens the OpenFeint dashboard when OpenFeint is enabled and the network is connected; otherwise
 * it shows the offline notice or the OpenFeint dialog.
 */
package com.soltenia.speedx;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.OpenFeintInternal;

final class DashboardRunnable implements Runnable {
	final GameActivity activity;

	DashboardRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		if (activity.isOpenFeintEnabled()) {
			if (OpenFeint.isNetworkConnected()) {
				activity.tracker.trackPageView("of/dashboard");
				Dashboard.open();
			} else {
				OpenFeintInternal.getInstance().showOfflineNotification(0, "");
				// The dashboard does not open on this path, so the main menu is resumed directly.
				activity.renderer.getMainMenu().resume();
			}
		} else if (!activity.finished) {
			// Skipped once the activity has finished, so no dialog is requested for a closing
			// activity.
			activity.showDialog(GameActivity.DIALOG_OPENFEINT);
		}
	}
}
