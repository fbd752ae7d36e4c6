package com.soltenia.speedx;

/**
 * Calls launcher.tick() on whatever thread runs it.
 */
final class LauncherPollRunnable implements Runnable {
	final Launcher launcher;
	LauncherPollRunnable(Launcher launcher) {
		this.launcher = launcher;
	}
	@Override
	public final void run() {
		launcher.tick();
	}
}
