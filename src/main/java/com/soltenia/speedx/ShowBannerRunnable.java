/*
 * Shows the activity's banner dialog with the visibility given at construction; without the banner
 * dialog it calls a and then b on com.tapjoy.e.
 */
package com.soltenia.speedx;

final class ShowBannerRunnable implements Runnable {
	final GameActivity activity;
	final boolean visible;
	
	ShowBannerRunnable(GameActivity a, boolean visible) {
		activity = a; 
		this.visible = visible;
	}

	@Override
	public void run() {
		if (activity.useBannerDialog) {
			// Only the dialog path checks finished, so no dialog is shown for a finished activity.
			if (activity.finished) {
				return;
			}
			activity.bannerDialog.show();
			activity.bannerDialog.setBannerVisible(visible);
		} else {
			com.tapjoy.e.a();
			com.tapjoy.e.b();
		}
	}
}
