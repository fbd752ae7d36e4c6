/*
 * Runs the animated main menu: a camera flies through a tunnel mesh lined with coloured wall
 * strips, with a particle spray and a lit car model, and the current menu page is drawn over it as
 * text rows with corner buttons. onTouch only records the finger, and drawFrame reads it on each
 * frame to set corner hovers, fire their actions on release and let row buttons test hits. Key and
 * trackball input comes in through focusPrevious, focusNext, decreaseValue, increaseValue and
 * activateFocused. These are gated by busy, paused and a 750 ms lock after each page change. Page
 * changes and game starts are queued onto the surface's event queue. loadLabels must run with a
 * live GL context before drawing or input, because it builds every button array that the other
 * methods index.
 */
package com.soltenia.speedx;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.Color2;
import com.soltenia.glu.GLHelper;
import com.soltenia.glu.GLVector;
import com.soltenia.glu.particles.FloatRange;
import com.soltenia.glu.particles.ParticleSystem;
import com.soltenia.glu.particles.SprayEmitter;
import com.soltenia.glu.spritetext.LabelMaker;
import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.speedx.gamedata.Difficulty;
import com.soltenia.speedx.gamedata.StageProgressStore;
import com.soltenia.speedx.gamedata.UpgradeTable;
import com.soltenia.utils.ObjectPool;
import com.soltenia.utils.SoundManager;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class MainMenu implements View.OnTouchListener {

	/**
	 * Parsed from the string form of the platform SDK level; only isSdkAtLeastFive reads it.
	 */
	public static final int SDK_VERSION = Integer.valueOf(Build.VERSION.SDK).intValue();

	/**
	 * One listener per button group; mainActions serves both the main page and the mode-select
	 * page in changeValue and drawPage.
	 */
	private ItemClickListener	mainActions		= new MainMenuClickHandler(this);
	private ItemClickListener	optionActions			= new OptionsClickHandler(this);
	private ItemClickListener	difficultyActions		= new DifficultyClickHandler(this);
	private ItemClickListener	stageActions			= new StageClickHandler(this);
	private ItemClickListener	challengeActions		= new ChallengeClickHandler(this);

	
	/** Items in menu groups. */
	private MenuButton[]	mainButtons;
	/**
	 * All groups stay null until loadLabels, so refreshLabels and resume test mainButtons before
	 * touching them.
	 */
	private MenuButton[]	modeButtons;
	private MenuButton[]	difficultyButtons;
	private MenuButton[]	optionButtons;
	private MenuButton[]	controlButtons;
	private MenuButton[]	stageButtons;
	private MenuButton[]		challengeButtons;
	

	/** Fixed size single art buttons. */

	private static final int[]	smallButtonCrop	= { 0, 64, 64, -64 };

	/**
	 * Crop rectangles handed to ButtonRenderer: the larger one for the options, back and shop
	 * buttons, the smaller one above for the top-right play button.
	 */
	private static final int[]	largeButtonCrop	= { 0, 128, 128, -128 };

	/** Values for text styles. */
	final static Color2 colorLight = new Color2(0.9f, 0.9f, 0.9f, 0.8f);
	final static Color2 colorMedium = new Color2(0.6f, 0.6f, 0.6f, 0.8f);
	final static Color2 colorOrange = new Color2(1.0f, 0.7f, 0.2f, 0.9f);

	/** Set while a menu action is pending; blocks menu input. */
	boolean	busy	= false;


	/* Used for the main menu view at the start of the application. */
	private static final float[]				fogColor			= new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
	/**
	 * Filled once in the static block for indices 0 to 12, thirteen entries for a ring of twelve
	 * sectors plus the closing one.
	 */
	private static final float[]				segmentOffsets		= new float[13];
	private static final float[]				segmentAnglesNeg	= new float[13];
	private static final float[]				segmentAngles		= new float[13];
	private static final float[]				segmentWaves		= new float[13];

	/**
	 * Supplies both the camera path (sampleFrame) and the vertex data that walls are cut from; it
	 * is shifted forward as the clock consumes segments.
	 */
	private FloatTunnelMesh tunnelMesh;

	/**
	 * Holds one record per live wall in the order they were spawned, which is the order
	 * retireSegments frees them from the front.
	 */
	private ObjectPool<Bounds> segmentPool = new ObjectPool<Bounds>(Bounds.class, 20);
	private EffectRenderer tunnelSegments = new EffectRenderer();
	/**
	 * A wall is placed on every fifth segment; nextSegment is the first segment index
	 * spawnSegments has not yet considered.
	 */
	private int					segmentModulo	= 5, nextSegment = 0;

	/** Fade state. */
	long				fadeStartTime	= -1;
	/**
	 * Cleared by open; set once the quadratic fade-in reaches full brightness.
	 */
	private boolean		fadeInDone		= false;
	/**
	 * True while no fade-out is running; startFadeOut clears it and drawFrame sets it again when
	 * the fade ends.
	 */
	boolean				fadeOutIdle		= true;
	/**
	 * Set by open so that the next drawn frame calls onMenuFirstFrame exactly once.
	 */
	private boolean		needsInit		= false;
	private boolean		paused			= false;
	/**
	 * Frame time at which pausing began; drawFrame adds the paused span to startTime on resume so
	 * the intro and tunnel clocks do not jump.
	 */
	private long		pauseTime;
	/**
	 * State of the main menu.
	 */
	Page page = Page.PAGE_MAIN;
	/**
	 * Page drawn zooming out during the 500 ms transition; PAGE_NONE means there is nothing to
	 * draw behind the new page.
	 */
	Page previousPage = Page.PAGE_NONE;
	/** The game state the menu has led to; startingState once a start is queued. */
	GameState state = GameState.MAIN_MENU;
	final GameState startingState = GameState.STARTING_NEW_GAME;

	/** Segment index of player in tunnel. */
	private int		segmentIndex		= 0;

	/**
	 * Scratch vectors reused by positionCamera on every call so a frame allocates no vectors.
	 */
	private GLVector	cameraUp			= new GLVector();
	private GLVector	cameraLook			= new GLVector();
	/** Time values. */
	private long		startTime			= -1;
	/**
	 * Start of the current page transition; drawFrame uses it for the 500 ms zoom and the input
	 * methods for the 750 ms lock.
	 */
	long				pageChangeTime		= -1;
	/**
	 * Time of the last processed frame; input methods running between frames use it as their clock
	 * and as the timestamp for button animations.
	 */
	long				frameTime			= -1;

	/**
	 * Top-right corner button that calls onPlayPressed; hoverPlay drives its highlight.
	 */
	private ButtonRenderer ofButton = new ButtonRenderer(smallButtonCrop);

	private ButtonRenderer optionsButton = new ButtonRenderer(largeButtonCrop);
	private ButtonRenderer backButton = new ButtonRenderer(largeButtonCrop);
	private ButtonRenderer shopButton = new ButtonRenderer(largeButtonCrop);

	/** Random segment type generator. */
	private Random				random				= new Random();

	/** Utility property holders. */

	private OptionValue musicListener = new MusicToggleOption(this);
	private OptionValue soundListener = new SoundToggleOption(this);
	private OptionValue vibrationListener = new VibrationToggleOption(this);
	private OptionValue stereoListener = new StereoscopyOption(this);

	private OptionValue calibrateListener = new CalibrateToggleOption(this);
	private OptionValue steeringListener = new InputOption(this);
	private OptionValue invertListener = new ControlsToggleOption(this);
	private OptionValue sensitivityListener = new SensitivityOption(this);
	private OptionValue lookListener = new ClassicLookOption(this);

	private int particleTexture;
	private ParticleSystem particles = new ParticleSystem();

	/**
	 * Only the x component changes, swung each frame by drawFrame; w of 1 makes it a positional
	 * light.
	 */
	private float[] lightPosition = new float[] { 0.0f, 0.0f, 1.0f, 1.0f };
	private float[] ambientLight = new float[] { 0.1f, 0.1f, 0.1f, 1.0f };
	private float[] diffuseLight = new float[] { 0.9f, 0.9f, 0.9f, 1.0f };

	private FlyInAnimation carModel = new FlyInAnimation();
	
	private final GLSurfaceView	surfaceView;
	final GameActivity	activity;
	final RendererHost	renderer;
	final LabelMaker	labelMaker;

	/**
	 * Full-screen quad with corners at plus and minus one, read as GL_FIXED data and drawn as a
	 * triangle fan for the shade and both fades.
	 */
	private IntBuffer screenBuffer;

	/**
	 * Unit quad from 0 to 1, visible to the package but not drawn in this class.
	 */
	IntBuffer quadBuffer;

	/**
	 * Reused vector that positionCamera moves just ahead of the look-at point on every camera
	 * placement.
	 */
	private GLVector sprayOrigin;

	private SprayEmitter sprayEmitter;

	/**
	 * Taken from hasReducedEffects; when set, the trailing wall copies and the particle spray are
	 * not drawn.
	 */
	private boolean skipIntro;

	/**
	 * Wires the menu to its surface, activity, renderer and label maker and builds the
	 * GL-independent geometry; labels, textures and button arrays come later from loadLabels.
	 */
	public MainMenu(GLSurfaceView glSurface, GameActivity gameActivity, RendererHost host, LabelMaker theLabelMaker) {
		surfaceView = glSurface;
		activity = gameActivity;
		renderer = host;
		labelMaker = theLabelMaker;

		tunnelSegments.init();

		this.tunnelMesh = new FloatTunnelMesh(new Random(), true);
		// Builds the initial mesh frames so positionCamera and placeWall have data before the
		// first frame.
		tunnelMesh.rebuild(0, 0);
		screenBuffer = BufferUtil.newIntBuffer(4 * 3);
		new GLVector(-1.0f, -1.0f, 0.0f).put(screenBuffer);
		new GLVector(-1.0f, 1.0f, 0.0f).put(screenBuffer);
		new GLVector(1.0f, 1.0f, 0.0f).put(screenBuffer);
		new GLVector(1.0f, -1.0f, 0.0f).put(screenBuffer);
		// The four put calls leave the position at the end, so it is rewound or GL would read past
		// the data.
		screenBuffer.position(0);

		quadBuffer = BufferUtil.newIntBuffer(4 * 3);
		new GLVector(0.0f, 0.0f, 0.0f).put(quadBuffer);
		new GLVector(0.0f, 1.0f, 0.0f).put(quadBuffer);
		new GLVector(1.0f, 1.0f, 0.0f).put(quadBuffer);
		new GLVector(1.0f, 0.0f, 0.0f).put(quadBuffer);
		quadBuffer.position(0);

		sprayOrigin = new GLVector(0.0f, 0.0f, 0.0f);
		// The emitter is added once; afterwards only its origin changes, following the camera in
		// positionCamera.
		sprayEmitter = new SprayEmitter(sprayOrigin, new Color2(1.0f, 0.8f, 0.0f).toRgba(),
			new FloatRange(0.5f, 1.5f), new FloatRange(30.0f, 50.0f), new FloatRange(0.5f, 2.0f));
		particles.addEmitter(sprayEmitter);
		
		skipIntro = gameActivity.hasReducedEffects();
	}

	/**
	 * Called to handle touch events on the view.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Only records state; the next drawFrame turns it into hovers and, once touching goes
		// false, into actions.
		touchX = event.getX();
		touchY = event.getY();
		// Any other action, such as up or cancel, ends the touch, so a corner button fires on the
		// first frame after the finger lifts while over it.
		touching = (MotionEvent.ACTION_DOWN == event.getAction()) || (MotionEvent.ACTION_MOVE == event.getAction());

		return true;
	}

	/**
	 * Called to pause the animations on the view.
	 */
	public final void pause() {
		// The guard keeps the first pauseTime when pause is called again, so resuming subtracts
		// the whole paused span.
		if (!paused) {
			paused = true;
			pauseTime = frameTime;
		}
	}

	/**
	 * Written by onTouch and drawFrame; each hover flag stays true while the finger is inside that
	 * corner button's square.
	 */
	boolean touching, hovering, hoverPlay, hoverOptions, hoverBack, hoverShop;
	float touchX, touchY;

	/**
	 * Clear selection on menu options.
	 */
	public final void clearAllSelected() {
		// Drops focus in the main, difficulty, option, control and stage groups; needs loadLabels
		// to have built them, since clearSelected walks every array it is given.
		clearSelected(mainButtons, difficultyButtons, optionButtons, controlButtons, stageButtons);
	}

	/**
	 * Synchronized with loadLabels and resume, which write the same button flags; before
	 * loadLabels it does nothing because mainButtons is null.
	 */
	public final synchronized void refreshLabels() {
		if (null != mainButtons) {
			findButton(mainButtons, moreGamesLabel).disabled = !activity.isOnline();
			buyFull1Button.disabled = !activity.isOnline();
			buyFull2Button.disabled = !activity.isOnline();
			findButton(mainButtons, upgradesLabel).pulsing = UpgradeTable.hasAvailableUpgrade();
		}
	}

	/**
	 * Restarts the fade-in and the first-frame callback; with firstTime false the menu reopens on
	 * whatever page it showed last.
	 */
	public final void open(final boolean firstTime) {
		busy = false;
		fadeInDone = false;
		fadeStartTime = -1;
		needsInit = true;
		
		if (firstTime) {
			page = Page.PAGE_MAIN;
			previousPage = Page.PAGE_NONE;
		}

		// Attach the listener to the surface:
		surfaceView.setOnTouchListener(this);

		// Clean up anything:
		clearSelected(mainButtons, difficultyButtons, optionButtons, controlButtons, stageButtons);

		// refreshStageLocks indexes stageButtons directly, so open is only valid after loadLabels.
		refreshLabels();
		refreshStageLocks();

		activity.onMenuOpened();

		activity.trackPage("/mainmenu");
	}

	/**
	 * Rebuilds the main group from the current lite or full status; the new buttons start
	 * unfocused, while the two buy buttons are reused objects.
	 */
	public final void refreshMain() {
		buildMainButtons();
	}

	/**
	 * Blocks input and starts the fade-out from the last frame time; drawFrame returns true on the
	 * frame it reaches full black.
	 */
	public final void startFadeOut() {
		busy = true;
		activity.onMenuClosing();
		fadeOutIdle = false;
		fadeStartTime = frameTime;
	}

	/**
	 * Re-enables input and re-checks whether an upgrade is available so the upgrades entry pulses.
	 */
	public final synchronized void resume() {
		busy = false;
		if (null != mainButtons) {
			findButton(mainButtons, upgradesLabel).pulsing = UpgradeTable.hasAvailableUpgrade();
		}
	}

	/**
	 * Brings the menu back after the splash, a race or a pause of the activity: labels and stage
	 * locks are brought up to date and input is taken again.
	 */
	public final void refresh() {
		refreshLabels();
		// Stage locks are only refreshed once the stage buttons exist.
		if (null != stageButtons) {
			refreshStageLocks();
		}
		resume();
	}

	/** An inactive menu takes no input. */
	public final void setActive(boolean active) {
		// busy is the inverse of active, and it gates every input method and row hit test.
		busy = !active;
	}

	/**
	 * Called before an action that leaves the menu; input is blocked until resume.
	 */
	public final void prepareLeave() {
		// Clearing the hover flags stops the next frame's release branch from firing a corner
		// action.
		busy = true;
		clearAllSelected();
		hovering = hoverPlay = hoverOptions = hoverShop = hoverBack = false;
	}

	/**
	 * Starts the page transition, and input stays locked for its first 750 ms.
	 */
	final void beginPageChange() {
		// Setting pageChangeTime to the last frame time starts both the 500 ms zoom and the 750 ms
		// input lock.
		pageChangeTime = frameTime;
		clearAllSelected();
	}

	/**
	 * Set the action to occur when next frame is drawn.
	 */
	public final void queueStageStart(final int stageIndex) {
		// The start runs later on the surface's queue; busy is set now so no second start or other
		// input is accepted meanwhile.
		busy = true;
		surfaceView.queueEvent(new StartStageRunnable(this, stageIndex));
	}

	/**
	 * Set the action to occur when next frame is drawn.
	 */
	public final void queueCustomGame() {
		busy = true;
		surfaceView.queueEvent(new CustomGameStartRunnable(this));
	}

	/**
	 * Moves one level up the page tree through setPage; on the main page it finishes the activity
	 * unless killProcess is set, and PAGE_NONE does nothing. It returns true in every case.
	 */
	public final boolean goBack(boolean killProcess) {
		switch (page) {
			case PAGE_MAIN:
				if (!killProcess) {
					activity.finish();
				}
				break;
			case PAGE_MODE_SELECT:
				setPage(Page.PAGE_MAIN);
				break;
			case PAGE_DIFFICULTY_CHOOSER_GAME:
				setPage(Page.PAGE_MODE_SELECT);
				break;
			case PAGE_OPTIONS_P1:
				setPage(Page.PAGE_MAIN);
				break;
			case PAGE_OPTIONS_P2:
				setPage(Page.PAGE_OPTIONS_P1);
				break;
			case PAGE_STAGE_SELECT:
				setPage(Page.PAGE_MODE_SELECT);
				break;
			case PAGE_CHALLENGE_ACTION:
				setPage(Page.PAGE_MODE_SELECT);
				break;
		}
		
		return true;
	}

	/** Maps a difficulty label to its difficulty, or null for any other label. */
	Difficulty difficultyForLabel(final int labelId) {
		// The custom entry reads the saved custom difficulty from the activity on every call; for
		// example the label of the hard entry gives HARD, and -1 gives null.
		return difficultyEasyLabel == labelId ? Difficulty.EASY
				: difficultyNormalLabel == labelId ? Difficulty.NORMAL
				: difficultyHardLabel == labelId ? Difficulty.HARD
				: difficultyPureLabel == labelId ? Difficulty.PURE
				: difficultyCasualLabel == labelId ? Difficulty.CASUAL
				: difficultyCustomLabel == labelId ? Difficulty.load(activity) : null;
	}

	/**
	 * Label ids returned by LabelMaker; -1 in a button marks a spacer row that is neither drawn
	 * nor focusable.
	 */
	private int			stereoGreenMagentaLabel, stereoRedCyanLabel;

	int			newChallengeLabel, findChallengeLabel, challengesHistoryLabel;
	int			lockedLabel, newGameLabel, upgradesLabel, helpLabel, stagesLabel, challengesLabel, difficultyCasualLabel,
			difficultyPureLabel, difficultyEasyLabel, difficultyNormalLabel, difficultyHardLabel, difficultyCustomLabel,
			survivalLabel, moreGamesLabel, buyFull1Label, buyFull2Label;

	/**
	 * Created once in loadLabels and reused by buildMainButtons, so their disabled flags survive
	 * rebuilds of the main group.
	 */
	private MenuButton buyFull1Button, buyFull2Button;
	int configureCustomLabel, configureControlsLabel, configureZeemoteLabel;
	private int soundLabel, musicLabel,
			vibrationsLabel, stereoscopyLabel, lookLabel, steeringLabel, calibrateLabel, sensitivityLabel, onLabel, offLabel,
			lookClassicLabel, lookVibrantLabel, inputAccelerometerLabel, inputZeemoteLabel, sensitivityLowLabel,
			sensitivityMediumLabel, sensitivityHighLabel, invertLabel;

	private static final int[] WALL_COLORS;
	/**
	 * segmentOffsets[i] is 256 times (6 minus i) times 2π over 12, so index 0 is 256π, about
	 * 804.2, index 6 is 0 and index 12 is -256π. segmentAnglesNeg runs from π down to -π and
	 * segmentAngles from 0 up to 2π in steps of π/6.
	 */
	static
	{
		// Init static variables:
		for (int i = 0; i <= 12; i++) {
			segmentOffsets[i] = (float) (256.0 * (-i + 6) * 2.0 * Math.PI / 12.0);
			segmentAnglesNeg[i] = (float) ((-i + 6) * 2.0 * Math.PI / 12.0);
			segmentAngles[i] = (float) (i * 2.0 * Math.PI / 12.0);
		}
		// Five wall tints, each at alpha 0.04, converted once to ARGB ints for spawnSegments to
		// pick from.
		List<Color2> palette = new ArrayList<Color2>();
		palette.add(new Color2(0.4f, 0.8f, 0.3f, 0.04f));
		palette.add(new Color2(0.8f, 0.8f, 0.2f, 0.04f));
		palette.add(new Color2(0.3f, 0.9f, 0.8f, 0.04f));
		palette.add(new Color2(0.8f, 0.3f, 0.7f, 0.04f));
		palette.add(new Color2(1.0f, 0.4f, 0.1f, 0.04f));
		
		WALL_COLORS = new int[palette.size()];
		for (int i=0; i<palette.size(); i++) {
			WALL_COLORS[i] = palette.get(i).toArgb();
		}

		// Altogether segmentWaves[j] equals 2 sin(|j - 6| π/12): 2 at both ends, about 0.5176 next
		// to the middle, and the middle entry keeps its default of 0.
		segmentWaves[0] = 2.0f;
		segmentWaves[12] = 2.0f;
		for (int k = 1; k < 6; k++) {
			final float segmentWave = (float) (2.0 * Math.sin(k * Math.PI / 12.0));
			segmentWaves[6 - k] = segmentWave;
			segmentWaves[6 + k] = segmentWave;
		}
	}

	/**
	 * Must run on the GL thread with a current context: it uploads every label and texture, then
	 * builds all button groups, so it must precede open, drawFrame and the input methods.
	 */
	public final synchronized void loadLabels(GL10 gl, final int blockTexture) {
		Paint smallText = new Paint();
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/quer.ttf");
		smallText.setTypeface(tf);
		smallText.setTextSize(64);
		smallText.setFakeBoldText(true);
		smallText.setAntiAlias(true);
		smallText.setColor(0xffffffff);

		// These final size and weight settings are the ones used for every label added below.
		smallText.setTextSize(22);
		smallText.setFakeBoldText(false);

		// Load text:
		Resources r = activity.getResources();
		offLabel = labelMaker.addLabel(gl, r, R.string.menu_off, smallText);
		onLabel = labelMaker.addLabel(gl, r, R.string.menu_on, smallText);
		newGameLabel = labelMaker.addLabel(gl, r, R.string.menu_new_game, smallText);
		upgradesLabel = labelMaker.addLabel(gl, r, R.string.menu_upgrades, smallText);
		helpLabel = labelMaker.addLabel(gl, r, R.string.menu_help, smallText);
		stagesLabel = labelMaker.addLabel(gl, r, R.string.menu_stages, smallText);
		challengesLabel = labelMaker.addLabel(gl, r, R.string.menu_challenges, smallText);
		survivalLabel = labelMaker.addLabel(gl, r, R.string.menu_survival, smallText);
		moreGamesLabel = labelMaker.addLabel(gl, r, R.string.menu_more_games, smallText);
		buyFull1Label = labelMaker.addLabel(gl, r, R.string.menu_buy_full_1, smallText);
		buyFull2Label = labelMaker.addLabel(gl, r, R.string.menu_buy_full_2, smallText);

		// Difficulty labels are built from upper-cased strings rather than by resource id.
		difficultyCasualLabel = labelMaker.add(gl, activity.getString(R.string.difficulty_casual).toUpperCase(), smallText);
		difficultyPureLabel = labelMaker.add(gl, activity.getString(R.string.difficulty_pure).toUpperCase(), smallText);
		difficultyEasyLabel = labelMaker.add(gl, activity.getString(R.string.difficulty_easy).toUpperCase(), smallText);
		difficultyNormalLabel = labelMaker.add(gl, activity.getString(R.string.difficulty_normal).toUpperCase(), smallText);
		difficultyHardLabel = labelMaker.add(gl, activity.getString(R.string.difficulty_hard).toUpperCase(), smallText);
		difficultyCustomLabel = labelMaker.add(gl, activity.getString(R.string.difficulty_custom).toUpperCase(), smallText);

		soundLabel = labelMaker.addLabel(gl, r, R.string.menu_sound, smallText);
		musicLabel = labelMaker.addLabel(gl, r, R.string.menu_music, smallText);
		vibrationsLabel = labelMaker.addLabel(gl, r, R.string.menu_vibrations, smallText);
		stereoscopyLabel = labelMaker.addLabel(gl, r, R.string.menu_stereoscopy, smallText);
		lookLabel = labelMaker.addLabel(gl, r, R.string.menu_look, smallText);

		configureCustomLabel = labelMaker.addLabel(gl, r, R.string.menu_configure_custom, smallText);
		configureControlsLabel = labelMaker.addLabel(gl, r, R.string.menu_configure_controls, smallText);
		configureZeemoteLabel = labelMaker.addLabel(gl, r, R.string.menu_configure_zeemote, smallText);
		steeringLabel = labelMaker.addLabel(gl, r, R.string.menu_steering, smallText);
		invertLabel = labelMaker.addLabel(gl, r, R.string.menu_invert, smallText);
		calibrateLabel = labelMaker.addLabel(gl, r, R.string.menu_calibrate, smallText);
		sensitivityLabel = labelMaker.addLabel(gl, r, R.string.menu_sensitivity, smallText);

		inputAccelerometerLabel = labelMaker.addLabel(gl, r, R.string.input_accelerometer, smallText);
		inputZeemoteLabel = labelMaker.addLabel(gl, r, R.string.input_zeemote, smallText);
		lookClassicLabel = labelMaker.addLabel(gl, r, R.string.look_classic, smallText);
		lookVibrantLabel = labelMaker.addLabel(gl, r, R.string.look_vibrant, smallText);
		sensitivityHighLabel = labelMaker.addLabel(gl, r, R.string.sensitivity_high, smallText);
		sensitivityMediumLabel = labelMaker.addLabel(gl, r, R.string.sensitivity_medium, smallText);
		sensitivityLowLabel = labelMaker.addLabel(gl, r, R.string.sensitivity_low, smallText);
		stereoGreenMagentaLabel = labelMaker.addLabel(gl, r, R.string.stereo_green_magenta, smallText);
		stereoRedCyanLabel = labelMaker.addLabel(gl, r, R.string.stereo_red_cyan, smallText);

		newChallengeLabel = labelMaker.addLabel(gl, r, R.string.menu_new_challenge, smallText);
		findChallengeLabel = labelMaker.addLabel(gl, r, R.string.menu_find_challenge, smallText);
		challengesHistoryLabel = labelMaker.addLabel(gl, r, R.string.menu_challenges_history, smallText);

		// Sub menu banner for full features:
		buyFull1Button = new MenuButton(this, buyFull1Label);
		buyFull2Button = new MenuButton(this, buyFull2Label);

		// Needs the main labels and both buy buttons created above.
		buildMainButtons();

		modeButtons = new MenuButton[] { new MenuButton(this, stagesLabel),
			new MenuButton(this, challengesLabel), new MenuButton(this, survivalLabel) };

		// The -1 entry is a spacer row between the pure and custom entries; moveFocus skips it and
		// the draw methods leave its row empty.
		difficultyButtons = new MenuButton[] { new MenuButton(this, difficultyCasualLabel),
			new MenuButton(this, difficultyEasyLabel), new MenuButton(this, difficultyNormalLabel),
			new MenuButton(this, difficultyHardLabel), new MenuButton(this, difficultyPureLabel),
			new MenuButton(this, -1), new MenuButton(this, difficultyCustomLabel) };

		// Two levels of menu:
		optionButtons = new MenuButton[] { new MenuButton(this, configureControlsLabel),
			new MenuButton(this, soundLabel, soundListener),
			new MenuButton(this, musicLabel, musicListener),
			new MenuButton(this, vibrationsLabel, vibrationListener),
			new MenuButton(this, stereoscopyLabel, stereoListener, offLabel, stereoRedCyanLabel, stereoGreenMagentaLabel), 
			new MenuButton(this, lookLabel, lookListener, lookClassicLabel, lookVibrantLabel), 
			new MenuButton(this, configureCustomLabel) };

		// The steering choices pair each label id with a string key, tilt for the first input.
		controlButtons = new MenuButton[] {
			new MenuButton(this,
				steeringLabel, steeringListener, inputAccelerometerLabel, "tilt", inputZeemoteLabel,
				"zeemote"),
			new MenuButton(this, invertLabel, invertListener),
			new MenuButton(this, calibrateLabel, calibrateListener),
			new MenuButton(this, sensitivityLabel, sensitivityListener, sensitivityLowLabel, sensitivityMediumLabel,
				sensitivityHighLabel), new MenuButton(this, configureZeemoteLabel) };

		// Stage numbers start at 1, while refreshStageLocks addresses the same buttons by array
		// index 0 to 3.
		stageButtons = new MenuButton[] {
			new StageButton(this, gl, 1, smallText), new StageButton(this, gl, 2, smallText),
			new StageButton(this, gl, 3, smallText), new StageButton(this, gl, 4, smallText) };

		challengeButtons = new MenuButton[] {
			new MenuButton(this, newChallengeLabel),
			new MenuButton(this, findChallengeLabel),
			new MenuButton(this, challengesHistoryLabel) };
		
		// The padlock label is rendered smaller, at 14 px, on its drawable background.
		smallText.setTextSize(14);
		lockedLabel = labelMaker.addLabelWithBackground(gl, r.getDrawable(R.drawable.padlock_bg), "  " + r.getString(R.string.locked),
			smallText);
		// Each corner button gets a normal and a highlighted texture.
		ofButton.setTextures(loadTexture(gl, R.drawable.of), loadTexture(gl, R.drawable.of_hl));
		optionsButton.setTextures(loadTexture(gl, R.drawable.options), loadTexture(gl, R.drawable.options_selected));
		backButton.setTextures(loadTexture(gl, R.drawable.back), loadTexture(gl, R.drawable.back_selected));
		shopButton.setTextures(loadTexture(gl, R.drawable.shop), loadTexture(gl, R.drawable.shop_selected));

		// Kept for drawFrame, which binds it for the tunnel walls.
		this.blockTexture = blockTexture;
		
		// If the music toggle was built in its on state, music is enabled on the activity to
		// match.
		if (findButton(optionButtons, musicLabel).toggleState) {
			activity.setMusicEnabled(true);
		}

		// Particles setup:
		
		particleTexture = loadTexture(gl, R.drawable.particle);
        particles.setTexture(particleTexture);
        // Trails and point sizes need the point-size-array extension; both spellings are checked
        // because the name may be reported with or without the GL_ prefix.
        HashSet<String> extensions = renderer.getGlExtensions();
        particles.setTrails(extensions.contains("OES_point_size_array") || extensions.contains("GL_OES_point_size_array"));
		particles.setPointSizeEnabled(extensions.contains("OES_point_size_array") || extensions.contains("GL_OES_point_size_array"));
		
		// Steering and Zeemote entries are disabled below SDK 5:
		findButton(controlButtons, steeringLabel).disabled = !isSdkAtLeastFive();
		// The configure entry for the second input device follows the same SDK rule as steering.
		findButton(controlButtons, configureZeemoteLabel).disabled = !isSdkAtLeastFive();

		// Maybe hide more games:
		findButton(mainButtons, moreGamesLabel).disabled = !activity.isOnline();
		buyFull1Button.disabled = !activity.isOnline();
		buyFull2Button.disabled = !activity.isOnline();
		// The upgrades entry pulses while UpgradeTable reports an available upgrade.
		findButton(mainButtons, upgradesLabel).pulsing = UpgradeTable.hasAvailableUpgrade();
		
		// Car model:
		carModel.load(gl);

		// Must follow the construction of stageButtons above.
		refreshStageLocks();
	}

	/** Load a quick GL 2D texture from an Android image resource. */
	private int loadTexture(GL10 gl, int drawableResID) {
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableResID, SpeedxRenderer.bitmapOptions);

		int texture = BufferUtil.genTexture(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		bitmap.recycle();

		return texture;
	}

	/**
	 * Returns the first button with that label id, or null; callers here dereference the result,
	 * so the label must be in the group.
	 */
	private static MenuButton findButton(MenuButton[] buttons, int labelId) {
		for (MenuButton button : buttons) {
			if (button.labelId == labelId) {
				return button;
			}
		}
		return null;
	}

	/**
	 * The switch happens when the queued PageChangeRunnable runs on the surface's queue, so page
	 * still holds the old value right after this call.
	 */
	final void setPage(final Page newPage) {
		surfaceView.queueEvent(new PageChangeRunnable(this, newPage));
	}

	private int blockTexture;

	/**
	 * Advances the menu clock by one frame, handles corner touches, draws the scene and page and
	 * moves the tunnel on. It returns true only on the frame where the fade-out reaches full
	 * black.
	 */
	public final boolean drawFrame(final GL10 gl, final long currentTime, final int w, final int h) {
		if (startTime < 0) {
			startTime = currentTime;
			pageChangeTime = currentTime;
		} else if (!busy && paused) {
			startTime += currentTime - pauseTime;
			paused = false;
			resetTimes(mainButtons);
			resetTimes(difficultyButtons);
			resetTimes(optionButtons);
			resetTimes(controlButtons);
			resetTimes(modeButtons);
			resetTimes(stageButtons);
		}

		// Set timed elements in motion:
		if (pageChangeTime < 0) {
			pageChangeTime = currentTime;
		}
		boolean completed = false;
		// While paused nothing is drawn or advanced and the method returns false.
		if (!paused) {
			if (frameTime < 0) {
				frameTime = currentTime;
			}

			if (needsInit) {
				activity.onMenuFirstFrame();
				needsInit = false;
			}

			// Tick over button animations:
			final float elapsedSeconds = (currentTime - frameTime) / 1000.0f;
			frameTime = currentTime;

			// Layout is designed for a 320 px tall screen, e.g. h of 480 gives a scale of 1.5.
			final float menuScale = h / 320.0f;

			// Swing the light position:
			lightPosition[0] = 3.0f * FloatMath.sin((currentTime - startTime) / 1500.0f);

			// One segment passes every 80 ms; segmentIndex counts those already consumed. At 1,000
			// ms with segmentIndex 10, 12 - 10 = 2 segments are due and the fraction into the
			// current one is 40/80 = 0.5.
			final int targetSegment = (int) ((currentTime - startTime) / 80) - segmentIndex;
			final float segmentOffset = (currentTime - startTime) % 80 / 80.0f;

			// A negative count means the clock is behind segments already consumed; the menu
			// throws rather than draw.
			if (targetSegment < 0) {
				throw new RuntimeException("INVALID SEGMENT >>> " + startTime + " " + currentTime + " " + targetSegment + " / " + pauseTime);
			}
			
			// Update highlights:
			if (touching) {
				hoverPlay = Page.PAGE_MAIN == page && touchX >= w - (int) (60.0f * menuScale) && h - touchY >= h - (int) (60.0f * menuScale);
				hoverShop = Page.PAGE_MAIN == page && touchX >= w - (int) (60.0f * menuScale) && h - touchY >= h - (int) (129.0f * menuScale) && h - touchY <= h - (int) (69.0f * menuScale);
				hoverOptions = Page.PAGE_MAIN == page && touchX >= w - (int) (60.0f * menuScale) && h - touchY >= h - (int) (198.0f * menuScale) && h - touchY <= h - (int) (138.0f * menuScale);
				hoverBack = touchX <= (int) (60.0f * menuScale) && h - touchY <= (int) (60.0f * menuScale);

				// A touch drops keyboard focus so touch and focus highlights do not show together.
				clearSelected(mainButtons, difficultyButtons, optionButtons, controlButtons);
			} else {
				// Release branch: each hover flag still set from the last touched frame fires its
				// action once, then all are cleared.
				if (hoverPlay) {
					SoundManager.getInstance().play(R.raw.click, 0.8f, 0.8f);
					activity.onPlayPressed();
				}
				if (hoverOptions) {
					SoundManager.getInstance().play(R.raw.click, 0.8f, 0.8f);
					setPage(Page.PAGE_OPTIONS_P1);
				}
				if (hoverShop) {
					SoundManager.getInstance().play(R.raw.click, 0.8f, 0.8f);
					activity.openStore(true);
				}
				if (hoverBack) {
					SoundManager.getInstance().play(R.raw.click, 0.8f, 0.8f);
					goBack(false);
				}
				hoverPlay = hoverOptions = hoverShop = hoverBack = false;
			}
			hovering = touching && !hoverPlay && !hoverOptions && !hoverShop && !hoverBack;

			particles.update(elapsedSeconds);

			// Drawing is skipped when 13 or more segments are due at once, e.g. after a long
			// stall; the tunnel still catches up below.
			if (targetSegment < 13) {
				gl.glViewport(0, 0, w, h);

				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glLoadIdentity();
				GLHelper.resetProjection(gl);

				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				gl.glEnable(GL10.GL_DEPTH_TEST);
				gl.glDepthFunc(GL10.GL_LEQUAL);
				gl.glDepthMask(true);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				gl.glEnable(GL10.GL_BLEND);
				gl.glDepthMask(false);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				gl.glDepthMask(true);
				gl.glViewport(0, 0, w, h);

				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

				// Perspective projection for the tunnel:
				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glLoadIdentity();
				// Fixed 80 degree view, 1.5 aspect ratio and depth range 0.05 to 20 for the
				// tunnel.
				GLHelper.perspective(gl,
					80.0f, 1.5f, 0.05f, 20.0f);

				gl.glShadeModel(GL10.GL_SMOOTH);
				gl.glDisable(GL10.GL_BLEND);

				// Turn on fog.
				gl.glEnable(GL10.GL_FOG);
				gl.glFogfv(GL10.GL_FOG_COLOR, fogColor, 0);
				gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_EXP);
				gl.glFogf(GL10.GL_FOG_DENSITY, 0.5f);

				gl.glDisable(GL10.GL_CULL_FACE);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, blockTexture);

				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				// Frames are sampled four segments ahead so that the trailing copies below, which
				// go back at most four segments, still use non-negative frame indices.
				positionCamera(gl, targetSegment + 4, segmentOffset);

				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

				tunnelSegments.drawWalls(gl, currentTime);

				// Draw trailing copies of the walls:
				gl.glDepthMask(false);
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				// Nine ghost passes place the camera as it was 400 down to 80 ms earlier and
				// redraw the walls blended without depth writes, giving a motion trail. A copy 400
				// ms back is five segments earlier and is skipped while that falls below -4.
				if (!skipIntro) {
					for (int copy = 10; copy > 1; copy--) {
						final int copySegment = (int) ((currentTime - (copy * 40) - startTime) / 80) - segmentIndex;
						final float copyOffset = (currentTime - (copy * 40) - startTime) % 80 / 80.0f;
						if (copySegment >= -4) {
							gl.glMatrixMode(GL10.GL_MODELVIEW);
							gl.glLoadIdentity();
							positionCamera(gl, copySegment + 4, copyOffset);
							tunnelSegments.drawWalls(gl, currentTime);
						}
					}
				}
				
				gl.glEnable(GL10.GL_TEXTURE_2D);
				// Additive blending makes overlapping particles brighten.
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				if (!skipIntro) {
					particles.render((GL11) gl);
				}
				
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				gl.glDepthMask(true);
				gl.glDisable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glDisable(GL10.GL_FOG);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				// The car uses its own fixed camera 1.85 units in front of the origin, independent
				// of the tunnel path.
				GLHelper.lookAt(gl, 0.0f, 0.0f, 1.85f,
					0.0f, 0.0f, 0.0f,
					0.0f, 1.0f, 0.0f);
				gl.glColor4f(80.0f / 100, 56.0f / 100.0f, 18.0f / 100, 1.0f);
				gl.glEnable(GL10.GL_COLOR_MATERIAL);
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambientLight, 0);
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, diffuseLight, 0);
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);
				gl.glEnable(GL10.GL_LIGHTING);
				gl.glEnable(GL10.GL_LIGHT0);
				
				// Time is seconds since start minus 0.8, so the fly-in's zero falls 800 ms into
				// the menu.
				carModel.draw(gl, (currentTime - startTime) / 1000.0f - 0.8f);

                gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glDisable(GL10.GL_LIGHTING);
                gl.glDisable(GL10.GL_LIGHT0);
				
				gl.glDepthMask(false);

				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				gl.glViewport(0, 0, w, h);

				// Switch back to a flat projection for the shade, labels and corner buttons.
				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glLoadIdentity();
				GLHelper.resetProjection(gl);

				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				// Draw a bit of shade over the whole screen:
				if (currentTime - startTime > 2500) {
					gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f * Math.min(1.0f, (currentTime - startTime - 2500) / 1000.0f));
					gl.glVertexPointer(3, GL10.GL_FIXED, 0, screenBuffer);
					gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
				}

				// Pages appear after 3.5 s. Between 3.0 and 3.5 s the page zooms from three times
				// size down to normal while fading in, e.g. at 3,250 ms the scale is 2 and the
				// opacity 0.5.
				if (currentTime - startTime > 3500) {

					labelMaker.beginDrawing(gl, w, h);

					// During the 500 ms transition the old page grows from 1 to 3 times and fades
					// out while the new page grows from half to full size and fades in, both about
					// the screen centre. The row methods take input only at full opacity, so
					// nothing is clickable mid-transition.
					if (currentTime - pageChangeTime < 500) {
						final float transition = (currentTime - pageChangeTime) / 500.0f;

						if (Page.PAGE_NONE != previousPage) {
							gl.glPushMatrix();
							gl.glTranslatef(w / 2, h / 2, 0);
							gl.glScalef(1.0f + transition * 2.0f, 1.0f + transition * 2.0f, 1.0f);
							gl.glTranslatef(-w / 2, -h / 2, 0);
							drawPage(gl, currentTime, w, h, menuScale, previousPage, 1.0f - transition);
							gl.glPopMatrix();
						}

						gl.glPushMatrix();
						gl.glTranslatef(w / 2, h / 2, 0);
						gl.glScalef(0.5f + transition * 0.5f, 0.5f + transition * 0.5f, 1.0f);
						gl.glTranslatef(-w / 2, -h / 2, 0);
						drawPage(gl, currentTime, w, h, menuScale, page, transition);
						gl.glPopMatrix();
					} else {
						drawPage(gl, currentTime, w, h, menuScale, page, 1.0f);
					}

					labelMaker.endDrawing(gl);
				} else if (currentTime - startTime > 3000) {
					final float transition = (float) (currentTime - startTime - 3000) / 500;
					labelMaker.beginDrawing(gl, w, h);
					gl.glPushMatrix();
					gl.glTranslatef(w / 2, h / 2, 0);
					gl.glScalef(3.0f - transition * 2.0f, 3.0f - transition * 2.0f, 1.0f);
					gl.glTranslatef(-w / 2, -h / 2, 0);
					drawPage(gl, currentTime, w, h, menuScale, page, transition);
					gl.glPopMatrix();
					labelMaker.endDrawing(gl);
				}

				// Corner buttons:
				gl.glDisable(GL10.GL_DEPTH_TEST);
				gl.glDepthMask(false);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

				// Corner buttons fade in over one second from 3.0 s.
				if (currentTime - startTime > 3000) {
					gl.glColor4f(1.0f, 1.0f, 1.0f, Math.min(1.0f, (currentTime - startTime - 3000) / 1000.0f));

					final float transition;
					boolean drawSideButtons = false;
					// The side buttons slide off while leaving the main page and slide on while
					// entering it, at x = w - 60s(1 - t): t of 0 puts them flush with the right
					// edge and t of 1 fully off screen. On other pages they are not drawn.
					if (Page.PAGE_MAIN == previousPage) {
						if (currentTime - pageChangeTime < 500) {
							transition = (currentTime - pageChangeTime) / 500.0f;
							drawSideButtons = true;
						} else {
							transition = 0.0f;
						}
					} else if (Page.PAGE_MAIN == page) {
						if (currentTime - pageChangeTime < 500) {
							transition = 1.0f - (currentTime - pageChangeTime) / 500.0f;
							drawSideButtons = true;
						} else {
							transition = 0.0f;
							drawSideButtons = true;
						}
					} else {
						transition = 0.0f;
					}

					// The back button is drawn at the bottom-left corner on every page.
					backButton.draw(gl, 0, 0, menuScale, hoverBack);

					if (drawSideButtons) {
						ofButton.draw(gl, w + 60.0f * (transition * menuScale - menuScale), h - 60.0f * menuScale, menuScale,
							hoverPlay);
						optionsButton.draw(gl, w + 60.0f * (transition * menuScale - menuScale), h - 198.0f * menuScale,
							menuScale, hoverOptions);
						shopButton.draw(gl, w + 60.0f * (transition * menuScale - menuScale), h - 129.0f * menuScale,
							menuScale, hoverShop);
					}
				}

				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				
				gl.glViewport(0, 0, w, h);

				// Fade in:
				if (!fadeInDone) {
					if (-1 == fadeStartTime) {
						fadeStartTime = currentTime;
					}
					final float brightness = (currentTime - fadeStartTime) / 1500.0f;
					final float tBright = brightness * brightness;
					if (tBright < 1.0f) {
						gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f - tBright);
						gl.glVertexPointer(3, GL10.GL_FIXED, 0, screenBuffer);
						gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
					}
					fadeInDone = tBright >= 1.0f;
				}

				// Fade out:
				if (!fadeOutIdle) {
					if (-1 == fadeStartTime) {
						fadeStartTime = currentTime;
					}
					final float brightness = (currentTime - fadeStartTime) / 1000.0f;
					gl.glColor4f(0.0f, 0.0f, 0.0f, brightness);
					gl.glVertexPointer(3, GL10.GL_FIXED, 0, screenBuffer);
					gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
					fadeOutIdle = brightness >= 1.0f;
					completed = fadeOutIdle;
					// Assume you'll get put to sleep:
					if (completed) {
						paused = true;
						pauseTime = currentTime;
					}
				} else {
					// Reported on every drawn frame without a running fade-out.
					activity.onMenuIdle();
				}
				gl.glDisable(GL10.GL_BLEND);
			}

			// Runs even when nothing was drawn, so the tunnel stays in step with the clock.
			// Retire, shift and advance segmentIndex, then spawn at the shifted mesh's offsets.
			// Release segments left behind:
			retireSegments(segmentIndex + targetSegment);

			// Advance the tunnel mesh:
			if (targetSegment > 0) {
				// Shifting keeps mesh frame 0 aligned with segmentIndex, which placeWall relies on
				// when it turns segment numbers into vertex offsets.
				tunnelMesh.shiftFrames(targetSegment);
			}

			segmentIndex += targetSegment;

			// Called after segmentIndex moves, so new walls are placed relative to the shifted
			// mesh.
			spawnSegments();
		}
		return completed;
	}

	/**
	 * Returns the index of the first focused button, or -1 when none is focused.
	 */
	private static int findFocusedIndex(final MenuButton[] menuItems) {
		for (int iMenuItem = 0; iMenuItem < menuItems.length; iMenuItem++) {
			final MenuButton item = menuItems[iMenuItem];
			// The first focused entry is treated as the focus.
			if (item.focused) {
				return iMenuItem;
			}
		}
		return -1;
	}

	/**
	 * Steps focus forward or back with wrap-around, skipping disabled items and spacer entries
	 * with label -1. With no focus, it starts from the last item (previous) or the first (next).
	 * If the search comes back to the start, nothing gets focus. The old item records pressStart,
	 * and the new one records hoverStart and plays a click.
	 */
	private void moveFocus(final boolean selectPrevious, final MenuButton[] menuItems) {
		// Example with the seven difficulty buttons: focus on index 4, moving next skips the
		// spacer at 5 and lands on 6, and moving previous from 0 wraps to 6.
		final int iSelected = findFocusedIndex(menuItems);
		int iNext = -1;
		if (selectPrevious) {
			if (-1 == iSelected) {
				iNext = menuItems.length - 1;
				if (menuItems[menuItems.length - 1].disabled || -1 == menuItems[menuItems.length - 1].labelId) {
					iNext = menuItems.length - 1;
					do {
						iNext--;
						if (iNext < 0) {
							iNext = menuItems.length - 1;
						}
						if (iNext == iSelected) {
							iNext = -1;
							break;
						}
					} while (menuItems[iNext].disabled || -1 == menuItems[iNext].labelId);
				}
			} else {
				iNext = iSelected;
				do {
					iNext--;
					if (iNext < 0) {
						iNext = menuItems.length - 1;
					}
					if (iNext == iSelected) {
						iNext = -1;
						break;
					}
				} while (menuItems[iNext].disabled || -1 == menuItems[iNext].labelId);
			}
		} else {
			if (-1 == iSelected) {
				iNext = 0;
				if (menuItems[0].disabled || -1 == menuItems[0].labelId) {
					iNext = 0;
					do {
						iNext++;
						if (iNext > menuItems.length - 1) {
							iNext = 0;
						}
						if (iNext == iSelected) {
							iNext = -1;
							break;
						}
					} while (menuItems[iNext].disabled || -1 == menuItems[iNext].labelId);
				}
			} else {
				iNext = iSelected;
				do {
					iNext++;
					if (iNext > menuItems.length - 1) {
						iNext = 0;
					}
					if (iNext == iSelected) {
						iNext = -1;
						break;
					}
				} while (menuItems[iNext].disabled || -1 == menuItems[iNext].labelId);
			}
		}
		// pressStart on the old item and hoverStart on the new one are the timestamps their
		// animations run from.
		if (-1 != iSelected) {
			menuItems[iSelected].focused = false;
			menuItems[iSelected].pressStart = frameTime;
		}
		if (-1 != iNext) {
			SoundManager.getInstance().play(R.raw.click, 0.95f, 0.95f);
			menuItems[iNext].focused = true;
			menuItems[iNext].hoverStart = frameTime;
		}
	}

	/**
	 * Routes focus moves to the group of the current page; PAGE_NONE does nothing.
	 */
	private void moveFocusCurrent(boolean selectPrevious) {
		switch (page) {
			case PAGE_MAIN:
				moveFocus(selectPrevious, mainButtons);
				break;
			case PAGE_MODE_SELECT:
				moveFocus(selectPrevious, modeButtons);
				break;
			case PAGE_OPTIONS_P1:
				moveFocus(selectPrevious, optionButtons);
				break;
			case PAGE_OPTIONS_P2:
				moveFocus(selectPrevious, controlButtons);
				break;
			case PAGE_DIFFICULTY_CHOOSER_GAME:
				moveFocus(selectPrevious, difficultyButtons);
				break;
			case PAGE_STAGE_SELECT:
				moveFocus(selectPrevious, stageButtons);
				break;
			case PAGE_CHALLENGE_ACTION:
				moveFocus(selectPrevious, challengeButtons);
				break;
		}
	}

	/**
	 * direction null activates, TRUE steps to the next value and FALSE to the previous one. Plain
	 * buttons react only to activation and lose focus before their listener runs. A toggle flips
	 * on any direction, and a choice list steps forward on null or TRUE.
	 */
	private void activateButton(final MenuButton[] menuItems, final ItemClickListener menuActions, final Boolean direction) {
		final int iSelected = findFocusedIndex(menuItems);
		if (-1 != iSelected) {
			MenuButton item = menuItems[iSelected];
			if (null == item.choices && null == item.option) {
				if (null == direction) {
					item.focused = false;
					menuActions.onSelect(item.labelId);
				}
			} else {
				// Starts the 500 ms flip or crossfade animation in drawButtons.
				item.lastEventTime = frameTime;

				if (null == item.choices) {
					item.toggleState = !item.toggleState;
					if (null != item.option) {
						item.option.setFlag(item.toggleState);
					}
				} else {
					// The old index is kept so drawButtons can fade its label out while the new
					// one fades in.
					item.previousIndex = item.index;
					// This compares references; decreaseValue passes the Boolean.FALSE constant
					// itself, so that call takes the previous-choice path. With three choices and
					// index 0, previous gives 2 and next gives 1.
					if (Boolean.FALSE != direction) {
						// Next choice:
						item.index = (item.index + 1) % item.choices.size();
					} else {
						// Previous choice, wrapping around:
						item.index--;
						if (item.index < 0) {
							item.index = item.choices.size() - 1;
						}
					}
					if (null != item.option) {
						item.option.setValue(item.index, item.choices.get(item.index).label);
					}
				}
			}
		}
	}

	/**
	 * Sends a value change or an activation to the group and listener of the current page; the
	 * stage page reacts only to activation.
	 */
	void changeValue(final Boolean direction) {
		switch (page) {
			case PAGE_MAIN:
				activateButton(mainButtons, mainActions, direction);
				break;
			case PAGE_MODE_SELECT:
				activateButton(modeButtons, mainActions, direction);
				break;
			case PAGE_OPTIONS_P1:
				activateButton(optionButtons, optionActions, direction);
				break;
			case PAGE_OPTIONS_P2:
				activateButton(controlButtons, optionActions, direction);
				break;
			case PAGE_DIFFICULTY_CHOOSER_GAME:
				activateButton(difficultyButtons, difficultyActions, direction);
				break;
			case PAGE_CHALLENGE_ACTION:
				activateButton(challengeButtons, challengeActions, direction);
				break;
			case PAGE_STAGE_SELECT:
				if (null == direction) {
					final int iSelected = findFocusedIndex(stageButtons);
					if (-1 != iSelected) {
						// The stage page holds only StageButton instances, so the cast holds.
						StageButton selectedItem = (StageButton) stageButtons[iSelected];
						selectedItem.focused = false;
						if (!selectedItem.disabled) {
							// Locked (disabled) stages ignore activation. The listener gets the
							// negated stage, not a label id.
							stageActions.onSelect(-selectedItem.stage);
						}
					}
				}
				break;
		}
	}

	/**
	 * Input is taken only when not busy, not paused and more than 750 ms after the page change,
	 * measured at the last frame: with pageChangeTime 10,000, a frame at 10,600 ignores it and one
	 * at 10,800 accepts it.
	 */
	public final void focusPrevious() {
		if (!busy && frameTime - pageChangeTime > 750 && !paused) {
			moveFocusCurrent(true);
		}
	}

	/**
	 * Same gate as focusPrevious, stepping forward.
	 */
	public final void focusNext() {
		if (!busy && frameTime - pageChangeTime > 750 && !paused) {
			moveFocusCurrent(false);
		}
	}

	/**
	 * Same gate; steps a choice back or flips a toggle.
	 */
	public final void decreaseValue() {
		if (!busy && frameTime - pageChangeTime > 750 && !paused) {
			changeValue(Boolean.FALSE);
		}
	}

	/**
	 * Same gate; steps a choice forward or flips a toggle.
	 */
	public final void increaseValue() {
		if (!busy && frameTime - pageChangeTime > 750 && !paused) {
			changeValue(Boolean.TRUE);
		}
	}

	/**
	 * Same gate; activates the focused button.
	 */
	public final void activateFocused() {
		if (!busy && frameTime - pageChangeTime > 750 && !paused) {
			changeValue(null);
		}
	}

	/**
	 * Draw the content of the page.
	 * 
	 * @param currentPage
	 *            the page to draw.
	 * @param opacity
	 *            how opaque the page is.
	 */
	private void drawPage(final GL10 gl, final long currentTime, final int w, final int h, final float scale,
		final Page currentPage, final float opacity) {
		// Option pages use drawButtons, which adds a value column; every other page is a plain row
		// list; PAGE_NONE draws nothing.
		switch (currentPage) {
			case PAGE_MODE_SELECT:
				drawRow(gl, currentTime, w, h, scale, opacity, modeButtons, mainActions);
				break;
			case PAGE_DIFFICULTY_CHOOSER_GAME:
				drawRow(gl, currentTime, w, h, scale, opacity, difficultyButtons, difficultyActions);
				break;
			case PAGE_STAGE_SELECT:
				drawRow(gl, currentTime, w, h, scale, opacity, stageButtons, stageActions);
				break;
			case PAGE_OPTIONS_P1:
				drawButtons(gl, currentTime, w, h, scale, opacity, optionButtons, optionActions);
				break;
			case PAGE_OPTIONS_P2:
				drawButtons(gl, currentTime, w, h, scale, opacity, controlButtons, optionActions);
				break;
			case PAGE_CHALLENGE_ACTION:
				drawRow(gl, currentTime, w, h, scale, opacity, challengeButtons, challengeActions);
				break;
			case PAGE_MAIN:
				drawRow(gl, currentTime, w, h, scale, opacity, mainButtons, mainActions);
				break;
		}

	}

	/**
	 * Lays the rows from the top down, all as tall as the first label, so the first entry must not
	 * be a spacer. The panel width is the smaller of w and 1.5h, minus 24 scaled; e.g. w 800, h
	 * 480 and scale 1.5 give 684, so rows span 58 to 742.
	 */
	private void drawButtons(final GL10 gl, final long currentTime, final int w, final int h, final float scale,
		final float opacity, final MenuButton[] menuItems, final ItemClickListener menuActions) {
		final float toggleOffset = 12.0f;
		int iButtonY = (int) (h - (toggleOffset + labelMaker.getHeight(menuItems[0].labelId) / 2.0f) * scale);
		final int panelWidth = (int) (Math.min(w, (h * 3) / 2) - 24.0f * scale);
		final int leftEdge = (w - panelWidth) / 2;
		final int rightEdge = leftEdge + panelWidth;

		// Find the largest area of text covered assuming no remappings:
		int maxWidth = 0;
		for (int iItem = 0; iItem < menuItems.length; iItem++) {
			if (-1 != menuItems[iItem].labelId) {
				maxWidth = Math.max(maxWidth, (int) (labelMaker.getWidth(menuItems[iItem].labelId) * scale));
			}
		}

		// Touch y is flipped to GL's bottom-up coordinates.
		final float inputY = h - touchY;
		for (int iItem = 0; iItem < menuItems.length; iItem++) {
			// Label setup:
			MenuButton menuItem = menuItems[iItem];
			final int labelId = menuItem.labelId;

			// Compute the overall scale on this row:
			final float labelScale = scale;

			final float labelHeight = labelScale * labelMaker.getHeight(menuItems[0].labelId);
			if (-1 != labelId) {
				final float labelWidth = labelMaker.getWidth(labelId) * labelScale;

				// The hover test covers the whole panel width, not just the text.
				if (opacity >= 1.0f) {
					// Test hover item:
					final boolean hovered = touchX >= leftEdge && touchX <= w - leftEdge
							&& inputY >= iButtonY - labelHeight / 2.0f && inputY <= iButtonY + labelHeight / 2.0f;
					menuItem.handleInput(currentTime, hovered, menuActions);
				}

				// Draw selection background if pressed:
				menuItem.applyTint(gl, currentTime, opacity);

				// Centred at the left edge plus half its width, so labels are left-aligned.
				labelMaker.draw(gl, (labelWidth / 2.0f + leftEdge), iButtonY, labelScale, LabelMaker.Anchor.CENTER, labelId);

				// A 350 ms ghost of the label grows from 1 to 3 times and fades; at 175 ms it is
				// twice the size at half alpha.
				final float flashRatio = (currentTime - menuItem.hoverStart) / 350.0f;
				if (flashRatio < 1.0f) {
					gl.glColor4f(1.0f, 1.0f, 1.0f, (1.0f - flashRatio) * opacity);
					labelMaker.drawScaled(gl, leftEdge + labelWidth / 2, iButtonY, labelScale, labelScale * (1.0f + 2.0f
							* flashRatio), LabelMaker.Anchor.CENTER, labelId);
				}

				// Draw check box:
				final float flipRatio = (currentTime - menuItem.lastEventTime) / 500.0f;

				// Toggles are drawn only for buttons with an option holder; plain action buttons
				// show no value.
				if (null == menuItem.choices) {
					if (null != menuItem.option) {
						if (flipRatio < 1.0f) {
							drawToggle(gl, rightEdge, iButtonY, menuItem.toggleState, labelScale, flipRatio, opacity);
						} else {
							drawToggle(gl, rightEdge, iButtonY, menuItem.toggleState, labelScale, 1.0f, opacity);
						}
					}
				} else {
					final List<ChoiceItem> choices = menuItem.choices;
					final float brightness = 0.8f;
					// Over 500 ms the previous choice fades out as the current one fades in at the
					// right edge; a disabled choice is drawn greyer.
					if (flipRatio < 1.0f) {
						gl.glColor4f(0.9f, 0.9f, 0.9f, (1.0f - flipRatio) * brightness * opacity);
						labelMaker.draw(gl, rightEdge, iButtonY, labelScale, LabelMaker.Anchor.CENTER_RIGHT,
							choices.get(menuItem.previousIndex).labelId);
						gl.glColor4f(0.9f, 0.9f, 0.9f, brightness * flipRatio * opacity);
					} else if (menuItem.disabled) {
						gl.glColor4f(0.55f, 0.55f, 0.55f, brightness * opacity);
					} else {
						gl.glColor4f(0.9f, 0.9f, 0.9f, brightness * opacity);
					}
					labelMaker.draw(gl, rightEdge, iButtonY, labelScale, LabelMaker.Anchor.CENTER_RIGHT,
						choices.get(menuItem.index).labelId);
				}
			}

			iButtonY -= labelHeight;
		}
	}

	/**
	 * Draws on, a gap of a quarter of its width, then off, ending at x. The chosen side goes from
	 * alpha 0.4 to 0.8 and the other from 0.8 to 0.4 as ratio goes from 0 to 1; at 0.5 both are
	 * 0.6.
	 */
	private void drawToggle(GL10 gl, final float x, final float y, boolean state, final float scale, final float ratio,
		final float opacity) {
		final float onWidth = scale * labelMaker.getWidth(onLabel);
		final float offWidth = scale * labelMaker.getWidth(offLabel);

		// Draw left to right:
		float curX = x - (1.25f * onWidth + offWidth);
		if (state) {
			gl.glColor4f(1.0f, 1.0f, 1.0f, (0.4f + 0.4f * ratio) * opacity);
			labelMaker.drawScaled(gl, curX + onWidth / 2.0f, y, scale, scale, LabelMaker.Anchor.CENTER, onLabel);
			gl.glColor4f(1.0f, 1.0f, 1.0f, (0.4f + 0.4f * (1.0f - ratio)) * opacity);
			labelMaker.drawScaled(gl, offWidth / 2.0f + (1.25f * onWidth + curX), y, scale, scale,
				LabelMaker.Anchor.CENTER, offLabel);
		} else {
			gl.glColor4f(1.0f, 1.0f, 1.0f, (0.4f + 0.4f * (1.0f - ratio)) * opacity);
			labelMaker.drawScaled(gl, curX + onWidth / 2.0f, y, scale, scale, LabelMaker.Anchor.CENTER, onLabel);
			gl.glColor4f(1.0f, 1.0f, 1.0f, (0.4f + 0.4f * ratio) * opacity);
			labelMaker.drawScaled(gl, offWidth / 2.0f + (1.25f * onWidth + curX), y, scale, scale,
				LabelMaker.Anchor.CENTER, offLabel);
		}
	}

	/**
	 * Rows start left-aligned at the panel edge; hits need 3.5 s since start, a free menu and full
	 * opacity, and only the label's own width counts, unlike drawButtons.
	 */
	private void drawRow(final GL10 gl, final long currentTime, final int w, final int h, final float scale,
		final float opacity, final MenuButton[] items, final ItemClickListener listener) {
		final float toggleOffset = 12.0f;
		int yButton = (int) (h - (toggleOffset + labelMaker.getHeight(items[0].labelId) / 2.0f) * scale);

		final int panelWidth = (int) (Math.min(w, (h * 3) / 2) - 24.0f * scale);

		final float rowSpacing = scale * labelMaker.getHeight(items[0].labelId);
		final float inputY = h - touchY;
		for (int i = 0, size = items.length; i < size; i++) {
			// Label setup:
			final int labelId = items[i].labelId;

			// Compute the overall scale on this row:
			if (-1 != labelId) {
				int xStart = (w - panelWidth) / 2;
				final float labelScale = scale;
				final float labelWidth = labelMaker.getWidth(labelId) * labelScale;
				final float labelHeight = labelScale * labelMaker.getHeight(labelId);

				if (currentTime - startTime > 3500 && !busy && opacity >= 1.0f) {
					// Test hover item:
					final boolean hovered = touchX >= xStart && touchX <= xStart + labelWidth
							&& inputY >= yButton - labelHeight / 2.0f && inputY <= labelHeight / 2.0f + yButton;
					items[i].handleInput(currentTime, hovered, listener);
				}
				// Drawing is delegated to the button, so a StageButton can draw its own content.
				items[i].drawLabel(gl, currentTime, (labelWidth / 2.0f + xStart), yButton, w, h, scale, opacity);
			}
			// Spacing is truncated to whole pixels at every step.
			yButton -= (int) rowSpacing;
		}
	}

	private static boolean isSdkAtLeastFive() {
		return SDK_VERSION >= 5;
	}

	/**
	 * -1 makes the flash and flip ratios large, so no animation replays after a pause.
	 */
	private static void resetTimes(MenuButton[] menuItems) {
		final int size = menuItems.length;
		for (int i = 0; i < size; i++) {
			menuItems[i].hoverStart = -1;
			menuItems[i].lastEventTime = -1;
		}
	}

	/**
	 * Set the necessary camera parameters for gluLookAt.
	 */
	private void positionCamera(final GL10 gl, final int iSegment, final float fraction) {
		// The eye sits at iSegment plus fraction and looks at the same fraction two segments
		// further, with the up vector taken from the eye's frame; the second sample passes null
		// and keeps that up vector.
		GLVector targetPoint = cameraLook, guideVector = cameraUp;

		tunnelMesh.sampleFrame(iSegment, fraction, targetPoint, guideVector);
		final float eyeX = targetPoint.x, eyeY = targetPoint.y, eyeZ = targetPoint.z;
		final float upX = guideVector.x, upY = guideVector.y, upZ = guideVector.z;
		tunnelMesh.sampleFrame(iSegment + 2, fraction, targetPoint, null);
		final float targetX = targetPoint.x, targetY = targetPoint.y, targetZ = targetPoint.z;

		// Keep the spray emitter just past the look-at point:
		sprayOrigin.set(targetX, targetY, 4.0f + targetZ);
		sprayEmitter.setOrigin(sprayOrigin);

		GLHelper.lookAt(gl, eyeX, eyeY, eyeZ, targetX, targetY, targetZ, upX, upY, upZ);
	}
	
	/**
	 * Adds coloured wall strips for the segments ahead of the camera, one on
	 * every segmentModulo-th segment.
	 */
	private void spawnSegments() {
		// Considers every segment from nextSegment up to segmentIndex + 24. On the first call that
		// covers 0 to 24, giving walls at 0, 5, 10, 15 and 20; the range ends where the next call
		// resumes. Since walls at or behind segmentIndex are retired first, at most five are live
		// at once.
		for (int iSegment = nextSegment; iSegment < segmentIndex + 25; iSegment++) {
			if (iSegment % segmentModulo == 0) {
				final int selectedPos = random.nextInt(12);
				final int segmentColor = WALL_COLORS[random.nextInt(WALL_COLORS.length)];
				final Bounds wall = segmentPool.acquire();
				// Bounds is reused as a wall record: left is the wall type, top the segment, right
				// the gap sector from 0 to 11 and bottom the ARGB colour.
				wall.left = 1;
				wall.top = iSegment;
				wall.right = selectedPos;
				wall.bottom = segmentColor;

				placeWall(wall);
			}
		}
		nextSegment = segmentIndex + 25;
	}

	/**
	 * 2 sin(π/12), about 0.5176: the chord across one twelfth of a unit circle.
	 */
	private static final float WALL_HEIGHT = (float) (2.0f * Math.sin(2.0 * Math.PI / 24.0));
	
	/**
	 * Only type 1 walls are placed. Each segment ring holds 13 vertices of 3 values, 39 in all, so
	 * a wall runs from its sector's vertex to the same vertex one ring later. A wall 5 segments
	 * ahead in sector 2 spans offsets 201 to 240.
	 */
	private void placeWall(final Bounds wall) {
		final int color = wall.bottom;
		switch (wall.left) {
			case 1: {
				final int iGap = wall.right;
				final int segmentOffset = (wall.top - segmentIndex) * 3 * 13;
				tunnelSegments.addWall(tunnelMesh.getVertexData(),
					segmentOffset + iGap * 3, segmentOffset + iGap * 3 + 39, color, WALL_HEIGHT);
				break;
			}
		}
	}

	/**
	 * Frees walls at or before lastSegment from the front of the in-use list and passes the freed
	 * count, possibly zero, to tunnelSegments.releaseWall.
	 */
	private void retireSegments(final int lastSegment) {
		int iFreed = 0;
		while (!segmentPool.isInUseEmpty() && segmentPool.getInUse(0).top <= lastSegment) {
			segmentPool.releaseAt(0);
			iFreed++;
		}

		tunnelSegments.releaseWall(iFreed);
	}

	/**
	 * Clears focus in every group passed; each group must be non-null.
	 */
	private static void clearSelected(MenuButton[]... menuItems) {
		for (int iGroup = 0; iGroup < menuItems.length; iGroup++) {
			for (int iItem = 0; iItem < menuItems[iGroup].length; iItem++) {
				menuItems[iGroup][iItem].focused = false;
			}
		}
	}
	
	/**
	 * Array index i is also the StageProgressStore index; locked stages are disabled and keep
	 * their previous completion ratio.
	 */
	private void refreshStageLocks() {
		for (int i=0; i<4; i++) {
			stageButtons[i].disabled = !StageProgressStore.isUnlocked(i);
			if (!stageButtons[i].disabled) {
				((StageButton)stageButtons[i]).completionRatio = StageProgressStore.getCompletionRatio(i);
			}
		}
	}

	/**
	 * The lite layout has two spacer rows that push the buy button down to the seventh row; the
	 * full layout has four entries. The old array and its focus state are discarded.
	 */
	private void buildMainButtons() {
		if (activity.isLiteVersion()) {
			mainButtons = new MenuButton[] { new MenuButton(this, newGameLabel),
					new MenuButton(this, upgradesLabel), new MenuButton(this, helpLabel),
					new MenuButton(this, moreGamesLabel), new MenuButton(this, -1), new MenuButton(this, -1),
					buyFull1Button
			};
		} else {
			mainButtons = new MenuButton[] { new MenuButton(this, newGameLabel),
					new MenuButton(this, upgradesLabel), new MenuButton(this, helpLabel),
					new MenuButton(this, moreGamesLabel)
			};
		}
	}
}
