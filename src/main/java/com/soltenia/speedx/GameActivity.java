package com.soltenia.speedx;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import analytics.Tracker;

import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.User;
import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.speedx.challenge.CustomDifficultyDialog;
import com.soltenia.speedx.challenge.MoreGamesDialog;
import com.soltenia.speedx.challenge.SpinnerDialog;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.gamedata.SeededRaceConfig;
import com.soltenia.speedx.gamedata.StageProgressStore;
import com.soltenia.speedx.gamedata.UpgradeTable;
import com.soltenia.speedx.ui.HideOnAnimationEnd;
import com.soltenia.utils.BgPlayer;
import com.zeemote.zc.Controller;
import com.zeemote.zc.event.IButtonListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The game's main activity: it holds the GL view with the renderer, the music, the tilt input and
 * the player's data, and answers the renderer's and the menu's calls.
 */
public class GameActivity extends Activity {

	/* Lifecycle state, read by tasks that arrive late or on other threads */
	volatile boolean stopped;
	boolean finished;
	volatile boolean windowFocused;
	boolean busy;
	boolean dialogShowing;

	/* Start-up loading; every frame waits for it */
	AsyncTask<Object, Object, Object> initTask;
	/* Background music, advanced by the renderer every frame */
	BgPlayer music;

	GLSurfaceView glView;
	SpeedxRenderer renderer;
	/* The main menu, which keys and the controller drive */
	MainMenu mainMenu;
	MoreGamesDialog moreAppsDialog;

	/* Tilt steering, and the controller that may stand in for it */
	SensorJoystickThread tiltControl;
	volatile boolean zeemoteEnabled;
	volatile boolean zeemoteConnected;
	volatile boolean batteryWarning;
	Controller controller;
	ControllerListener controllerListener;
	StateFlowController zeemoteFlow;
	/* The disconnect notice waits for the controller; a new connection closes it */
	Dialog disconnectNotice;
	final Runnable showDisconnectStatus = new ShowDisconnectedDialogRunnable(this);
	final Runnable dismissWaitDialog = new DismissWaitDialogRunnable(this);

	static final int DIALOG_OPENFEINT = 1, DIALOG_CONNECTION_ERROR = 3, DIALOG_SYNC = 6, DIALOG_DISCONNECTED = 9;
	static final String KEY_OF_DECLINED = "__of_declined__";
	static final String ACHIEVEMENT_ENDURANCE = "668912", ACHIEVEMENT_ASSIMILATION = "703862",
			ACHIEVEMENT_SHATTERED_HORIZON = "703842";

	/* Tasks waiting for the open dialog to close */
	final List<Runnable> postponed = new ArrayList<Runnable>();

	/* The signed-in player, who is also the player on the game's server */
	String playerId;
	String playerAlias;
	JSONObject profile;
	boolean openFeintStarted;
	SpinnerDialog progressDialog;
	int enduranceProgress, assimilationProgress, shatteredHorizonProgress;
	final Set<String> unlockedAchievements = Collections.synchronizedSet(new HashSet<String>());
	final ExecutorService achievementSender = Executors.newSingleThreadExecutor();

	/* The challenge whose race runs, its stake, and whether this player created it */
	long challengeId = -1;
	int challengeStake;
	boolean challengeCreated;
	Runnable challengeErrorTask;

	/* Purchases and ads */
	StoreCallbacks storeCallbacks;
	boolean storeProcessing;
	boolean showAds;
	boolean adsEnabled;
	static boolean adsActivated;
	Tracker tracker = new Tracker();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enterFullscreen();
		// The process may restart straight into this activity, past the launcher.
		Prefs.init(getApplicationContext());
		StageProgressStore.loadStages(this);
		UpgradeTable.loadLevels();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		music = new BgPlayer(this);
		music.setResId(R.raw.music);
		music.setEnabled(prefs.getBoolean(getString(R.string.key_music), true));
		initTask = new SoundPreloadTask(this).execute();

		setContentView(R.layout.game);
		glView = (GLSurfaceView) findViewById(R.id.glview);
		renderer = new SpeedxRenderer(glView, this, prefs.getBoolean(getString(R.string.key_classic_look), false));
		glView.setRenderer(renderer);
		mainMenu = renderer.getMainMenu();
		moreAppsDialog = new MoreGamesDialog(this);

		tiltControl = new SensorJoystickThread(this, renderer);
		tiltControl.start();
		createController(prefs);

		storeCallbacks = new StoreCallbacks(this, this, new Handler());
		showAds = Prefs.isAdFree();
		initAds();
		enduranceProgress = prefs.getInt(getString(R.string.key_endurance), 0);
		assimilationProgress = prefs.getInt(getString(R.string.key_assimilation), 0);
		shatteredHorizonProgress = prefs.getInt(getString(R.string.key_shattered_horizon), 0);
		progressDialog = new SpinnerDialog(this, getString(R.string.loading));
		challengeErrorTask = new ErrorDialogRunnable(this, getString(R.string.loading_failed));
		Prefs.getPouch().addUpdateListener(new PouchUpdateListener(this));
		// A player who signed in before signs in again, and the server checks the device; a new one is asked once.
		if (null != prefs.getString("__of_player_id__", null)) {
			startOpenFeint();
		} else if (!prefs.getBoolean(KEY_OF_DECLINED, false)) {
			showDialog(DIALOG_OPENFEINT);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The GL thread is still paused here, so the renderer can be told directly.
		renderer.resume();
		glView.onResume();
		SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (null != accelerometer) {
			sensors.registerListener(tiltControl, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
		if (zeemoteEnabled) {
			zeemoteFlow.autoConnect();
		}
		music.resume();
		// Tapjoy may have credited points while the player was away, e.g. in its offer wall.
		Prefs.getPouch().update();
	}

	@Override
	protected void onPause() {
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(tiltControl);
		glView.onPause();
		renderer.pause();
		music.pause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		stopped = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		finished = true;
		tiltControl.interrupt();
		achievementSender.shutdown();
		renderer.shutdown();
		music.setEnabled(false);
		// The pouch's listeners are this activity's and its dialogs': they go with it.
		Prefs.getPouch().removeAllListeners();
		super.onDestroy();
	}

	@Override
	public void finish() {
		finished = true;
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
	}

	/* Keys and the trackball go to the renderer's key calls */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open dialog moves its own focus.
		if (dialogShowing && KeyEvent.KEYCODE_BACK != keyCode) {
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return renderer.handleBack(event.getRepeatCount() > 0) || super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_UP:
			renderer.navigateUp();
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			renderer.navigateDown();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			renderer.navigateLeft();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			renderer.navigateRight();
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			renderer.select();
			return true;
		case KeyEvent.KEYCODE_MENU:
			renderer.requestPause();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			renderer.select();
		} else if (event.getY() < -0.5f) {
			renderer.navigateUp();
		} else if (event.getY() > 0.5f) {
			renderer.navigateDown();
		} else if (event.getX() < -0.5f) {
			renderer.navigateLeft();
		} else if (event.getX() > 0.5f) {
			renderer.navigateRight();
		}
		return true;
	}

	public void enterFullscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/* Device and build */

	boolean hasReducedEffects() {
		return ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
	}

	boolean isLargeScreen() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return null != info && info.isConnected();
	}

	/* This build is the full version: every difficulty can be played */
	boolean isLiteVersion() {
		return false;
	}

	boolean checkFullVersion() {
		if (isLiteVersion()) {
			buyFullVersion();
		}
		return !isLiteVersion();
	}

	/* Menu callbacks */

	void onMenuOpened() {
		showBanner(new ShowAdTask(this));
	}

	void onMenuFirstFrame() {
	}

	void onMenuClosing() {
		runOnUiThread(new SlideOutAdTask(this));
	}

	/* Every frame of the idle menu: a featured app that has come in is shown over it, once */
	void onMenuIdle() {
		if (!adFreeFeatured && canShowAds()) {
			if (FeaturedAdHolder.instance.hasAd()) {
				adFreeFeatured = true;
				runOnUiThread(new TapjoyAdRunnable(this));
			} else if (FullscreenAdHolder.instance.isMadvertiseAllowed() && MadvertiseAdHolder.instance.isLoaded()) {
				adFreeFeatured = true;
				runOnUiThread(new MadvertiseAdRunnable(this));
			}
		}
	}

	void setMusicEnabled(boolean enabled) {
		music.setEnabled(enabled);
		music.resume();
	}

	void onLookChanged() {
		// The renderer takes the look only when it is built, so the activity starts anew.
		runOnUiThread(new RecreateRunnable(this));
	}

	void onStageLocked(int stageIndex) {
		runOnUiThread(new UpgradeToastTask(this, R.string.locked));
	}

	void prepareGameStart() {
	}

	void trackPage(String path) {
		tracker.trackPageView(path);
	}

	/* Race callbacks from the renderer, on the GL thread */

	/* The pause menu and the main menu show the banner; the game over screen, which restarts, does not */
	void onGameInterrupted() {
		if (GameState.GAME_OVER != renderer.state) {
			showBanner(new FadeInAdTask(this));
		}
	}

	void reportRun(String mode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putInt("__runs_" + mode + "__", getPlayCount(mode) + 1).commit();
		FullscreenAdHolder.instance.currentRun++;
	}

	int getPlayCount(String mode) {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("__runs_" + mode + "__", 0);
	}

	/* Back in the main menu, the fullscreen ad shows once, for its duration */
	boolean shouldShowSplash() {
		FullscreenAd ad = FullscreenAdHolder.instance;
		boolean show = Prefs.isAdFree() && ad.shouldShow() && ad.markShown();
		if (show) {
			glView.postDelayed(new SplashFadeRunnable(this), ad.getDurationMillis());
		}
		return show;
	}

	/* A paused race goes on: the menu's ads go away again */
	void resumeGame() {
		runOnUiThread(new FadeOutAdTask(this));
	}


	/* Menu entries that open the game's dialogs and screens */

	void onPlayPressed() {
		runOnUiThread(new DashboardRunnable(this));
	}

	void showHelp() {
		runOnUiThread(new ShowHelpTask(this));
	}

	void showUpgrades() {
		runOnUiThread(new ShowUpgradesTask(this));
	}

	void buyFullVersion() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	void showMoreGames() {
		runOnUiThread(new OpenMarketTask(this));
	}

	void configureCustom() {
		runOnUiThread(new ShowCustomAlertRunnable(this));
	}

	void showCustomSettings() {
		new CustomDifficultyDialog(this).show();
	}

	/* The credits shop: store items, free credits and the balance */
	public void openStore(boolean showBalance) {
		runOnUiThread(new OpenStoreTask(this, showBalance));
	}

	public void purchase(String productId) {
		storeCallbacks.requestPurchase(productId);
	}

	void suggestUpgrades() {
		runOnUiThread(new UpgradeToastTask(this));
	}

	void onUpgradeAffordable() {
		runOnUiThread(new UpgradeToastTask(this));
	}

	public void onUpgradeChanged(String nameKey, int level) {
		renderer.getMainMenu().refreshLabels();
	}

	/* Dialogs */

	public void onDialogClosed() {
		dialogShowing = false;
		renderer.getMainMenu().resume();
		while (!postponed.isEmpty()) {
			postponed.remove(0).run();
		}
	}

	public void onFullscreenDialogClosed() {
		enterFullscreen();
		onDialogClosed();
	}

	void postponeUntilDialogClosed(Runnable task) {
		postponed.add(task);
	}

	/* A dialog that shows takes the controller's buttons; null gives them back to the game */
	public void setButtonListener(IButtonListener listener) {
		dialogShowing = null != listener;
		controllerListener.setDelegate(listener);
	}

	void showErrorDialog(String message) {
		runOnUiThread(new ErrorDialogRunnable(this, null == message ? getString(R.string.loading_failed) : message));
	}

	void showConnectionError() {
		runOnUiThread(new ShowConnectionErrorTask(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_OPENFEINT:
			AlertDialog prompt = new AlertDialog.Builder(this).setTitle(R.string.of_prompt_title)
					.setMessage(R.string.of_prompt_msg).create();
			OpenFeintPromptListener answer = new OpenFeintPromptListener(this);
			prompt.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_yes), answer);
			prompt.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_button_no), answer);
			prompt.setOnDismissListener(new RunOnDismissListener(this, new DeclineOpenFeintTask(this)));
			return prompt;
		case DIALOG_CONNECTION_ERROR:
			AlertDialog error = new AlertDialog.Builder(this).setTitle(R.string.title_error)
					.setMessage(R.string.connection_error).create();
			error.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.retry), new ReloadClickListener(this));
			error.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_button_close), new ReloadClickListener(this));
			return error;
		case DIALOG_SYNC:
			AlertDialog sync = new AlertDialog.Builder(this).setTitle(R.string.sync_title)
					.setMessage(R.string.sync_msg).setCancelable(false).create();
			sync.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_yes), new SyncClickListener(this));
			sync.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_button_no), new SyncClickListener(this));
			return sync;
		case DIALOG_DISCONNECTED:
			disconnectNotice = new AlertDialog.Builder(this).setMessage(R.string.zeemote_disconnected)
					.setPositiveButton(R.string.alert_button_close, null).create();
			return disconnectNotice;
		default:
			return super.onCreateDialog(id);
		}
	}

	/* Sign-in and achievements */

	boolean isOpenFeintEnabled() {
		return openFeintStarted;
	}

	/* The player agreed: sign in, then the backend logs the player in */
	static void acceptOpenFeint(GameActivity activity) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(KEY_OF_DECLINED).commit();
		activity.startOpenFeint();
	}

	/* After a logout, whatever its outcome, the activity leaves the signed-in state */
	static void onOpenFeintLoggedOut(GameActivity activity) {
		activity.openFeintStarted = false;
	}

	void startOpenFeint() {
		openFeintStarted = true;
		Notification.setDelegate(new NotificationFilter(this));
		progressDialog.show();
		OpenFeint.initialize(this, new OpenFeintDelegateImpl(this));
	}

	void declineOpenFeint() {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(KEY_OF_DECLINED, true).commit();
		removeDialog(DIALOG_OPENFEINT);
	}

	void onPlayerChanged() {
		BackendLink.getInstance().login(this, playerId, playerAlias);
		loadAchievements();
	}

	/* Local progress of three achievements meets the service's: the larger counts */
	void loadAchievements() {
		Achievement endurance = new Achievement(ACHIEVEMENT_ENDURANCE);
		endurance.load(new EnduranceAchievementCallback(this, endurance, enduranceProgress));
		Achievement assimilation = new Achievement(ACHIEVEMENT_ASSIMILATION);
		assimilation.load(new AssimilationAchievementCallback(this, assimilation, assimilationProgress / 2f));
		Achievement shattered = new Achievement(ACHIEVEMENT_SHATTERED_HORIZON);
		shattered.load(new ShatteredHorizonAchievementCallback(this, shattered, shatteredHorizonProgress / 10f));
	}

	/* Called on the GL thread, often again and again: sends each achievement once, off the race */
	void unlockAchievement(String id) {
		if (isOpenFeintEnabled() && unlockedAchievements.add(id)) {
			achievementSender.execute(new UnlockAchievementTask(id));
		}
	}

	/*
	 * Local progress of three achievements, each stored as a whole number: endurance counts a
	 * percent a finished race, assimilation half a percent a power-up, shattered horizon a tenth
	 * of a percent a smash. Each returns whether the goal is reached.
	 */
	boolean checkSessionAchievement() {
		enduranceProgress = addProgress(R.string.key_endurance, enduranceProgress, 1, 100);
		return 100 == enduranceProgress;
	}

	boolean addSmashes(int n) {
		shatteredHorizonProgress = addProgress(R.string.key_shattered_horizon, shatteredHorizonProgress, n, 1000);
		return 1000 == shatteredHorizonProgress;
	}

	boolean addPowerupUses(int n) {
		assimilationProgress = addProgress(R.string.key_assimilation, assimilationProgress, n, 200);
		return 200 == assimilationProgress;
	}

	private int addProgress(int keyId, int value, int n, int goal) {
		value = Math.min(goal, value + n);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(getString(keyId), value).commit();
		return value;
	}

	/* The controller */

	boolean isZeemoteConnected() {
		return zeemoteEnabled && zeemoteConnected;
	}

	boolean isZeemoteBatteryLow() {
		return batteryWarning;
	}

	/* Connect or disconnect through the controller's own menu */
	void configureZeemote() {
		runOnUiThread(new ConfigureZeemoteTask(this));
	}

	/* The controller becomes the input: the wizard connects it, then the menu takes input again */
	void enableZeemote() {
		zeemoteEnabled = true;
		runOnUiThread(new ConnectZeemoteTask(this));
	}

	void disableZeemote() {
		zeemoteEnabled = false;
		new Thread(new DisconnectRunnable(this)).start();
	}

	/* The stick steers through tiltControl and moves the menu's focus (a race leaves the menu paused) */
	void createController(SharedPreferences prefs) {
		zeemoteEnabled = prefs.getBoolean(getString(R.string.key_input), false);
		controller = new Controller();
		controllerListener = new ControllerListener(this);
		controller.addButtonListener(controllerListener);
		controller.addStatusListener(controllerListener);
		controller.addJoystickListener(tiltControl);
		controller.addJoystickListener(new JoystickButtonMapper(controllerListener));
		zeemoteFlow = new StateFlowController(this, controller, new ZeemoteFlowFinishListener(this));
	}

	/* Challenges and the player's profile on the game's server */

	public String getPlayerId() {
		return playerId;
	}

	boolean canOpenChallenges() {
		return null != playerId && isOnline();
	}

	void onChallengesUnavailable() {
		runOnUiThread(new DashboardRunnable(this));
	}

	void createChallenge() {
		runOnUiThread(new CreateChallengeTask(this));
	}

	public void createChallenge(User opponent, int level, int stake) {
		BackendLink.getInstance().createChallenge(this, playerId, opponent, level, stake);
	}

	void findChallenge() {
		runOnUiThread(new FindChallengeTask(this));
	}

	void showChallengesHistory() {
		runOnUiThread(new ChallengesHistoryTask(this));
	}

	public void acceptChallenge(long challengeId) {
		BackendLink.getInstance().acceptChallenge(this, playerId, challengeId);
	}

	/* A lost challenge in the history is answered with a rematch */
	public void acceptChallenge(User opponent, long challengeId, int difficulty, int stake) {
		runOnUiThread(new RematchTask(this, opponent, challengeId, difficulty, stake));
	}

	public void startRematch(User opponent, long challengeId, int level, int stake) {
		BackendLink.getInstance().createRematchChallenge(this, playerId, opponent, challengeId, level, stake);
	}

	/* The challenge's race starts from the main menu */
	void applySeededRace(SeededRaceConfig config, int stake) {
		challengeStake = stake;
		glView.queueEvent(new SeededRaceRunnable(this, config));
	}

	/*
	 * The contender opens the challenge with a score and goes back to the menu; the contestant's
	 * score finishes it, and the result tells who won
	 */
	void finishChallenge(SeededRaceConfig config, int score) {
		if (challengeCreated) {
			BackendLink.getInstance().openChallenge(this, challengeId, score);
			challengeRequestFinished();
			renderer.exitToMenu(750);
		} else {
			BackendLink.getInstance().finishChallenge(this, challengeId, score, new ChallengeResultCallback(this, challengeStake));
		}
	}

	void challengeRequestFinished() {
		challengeId = -1;
	}

	void showChallengeResult(CharSequence message) {
		runOnUiThread(new ChallengeResultDialogRunnable(this, message));
	}

	void onPlayerDataError() {
		showErrorDialog(null);
	}

	void onPlayerMismatch(JSONObject reply) {
		profile = reply;
		showDialog(DIALOG_SYNC);
	}

	void onPlayerDataSynced() {
		busy = false;
		renderer.getMainMenu().refresh();
	}

	/* Sync: the server's profile is taken over; the game waits until it is applied */
	static void beginProfileSync(GameActivity activity) {
		activity.busy = true;
	}

	static void removeSyncDialog(GameActivity activity) {
		activity.removeDialog(DIALOG_SYNC);
	}

	/* Ads */

	/* The network of the banner request under way; FALLBACK once the other one has been tried */
	static enum AdType { TAPJOY, ADMOB, FALLBACK }

	AdType adType;
	BannerView adView;
	AdHandler adHandler;
	TapjoyAdListener tapjoyListener;
	View tapjoyAdView;
	final Random random = new Random();
	long lastAdRequestTime = -1;
	Animation adShowAnimation, adShowAltAnimation, adHideAnimation, adHideAltAnimation;
	/* A featured app or the ad-free offer is over the menu */
	volatile boolean adFreeFeatured;

	/* The banner slides in from the top in the main menu and fades in over the other menus */
	void initAds() {
		adHandler = new AdHandler(this);
		tapjoyListener = new TapjoyAdListener(this);
		adView = (BannerView) findViewById(R.id.adview);
		adView.setAdListener(new AdMobListener(this));
		View container = findViewById(R.id.adcontainer);
		adShowAnimation = animate(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f), null);
		adHideAnimation = animate(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f), container);
		adShowAltAnimation = animate(new AlphaAnimation(0f, 1f), null);
		adHideAltAnimation = animate(new AlphaAnimation(1f, 0f), container);
	}

	/* A hide animation leaves the view gone at its end */
	private static Animation animate(Animation animation, View hidden) {
		animation.setDuration(400);
		if (null != hidden) {
			animation.setAnimationListener(new HideOnAnimationEnd(hidden));
		}
		return animation;
	}

	/* The banner shows while the player has no ad-free time, and a new one is asked for */
	void showBanner(Runnable show) {
		showAds = Prefs.isAdFree();
		adsEnabled = showAds;
		if (adsEnabled) {
			runOnUiThread(show);
			runOnUiThread(new AdRefreshTask(this));
		}
	}

	boolean canShowAds() {
		return adsEnabled && !stopped;
	}

	/* A banner has come in: the remove-ads button beside it opens the ad-free offer */
	static void bindAdFreeButton(GameActivity activity) {
		new BindAdFreeButtonTask(activity).run();
	}

	View getMenuButton() {
		return findViewById(R.id.adfree);
	}

	void setAdFreeFeatured(boolean featured) {
		adFreeFeatured = featured;
	}

	/* A featured app over the menu; a tap beside it fades it out */
	void updateMenuAd(View ad) {
		FrameLayout frame = (FrameLayout) findViewById(R.id.menuad);
		frame.removeAllViews();
		frame.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		frame.setOnClickListener(new FadeOutClickListener(this, frame, (AlphaAnimation) animate(new AlphaAnimation(1f, 0f), frame)));
		frame.setVisibility(View.VISIBLE);
	}

	static void activateAds() {
		adsActivated = true;
	}

	/* The player has ad-free time: the banner goes and stays away */
	void removeAds() {
		adsEnabled = false;
		runOnUiThread(new HideAdTask(this));
	}

	void trackAdClick(String network) {
		tracker.trackEvent("ads", "click", network, 0);
	}
}
