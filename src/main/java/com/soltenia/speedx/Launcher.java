/*
 * Splash activity shown at launch. onCreate shows the layout, reads and clears the first-run
 * warning flag, and initialises Prefs; when Prefs.isAdFree() is true it also starts the fullscreen
 * ad holders, counts runs and requests featured-app data. onResume posts delayed tasks: on first
 * run a fade from the warning to the logo at 3 s and a tick at 5 s, otherwise a tick at 2 s.
 * onPause and the back key cancel them. tick shows the interstitial if onReceiveAd has marked it
 * ready, otherwise starts GameActivity at once. Dismissing the interstitial also starts the game.
 */
package com.soltenia.speedx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.ui.HideOnAnimationEnd;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.InterstitialAd;

public class Launcher extends Activity implements AdListener {

	/* Popup advertisement, if any */
	InterstitialAd interstitial;
	
	/* If it's first run, display the epilepsy warning label */
	boolean showWarning = false;
	/**
	 * Kept so onPause and onBackPressed can remove exactly the tasks onResume posted.
	 */
	private Runnable logoTask;
	private Runnable warningTask;
	private Handler handler = new Handler();

	/* Whether the interstitial should be shown */
	boolean adReady = false;

	/* Shows the interstitial when ready, otherwise starts the game at once */
	static void showAdOrStartGame(Launcher launcher) {
		// adReady is only ever set by onReceiveAd. An ad that arrives after the tick does nothing
		// on this path.
		if (launcher.adReady) {
			launcher.interstitial.show();
		} else {
			FullscreenAdHolder.instance.stop();
			launcher.startGame();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.launcher);		
		com.tapjoy.x.a();
		com.tapjoy.e.a(getApplicationContext(), "YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");

	    /* Test if it's first start */
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so only the first launch shows the warning. The flag is then written
        // false at once, so later launches skip it even if this one is left early.
        showWarning = prefs.getBoolean(getString(R.string.key_epilepsy_warning), true);
        /* Mark that we already displayed epilepsy warning */
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getString(R.string.key_epilepsy_warning), false);
        editor.commit();
		
        Prefs.init(getApplicationContext());
        
        if (Prefs.isAdFree()) {
        	FullscreenAdHolder.instance.start(this);
        	FeaturedAd featuredAd = FeaturedAdHolder.instance;
        	// Run counter that is incremented on each creation that reaches this branch.
        	int runCount = prefs.getInt("__run_id__", 0);
        	SharedPreferences.Editor runEditor = prefs.edit();        
        	runEditor.putInt("__run_id__", runCount + 1);
        	runEditor.commit();
        	Log.d("TJAD", "Downloading featured app data");	
        	com.tapjoy.e.a();
        	com.tapjoy.e.a(new FeaturedAdListener(featuredAd, this));
        	MadvertiseAdHolder.instance.createFullscreenAd(this);
        }
	}

	@Override
	public void onBackPressed() {
		/* Prevent running handler, if any */
		handler.removeCallbacks(logoTask);
		handler.removeCallbacks(warningTask);
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
		/* Prevent running handler, if any */
		handler.removeCallbacks(logoTask);
		handler.removeCallbacks(warningTask);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		View logoLabel = findViewById(R.id.logo1);
		View warningLabel = findViewById(R.id.epilepsy_warning);
		
		if (showWarning) {
	        /* First run, so display warning */
	        logoLabel.setVisibility(View.INVISIBLE);
	        AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
	        alphaOut.setDuration(400);
	        alphaOut.setAnimationListener(new HideOnAnimationEnd(warningLabel, View.INVISIBLE));
	        AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
	        alphaIn.setDuration(400);
	        
	        // On first run the fade task runs at 3000 ms and the tick at 5000 ms, leaving the logo
	        // 2 s on screen.
	        logoTask = new FadeSwapRunnable(this, warningLabel, alphaOut, logoLabel, alphaIn);
	        handler.postDelayed(logoTask, 3000);			
			warningTask = new LauncherTickRunnable(this);
			handler.postDelayed(warningTask, 5000);
		} else {
			/* Another instances */
			warningLabel.setVisibility(View.INVISIBLE);
					
			// Later launches keep the logo for 2000 ms and then tick.
			logoTask = new LauncherTickRunnable(this);
			handler.postDelayed(logoTask, 2000);
		}
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Lets the next tick show the interstitial instead of going straight to the game.
		adReady = true;
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad ad) { }

	@Override
	public void onPresentScreen(Ad ad) {
		/* Nothing to do */
	}

	@Override
	public void onDismissScreen(Ad ad) {
		/* Start the game itself */
		startGame();
	}

	/* The splash has had its time: show the ad or the game */
	final void tick() {
		showAdOrStartGame(this);
	}

	final void startGame() {
		/* Launch main activity */
		Intent gameIntent = new Intent(this, GameActivity.class);			
		startActivity(gameIntent);
		// Finishing removes the splash from the back stack, so Back in the game does not return
		// here.
		finish();		
	}
}
