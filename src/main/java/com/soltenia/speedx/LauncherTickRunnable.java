/*
 * Wraps launcher.tick() in a Runnable; each run makes one tick call.
 */
package com.soltenia.speedx;

final class LauncherTickRunnable implements Runnable {
	final Launcher launcher;
	LauncherTickRunnable(Launcher launcher) {
		this.launcher = launcher;
	}
	@Override
	public final void run() {
		launcher.tick();
	}
}
