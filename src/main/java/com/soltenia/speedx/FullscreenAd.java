/*
 * Singleton holding one full-screen ad and the ad settings that AdConfigLoader writes into its
 * package-private fields. start opens the preferences, records the start time and launches the
 * loader thread, which fills the settings and the bitmap. A caller can then upload the bitmap as a
 * GL texture, check shouldShow, draw it with drawAd and call markShown, which saves the shown flag
 * and frees the bitmap. stop cancels a loader that is still running, and the synchronized methods
 * share this object's monitor with the loader.
 */
package com.soltenia.speedx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Log;

import com.soltenia.glu.BufferUtil;

import javax.microedition.khronos.opengles.GL10;

public final class FullscreenAd {

	// //////////////////
	// Public methods
	// //////////////////

	public static FullscreenAd getInstance() {
		return FullscreenAdHolder.instance;
	}

	public synchronized void openTargetUrl(Context c) {
		c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
	}

	public synchronized void start(Context c) {
		// prefs must be set before the loader starts because the loader reads it; startTime starts
		// the in-game clock used by shouldShow.
		prefs = c.getSharedPreferences("fullscreen-ads", Context.MODE_PRIVATE);
		loader = new AdConfigLoader(this, c);
		loader.start();
		startTime = SystemClock.uptimeMillis();
	}

	public void recycleBitmap() {
		if (adBitmap != null) {
			adBitmap.recycle();
			adBitmap = null;
		}
	}

	public synchronized void stop() {
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
	}

	/**
	 * Returns true only on the first call while an unshown bitmap exists. The flag is stored under
	 * the ad id so later launches skip this ad, and the bitmap is recycled, so uploadTexture has
	 * to come first.
	 */
	public boolean markShown() {
		boolean ad = !shown && adBitmap != null;
		if (ad) {
			shown = true;
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(adId, true);
			edit.commit();
			if (adBitmap != null) {
				adBitmap.recycle();
				adBitmap = null;
			}
		}
		return ad;
	}

	public int getDurationMillis() {
		return durationMillis;
	}

	/**
	 * Does nothing once the ad is shown or when there is no bitmap; the GL calls need the caller's
	 * current GL context.
	 */
	public void uploadTexture(GL10 gl) {
		if (!shown && adBitmap != null) {
			textureId = BufferUtil.genTexture(gl);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, adBitmap, 0);
			// Set filtering
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}
	}

	/**
	 * Example: a tapjoyBannerFill of 10 gives 0.1.
	 */
	public float getScale() {
		return tapjoyBannerFill / 100f;
	}

	/**
	 * True only on runs that are a positive multiple of tapjoyFreq and after more than afterMillis
	 * of uptime since start. Example: frequency 2, run 4 and 61000 ms elapsed give true; run 3, or
	 * 59000 ms elapsed, gives false.
	 */
	public boolean shouldShow() {
		long inGame = SystemClock.uptimeMillis() - startTime;
		boolean showIt = currentRun > 0 && 0 == currentRun % tapjoyFreq && inGame > afterMillis;
		if (!showIt) {
			Log.d("Speedx::AD", "currentRun = " + currentRun + " frequ = " + (currentRun % tapjoyFreq) + " ingame = " + inGame);
		}
		return showIt;
	}

	public boolean isGreystripeAllowed() {
		return greystripeAllowed;
	}

	public boolean isMadvertiseAllowed() {
		return madvertiseAllowed;
	}
	
	public int getInterstitialPeriod() {
		return interstitialPeriod;
	}
	
	public int getAdFreeCost() {
		return adFreeCost;
	}
	
	public String getMoreAppsUrl() {
		return moreAppsUrl;
	}

	/**
	 * Fits the image inside the screen less 40 px on each side, keeps its aspect ratio and centres
	 * it. Example: an 800x480 screen and a 400x300 image give scale 1.333 and a 533x400 quad at x
	 * 133, y 40.
	 */
	public void drawAd(GL10 gl, int width, int height) {
		float scale = Math.min((float) (width - 80) / this.width, (float) (height - 80) / this.height);
		int w = (int) (scale * this.width);
		int h = (int) (scale * this.height);
		int x = (width - w) / 2;
		int y = (height - h) / 2;

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		BufferUtil.drawTexture(gl, textureId, x, y, w, h, bounds);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	// //////////////////
	// Fields
	// //////////////////

	String adId;
	String href;
	int durationMillis = 5000;
	int afterMillis = 60000;
	int tapjoyBannerFill = 10;
	int interstitialPeriod = Integer.MAX_VALUE;
	int tapjoyFreq = 2;
	int adFreeCost = 100;
	
	/**
	 * Launch count as read before the loader increments the stored counter.
	 */
	int currentRun;
	/**
	 * True once this ad id has been marked shown, in this launch or an earlier one.
	 */
	boolean shown;

	String moreAppsUrl;

	/**
	 * Non-null while the loader runs; cleared by the loader itself or by stop.
	 */
	AdConfigLoader loader;

	private long startTime;

	BannerShare[] banners;

	// Bitmap data
	private int textureId;
	Bitmap adBitmap;
	/**
	 * Set, together with width and height, only after a bitmap decodes.
	 */
	int[] bounds;

	int width;
	int height;

	/**
	 * The fullscreen-ads preferences: one boolean per shown ad id, plus the run counter and the
	 * image cache key.
	 */
	SharedPreferences prefs;
	boolean greystripeAllowed = true;
	boolean madvertiseAllowed = true;
}
