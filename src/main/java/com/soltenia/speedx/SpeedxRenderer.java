/*
 * Runs a tunnel race and its menus on the GL thread. drawFrame advances a scaled game clock, turns
 * it into a fractional segment position, steers the ship by tilt, and resolves pick-ups, power-ups
 * and crashes. It then draws the tunnel, obstacles, HUD and fades for the current GameState. Track
 * contents live in pooled lists (blocks, sprites, meshSprites), a packed int array of spots and
 * the vertex rings of tunnelMesh, all indexed by segment relative to startSegment inside a
 * 40-segment window. After each race frame drawFrame publishes frameSegment and frameTime and
 * waits on a two-party barrier; updateSegments reads those values, scrolls the window so the ship
 * sits near segment 3, drops passed items and places new ones. setRaceConfig must come before
 * resetGame, since resetGame reads raceConfig for the planner, upgrades and segment time.
 */
package com.soltenia.speedx;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLHelper;
import com.soltenia.glu.Color2;
import com.soltenia.glu.GLVector;
import com.soltenia.glu.particles.FloatRange;
import com.soltenia.glu.particles.ParticleSystem;
import com.soltenia.glu.spritetext.LabelMaker;
import com.soltenia.glu.spritetext.LabelMaker.Anchor;
import com.soltenia.glu.spritetext.SpriteText;
import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.speedx.gamedata.Difficulty;
import com.soltenia.speedx.gamedata.PlanStep;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.gamedata.Planner;
import com.soltenia.speedx.gamedata.RaceConfig;
import com.soltenia.speedx.gamedata.SeededRaceConfig;
import com.soltenia.speedx.gamedata.StageProgressStore;
import com.soltenia.speedx.gamedata.StagesModeRaceConfig;
import com.soltenia.speedx.gamedata.UpgradeTable;
import com.soltenia.utils.FloatList;
import com.soltenia.utils.ObjectPool;
import com.soltenia.utils.SmoothFilter;
import com.soltenia.utils.SoundManager;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.CyclicBarrier;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Obstacles reach the pools through the addSpinner, addMover and addObstacle overrides;
 * activity-facing calls come in through RendererHost.
 */
final class SpeedxRenderer extends PatternGenerator implements RendererHost {

    /**
     * Indexed by tunnelMesh.getWidth(). A spinner completes a turn at the entry minus 90 degrees,
     * so at 60, 90 and 120 degrees for values 0, 1 and 2.
     */
    private static final int[] turnLimits = new int[] { 150, 180, 210 };

    /**
     * 2 sin(15 degrees), about 0.518, the chord spanned by 30 degrees, one twelfth of a circle. It
     * sizes walls, fans and cubes, and sets the swing thresholds that decide which lane a mover
     * blocks.
     */
    private static final float laneStepSin =  (float)(2.0 * Math.sin(0.2617993877991494));
    /**
     * 2 sin(75 degrees), about 1.932. It is passed to effects.addPrism for bars, where walls and
     * fans get laneStepSin.
     */
    private static final float laneStepWide = (float)(2.0 * Math.sin(1.3089969389957472));
    /**
     * 2 cos(15 degrees) minus laneStepSin, about 1.932 - 0.518 = 1.414. It is the full distance a
     * mover swings; placeMesh starts a mover at half of it.
     */
    private static final float ringSpan =     (float)(2.0 * Math.cos(0.2617993877991494)
            - SpeedxRenderer.laneStepSin);

    /**
     * Four animation frames for pick-up spots. drawView picks one by time, and surfaceCreated
     * loads either this set or oldSpotDrawables into spotTextureIds.
     */
    private static final int[] spotDrawables = new int[] {
        R.drawable.spot1,
        R.drawable.spot2,
        R.drawable.spot3,
        R.drawable.spot4
    };

    private static final int[] oldSpotDrawables = new int[] {
        R.drawable.old_spot1,
        R.drawable.old_spot2,
        R.drawable.old_spot3,
        R.drawable.old_spot4
    };

    // Encoded spot attributes
    private static final int MASK_TYPE =    0x1f << 26;     // 5 bits
    /**
     * Bits 22 to 25 hold the spot length in segments. addSpot writes 3 (0xc00000), while zone and
     * finish rows write 1 (0x400000).
     */
    private static final int MASK_LEN =     0xf << 22;      // 4 bits
    /**
     * Bits 18 to 21 hold the lane, 0 to 11.
     */
    private static final int MASK_LANE =    0xf << 18;      // 4 bits
    /**
     * The low 18 bits hold the absolute segment row, so rows up to 262143 fit. Bits 26 to 30 hold
     * the type. Bit 31 lies outside every mask; checkCollisions sets it to mark a spot as
     * collected, and decoding with the masks still works on the then negative int.
     */
    private static final int MASK_ROW =     0x3ffff;        // 18 bits

    /**
     * Low and high ends of each spot glow. drawView blends each pair by a time-based factor from 0
     * to 1, and drawShields also uses the low orange for shield marks.
     */
    private static final Color2 glowOrangeLow = new Color2(1.0f, 0.7f, 0.2f, 0.6f);
    private static final Color2 glowOrangeHigh = new Color2(1.0f, 0.7f, 0.2f, 1.0f);
    private static final Color2 glowRedLow = new Color2(1.0f, 0.0f, 0.2f, 0.6f);
    private static final Color2 glowRedHigh = new Color2(1.0f, 0.0f, 0.2f, 1.0f);
    private static final Color2 glowBlueLow = new Color2(0.3f, 0.3f, 1.0f, 0.6f);
    private static final Color2 glowBlueHigh = new Color2(0.3f, 0.2f, 1.0f, 1.0f);
    private static final Color2 glowGreenLow = new Color2(0.2f, 1.0f, 0.0f, 0.6f);
    private static final Color2 glowGreenHigh = new Color2(0.3f, 0.8f, 0.0f, 1.0f);

    /**
     * Zone row colours. They are drawn only while no zone is active.
     */
    private static final Color2 glowPinkLow = new Color2(1.0f, 0.5f, 0.5f, 0.9f);
    private static final Color2 glowPinkHigh = new Color2(0.8f, 0.0f, 0.0f, 0.6f);
    private static final Color2 glowMagentaLow = new Color2(1.0f, 0.7f, 1.0f, 0.9f);
    private static final Color2 glowMagentaHigh = new Color2(0.5f, 0.0f, 0.5f, 0.6f);
    private static final Color2 glowIndigoLow = new Color2(0.1f, 0.2f, 1.0f, 0.9f);
    private static final Color2 glowIndigoHigh = new Color2(0.3f, 0.4f, 1.0f, 0.6f);
    private static final Color2 glowLimeLow = new Color2(0.2f, 1.0f, 0.3f, 0.9f);
    private static final Color2 glowLimeHigh = new Color2(0.1f, 0.6f, 0.3f, 0.6f);
    private static final Color2 glowLilacLow = new Color2(0.8f, 0.8f, 1.0f, 0.9f);
    private static final Color2 glowLilacHigh = new Color2(0.5f, 0.5f, 1.0f, 0.6f);

    /**
     * Warning tint blended into obstacles near the ship's column. It is also the colour given to
     * exploding spinners and movers.
     */
    private static final Color2 obstacleRed = new Color2(1.0f, 0.2f, 0.2f);

    /**
     * Black fog colour for drawView.
     */
    private static final float[] zeroFog = new float[] {0f, 0f, 0f, 0f};

    /**
     * Crop rectangles for BufferUtil.drawTexture. The HUD pieces come in sets that split one
     * texture so a panel can stretch between fixed-width ends: cropHudLeft with cropHudRight for
     * the shield panel, cropHudLeft2 with cropHudRight2 for the score panel, and cropCenter,
     * cropMid and cropEdge for the banner.
     */
    private static final int[] cropLeftBar = new int[] {
        0, 256, 256, -256
    };

    private static final int[] cropSquare = new int[] {
        0, 64, 64, -64
    };

    private static final int[] cropSmall = new int[] {
        0, 32, 32, -32
    };

    private static final int[] cropHudLeft = new int[] {
        0, 64, 16, -64
    };

    private static final int[] cropHudRight = new int[] {
        16, 64, 48, -64
    };

    private static final int[] cropHudRight2 = new int[] {
        16, 64, -16, -64
    };

    private static final int[] cropHudLeft2 = new int[] {
        64, 64, -48, -64
    };

    private static final int[] cropCenter = new int[] {
        0, 64, 30, -64
    };

    private static final int[] cropMid = new int[] {
        30, 64, 4, -64
    };

    private static final int[] cropEdge = new int[] {
        34, 64, 30, -64
    };

    private static final int[] cropWide = new int[] {
        0, 128, 256, -128
    };

    /**
     * Colours of the three start lights, drawn left to right.
     */
    private static final Color2[] startLightColors = new Color2[] {
        new Color2(1.0f, 0.2f, 0.2f),
        new Color2(1.0f, 0.5f, 0.2f),
        new Color2(0.2f, 1.0f, 0.2f)
    };

    // Indexed by power up type
    private static final Color2[] playerColors = new Color2[] {
        null,
        new Color2(1.0f, 0.2f, 0.2f),
        new Color2(0.2f, 0.2f, 1.0f),
        new Color2(0.2f, 1.0f, 0.2f),
        new Color2(1.0f, 0.2f, 1.0f)
    };

    /**
     * Decoding options set up in the static block. noScaleOptions serves loadTexture and
     * rgbOptions serves loadMipmapTexture with 16-bit RGB_565 pixels.
     */
    static final BitmapFactory.Options noScaleOptions = new BitmapFactory.Options();
    static final BitmapFactory.Options rgbOptions = new BitmapFactory.Options();
    static final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    /**
     * Six packed plasma colours, filled in the static block.
     */
    static final int[] plasmaColors;

    /**
     * Current race settings. setRaceConfig copies its speed into segmentTime, turnSpeed and
     * swingPeriod.
     */
    RaceConfig raceConfig;
    /**
     * Next run to offer after a finished run. StageProgressStore.completeRun returns null when the
     * stage itself is complete, and drawFrame then shows stageFinishedMenu instead of
     * runFinishedMenu.
     */
    RaceConfig pendingConfig;
    /**
     * Track length from raceConfig. At 0 or less there is no finish row, no finish check and no
     * fade past the finish.
     */
    private int finishSegment;
    /**
     * Consecutive crashes in stage mode with the same lastConfig. The fifth may suggest upgrades,
     * and returning to the main menu clears it.
     */
    private int failureCount;
    private RaceConfig lastConfig;
    /**
     * Milliseconds per segment. The race clock divides elapsed game time by it, so a smaller value
     * means a faster race.
     */
    private int segmentTime;
    private int turnSpeed;
    private float swingPeriod;
    private SpriteText scoreText;
    /**
     * Menu that gets navigation and touch while in GAME_OVER or PAUSE. resetGame sets it back to
     * null.
     */
    LabelMenu activeMenu;
    /**
     * State entered once the transition fade completes.
     */
    GameState pendingState;
    boolean showingSplash;
    /**
     * A fade to black is running. When it completes, drawFrame resets the game and switches to
     * pendingState.
     */
    boolean transitioning;
    /**
     * The screen-off animation is running. Menu input and back presses that would quit are ignored
     * until it returns to the main menu.
     */
    boolean collapsing;
    /**
     * Held power-up: 0 none, 1 shockwave, 2 slow motion, 3 zone skip, as drawFrame handles them.
     * playerColors is indexed by it for the button tint.
     */
    private int powerupType;
    boolean powerupRequested;
    private boolean finishSpotAdded;
    private boolean finishReached;
    /**
     * Surface size in pixels, from surfaceChanged.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Camera roll angle in radians, derived from steering.
     */
    private float steerAngle;
    /**
     * Source of tunnel shapes. raceConfig.createRun creates it in resetGame.
     */
    private Planner planner;
    /**
     * Shields held, from 0 to maxShieldSlots. A collision with a block, spike, spinner or mover
     * costs one, and a bar costs two.
     */
    private int shieldCount;
    private int previousShieldCount;
    /**
     * Remaining fraction of the newest shield's life. drawHud recomputes it every race frame.
     */
    private float shieldFade;
    private float previousShieldFade;
    boolean hasShieldRecharger;
    boolean shieldRequested;
    boolean hasTorpedo;
    boolean torpedoRequested;
    private boolean torpedoCharging;
    boolean hasPhaseShift;
    boolean phaseShiftRequested;
    /**
     * Charge rate multiplier, 1.25 to the power of the torpedo upgrade level.
     */
    private float torpedoSpeed;
    /**
     * Torpedoes left, counting the one ready to fire. A launch starts a recharge only while some
     * remain.
     */
    private int torpedoCount;
    private float torpedoCharge;
    /**
     * Phase shift length in ms, 5000 per upgrade level.
     */
    private int phaseShiftTime;
    private int shieldRechargerLevel;
    private int maxShieldSlots;
    private int strongShieldDuration;
    /**
     * Active zone, 0 for none. It is set from pendingBonus when the countdown ends and cleared 7 s
     * of game time after zoneStart.
     */
    private int bonusMode;
    /**
     * Random phases for the roll oscillation of bonus mode 2, chosen in triggerWarning.
     */
    private float wobbleA;
    private float wobbleB;
    /**
     * Zone number announced by the running countdown. It also indexes zoneNameLabels for the
     * banner.
     */
    private int pendingBonus;
    private boolean phaseWarnShown1;
    /**
     * While true, gameTime advances at 0.75 speed and updateSegments stops turning spinners and
     * swinging movers.
     */
    private boolean slowMotionActive;
    private int zoneHeaderLabel;
    private int stageLabel;
    private int runLabel;
    private int challengeLabel;
    private int slashLabel;
    private SpriteText numberText;
    private int darkBgLabel;
    // Tunnel shape transition in progress
    private boolean morphing;
    /**
     * Transition progress from 0 to 1 across the 30 morph segments.
     */
    private float morphBlend;
    /**
     * Set when the torpedo destroys a spinner or mover during its flight.
     */
    private boolean torpedoHitDone;
    /**
     * Pool of TrailEmitter objects for bonus mode 5. setRaceConfig builds it with a size chosen
     * from the segment time.
     */
    ObjectPool plasmaEmitters;
    /**
     * Segment after which the next emitter is placed. Each new emitter lands 5 to 9 segments
     * further on.
     */
    private int nextEmitterSegment;
    /**
     * Texture names. The cell* set serves normal races and the challenge* set seeded races;
     * getTunnelTexture and getAlternateTunnelTexture choose between them.
     */
    private int cellBlock;
    private int cellDark;
    private int cellSpike;
    private int cellDarkSpike;
    private int challengeBlock;
    private int challengeDark;
    private int challengeSpike;
    private int challengeDarkSpike;
    /**
     * Logo textures shown one at a time in SPONSORS_DISPLAY, with sponsorIndex walking through
     * them.
     */
    private int[] sponsorTextures;
    private int sponsorIndex;
    private int redBandTex;
    private int displayBgTex;
    private int barTex;
    private int finishTex;
    private int highlightTex;
    private int buttonTex;
    private int ringTex;
    private int particleTex;
    private int rasterTex;
    private int startLightTex;
    private int shieldMarkTex;
    private int batteryTex;
    /**
     * Label ids returned by labels.add. zoneNameLabels maps zone numbers 1 to 5 onto them.
     */
    private int gravityBgLabel;
    private int hueShiftBgLabel;
    private int nebulaBgLabel;
    private int plasmaBgLabel;
    private int calibrateLabel;
    private int zeemoteLabel;
    private int sponsorsLabel;
    /**
     * Set when the crash came from moving into a wall rather than into an obstacle. The game-over
     * camera then keeps the exact crash position.
     */
    private boolean wallHit;
    private int effectDuration;
    /**
     * SystemClock time of the last fps sample.
     */
    private float fpsTime;
    private float fps;
    private int frameCount;
    /**
     * World position of the torpedo head, drawn by shipRenderer.
     */
    private float torpedoX;
    private float torpedoY;
    private float torpedoZ;
    /**
     * Ship lanePos at launch. The torpedo keeps this lane for its whole flight.
     */
    private float torpedoLane;
    /**
     * Last absolute segment already checked by torpedoHits, or -1 right after launch.
     */
    private int torpedoSegment;
    private boolean torpedoActive;
    private int torpedoKills;
    private int pauseTex;
    private int rechargerTex;
    private int torpedoTex;
    private int phaseTex;
    /**
     * Segment of the previous smash, used for the consecutive smash streak.
     */
    private int lastSmashSegment;
    private int smashStreak;
    /**
     * Set by any smash or plasma hit. A zone that ends with these still clear can unlock
     * achievements.
     */
    private boolean zoneHit;
    private boolean plasmaHit;
    private boolean showSponsors;
    /**
     * True once this frame's segment data is published. waitForFrameSync waits only then.
     */
    private boolean frameReady;
    /**
     * Relative segment of the last race frame. updateSegments reads it to decide how far to
     * scroll.
     */
    private int frameSegment;
    /**
     * Game time of that frame. updateSegments, drawView and the overlays time their animation from
     * it.
     */
    private long frameTime;
    private boolean invertControls;
    private boolean vibrations;
    private boolean stereo;
    /**
     * Stereo colour split: 0 for red and cyan channels, 1 for green and magenta.
     */
    private int stereoMode;
    /**
     * Tilt filter preset, 0 to 2, for applySensitivity.
     */
    private int sensitivity;
    /**
     * Last SystemClock.uptimeMillis reading, -1 until the first frame.
     */
    long lastUptime = -1L;
    /**
     * Scaled game clock in ms. Every race timer reads it, so slow motion slows them all together.
     */
    long gameTime = 0L;
    /**
     * Last accepted frame interval in ms.
     */
    long frameDelta = 0L;
    /**
     * Multiplier applied to frame intervals: 0.75 in slow motion, otherwise 1.
     */
    float timeScale = 1.0F;
    /**
     * Started at the end of the constructor and interrupted by shutdown.
     */
    private Thread updateThread = new SegmentUpdateThread(this);
    /**
     * Two-party barriers. drawFrame waits on frameBarrier at the end of each race frame, and
     * waitForFrameSync waits on syncBarrier; each await returns only when a second thread reaches
     * the same barrier.
     */
    CyclicBarrier frameBarrier = new CyclicBarrier(2);
    CyclicBarrier syncBarrier = new CyclicBarrier(2);
    /**
     * How far beyond the look-ahead point the camera target is projected, as a multiple of the
     * eye-to-ahead vector.
     */
    float lookDistance = 20.0F;
    /**
     * Stereo eye offset along the sideways camera vector. The sign flips between the two eyes.
     */
    float eyeSeparation = -0.06F;
    Runnable quitRunnable = new QuitRunnable(this);
    Runnable pauseRunnable = new PauseRunnable(this);
    private Runnable resumeRunnable = new ResumeRunnable(this);
    /**
     * Whether the start sequence averages tilt samples into tiltOffset.
     */
    private boolean calibrate = true;
    /**
     * Triggers one System.gc on the first drawFrame.
     */
    private boolean collectGarbage = true;
    private LabelMaker labels = new LabelMaker();
    GameState state = GameState.MAIN_MENU;
    private int score = 0;
    private SmoothFilter tiltFilter = new SmoothFilter();
    /**
     * Filtered and shaped tilt used as steering. rawTilt is the sensor value and tiltOffset the
     * calibrated rest value subtracted from it.
     */
    private float tilt = 0.0F;
    private float rawTilt = 0.0F;
    private float tiltOffset = 0.0F;
    /**
     * Raw tilt samples, one per start-sequence frame, for calibration.
     */
    private FloatList tiltSamples = new FloatList(1000);
    /**
     * Ship position around the tunnel, from -1 to 1. The lane coordinate is (1 - lanePos) * 6, so
     * the start value 1/12 gives 5.5, the middle of lane 5, while 1 maps to 0 and -1 to 12.
     */
    private float lanePos = 0.083333336F;
    // The next segment where the planner is consulted again
    private int nextPlanSegment = 0;
    /**
     * Filled by the planner: lane holds the next shape and delay the number of segments until the
     * next change starts.
     */
    private PlanStep planStep = new PlanStep();
    // First rendered segment row.
    int startSegment = 0;
    /**
     * Pools of placed obstacles: blocks holds walls, bars and spikes (types 1, 2, 3), sprites
     * holds spinners and meshSprites holds movers. updateSegments removes passed items from the
     * front, so each pool must stay ordered by segment.
     */
    private ObjectPool blocks = new ObjectPool(IndexedItem.class, 150);
    private ObjectPool sprites = new ObjectPool(AnimatedSprite.class, 50);
    private ObjectPool meshSprites = new ObjectPool(MeshSprite.class, 50);
    private EffectRenderer effects = new EffectRenderer();
    /**
     * Scratch for merging blocks and sprites in paintRows. 200 is the sum of the two pool sizes.
     */
    private SortableItem[] sortBuffer = new SortableItem[200];
    /**
     * 24 vertices of 3 floats: one cube of 6 faces with 4 corners each, which matches the 36 cube
     * indices.
     */
    private float[] vertexScratch = new float[72];
    /**
     * Number of live entries in encodedSpots. Entries are kept in non-decreasing row order so the
     * front scan in updateSegments can drop passed ones.
     */
    private int encodedCount = 0;
    private int[] encodedSpots = new int[150];
    /**
     * Crop rectangle whose third value drawShields changes to show part of a shield mark.
     */
    private int[] cropScratch = new int[] {
        0, 64, 64, -64
    };
    /**
     * Camera eye position, set in drawView. Explosions start from here.
     */
    private GLVector shipPos = new GLVector();
    private final Random random = new Random();
    /**
     * Index scratch: 150 quads of 6 indices, one per possible spot segment.
     */
    private short[] indexScratch = new short[900];
    /**
     * Per-lane colours for bonus mode 3. palette1 and palette2 are random endpoints, palette3 the
     * current mix and bonusSpeeds the cycle rates.
     */
    private Color2[] palette1 = new Color2[12];
    private Color2[] palette2 = new Color2[12];
    private Color2[] palette3 = new Color2[12];
    private float[] bonusSpeeds = new float[12];
    private Color2 scratchColor = new Color2();
    /**
     * Scratch vectors reused every frame so no allocation happens. drawView and the torpedo code
     * share them, so their values do not survive from one use to the next.
     */
    private Quaternion orientation = new Quaternion();
    private GLVector pointA = new GLVector();
    private GLVector edgeA = new GLVector();
    private GLVector edgeB = new GLVector();
    private GLVector normalVec = new GLVector();
    private GLVector centerVec = new GLVector();
    private GLVector tangentVec = new GLVector();
    /**
     * A time of -1 means not set. The frame code starts each clock on first use.
     */
    private long raceStart = -1L;
    long pauseStart = -1L;
    private long lastStepTime = -1L;
    private long lastUpdateTime = -1L;
    private long shieldChangeTime = -1L;
    private long slowMotionStart = -1L;
    private long powerupTime = -1L;
    private long shieldTimerStart = -1L;
    private long effectStart = -1L;
    long fadeStart = -1L;
    private long gameOverTime = -1L;
    private long zoneStart = -1L;
    private long lastSpinTime = -1L;
    private long phaseShiftStart = -1L;
    private long torpedoLaunchTime = -1L;
    private long torpedoReadyTime = -1L;
    private long sponsorStart = -1L;
    private long splashStart = -1L;
    private long splashEnd = -1L;
    /**
     * Seconds left in a zone countdown, -1 when none is running.
     */
    private int bonusCountdown = -1;
    /**
     * When true, the zone banner text is laid out from its right end.
     */
    private boolean alignRight = true;
    private boolean phaseShiftActive = false;
    private boolean phaseWarnShown2 = false;
    /**
     * Label ids for the countdown numbers 1 to 3, indexed by countdown minus 1.
     */
    private int[] zoneTimerLabels = new int[3];
    private int[] zoneNameLabels = new int[6];
    private float overlayAlpha = 0.0F;
    private int effect = -1;
    /**
     * Whether each start light's alarm sound has already played.
     */
    private boolean[] alarmPlayed = new boolean[3];
    private ParticleSystem particles = new ParticleSystem(1000);
    /**
     * GL texture names for the four spot frames.
     */
    private int[] spotTextureIds = new int[SpeedxRenderer.spotDrawables.length];
    /**
     * Per-race counters for achievements, cleared by resetGame.
     */
    private int zoneSkipCount = 0;
    private int shockwaveCount = 0;
    private int slowMotionCount = 0;
    private int smashCount = 0;
    private int zonesCompleted = 0;
    TouchListener touchListener = new TouchListener(this);
    Runnable raceInputRunnable = new RaceInputRunnable(this);
    // Supported OpenGL ES extensions
    private HashSet extensions = new HashSet<>();
    final GameActivity activity;
    final GLSurfaceView surfaceView;
    /**
     * Selects the older texture set and skips the raster overlay on bonus spots.
     */
    private boolean oldGraphics;
    private final Display display;
    /**
     * quadIndexBuffer holds spot indices, cubeIndexBuffer the 36 indices shared by every cube, and
     * texCoordBuffer the cube face texture coordinates.
     */
    private ShortBuffer quadIndexBuffer;
    private ShortBuffer cubeIndexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * Full-screen quad from -1 to 1, drawn with identity matrices for fades and flashes.
     */
    private FloatBuffer quadBuffer;
    /**
     * Torpedo charge ring, stored as a triangle strip.
     */
    private FloatBuffer circleBuffer;
    private LabelMenu gameOverMenu;
    LabelMenu pauseMenu;
    private LabelMenu runFinishedMenu;
    private LabelMenu stageFinishedMenu;
    MainMenu mainMenu;
    /**
     * 200 star points of 3 floats.
     */
    private FloatBuffer starBuffer;
    /**
     * Reseeded from the clock in resetGame. It drives tunnel generation and emitter placement.
     */
    private final Random rng;
    FloatTunnelMesh tunnelMesh;
    private ShipRenderer shipRenderer;

    static {
        // The game's native library holds initNative.
        System.loadLibrary("speedx");
        // Each colour is packed with toRgba into plasmaColors, in list order.
        ArrayList<Color2> colors = new ArrayList<>();
        colors.add(new Color2(0.3f, 0.3f, 0.9f));
        colors.add(new Color2(0.1f, 0.1f, 1.0f));
        colors.add(new Color2(0.5f, 0.5f, 0.9f));
        colors.add(new Color2(0.1f, 0.1f, 0.7f));
        colors.add(new Color2(0.2f, 0.2f, 0.8f));
        colors.add(new Color2(0.1f, 0.2f, 1.0f));
        plasmaColors = new int[colors.size()];
        for (int color = 0; color < colors.size(); color++) {
            plasmaColors[color] = colors.get(color).toRgba();
        }

        // inScaled and inDensity are set through reflection. If a lookup or assignment fails, the
        // stack trace is printed and the settings after it are skipped.
        try {
            Field inScaled = BitmapFactory.Options.class.getField("inScaled");
            Field density = BitmapFactory.Options.class.getField("inDensity");
            inScaled.set(noScaleOptions, Boolean.FALSE);
            inScaled.set(rgbOptions, Boolean.FALSE);
            // bitmapOptions treats its source as 160 dpi and lets the decoder scale it to the
            // screen density. The other two load pixels unscaled.
            inScaled.set(bitmapOptions, Boolean.TRUE);
            density.set(bitmapOptions, 160);               // Forced to mdpi
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Set outside the try, so it applies even when the reflection fails.
        rgbOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Static setters that other classes use to raise or clear a renderer flag. Each returns the
     * value it stored, so it can be used inside an expression.
     */
    static boolean requestPhaseShift(SpeedxRenderer renderer) {
        renderer.phaseShiftRequested = true;
        return true;
    }

    /**
     * Clears the phase shift item once it is used. The next resetGame gives it back when the
     * upgrade level is above 0.
     */
    static boolean spendPhaseShift(SpeedxRenderer renderer) {
        renderer.hasPhaseShift = false;
        return false;
    }

    static boolean beginTransition(SpeedxRenderer renderer) {
        renderer.transitioning = true;
        return true;
    }

    static boolean beginCollapse(SpeedxRenderer renderer) {
        renderer.collapsing = true;
        return true;
    }

    /**
     * Setting -1 makes the next drawFadeOut or screen-off animation start its clock on the frame
     * that reads it.
     */
    static long resetFadeStart(SpeedxRenderer renderer) {
        renderer.fadeStart = -1L;
        return -1L;
    }

    static long resetPauseStart(SpeedxRenderer renderer) {
        renderer.pauseStart = -1L;
        return -1L;
    }

    static boolean requestShieldRecharge(SpeedxRenderer renderer) {
        renderer.shieldRequested = true;
        return true;
    }

    static boolean spendShieldRecharger(SpeedxRenderer renderer) {
        renderer.hasShieldRecharger = false;
        return false;
    }

    static boolean requestTorpedo(SpeedxRenderer renderer) {
        renderer.torpedoRequested = true;
        return true;
    }

    static boolean spendTorpedo(SpeedxRenderer renderer) {
        renderer.hasTorpedo = false;
        return false;
    }

    /**
     * Builds the shared geometry buffers, menus and stars, then starts updateThread. GL resources
     * wait for surfaceCreated.
     */
    SpeedxRenderer(GLSurfaceView surfaceView, GameActivity activity, boolean oldGraphics) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.oldGraphics = oldGraphics;
        display = activity.getWindowManager().getDefaultDisplay();
        effects.init();
        quadIndexBuffer = BufferUtil.newShortBuffer(900);
        cubeIndexBuffer = BufferUtil.newShortBuffer(36);
        texCoordBuffer = BufferUtil.newFloatBuffer(48);

        // Two triangles for each of the six cube faces
        int index = 0;
        // Face f uses vertices 4f to 4f+3 as triangles (0,1,2) and (1,2,3). For face 2 that is
        // 8,9,10 and 9,10,11.
        short[] indices = new short[36];
        for (int face = 0; face < 6; face++) {
            int base = face * 4;
            indices[index++] = (short) (base + 0);
            indices[index++] = (short) (base + 1);
            indices[index++] = (short) (base + 2);
            indices[index++] = (short) (base + 1);
            indices[index++] = (short) (base + 2);
            indices[index++] = (short) (base + 3);
        }
        // Position is reset after put so GL reads from the start.
        cubeIndexBuffer.position(0);
        cubeIndexBuffer.put(indices, 0, 36);
        cubeIndexBuffer.position(0);

        int coord = 0;
        float[] texCoords = new float[48];
        // The same corner mapping for each face: (0,0), (1,0), (0,1), (1,1).
        for (int face = 0; face < 6; face++) {
            texCoords[coord++] = 0.0F;
            texCoords[coord++] = 0.0F;
            texCoords[coord++] = 1.0F;
            texCoords[coord++] = 0.0F;
            texCoords[coord++] = 0.0F;
            texCoords[coord++] = 1.0F;
            texCoords[coord++] = 1.0F;
            texCoords[coord++] = 1.0F;
        }
        texCoordBuffer.position(0);
        texCoordBuffer.put(texCoords, 0, 48);
        texCoordBuffer.position(0);

        // Corners in fan order around the quad.
        quadBuffer = BufferUtil.newFloatBuffer(12);
        new GLVector(-1.0F, -1.0F, 0.0F).put(quadBuffer);
        new GLVector(-1.0F, 1.0F, 0.0F).put(quadBuffer);
        new GLVector(1.0F, 1.0F, 0.0F).put(quadBuffer);
        new GLVector(1.0F, -1.0F, 0.0F).put(quadBuffer);
        quadBuffer.position(0);

        // Charge ring as a triangle strip
        circleBuffer = BufferUtil.newFloatBuffer(126);
        GLVector vector = new GLVector();
        // 21 steps, 0 to 20 inclusive, so the last pair repeats the first and closes the ring.
        // Each step adds an inner point at radius 8.4 and an outer one at 12, giving 42 points of
        // 3 floats, exactly the 126 floats allocated.
        for (int step = 0; step <= 20; step++) {
            vector.set(8.4F * (float) Math.sin(6.283185307179586 * step / 20.0),
                    8.4F * (float) Math.cos(6.283185307179586 * step / 20.0), 0.0F);
            vector.put(circleBuffer);
            vector.set(12.0F * (float) Math.sin(6.283185307179586 * step / 20.0),
                    12.0F * (float) Math.cos(6.283185307179586 * step / 20.0), 0.0F);
            vector.put(circleBuffer);
        }
        circleBuffer.position(0);

        Resources resources = activity.getResources();
        // Each LabelMenu gets a title, item strings and a listener. setItemEnabled indexes follow
        // these arrays: pauseMenu item 1 is restart and item 2 return to menu, runFinishedMenu
        // item 1 and stageFinishedMenu item 0 are the upgrades entry.
        gameOverMenu = new LabelMenu(surfaceView, resources.getString(R.string.game_over),
                new String[]{resources.getString(R.string.new_game),
                resources.getString(R.string.return_to_menu)},
                new GameOverMenuListener(this, surfaceView, activity), activity.isLargeScreen());
        pauseMenu = new LabelMenu(surfaceView, resources.getString(R.string.pause),
                new String[]{resources.getString(R.string.resume_game),
                resources.getString(R.string.restart_game),
                resources.getString(R.string.return_to_menu)},
                new PauseMenuListener(this, activity), activity.isLargeScreen());
        runFinishedMenu = new LabelMenu(surfaceView, resources.getString(R.string.run_finished),
                new String[]{resources.getString(R.string.next_run),
                resources.getString(R.string.menu_upgrades),
                resources.getString(R.string.return_to_menu)},
                new RunFinishedMenuListener(this, surfaceView, activity), activity.isLargeScreen());
        stageFinishedMenu = new LabelMenu(surfaceView, resources.getString(R.string.stage_finished),
                new String[]{resources.getString(R.string.menu_upgrades),
                resources.getString(R.string.return_to_menu)},
                new StageFinishedMenuListener(this, surfaceView, activity), activity.isLargeScreen());
        // The main menu receives touch first.
        mainMenu = new MainMenu(surfaceView, activity, this, labels);
        surfaceView.setOnTouchListener(mainMenu);

        // Stars on two spheres around the ship
        starBuffer = BufferUtil.newFloatBuffer(600);
        Random starRandom = new Random();
        int stars = 0;
        // Rejection sampling keeps only points inside the unit sphere, then pushes them out to
        // radius 4 or 5. This spreads star directions evenly instead of bunching them toward the
        // cube corners.
        while (stars < 200) {
            vector.set(-1.0F + 2.0F * starRandom.nextFloat(), -1.0F + 2.0F * starRandom.nextFloat(),
                    -1.0F + 2.0F * starRandom.nextFloat());
            if (vector.length() <= 1.0F) {
                GLVector.mul(starRandom.nextBoolean() ? 4.0F : 5.0F, GLVector.normalize(vector), vector);
                vector.put(starBuffer);
                stars++;
            }
        }
        starBuffer.position(0);
        updateThread.start();
        // palette3 holds objects that Color2.lerp writes in place in updateBonusColors. palette1
        // and palette2 only get references picked from palette at zone start.
        for (int lane = 0; lane < 12; lane++) {
            palette3[lane] = new Color2();
        }
        rng = new Random();
        tunnelMesh = new FloatTunnelMesh(rng, false);
        shipRenderer = new ShipRenderer();
    }

    @Override
    public final int getScore() {
        return score;
    }

    /**
     * Stores the config and derives the per-speed values. The comments below explain which values
     * resetGame later overrides.
     */
    @Override
    public final void setRaceConfig(RaceConfig config) {
        raceConfig = config;
        segmentTime = config.speed;
        // turnSpeed drives spinner turn speed and swingPeriod the mover swing. For example,
        // segmentTime 100 gives 190 and 1000 ms, and 50 gives 240 and 1200 ms. resetGame later
        // rescales segmentTime, but these two keep the raw config value.
        turnSpeed = 290 - config.speed;
        swingPeriod = 1000 - (config.speed - 100) * 4;
        // The plasma emitter pool shrinks with shorter segment times: 133 ms or more gives 7, 100
        // to 132 gives 6, 67 to 99 gives 4, and less gives 3. The pool is rebuilt on each call.
        if (segmentTime >= 133) {
            createPlasmaEmitters(7);
        } else if (segmentTime >= 100) {
            createPlasmaEmitters(6);
        } else if (segmentTime >= 67) {
            createPlasmaEmitters(4);
        } else {
            createPlasmaEmitters(3);
        }
    }

    /**
     * Returns the live set, which is refilled on each surfaceCreated.
     */
    @Override
    public final HashSet getGlExtensions() {
        return extensions;
    }

    @Override
    public final MainMenu getMainMenu() {
        return mainMenu;
    }

    /** Offers the removal of ads; called on the UI thread by the ad's menu button. */
    final void openAdFreeScreen() {
        // The dialog is chosen by comparing the pouch balance with the ad-free cost, and the
        // chosen task runs on the UI thread.
        activity.runOnUiThread(Prefs.getPouch().getBalance() >= FullscreenAdHolder.instance.getAdFreeCost()
                ? new RemoveAdsDialogTask(activity) : new NotEnoughCreditsDialogTask(activity));
    }

    @Override
    public final void shutdown() {
        // Only interrupts updateThread and does not wait for it to stop.
        updateThread.interrupt();
    }

    /**
     * Starts a fade to black that begins delay ms after the last frame time and then leads to the
     * main menu. Touch is detached meanwhile and the main menu is deactivated.
     */
    @Override
    public final void exitToMenu(int delay) {
        surfaceView.setOnTouchListener(null);
        transitioning = true;
        fadeStart = frameTime + delay;
        pendingState = GameState.MAIN_MENU;
        mainMenu.setActive(false);
    }

    /**
     * Pause goes through the GL thread's queue so the state change happens on that thread. Other
     * states ignore the request.
     */
    @Override
    public final void requestPause() {
        if (GameState.IN_PROGRESS == state) {
            surfaceView.queueEvent(pauseRunnable);
        }
    }

    /**
     * Returns true when the press was used; only the main menu can return false, through goBack.
     * In a race the press queues a pause, and in pause it queues a resume unless the screen-off
     * animation runs. After game over, in the start sequence or among sponsor logos, a
     * non-repeated press queues quitRunnable. During the splash the press is just consumed.
     */
    @Override
    public final boolean handleBack(boolean repeat) {
        boolean handled = true;
        if (!showingSplash) {
            if (GameState.MAIN_MENU == state) {
                handled = mainMenu.goBack(repeat);
            } else if (GameState.GAME_OVER != state && GameState.STARTING_NEW_GAME != state
                    && GameState.SPONSORS_DISPLAY != state) {
                if (GameState.IN_PROGRESS == state) {
                    surfaceView.queueEvent(pauseRunnable);
                } else {
                    if (GameState.PAUSE != state) {
                        throw new RuntimeException("Unknow state !");
                    }
                    if (!collapsing) {
                        surfaceView.queueEvent(resumeRunnable);
                    }
                }
            } else if (!repeat && !collapsing) {
                surfaceView.queueEvent(quitRunnable);
            }
        }
        return handled;
    }

    /**
     * In the game-over and pause menus this moves the highlight unless the screen-off animation
     * runs, and in the main menu it moves focus; in other states it is ignored. navigateDown
     * mirrors it.
     */
    @Override
    public final void navigateUp() {
        if (GameState.GAME_OVER != state && GameState.PAUSE != state) {
            if (GameState.MAIN_MENU == state) {
                mainMenu.focusPrevious();
            }
        } else if (!collapsing) {
            activeMenu.selectPrevious();
        }
    }

    @Override
    public final void navigateDown() {
        if (GameState.GAME_OVER != state && GameState.PAUSE != state) {
            if (GameState.MAIN_MENU == state) {
                mainMenu.focusNext();
            }
        } else if (!collapsing) {
            activeMenu.selectNext();
        }
    }

    /**
     * Only the main menu changes values with left and right.
     */
    @Override
    public final void navigateLeft() {
        if (GameState.MAIN_MENU == state) {
            mainMenu.decreaseValue();
        }
    }

    @Override
    public final void navigateRight() {
        if (GameState.MAIN_MENU == state) {
            mainMenu.increaseValue();
        }
    }

    /**
     * During a race this sets powerupRequested when a power-up is held, and the next race frame
     * applies it. In the game-over and pause menus it activates the highlight, and in the main
     * menu the focused item.
     */
    @Override
    public final void select() {
        if (GameState.GAME_OVER != state && GameState.PAUSE != state) {
            if (GameState.IN_PROGRESS == state) {
                powerupRequested = hasPowerup();
            } else if (GameState.MAIN_MENU == state) {
                mainMenu.activateFocused();
            }
        } else if (!collapsing) {
            activeMenu.activateHighlighted();
        }
    }

    /**
     * Draws one frame for the current state: the splash, the main menu, or the race path, which
     * also covers the start sequence, sponsors, pause and game over. Race frames end by publishing
     * frameSegment and frameTime and meeting frameBarrier.
     */
    @Override
    public final void drawFrame(GL10 gl) {
        // Cleared first, so waitForFrameSync does not wait while this frame is still being built.
        this.frameReady = false;
        // Waits for the activity's init task. A failure is printed and drawing goes on.
        try {
            this.activity.initTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (collectGarbage) {
            System.gc();
            collectGarbage = false;
        }
        // An interval of 200 ms or more, or a backward step, keeps the previous frameDelta. A 500
        // ms stall therefore advances the game by one normal frame instead of half a second.
        long uptime = SystemClock.uptimeMillis();
        if (lastUptime < 0L) {
            lastUptime = uptime;
        }
        if (uptime - lastUptime >= 0L) {
            long elapsed = uptime - lastUptime;
            // Ignore long stalls
            if (elapsed < 200L) {
                frameDelta = elapsed;
            }
        }
        lastUptime = uptime;
        // Game time advances by the scaled interval: 20 ms at timeScale 0.75 adds 15.
        this.gameTime += (int) (frameDelta * timeScale);
        long now = this.gameTime;
        // Music fades use real seconds, so timeScale does not affect them.
        this.activity.music.updateFade(frameDelta / 1000.0F);
        surfaceView.setSafeModeEnabled(viewHeight >= 480);
        // The splash fades the ad image in over 500 ms and keeps it while splashEnd is in the
        // future. It fades out over 500 ms from splashEnd, and at zero alpha the main menu opens
        // with its touch listener.
        if (showingSplash) {
            gl.glViewport(0, 0, viewWidth, viewHeight);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            GLHelper.resetProjection(gl);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GL10.GL_BLEND);
            gl.glDisable(GL10.GL_DEPTH_TEST);
            if (splashStart < 0L) {
                splashStart = now;
            }
            lastStepTime = now;
            float alpha = 1.0F;
            if (now - splashStart < 500L) {
                alpha = (now - splashStart) / 500.0F;
            } else if (now - splashEnd > 0L) {
                alpha = 1.0F - (now - splashEnd) / 500.0F;
                if (alpha <= 0.0F) {
                    showingSplash = false;
                }
            }
            gl.glColor4f(1.0F, 1.0F, 1.0F, alpha);
            FullscreenAd.getInstance().drawAd(gl, viewWidth, viewHeight);
            if (!showingSplash) {
                surfaceView.setOnTouchListener(mainMenu);
                mainMenu.open(false);
            }
        } else if (GameState.MAIN_MENU == state) {
            // A true return from the main menu starts a race. The sponsor logos come first if
            // showSponsors was set, then initNative runs, a full reset attaches race input, and
            // the fps counters start fresh.
            if (mainMenu.drawFrame(gl, now, viewWidth, viewHeight)) {
                state = showSponsors ? GameState.SPONSORS_DISPLAY : GameState.STARTING_NEW_GAME;
                showSponsors = false;
                initNative(this.activity);
                resetGame(true);
                loadPreferences();
                fps = 0.0F;
                frameCount = 0;
            }
        } else {
            surfaceView.setSafeModeEnabled(false);
            float deltaSeconds = 0.0F;
            // fps is sampled every 10 frames from the real clock. The first sample measures from
            // fpsTime 0.
            if (++frameCount >= 10) {
                float time = SystemClock.uptimeMillis();
                fps = frameCount * 1000.0F / (time - fpsTime);
                fpsTime = time;
                frameCount = 0;
            }
            // Labelled so a frame that is too far ahead can skip drawing and still reach the
            // barrier.
            frame: {
                int segment;
                float roll;
                float segmentFraction;
                if (GameState.IN_PROGRESS == state) {
                    // The first race frame starts the race and zone clocks.
                    if (raceStart < 0L) {
                        raceStart = now;
                        zoneStart = now;
                    }
                    if (lastStepTime < 0L) {
                        lastStepTime = now;
                    }
                    // A positive pauseStart means the race was paused. On the first frame back,
                    // every race timer and every spinner and mover start time moves forward by the
                    // paused span, so nothing advances during the pause.
                    if (pauseStart > 0L) {
                        // Shift all timers by the paused time
                        raceStart += now - pauseStart;
                        zoneStart += now - pauseStart;
                        slowMotionStart += now - pauseStart;
                        phaseShiftStart += now - pauseStart;
                        shieldTimerStart += now - pauseStart;
                        torpedoLaunchTime += now - pauseStart;
                        int spriteCount = sprites.size();
                        for (int item = 0; item < spriteCount; item++) {
                            ((AnimatedSprite) sprites.get(item)).startTime += now - pauseStart;
                        }
                        int meshCount = meshSprites.size();
                        for (int item = 0; item < meshCount; item++) {
                            ((MeshSprite) meshSprites.get(item)).startTime += now - pauseStart;
                        }
                        pauseStart = -1L;
                    }
                    // deltaSeconds is 0 on the first race frame after a reset, when lastUpdateTime
                    // is still -1.
                    long lastUpdate = this.lastUpdateTime;
                    this.lastUpdateTime = now;
                    if (lastUpdate > 0L) {
                        deltaSeconds = (now - lastUpdate) / 1000.0F;
                    } else {
                        deltaSeconds = 0.0F;
                    }
                    // The ship starts 3.5 segments into the window. For example, segmentTime 100
                    // and 1234 ms since raceStart give 15.84, so with startSegment 12 the relative
                    // segment is 3 and the fraction 0.84.
                    float exactSegment = 3.5F + (float) (now - raceStart) / segmentTime;
                    segment = (int) exactSegment - startSegment;
                    segmentFraction = exactSegment - (int) exactSegment;
                    // A negative relative segment means startSegment moved past the clock. The
                    // inputs are logged and the game stops with an exception.
                    if (segment < 0) {
                        Log.e("SpeedxR", "(now - timestampStart) / timePerSeg => (" + now + " - " + raceStart + ") / " + segmentTime);
                        Log.e("SpeedxR", "(now - timestampStart) = " + (now - raceStart));
                        Log.e("SpeedxR", "segment = " + (now - raceStart) / segmentTime);
                        Log.e("SpeedxR", "startingSegment = " + startSegment);
                        Log.e("SpeedxR", "now = " + now + " lastUpdate = " + lastUpdate);
                        throw new RuntimeException("SEGMENT CANNOT BE NEGATIVE " + now + " " + raceStart + " > " + segment);
                    }
                    // At 38 or more the ship is near the end of the 40-segment window. The frame
                    // adds score, publishes its segment and meets frameBarrier without drawing
                    // anything.
                    if (segment >= 38) {
                        score = Math.max(0, score + (segment - 3));
                        frameSegment = segment;
                        this.frameTime = now;
                        this.frameReady = true;
                        try {
                            frameBarrier.await();
                            break frame;
                        } catch (Exception e) {
                            break frame;
                        }
                    }
                    // Inverted controls flip the sign of the tilt.
                    float steer;
                    if (invertControls) {
                        steer = -tilt;
                    } else {
                        steer = tilt;
                    }
                    // In bonus mode 2 a sum of two sine waves with random phases rolls the view
                    // and pushes steering by 0.3 of the roll. During the last second of the 7 s
                    // zone the roll shrinks linearly to 0.
                    if (2 == bonusMode) {
                        roll = (float) (2.5 * Math.sin(2.5 * (now - zoneStart) / 1000.0 + wobbleA)
                                + 1.5 * Math.sin(1.5 * (now - zoneStart) / 1000.0 + 0.7853981633974483 + wobbleB)) * 0.25F;
                        if (7000L + zoneStart - now < 1000L) {
                            roll *= Math.max(0.0F, (7000L + zoneStart - now) / 1000.0F);
                        }
                        steer += 0.3F * roll;
                    } else {
                        roll = 0.0F;
                    }
                    boolean wrapped = false;
                    float previousLanePos = this.lanePos;
                    // At full steer lanePos moves 0.75 units per second, so crossing the whole -1
                    // to 1 range takes about 2.7 s. For example, steer 0.5 over 20 ms adds 0.0075.
                    this.lanePos += (now - lastStepTime) / 1000.0F * steer * 0.75F;
                    // Going past either end wraps to the other end of the range: 1.01 becomes
                    // -0.99.
                    if (this.lanePos > 1.0F) {
                        wrapped = true;
                        this.lanePos = -2.0F + this.lanePos;
                    } else if (this.lanePos < -1.0F) {
                        wrapped = true;
                        this.lanePos = 2.0F + this.lanePos;
                    }
                    wallHit = false;
                    // Wrapping around is only allowed in closed tunnels
                    boolean crashed;
                    // Wrapping crashes in shape 1. During a shape change it is allowed only when
                    // morphBlend is at least 0.98 while leaving shape 1, or at most 0.02
                    // otherwise. On a crash the old position is restored, so the camera shows the
                    // wall.
                    if (wrapped) {
                        if (!morphing) {
                            if (1 == tunnelMesh.getWidth()) {
                                this.lanePos = previousLanePos;
                                wallHit = true;
                                crashed = true;
                            } else {
                                crashed = false;
                            }
                        } else if (1 == tunnelMesh.getWidth()) {
                            if (morphBlend < 0.98F) {
                                this.lanePos = previousLanePos;
                                wallHit = true;
                                crashed = true;
                            } else {
                                crashed = false;
                            }
                        } else if (morphBlend > 0.02F) {
                            this.lanePos = previousLanePos;
                            wallHit = true;
                            crashed = true;
                        } else {
                            crashed = false;
                        }
                    } else {
                        crashed = false;
                    }
                    // Requests raised on the input side are consumed here, once per frame, on the
                    // GL thread.
                    if (phaseShiftRequested) {
                        phaseShiftRequested = false;
                        // Effect 9 flashes when the phase shift starts and again when it ends.
                        startEffect(now, 9);
                        phaseShiftStart = now;
                        phaseShiftActive = true;
                        phaseWarnShown2 = false;
                        phaseWarnShown1 = false;
                        vibrate(150L);
                    }
                    // Using the recharger restarts the shield timer even when all slots are full.
                    // Shields rise by shieldRechargerLevel, capped at maxShieldSlots: 2 shields
                    // plus level 3 with 4 slots gives 4.
                    if (shieldRequested) {
                        shieldRequested = false;
                        shieldTimerStart = now;
                        if (shieldCount < maxShieldSlots) {
                            previousShieldCount = shieldCount;
                            shieldChangeTime = now;
                            previousShieldFade = shieldFade;
                            shieldCount = Math.min(maxShieldSlots, shieldCount + shieldRechargerLevel);
                            SoundManager.getInstance().play(R.raw.shieldup, 0.9F, 0.9F);
                            vibrate(150L);
                        }
                    }
                    // The torpedo starts on the ship's lane. torpedoSegment -1 makes the hit scan
                    // begin at the torpedo's first position.
                    if (torpedoRequested) {
                        torpedoRequested = false;
                        torpedoLane = this.lanePos;
                        this.torpedoSegment = -1;
                        // A recharge starts only if torpedoes remain after this launch. With
                        // torpedoCount 1 the launch leaves 0 and no recharge starts.
                        if (--torpedoCount > 0) {
                            torpedoCharging = true;
                            torpedoCharge = 0.0F;
                        }
                        torpedoActive = true;
                        torpedoKills = 0;
                        torpedoHitDone = false;
                        torpedoLaunchTime = now;
                        startEffect(now, 10);
                        SoundManager.getInstance().play(R.raw.torpedo, 0.7F, 0.7F);
                        vibrate(50L);
                    }
                    if (torpedoActive) {
                        // The torpedo moves one segment per segmentTime ahead of the ship's own
                        // position. Once it is more than 25 segments into the window it ends, and
                        // its kill totals are checked.
                        float torpedoPos = 1.0F * (now - torpedoLaunchTime) / segmentTime + (segment + segmentFraction);
                        if (!(torpedoPos > 25.0F)) {
                            GLVector center = this.centerVec;
                            GLVector tangent = this.tangentVec;
                            // Same lane mapping as the ship. lane is the column index, and 1 minus
                            // the fractional part weights the surface point within that column.
                            float exactLane = (1.0F - torpedoLane) * 6.0F;
                            int lane = (int) exactLane;
                            int torpedoSeg = (int) torpedoPos;
                            tunnelMesh.getSurfacePoint(torpedoSeg, torpedoPos - torpedoSeg, lane, 1.0F - (exactLane - lane),
                                    !morphing, center, tangent);
                            // Lifted 0.2 along the second vector returned by getSurfacePoint, the
                            // same vector drawView uses as up, so the head floats above the
                            // surface.
                            torpedoX = center.x + tangent.x * 0.2F;
                            torpedoY = center.y + tangent.y * 0.2F;
                            torpedoZ = center.z + tangent.z * 0.2F;
                            // The trail is rebuilt every frame: reset, ten emitted edge pairs,
                            // then rewind.
                            shipRenderer.reset();
                            // Trail edges slightly left and right of the torpedo lane
                            GLVector leftEdge = this.edgeA;
                            GLVector rightEdge = this.edgeB;
                            // The trail edges sit 0.02 to each side in lanePos units, clamped to
                            // -1 and 1.
                            float leftLanePos = (1.0F - Math.max(-1.0F, torpedoLane - 0.02F)) * 6.0F;
                            int leftLane = (int) leftLanePos;
                            float leftFraction = 1.0F - (leftLanePos - leftLane);
                            float rightLanePos = (1.0F - Math.min(1.0F, torpedoLane + 0.02F)) * 6.0F;
                            int rightLane = (int) rightLanePos;
                            float rightFraction = 1.0F - (rightLanePos - rightLane);
                            // Ten trail points spaced half a segment back from the head. A point
                            // before relative segment 0 ends the trail early.
                            for (int step = 0; step < 10; step++) {
                                float trailPos = torpedoPos - step * 0.5F;
                                if (trailPos < 0.0F) {
                                    break;
                                }
                                int trailSeg = (int) trailPos;
                                float trailFraction = trailPos - trailSeg;
                                tunnelMesh.getSurfacePoint(trailSeg, trailFraction, leftLane, leftFraction, !morphing,
                                        leftEdge, tangent);
                                GLVector.add(leftEdge, GLVector.mul(0.2F, tangent, tangent), leftEdge);
                                tunnelMesh.getSurfacePoint(trailSeg, trailFraction, rightLane, rightFraction, !morphing,
                                        rightEdge, tangent);
                                GLVector.add(rightEdge, GLVector.mul(0.2F, tangent, tangent), rightEdge);
                                shipRenderer.emit(leftEdge, rightEdge);
                            }
                            shipRenderer.rewind();
                            // Every absolute segment between the previous check and now is
                            // scanned. A torpedo that jumps two segments in one frame still hits
                            // items in the skipped segment.
                            if (this.torpedoSegment < 0) {
                                this.torpedoSegment = startSegment + torpedoSeg;
                            }
                            for (int hitSegment = this.torpedoSegment; hitSegment <= startSegment + torpedoSeg; hitSegment++) {
                                torpedoHits(hitSegment, exactLane);
                            }
                            this.torpedoSegment = startSegment + torpedoSeg;
                        } else {
                            torpedoActive = false;
                            if (torpedoKills >= 7) {
                                this.activity.unlockAchievement("917722");
                            }
                            if (torpedoHitDone) {
                                this.activity.unlockAchievement("917732");
                            }
                        }
                    }
                    if (torpedoCharging) {
                        // Charge grows with game time. With torpedoSpeed 1 and segmentTime 100 it
                        // reaches 1 after 10000 ms; at level 2 (1.5625) it takes 6400 ms.
                        torpedoCharge = torpedoSpeed * (now - torpedoLaunchTime) / (100.0F * segmentTime);
                        if (torpedoCharge >= 1.0F) {
                            torpedoReadyTime = now;
                            torpedoCharging = false;
                            hasTorpedo = true;
                        }
                    }
                    if (powerupRequested) {
                        powerupRequested = false;
                        // A shockwave clears every obstacle and all obstacle geometry. At most 8
                        // explosions are drawn, but every removed item counts toward destroyed.
                        if (1 == powerupType) {
                            // Shockwave: destroys everything in sight
                            startEffect(now, 5);
                            shockwaveCount++;
                            if (10 == shockwaveCount) {
                                this.activity.unlockAchievement("633072");
                            }
                            int explosions = 0;
                            int destroyed = 0;
                            int blockCount = blocks.size();
                            for (int item = 0; item < blockCount; item++) {
                                IndexedItem block = (IndexedItem) blocks.get(item);
                                if (2 == block.type) {
                                    if (explosions < 8) {
                                        effects.explodeBar(now, shipPos, block.color, 0);
                                        explosions++;
                                    }
                                } else if (1 == block.type) {
                                    if (explosions < 8) {
                                        effects.explodeBlock(now, shipPos, block.color, 0);
                                        explosions++;
                                    }
                                } else if (3 == block.type && explosions < 8) {
                                    effects.explodeSpike(now, shipPos, block.color, 0);
                                    explosions++;
                                }
                                // Counted even for block types that add no explosion.
                                destroyed++;
                            }
                            blocks.clear();
                            effects.clear();
                            int spriteCount = sprites.size();
                            for (int item = 0; item < spriteCount; item++) {
                                AnimatedSprite sprite = (AnimatedSprite) sprites.get(item);
                                if (explosions < 8) {
                                    sprite.vertexBuffer.position(0);
                                    sprite.vertexBuffer.get(vertexScratch);
                                    effects.explodeMesh(now, shipPos, obstacleRed, vertexScratch);
                                    explosions++;
                                }
                                destroyed++;
                            }
                            int meshCount = meshSprites.size();
                            int item = 0;
                            while (item < meshCount) {
                                MeshSprite mesh = (MeshSprite) meshSprites.get(item);
                                if (explosions < 8) {
                                    mesh.vertices.position(0);
                                    mesh.vertices.get(vertexScratch);
                                    effects.explodeMesh(now, shipPos, obstacleRed, vertexScratch);
                                    explosions++;
                                }
                                item++;
                                destroyed++;
                            }
                            sprites.clear();
                            meshSprites.clear();
                            vibrate(300L);
                            SoundManager.getInstance().play(R.raw.shockwave, 0.9F, 0.9F);
                            if (destroyed >= 9) {
                                this.activity.unlockAchievement("609932");
                            }
                        } else if (2 == powerupType) {
                            slowMotionCount++;
                            if (10 == slowMotionCount) {
                                this.activity.unlockAchievement("633102");
                            }
                            slowMotionActive = true;
                            slowMotionStart = now;
                            timeScale = 0.75F;
                            startEffect(now, 6);
                        } else if (3 == powerupType && bonusMode != 0) {
                            zoneSkipCount++;
                            if (5 == zoneSkipCount) {
                                this.activity.unlockAchievement("633092");
                            }
                            zoneStart = 0L;
                        }
                        powerupType = 0;
                    }
                    // Obstacles are tested only when a wall did not already crash the ship, using
                    // absolute segment and lane coordinates.
                    if (!crashed && checkCollisions(now, segment + segmentFraction + startSegment, (1.0F - this.lanePos) * 6.0F)) {
                        crashed = true;
                        wallHit = false;
                    }
                    // A crash ends the race, reports the run by mode and records stage failures.
                    // Seeded races hand the score to finishChallenge; other modes show the
                    // game-over menu with the personal best and check the end-of-run achievements.
                    if (crashed) {
                        gameOverTime = now;
                        timeScale = 1.0F;
                        state = GameState.GAME_OVER;
                        transitioning = false;
                        this.activity.onGameInterrupted();
                        if (Difficulty.isStandard(raceConfig)) {
                            this.activity.reportRun(raceConfig.toString());
                        } else if (raceConfig instanceof StagesModeRaceConfig) {
                            int stage = StageProgressStore.indexOfStage(raceConfig);
                            this.activity.reportRun("stage" + (stage + 1));
                            StageProgressStore.recordFailure(stage);
                            // failureCount counts consecutive crashes on the same stage config. A
                            // different config restarts it at 1.
                            if (lastConfig == raceConfig) {
                                failureCount++;
                                if (5 == failureCount && UpgradeTable.canBuyUpgrade()) {
                                    this.activity.suggestUpgrades();
                                }
                            } else {
                                failureCount = 1;
                            }
                            lastConfig = raceConfig;
                        }
                        if (raceConfig instanceof SeededRaceConfig) {
                            this.activity.finishChallenge((SeededRaceConfig) raceConfig, score);
                        } else {
                            int best = getPersonalBest();
                            gameOverMenu.setScore(getScore(), best);
                            activeMenu = gameOverMenu;
                            surfaceView.setOnTouchListener(activeMenu);
                            this.activity.unlockAchievement("609802");
                            if (raceConfig instanceof Difficulty) {
                                if (Difficulty.isStandard(raceConfig)) {
                                    if (Difficulty.EASY != raceConfig && this.activity.getPlayCount(raceConfig.toString()) >= 4) {
                                        this.activity.unlockAchievement("609872");
                                    }
                                } else {
                                    this.activity.unlockAchievement("609852");
                                }
                            }
                            if (this.activity.checkSessionAchievement()) {
                                this.activity.unlockAchievement(GameActivity.ACHIEVEMENT_ENDURANCE);
                            }
                            if (this.activity.addSmashes(smashCount)) {
                                this.activity.unlockAchievement(GameActivity.ACHIEVEMENT_SHATTERED_HORIZON);
                            }
                            if (this.activity.addPowerupUses(shockwaveCount + slowMotionCount + zoneSkipCount)) {
                                this.activity.unlockAchievement(GameActivity.ACHIEVEMENT_ASSIMILATION);
                            }
                            if (startSegment >= 10000) {
                                this.activity.unlockAchievement("609832");
                            }
                            if (startSegment >= 1000 && raceConfig.speed <= 50) {
                                this.activity.unlockAchievement("609822");
                            }
                            if (startSegment >= 500 && raceConfig.speed <= 50) {
                                this.activity.unlockAchievement("668922");
                            }
                        }
                        startEffect(now, 1);
                        vibrate(500L);
                    } else if (finishSegment > 0 && startSegment + segment >= finishSegment + 3) {
                        gameOverTime = now;
                        timeScale = 1.0F;
                        state = GameState.GAME_OVER;
                        startEffect(now, 11);
                        transitioning = false;
                        this.activity.onGameInterrupted();
                        finishReached = true;
                        pendingConfig = StageProgressStore.completeRun(raceConfig, score);
                        if (UpgradeTable.canAfford(StageProgressStore.getCredits())) {
                            this.activity.onUpgradeAffordable();
                        }
                        if (pendingConfig == null) {
                            if (this.activity.isOnline()) {
                                int stage = StageProgressStore.indexOfStage(raceConfig);
                                if (this.activity.isOnline()) {
                                    this.activity.reportRun("stage" + (stage + 1));
                                }
                            }
                            int best = getPersonalBest();
                            stageFinishedMenu.setScore(getScore(), best);
                            // The upgrades entry, item 0 here and item 1 in runFinishedMenu, is
                            // enabled only when an upgrade can be bought.
                            stageFinishedMenu.setItemEnabled(0, UpgradeTable.canBuyUpgrade());
                            activeMenu = stageFinishedMenu;
                        } else {
                            runFinishedMenu.setScore(getScore(), -1);
                            runFinishedMenu.setItemEnabled(1, UpgradeTable.canBuyUpgrade());
                            activeMenu = runFinishedMenu;
                        }
                        surfaceView.setOnTouchListener(activeMenu);
                    }
                    // In the first branch the camera roll follows steering at once. Otherwise it
                    // eases toward steer * pi / 25 radians, about 7.2 degrees at full steer, at a
                    // rate of 5 per second, so at 60 fps each frame closes about 8 % of the gap.
                    if (this.activity.isZeemoteConnected()) {
                        steerAngle = (float) (steer * Math.PI / 25.0);
                    } else {
                        steerAngle = BufferUtil.lerp(steerAngle, (float) (steer * Math.PI / 25.0),
                                Math.min(1.0F, 5.0F * deltaSeconds));
                    }
                } else if (GameState.STARTING_NEW_GAME != state && GameState.SPONSORS_DISPLAY != state) {
                    // After a crash the camera freezes at gameOverTime. A wall hit keeps the exact
                    // position; otherwise the camera moves to fraction 0.4 of a segment, up to one
                    // segment back, so exact 15.7 gives 15.4 and exact 15.2 gives 14.4.
                    if (GameState.GAME_OVER == state) {
                        float exactSegment = (float) (gameOverTime - raceStart) / segmentTime + 3.5F;
                        if (wallHit) {
                            segment = (int) exactSegment - startSegment;
                            segmentFraction = exactSegment - (int) exactSegment;
                        } else {
                            segment = exactSegment - (int) exactSegment + 0.6F > 1.0F
                                    ? (int) exactSegment - startSegment : (int) exactSegment - startSegment - 1;
                            segmentFraction = 0.39999998F;
                        }
                        this.lastUpdateTime = now;
                        roll = 0.0F;
                    } else {
                        if (GameState.PAUSE != state) {
                            throw new RuntimeException("Invalid state !? " + state);
                        }
                        // When PAUSE is reached with pauseStart unset, the first paused frame
                        // records it and sets up the pause menu. Its restart and menu items are
                        // disabled for seeded races.
                        if (pauseStart < 0L) {
                            pauseStart = now;
                            pauseMenu.setScore(getScore(), -1);
                            pauseMenu.setItemEnabled(1, !(raceConfig instanceof SeededRaceConfig));
                            pauseMenu.setItemEnabled(2, !(raceConfig instanceof SeededRaceConfig));
                            activeMenu = pauseMenu;
                        }
                        // The camera stays at the position the race had at pauseStart.
                        float exactSegment = 3.5F + (float) (pauseStart - raceStart) / segmentTime;
                        segment = (int) exactSegment - startSegment;
                        segmentFraction = exactSegment - (int) exactSegment;
                        this.lastUpdateTime = now;
                        roll = 0.0F;
                    }
                } else {
                    // The start sequence and the sponsor screen show a fixed camera at segment
                    // 3.5.
                    segment = 3;
                    segmentFraction = 0.5F;
                    // The first frame of the sequence starts the race and sponsor clocks and the
                    // fade-in flash. The tilt filter gets a fixed setting in the first branch and
                    // the user's sensitivity preset otherwise.
                    if (raceStart < 0L) {
                        raceStart = now;
                        sponsorStart = now;
                        sponsorIndex = 0;
                        startEffect(now, 3);
                        if (this.activity.isZeemoteConnected()) {
                            tiltFilter.configure(1.0F, 0.0F, 0.05F, 0.05F);
                            roll = 0.0F;
                        } else {
                            applySensitivity();
                            roll = 0.0F;
                        }
                    } else {
                        roll = 0.0F;
                    }
                }
                // lastStepTime advances in every state, so the first race frame steers over one
                // frame's time and not over the whole start sequence.
                lastStepTime = now;
                int absoluteSegment = startSegment + segment;
                // A shape change blends over the 30 segments after nextPlanSegment. At offset 30
                // the change is committed, and the planner picks the next shape and where the next
                // change starts. For example, offset 15 at fraction 0 gives morphBlend 0.5.
                int planOffset = absoluteSegment - nextPlanSegment;
                morphing = false;
                if (planOffset >= 0) {
                    if (planOffset < 30) {
                        // Blending happens only when getWidth and getHeight differ. A change to
                        // the same shape only re-plans.
                        if (tunnelMesh.getWidth() != tunnelMesh.getHeight()) {
                            morphing = true;
                            morphBlend = Math.min(1.0F, Math.max(0.0F, (planOffset + segmentFraction) / 30.0F));
                            updateTunnelFade(morphBlend);
                        }
                    } else {
                        if (tunnelMesh.getWidth() != tunnelMesh.getHeight()) {
                            updateTunnelFade(1.0F);
                        }
                        planner.planNext(tunnelMesh, planStep);
                        tunnelMesh.setNextShape(planStep.lane);
                        nextPlanSegment = planStep.delay + absoluteSegment;
                    }
                }
                // pulse runs from 0.3 to 1.0, following the absolute segment.
                float pulse = 0.3F + 0.35F * (1.0F + FloatMath.sin(absoluteSegment / 2.0F));
                overlayAlpha = 0.0F;
                // While getWidth is 1 the red band overlay shows at pulse strength and fades out
                // over the last 5 of the 30 morph segments. When getHeight is 1 it fades in over 5
                // segments starting 20 before the change; 2 segments into that fade it is 0.4
                // times pulse.
                if (1 == tunnelMesh.getWidth()) {
                    if (absoluteSegment > nextPlanSegment + 30 - 5) {
                        overlayAlpha = Math.max(0.0F, 1.0F - (absoluteSegment + segmentFraction - (nextPlanSegment + 30 - 5)) / 5.0F) * pulse;
                    } else {
                        overlayAlpha = pulse;
                    }
                } else if (1 == tunnelMesh.getHeight() && absoluteSegment > nextPlanSegment - 20) {
                    overlayAlpha = Math.min(1.0F, (absoluteSegment + segmentFraction - (nextPlanSegment - 20)) / 5.0F) * pulse;
                }
                // Bonus mode 3 replaces obstacle painting with per-lane colour cycles. Other modes
                // paint obstacles onto the tunnel cells, and mode 4 also blinks the base colour.
                if (3 == bonusMode) {
                    updateBonusColors(now);
                } else {
                    paintRows(segment + startSegment, segmentFraction, 4 == bonusMode);
                }
                tunnelMesh.resetBuffers();
                // Particles advance by deltaSeconds, which stays 0 outside a running race.
                particles.update(deltaSeconds);
                gl.glEnable(GL10.GL_DEPTH_TEST);
                gl.glDepthFunc(GL10.GL_LEQUAL);
                gl.glDepthMask(true);
                gl.glColorMask(true, true, true, true);
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
                // Stereo draws the scene twice with complementary colour masks. glClear in
                // drawView respects the mask, so the second eye does not erase the first.
                if (stereo) {
                    if (stereoMode == 0) {
                        gl.glColorMask(true, false, false, false);
                        drawView(gl, 0, segment, segmentFraction, roll);
                        gl.glColorMask(false, true, true, false);
                        drawView(gl, 1, segment, segmentFraction, roll);
                        gl.glColorMask(true, true, true, true);
                    } else {
                        if (1 != stereoMode) {
                            throw new RuntimeException();
                        }
                        gl.glColorMask(false, true, false, false);
                        drawView(gl, 0, segment, segmentFraction, roll);
                        gl.glColorMask(true, false, true, false);
                        drawView(gl, 1, segment, segmentFraction, roll);
                        gl.glColorMask(true, true, true, true);
                    }
                } else {
                    drawView(gl, -1, segment, segmentFraction, roll);
                }
                // Identity matrices for the 2D overlay: the HUD, the quadBuffer fades and the
                // menus.
                gl.glViewport(0, 0, viewWidth, viewHeight);
                gl.glMatrixMode(GL10.GL_PROJECTION);
                gl.glLoadIdentity();
                GLHelper.resetProjection(gl);
                gl.glMatrixMode(GL10.GL_MODELVIEW);
                gl.glLoadIdentity();
                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                gl.glDisable(GL10.GL_FOG);
                gl.glDisable(GL10.GL_DEPTH_TEST);
                gl.glDepthMask(false);
                drawHud(gl, now);
                if (GameState.IN_PROGRESS == state) {
                    // The zone countdown ticks once per second of game time with a flash, and at 0
                    // the zone starts. Mode 3 gets random per-lane colour pairs and speeds from
                    // 0.6 to 1.0, and mode 5 starts placing emitters at the current window start.
                    if (bonusCountdown > 0) {
                        // Zone warning countdown
                        if (now - zoneStart > 1000L) {
                            bonusCountdown--;
                            zoneStart = now;
                            startEffect(now, 4);
                            if (bonusCountdown == 0) {
                                bonusMode = pendingBonus;
                                pendingBonus = 0;
                                bonusCountdown = -1;
                                if (3 == bonusMode) {
                                    for (int lane = 0; lane < 12; lane++) {
                                        palette1[lane] = palette[random.nextInt(palette.length)];
                                        palette2[lane] = palette[random.nextInt(palette.length)];
                                        bonusSpeeds[lane] = random.nextFloat() * 0.4F + 0.6F;
                                    }
                                } else if (5 == bonusMode) {
                                    nextEmitterSegment = startSegment;
                                }
                                zoneHit = false;
                                plasmaHit = false;
                            }
                        }
                    } else if (bonusMode != 0 && now - zoneStart > 7000L) {
                        if (5 == bonusMode) {
                            particles.clearEmitters();
                            plasmaEmitters.clear();
                            if (!plasmaHit && !zoneHit) {
                                this.activity.unlockAchievement("609902");
                            }
                        } else if (2 == bonusMode && !zoneHit && raceConfig.speed >= 50) {
                            this.activity.unlockAchievement("609842");
                        }
                        startEffect(now, 4);
                        bonusMode = 0;
                        zoneStart = now;
                        zonesCompleted++;
                        if (10 == zonesCompleted) {
                            this.activity.unlockAchievement("639334");
                        }
                    }
                    // Slow motion ends 7 s after it started. Spinner and mover start times shift
                    // by the frozen span, so their animation resumes where it stopped.
                    if (slowMotionActive && now - slowMotionStart > 7000L) {
                        startEffect(now, 7);
                        slowMotionActive = false;
                        timeScale = 1.0F;
                        int spriteCount = sprites.size();
                        for (int item = 0; item < spriteCount; item++) {
                            ((AnimatedSprite) sprites.get(item)).startTime += now - slowMotionStart;
                        }
                        int meshCount = meshSprites.size();
                        for (int item = 0; item < meshCount; item++) {
                            ((MeshSprite) meshSprites.get(item)).startTime += now - slowMotionStart;
                        }
                    }
                    // Phase shift flashes 2 s and 1 s before it ends and once more at the end. The
                    // two flags keep each warning to one flash.
                    if (phaseShiftActive) {
                        if (now - phaseShiftStart > phaseShiftTime) {
                            startEffect(now, 9);
                            phaseShiftActive = false;
                        } else if (now - phaseShiftStart > phaseShiftTime - 1000) {
                            if (!phaseWarnShown1) {
                                phaseWarnShown1 = true;
                                startEffect(now, 4);
                            }
                        } else if (now - phaseShiftStart > phaseShiftTime - 2000 && !phaseWarnShown2) {
                            phaseWarnShown2 = true;
                            startEffect(now, 4);
                        }
                    }
                }
                // Start sequence: three lights appear at 1.3, 2.3 and 3.3 s after raceStart, and
                // each grows to twice its size while fading over 500 ms, with its alarm 50 ms in.
                // When all three are done, at 3.8 s, the race starts.
                if (GameState.STARTING_NEW_GAME == state) {
                    if (!transitioning) {
                        // Start lights
                        int lightSize = viewHeight / 6;
                        int lightX = (viewWidth - lightSize * 3) / 2;
                        int lightY = viewHeight - lightSize * 2;
                        gl.glEnable(GL10.GL_BLEND);
                        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        long lightTime = raceStart + 1000L + 300L;
                        int lightsLeft = 3;
                        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                        int light = 0;
                        while (light < 3) {
                            float expand = Math.max(0.0F, (now - lightTime) / 500.0F);
                            float fadeIn = Math.min(1.0F, (now - raceStart) / 500.0F);
                            if (expand <= 1.0F) {
                                int size = (int) (lightSize * (1.0F + expand));
                                int offset = (size - lightSize) / 2;
                                Color2 color = startLightColors[light];
                                gl.glColor4f(color.red(), color.green(), color.blue(), fadeIn * (1.0F - expand));
                                BufferUtil.drawTexture(gl, startLightTex, lightX - offset, lightY - offset, size, size, cropSquare);
                            } else {
                                lightsLeft--;
                            }
                            if (expand > 0.1F && !alarmPlayed[light]) {
                                SoundManager.getInstance().play(R.raw.alarm2, 0.5F, 0.5F);
                                alarmPlayed[light] = true;
                            }
                            light++;
                            lightX += lightSize;
                            lightTime += 1000L;
                        }
                        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                        // One raw tilt sample per frame for calibration.
                        tiltSamples.append(rawTilt);
                        if (lightsLeft == 0) {
                            if (calibrate && !this.activity.isZeemoteConnected()) {
                                // Average the middle half of the sorted samples
                                int size = tiltSamples.size();
                                // For example, 100 samples average the sorted entries 25 to 74 and
                                // divide by 50, so the quarter of outliers at each end is ignored.
                                int quarter = size / 4;
                                int half = size / 2;
                                Arrays.sort(tiltSamples.getData(), 0, size);
                                float sum = 0.0F;
                                for (int sample = quarter; sample < half + quarter; sample++) {
                                    sum += tiltSamples.getFloat(sample);
                                }
                                tiltOffset = sum / half;
                                tiltSamples.clear();
                            } else {
                                tiltOffset = 0.0F;
                            }
                            // raceStart -1 makes the first race frame restart the race clock from
                            // zero, and tilt and its filter start fresh.
                            System.gc();
                            raceStart = -1L;
                            state = GameState.IN_PROGRESS;
                            tilt = 0.0F;
                            tiltFilter.reset();
                            SoundManager.getInstance().play(R.raw.alarm, 0.5F, 0.5F);
                        }
                    } else if (drawFadeOut(gl, now)) {
                        resetGame(false);
                        surfaceView.setOnTouchListener(mainMenu);
                        state = GameState.MAIN_MENU;
                        surfaceView.setOnKeyListener(null);
                        transitioning = false;
                    }
                }
                // The game-over menu draws only once activeMenu is set. Seeded races leave it null
                // after a crash.
                if (GameState.GAME_OVER == state && activeMenu != null) {
                    activeMenu.draw(gl, labels, now, viewWidth, viewHeight);
                }
                if (GameState.PAUSE == state) {
                    // A pause entered without a menu gets pauseMenu here.
                    if (activeMenu == null) {
                        pauseMenu.setScore(getScore(), -1);
                        activeMenu = pauseMenu;
                    }
                    activeMenu.draw(gl, labels, now, viewWidth, viewHeight);
                }
                // Slow motion tints the screen additive blue. Below, bonus mode 5 adds a blue
                // pulse between 0 and 0.3 alpha.
                if (slowMotionActive) {
                    gl.glDisable(GL10.GL_TEXTURE_2D);
                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    gl.glColor4f(0.3F, 0.3F, 1.0F, 0.2F);
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quadBuffer);
                    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                    gl.glDisable(GL10.GL_BLEND);
                }
                if (5 == bonusMode) {
                    float glow = 0.15F + 0.15F * FloatMath.sin(4.0F * (this.frameTime - zoneStart) / 1000.0F);
                    gl.glDisable(GL10.GL_TEXTURE_2D);
                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    gl.glColor4f(0.5F, 0.5F, 1.0F, glow);
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quadBuffer);
                    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                    gl.glDisable(GL10.GL_BLEND);
                }
                // Flash from startEffect, drawn over everything except the fades.
                drawEffectFlash(gl, now);
                if (GameState.IN_PROGRESS == state) {
                    // Score grows by the segments beyond 3 reached this frame and never goes below
                    // 0.
                    score = Math.max(0, score + (segment - 3));
                }
                // Fade-driven state change: once the screen is fully black, the game resets and
                // pendingState takes over.
                if (transitioning) {
                    if (drawFadeOut(gl, now)) {
                        System.gc();
                        // The race input is attached only when the fade leads somewhere other
                        // than the main menu.
                        resetGame(GameState.MAIN_MENU != pendingState);
                        if (GameState.MAIN_MENU == pendingState) {
                            surfaceView.setOnTouchListener(mainMenu);
                        }
                        state = pendingState;
                        transitioning = false;
                    }
                } else if (collapsing) {
                    // Old TV style switch off
                    if (-1L == this.fadeStart) {
                        this.fadeStart = now;
                    }
                    // Over 1 s of game time: up to 0.25 s a white flash builds; to 0.5 s a white
                    // screen shrinks vertically to a line; to 0.75 s the line shrinks
                    // horizontally. From 0.45 s a dot grows and shrinks, peaking at 4 % of the
                    // width at 0.65 s. At 0.85 s the main menu returns.
                    float progress = (now - this.fadeStart) / 1000.0F;
                    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                    if (progress < 0.25F) {
                        gl.glColor4f(1.0F, 1.0F, 1.0F, progress / 0.25F);
                        drawFullScreenQuad(gl, false);
                    } else {
                        gl.glColor4f(0.0F, 0.0F, 0.0F, 1.0F);
                        drawFullScreenQuad(gl, true);
                        if (progress < 0.75F) {
                            gl.glPushMatrix();
                            if (progress < 0.5F) {
                                gl.glScalef(1.0F, 1.0F - (progress - 0.25F) / 0.25F, 1.0F);
                            } else {
                                // The quad spans 2 units in height, so a y scale of 2 / viewHeight
                                // leaves a line about 2 pixels tall.
                                gl.glScalef(1.0F - (progress - 0.5F) / 0.25F, 2.0F / viewHeight, 1.0F);
                            }
                            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                            drawFullScreenQuad(gl, false);
                            gl.glPopMatrix();
                        }
                        if (progress > 0.45F) {
                            float size = viewWidth * 0.04F * FloatMath.sin(3.1415927F * (progress - 0.45F) / 0.4F);
                            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                            gl.glEnable(GL10.GL_TEXTURE_2D);
                            gl.glEnable(GL10.GL_BLEND);
                            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                            BufferUtil.drawTexture(gl, particleTex, (int) ((viewWidth - size) / 2.0F),
                                    (int) ((viewHeight - size) / 2.0F), (int) size, (int) size, cropSmall);
                            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                        }
                    }
                    if (progress >= 0.85F) {
                        state = GameState.MAIN_MENU;
                        resetGame(false);
                        surfaceView.setOnTouchListener(mainMenu);
                        collapsing = false;
                    }
                }
                // Published for updateSegments before both threads meet at frameBarrier. A failed
                // wait is ignored.
                frameSegment = segment;
                this.frameTime = now;
                this.frameReady = true;
                try {
                    frameBarrier.await();
                } catch (Exception e) {
                }
            }
            // Reached when this frame switched the state back to the main menu. Failure tracking
            // resets, and either the splash or the main menu opens.
            if (GameState.MAIN_MENU == state) {
                failureCount = 0;
                lastConfig = null;
                showingSplash = this.activity.shouldShowSplash();
                if (showingSplash) {
                    surfaceView.setOnTouchListener(touchListener);
                    splashEnd = Long.MAX_VALUE;
                } else {
                    mainMenu.open(false);
                }
            }
        }
    }

    /**
     * Meets the other party at syncBarrier only after a race frame was published. A failed wait is
     * ignored.
     */
    @Override
    public final void waitForFrameSync() {
        if (frameReady) {
            try {
                syncBarrier.await();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts the splash fade-out from the last step time.
     */
    @Override
    public final void fade() {
        splashEnd = lastStepTime;
    }

    @Override
    public final void addShieldSpot(int row, int col) {
        // Shield spot
        addSpot(0, row, col);
    }

    /**
     * Bonus types 1 to 3 map onto spot types 1 to 3, and anything else throws.
     */
    @Override
    public final void addPowerupSpot(int type, int row, int col) {
        int spotType;
        switch (type) {
        case 1:
            spotType = 1;
            break;
        case 2:
            spotType = 2;
            break;
        case 3:
            spotType = 3;
            break;
        default:
            throw new RuntimeException("Invalid bonus type " + type);
        }

        // Bonus spot
        addSpot(spotType, row, col);
    }

    /**
     * Packs type into bits 26 and up, length 3 into bits 22 to 25, lane into bits 18 to 21 and the
     * absolute row into the low 18 bits; for example 1 << 26 | 0xc00000 | 4 << 18 | 100 for type
     * 1, col 4, row 100. The spot is appended unsorted, so rows must be added in non-decreasing
     * order.
     */
    private void addSpot(int type, int row, int col) {
        // Rows must lie below startSegment + 37, so a three-segment spot ends inside the
        // 40-segment window.
        if (row >= startSegment + 40 - 3) {
            throw new RuntimeException("Invalid spot segment = " + row
                    + " current starting segment = " + startSegment);
        }

        // Three segments long
        encodedSpots[encodedCount++] = type << 26 | 0xc00000 | col << 18 | row;
    }

    /**
     * Zone numbers 1 to 5 map to spot types 4, 8, 5, 6 and 7; checkCollisions maps them back when
     * the ship touches the row.
     */
    @Override
    public final void addZoneRow(int zone, int row) {
        int spotType;

        switch (zone) {
        case 1:
            spotType = 4;
            break;
        case 2:
            spotType = 8;
            break;
        case 3:
            spotType = 5;
            break;
        case 4:
            spotType = 6;
            break;
        case 5:
            spotType = 7;
            break;
        default:
            throw new RuntimeException("Invalid zone type " + zone);
        }

        // One segment long, across all lanes
        for (int lane = 0; lane < 12; lane++) {
            // Twelve one-segment spots, one per lane, so any lane crosses the row. encodedSpots
            // must have room for all twelve.
            encodedSpots[encodedCount++] = spotType << 26 | 0x400000 | lane << 18 | row;
        }
    }

    /**
     * Scrolls the window and runs per-frame obstacle animation, reading frameSegment and frameTime
     * from the last published frame. When the ship is past relative segment 3, the mesh shifts,
     * startSegment moves up, passed spots and items are dropped, waiting items are placed and
     * raceConfig.populate adds more. Spinners then turn and movers swing.
     */
    final void updateSegments() {
        // For example, frameSegment 5 shifts the window by 2, so the ship is back at relative
        // segment 3 on the next frame.
        int segmentDelta = frameSegment - 3;

        if (segmentDelta > 0) {
            tunnelMesh.shiftFrames(segmentDelta);
            this.startSegment = segmentDelta + this.startSegment;

            // In bonus mode 5 every free emitter is placed at once, each 5 to 9 segments beyond
            // the previous one on a random lane from 0 to 11.
            if (5 == bonusMode) {
                while (plasmaEmitters.hasFree()) {
                    TrailEmitter emitter = (TrailEmitter) plasmaEmitters.obtain();
                    int emitterSegment = nextEmitterSegment + 5 + rng.nextInt(5);
                    int emitterLane = rng.nextInt(12);
                    emitter.segment = emitterSegment;
                    emitter.lane = emitterLane;
                    emitter.emitCount = 0;
                    emitter.timeAccum = 0.0F;
                    emitter.hit = false;
                    nextEmitterSegment = emitterSegment;
                    particles.addEmitter(emitter);
                }
            }

            // Obstacle geometry may change only between beginUpdate and endUpdate.
            effects.beginUpdate();

            // Remove spots that scrolled out of view
            // The scan runs from the front only, so it relies on spots being appended in
            // non-decreasing row order. It stops at the first row that is still ahead of
            // startSegment. For example, startSegment 50 drops every leading spot with row 50 or
            // less.
            int count = 0;
            while (count < this.encodedCount
                    && (this.encodedSpots[count] & MASK_ROW) <= this.startSegment) {
                count++;
            }
            if (count > 0) {
                System.arraycopy(this.encodedSpots, count, this.encodedSpots, 0,
                        this.encodedSpots.length - count);
                this.encodedCount -= count;
            }

            // Items at or before startSegment are gone. The front scan relies on each pool being
            // in segment order, and the counts per type let effects release that many walls,
            // prisms and fans.
            int firstVisible = this.startSegment;
            int removedBlocks = 0;
            int removedSpikes = 0;
            int removedBars = 0;
            while (!blocks.isEmpty()) {
                IndexedItem item = (IndexedItem) blocks.get(0);
                if (item.segment > firstVisible) {
                    break;
                }
                blocks.remove(0);
                if (1 == item.type) {
                    removedBlocks++;
                    continue;
                }
                if (2 == item.type) {
                    removedBars++;
                    continue;
                }
                removedSpikes = 3 == item.type ? removedSpikes + 1 : removedSpikes;
            }
            effects.releaseWall(removedBlocks);
            effects.releasePrism(removedBars);
            effects.releaseFan(removedSpikes);

            while (!sprites.isEmpty() && ((AnimatedSprite) sprites.get(0)).segment <= firstVisible) {
                sprites.remove(0);
            }
            while (!meshSprites.isEmpty() && ((MeshSprite) meshSprites.get(0)).segment <= firstVisible) {
                meshSprites.remove(0);
            }

            // Place items that entered the view range
            int blockCount = blocks.size();
            // Items beyond the window stay unplaced until their segment is below startSegment +
            // 39, since their geometry is built from mesh vertex rings that must exist.
            for (int item = 0; item < blockCount; item++) {
                IndexedItem block = (IndexedItem) blocks.get(item);
                if (!block.placed && block.segment < this.startSegment + 40 - 1) {
                    addBlock(block);
                }
            }
            int spriteCount = sprites.size();
            for (int item = 0; item < spriteCount; item++) {
                AnimatedSprite sprite = (AnimatedSprite) sprites.get(item);
                if (!sprite.placed && sprite.segment < this.startSegment + 40 - 1) {
                    placeSpinner(sprite);
                }
            }
            int meshCount = meshSprites.size();
            for (int item = 0; item < meshCount; item++) {
                MeshSprite mesh = (MeshSprite) meshSprites.get(item);
                if (!mesh.placed && mesh.segment < this.startSegment + 40 - 1) {
                    placeMesh(mesh);
                }
            }

            // The race config adds spots and obstacles for the new window and is told where the
            // next shape change starts.
            raceConfig.populate(this, frameTime, tunnelMesh, this.startSegment, nextPlanSegment);

            // The finish row is finishSegment + 2. It is added once, when it falls inside the
            // window.
            if (finishSegment > 0 && !finishSpotAdded && finishSegment + 3 - 1 >= this.startSegment
                    && finishSegment + 3 - 1 < this.startSegment + 40) {
                int finishRow = finishSegment + 3 - 1;
                for (int col = 0; col < 12; col++) {
                    // Finish spot: type 9, one segment long
                    this.encodedSpots[this.encodedCount++] = 0x24400000 | col << 18 | finishRow;
                }
                finishSpotAdded = true;
            }

            effects.endUpdate();
        }

        // Spinners and movers stand still during slow motion and outside races.
        if (GameState.IN_PROGRESS == state && !slowMotionActive) {
            int spriteCount = sprites.size();
            for (int item = 0; item < spriteCount; item++) {
                AnimatedSprite sprite = (AnimatedSprite) sprites.get(item);
                long elapsedTime = frameTime - sprite.startTime;
                // startTime lies 200 ms in the future after a step, which holds the spinner still
                // between turns.
                if (elapsedTime > 0L) {
                    // The angle is in degrees, since glRotatef takes degrees, and grows by
                    // turnSpeed per second. For example, with turnSpeed 190 the 90 degree
                    // limit of shape 1 is reached in about 474 ms.
                    float turnAngle = elapsedTime * turnSpeed / 1000.0F;

                    // Step to the next lane once the rotation is complete
                    if (turnAngle >= turnLimits[tunnelMesh.getWidth()] - 90) {
                        // After a full turn the spinner occupies the next lane. In shape 1 it
                        // reverses direction on reaching lane 0 or 11 instead of wrapping; in
                        // other shapes -1 becomes 11 and 12 becomes 0 through the modulo.
                        int nextPos = sprite.lane + (sprite.clockwise ? 1 : -1);
                        if (1 == tunnelMesh.getWidth()) {
                            if (11 == nextPos || nextPos == 0) {
                                sprite.clockwise = !sprite.clockwise;
                            }
                        } else if (nextPos < 0) {
                            nextPos = 11;
                        }
                        sprite.lane = nextPos % 12;
                        // The geometry is rebuilt at the new lane only if the spinner is already
                        // placed and inside the window.
                        if (sprite.placed && sprite.segment < this.startSegment + 40 - 1) {
                            placeSpinner(sprite);
                        }
                        sprite.startTime = frameTime + 200L;
                        lastSpinTime = frameTime;
                        turnAngle = 0.0F;
                    }

                    if (!sprite.clockwise) {
                        turnAngle = -turnAngle;
                    }
                    sprite.angle = turnAngle;
                }

                // normalizedAngle is the turn fraction, 0 to 1. Past 0.3 the spinner also blocks
                // the side lane it is turning into, and past 0.7 it no longer blocks its own lane.
                // In shape 1 a side lane past 11 is dropped rather than wrapped.
                float normalizedAngle = Math.abs(sprite.angle / (turnLimits[tunnelMesh.getWidth()] - 90));
                if (normalizedAngle > 0.3F) {
                    sprite.sideLane = (sprite.clockwise ? 1 : -1) + sprite.lane;
                    if (1 == tunnelMesh.getWidth()) {
                        if (sprite.sideLane >= 12) {
                            sprite.sideLane = -1;
                        }
                    } else {
                        if (sprite.sideLane < 0) {
                            sprite.sideLane += 12;
                        }
                        sprite.sideLane %= 12;
                    }
                    if (normalizedAngle > 0.7F) {
                        sprite.hitLane = -1;
                    } else {
                        sprite.hitLane = sprite.lane;
                    }
                } else {
                    sprite.hitLane = sprite.lane;
                    sprite.sideLane = -1;
                }
                // paintLane and nextPaintLane are the two lanes paintRows colours, weighted by 1 -
                // normalizedAngle and normalizedAngle.
                sprite.paintLane = sprite.lane;
                sprite.nextPaintLane = (sprite.clockwise ? 1 : -1) + sprite.lane;
                if (1 == tunnelMesh.getWidth()) {
                    if (sprite.nextPaintLane >= 12) {
                        sprite.nextPaintLane = -1;
                    }
                } else {
                    if (sprite.nextPaintLane < 0) {
                        sprite.nextPaintLane = sprite.sideLane + 12;
                    }
                    sprite.nextPaintLane %= 12;
                }
                sprite.paintLane = sprite.lane;
            }

            // Movers oscillate across the tunnel
            int meshCount = meshSprites.size();
            for (int item = 0; item < meshCount; item++) {
                MeshSprite mesh = (MeshSprite) meshSprites.get(item);
                long elapsed = frameTime - mesh.startTime;
                // A mover swings from offset 0 to ringSpan and back along its direction. One full
                // round trip takes 2 * swingPeriod ms, for example 2 s when swingPeriod is 1000.
                GLVector.mul((float) ((Math.sin(elapsed * Math.PI / swingPeriod) * 0.5 + 0.5) * ringSpan),
                        mesh.direction, mesh.offset);
            }
        }
    }

    /**
     * Draws one eye's 3D scene: camera from the tunnel surface at the ship, stars, tunnel, glowing
     * spots, red band, obstacles, particles and torpedo. eye is -1 for mono and 0 or 1 for stereo.
     * It leaves shipPos at the eye for explosions.
     */
    private void drawView(GL10 gl, int eye, int segment, float segmentFraction, float roll) {
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDepthMask(true);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glViewport(0, 0, viewWidth, viewHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // Mode 2 narrows the field of view to 60 degrees and sways the aspect ratio with the roll.
        if (2 == bonusMode) {
            GLHelper.perspective(gl, 60.0F, 0.4F * roll + (float) viewWidth / viewHeight, 0.1F, 100.0F);
        } else {
            GLHelper.perspective(gl, 70.0F, (float) viewWidth / viewHeight, 0.1F, 100.0F);
        }

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Screen jitter
        if (GameState.IN_PROGRESS == state && (morphing || 2 == bonusMode || 5 == bonusMode
                || this.frameTime - lastSpinTime < 100L)) {
            // Offsets are up to 0.015 units each way, smaller in slow motion. They apply while
            // morphing, in modes 2 and 5, or within 100 ms of a spinner step.
            gl.glTranslatef(randomJitter(random) * timeScale, randomJitter(random) * timeScale, 0.0F);
        }

        // The mode 2 roll also yaws the camera by up to 15 degrees per unit of roll.
        gl.glRotatef(15.0F * roll, 0.0F, 1.0F, 0.0F);

        // Tilt the camera down after a crash
        if (GameState.GAME_OVER == state && !finishReached) {
            // The camera pitches down at 45 degrees per second from gameOverTime and stops at 45.
            // A finished run does not tilt.
            gl.glRotatef(Math.min(45.0F, 90.0F * (this.frameTime - gameOverTime) / 2000.0F), 1.0F, 0.0F, 0.0F);
        }

        // The eye point sits 0.25 above the surface at the ship's segment and lane. Its up vector
        // is blended with the neighbouring segment's, from the previous segment below fraction 0.5
        // and toward the next one above it, so it turns smoothly across segment borders.
        float exactSegment = segment + segmentFraction;
        float exactLane = (1.0F - lanePos) * 6.0F;

        int iSegment = (int) exactSegment;
        int iLane = (int) exactLane;

        float fraction = exactSegment - iSegment;
        float laneFraction = 1.0F - (exactLane - iLane);

        GLVector eyeBase = this.centerVec;
        GLVector eyeUp = this.tangentVec;
        GLVector neighbourUp = this.normalVec;
        this.tunnelMesh.getSurfacePoint(iSegment, fraction, iLane, laneFraction, !morphing, eyeBase, eyeUp);

        if (fraction > 0.5F) {
            this.tunnelMesh.getSurfacePoint(iSegment + 1, fraction, iLane, laneFraction, !morphing, null, neighbourUp);
            GLVector.lerp(eyeUp, neighbourUp, fraction - 0.5F, eyeUp);
        } else {
            this.tunnelMesh.getSurfacePoint(iSegment - 1, fraction, iLane, laneFraction, !morphing, null, neighbourUp);
            GLVector.lerp(neighbourUp, eyeUp, 0.5F + fraction, eyeUp);
        }

        float eyeX = eyeBase.x + 0.25F * eyeUp.x;
        float eyeY = eyeBase.y + 0.25F * eyeUp.y;
        float eyeZ = eyeBase.z + 0.25F * eyeUp.z;

        // Vertex index in rings of 13. The edge from the next lane corner in this ring to the same
        // corner in the next ring becomes the roll axis.
        int eyeVertex = iSegment * 13 + iLane;
        // Only shape 1 rolls with steering. During a change the roll scales with the blend: 1 -
        // morphBlend when leaving shape 1, and morphBlend when the shape being left is not 1.
        GLVector eyeSteerEdge = this.tunnelMesh.getEdge(eyeVertex + 1 + 13, eyeVertex + 1, this.edgeB);

        // Roll the up vector with the steering
        if (!morphing) {
            if (1 == this.tunnelMesh.getWidth()) {
                Quaternion rotation = this.orientation;
                rotation.setAxisAngle(GLVector.normalize(eyeSteerEdge), steerAngle);
                rotation.rotate(eyeUp, eyeUp);
            }
        } else if (1 == this.tunnelMesh.getWidth()) {
            Quaternion rotation = this.orientation;
            rotation.setAxisAngle(GLVector.normalize(eyeSteerEdge), (1.0F - morphBlend) * steerAngle);
            rotation.rotate(eyeUp, eyeUp);
        } else {
            Quaternion rotation = this.orientation;
            rotation.setAxisAngle(GLVector.normalize(eyeSteerEdge), morphBlend * steerAngle);
            rotation.rotate(eyeUp, eyeUp);
        }

        float upX = eyeUp.x;
        float upY = eyeUp.y;
        float upZ = eyeUp.z;

        // The look-ahead point, 3 segments further on, is built the same way. It reuses the eye
        // step's scratch vectors, which is why the eye values were copied to floats first.
        GLVector aheadBase = this.centerVec;
        GLVector aheadUp = this.tangentVec;
        GLVector neighbourAheadUp = this.normalVec;
        this.tunnelMesh.getSurfacePoint(iSegment + 3, fraction, iLane, laneFraction, !morphing, aheadBase, aheadUp);
        if (fraction > 0.5F) {
            this.tunnelMesh.getSurfacePoint(iSegment + 1, fraction, iLane, laneFraction, !morphing, null, neighbourAheadUp);
            GLVector.lerp(aheadUp, neighbourAheadUp, fraction - 0.5F, aheadUp);
        } else {
            this.tunnelMesh.getSurfacePoint(iSegment - 1, fraction, iLane, laneFraction, !morphing, null, neighbourAheadUp);
            GLVector.lerp(neighbourAheadUp, aheadUp, 0.5F + fraction, aheadUp);
        }

        float farX = aheadBase.x + 0.25F * aheadUp.x;
        float farY = aheadBase.y + 0.25F * aheadUp.y;
        float farZ = aheadBase.z + 0.25F * aheadUp.z;

        GLVector fromEyeToCenter = this.edgeA;
        GLVector upVector = this.edgeB;
        fromEyeToCenter.x = farX - eyeX;
        fromEyeToCenter.y = farY - eyeY;
        fromEyeToCenter.z = farZ - eyeZ;
        upVector.x = upX;
        upVector.y = upY;
        upVector.z = upZ;
        // normalVec becomes the unit sideways vector that separates the stereo eyes.
        GLVector.normalizedCross(fromEyeToCenter, upVector, this.normalVec);

        float eyeDeltaX;
        float eyeDeltaY;
        float eyeDeltaZ;
        if (eye < 0) {
            // Monocular view
            eyeDeltaZ = 0.0F;
            eyeDeltaX = 0.0F;
            eyeDeltaY = 0.0F;
        } else if (eye == 0) {
            eyeDeltaX = -eyeSeparation * this.normalVec.x;
            eyeDeltaY = this.normalVec.y * -eyeSeparation;
            eyeDeltaZ = -eyeSeparation * this.normalVec.z;
        } else {
            eyeDeltaX = eyeSeparation * this.normalVec.x;
            eyeDeltaY = this.normalVec.y * eyeSeparation;
            eyeDeltaZ = eyeSeparation * this.normalVec.z;
        }

        // The target lies lookDistance times the eye-to-ahead vector beyond the look-ahead point.
        // The view direction is therefore exactly the eye-to-ahead direction.
        GLHelper.lookAt(gl, eyeDeltaX + eyeX, eyeDeltaY + eyeY, eyeZ + eyeDeltaZ,
                farX + lookDistance * fromEyeToCenter.x, farY + lookDistance * fromEyeToCenter.y,
                farZ + lookDistance * fromEyeToCenter.z, upX, upY, upZ);

        shipPos.x = eyeX;
        shipPos.y = eyeY;
        shipPos.z = eyeZ;

        gl.glShadeModel(GL10.GL_SMOOTH);
        // Exponential-squared fog to black, denser in zones. In mode 2 it oscillates between 0.3
        // and 0.5.
        gl.glEnable(GL10.GL_FOG);
        gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_EXP2);
        gl.glFogfv(GL10.GL_FOG_COLOR, zeroFog, 0);

        switch (bonusMode) {
        case 1:
        case 3:
        case 4:
            gl.glFogf(GL10.GL_FOG_DENSITY, 0.3F);
            break;
        case 2:
            gl.glFogf(GL10.GL_FOG_DENSITY, 0.4F + 0.1F * FloatMath.sin(2.0F * (this.frameTime - zoneStart) / 1000.0F));
            break;
        default:
            gl.glFogf(GL10.GL_FOG_DENSITY, 0.2F);
            break;
        }

        gl.glDisable(GL10.GL_CULL_FACE);

        // Stars, drawn around the ship position
        gl.glPushMatrix();
        gl.glTranslatef(shipPos.x, shipPos.y, shipPos.z);
        // Stars show only outside shape 0. During a change to or from shape 0 their brightness
        // follows morphBlend.
        if (this.tunnelMesh.getWidth() != 0 || morphing) {
            gl.glDepthMask(false);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, starBuffer);
            if (!morphing) {
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            } else if (this.tunnelMesh.getWidth() == 0) {
                gl.glColor4f(morphBlend, morphBlend, morphBlend, 1.0F);
            } else if (this.tunnelMesh.getHeight() == 0) {
                gl.glColor4f(1.0F - morphBlend, 1.0F - morphBlend, 1.0F - morphBlend, 1.0F);
            }
            // The cast needs a GL11 context for point parameters and point sprites.
            GL11 gl11 = (GL11) gl;

            // Point sprites texture each star with particleTex. The sprite state is turned off
            // again after the stars are drawn.
            gl.glEnable(GL11.GL_POINT_SPRITE_OES);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl11.glTexEnvi(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL11.GL_TRUE);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, particleTex);

            // 100 small stars and 100 large stars
            gl11.glPointParameterf(GL11.GL_POINT_SIZE_MIN, 2.0F);
            gl11.glPointParameterf(GL11.GL_POINT_SIZE_MAX, 2.0F);
            gl.glPointSize(2.0F);
            gl.glDrawArrays(GL10.GL_POINTS, 0, 100);

            gl11.glPointParameterf(GL11.GL_POINT_SIZE_MIN, 4.0F);
            gl11.glPointParameterf(GL11.GL_POINT_SIZE_MAX, 4.0F);
            gl.glPointSize(4.0F);
            gl.glDrawArrays(GL10.GL_POINTS, 100, 100);

            gl.glDisable(GL11.GL_POINT_SPRITE_OES);
            gl11.glTexEnvi(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL11.GL_FALSE);
        }
        gl.glPopMatrix();

        gl.glDepthMask(true);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Mode 1 uses the dark tunnel texture at 60 % grey with the colour array off.
        if (1 == bonusMode) {
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glColor4f(0.6F, 0.6F, 0.6F, 1.0F);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, getAlternateTunnelTexture());
        } else {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, getTunnelTexture());
        }

        gl.glShadeModel(GL10.GL_SMOOTH);
        this.tunnelMesh.draw(gl, 1 != bonusMode);

        // Highlighted cells
        if (this.encodedCount > 0) {
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            long now = this.frameTime;

            // Glow strength
            float glow = (float) (0.5 + 0.5 * Math.sin((now - raceStart) / 50.0));

            // Spot texture animation frame
            int frame = (int) ((Math.cos((now - raceStart) / 100.0) * 0.5 + 0.5) * 4.0);
            // The cosine yields 0 to 4, and the 4 at the peak is clamped to the last of the four
            // frames. The glow above has a period of about 314 ms.
            int spotOffset = Math.min(spotTextureIds.length - 1, frame);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, spotTextureIds[spotOffset]);
            // Spot types 0 to 3 use the animated spot texture in orange, red, green and blue. Zone
            // rows follow only outside zones, and the finish row is always drawn.
            setColor(gl, Color2.lerp(glowOrangeLow, glowOrangeHigh, glow, scratchColor));
            drawRowType(gl, 0);
            setColor(gl, Color2.lerp(glowRedLow, glowRedHigh, glow, scratchColor));
            drawRowType(gl, 1);
            setColor(gl, Color2.lerp(glowGreenLow, glowGreenHigh, glow, scratchColor));
            drawRowType(gl, 3);
            setColor(gl, Color2.lerp(glowBlueLow, glowBlueHigh, glow, scratchColor));
            drawRowType(gl, 2);

            // Raster overlay over all bonus spots
            if (!oldGraphics) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, rasterTex);

                int[] spots = this.encodedSpots;
                short[] indices = this.indexScratch;
                int encodedCount = this.encodedCount;
                int vertexCount = 0;
                int index = 0;

                for (int iSpot = 0; iSpot < encodedCount; iSpot++) {
                    int encodedSpot = spots[iSpot];
                    // Types below 4: shield and power-up spots.
                    if ((encodedSpot & MASK_TYPE) >> 26 < 4) {
                        int spotRow = (encodedSpot & MASK_ROW) - startSegment;
                        int spotLane = (encodedSpot & MASK_LANE) >> 18;
                        int spotLength = (encodedSpot & MASK_LEN) >> 22;
                        int vBase = spotRow * 13;
                        for (int step = 0; step < spotLength; step++) {
                            if (vBase > 0) {
                                indices[vertexCount++] = (short) (vBase + spotLane + 12 + 1 + 1);
                                indices[vertexCount++] = (short) (vBase + spotLane + 1);
                                indices[vertexCount++] = (short) (vBase + spotLane);
                                indices[vertexCount++] = (short) (vBase + spotLane + 12 + 1);
                                indices[vertexCount++] = (short) (vBase + spotLane + 12 + 1 + 1);
                                indices[vertexCount++] = (short) (vBase + spotLane);
                                index += 6;
                            }
                            vBase += 13;
                        }
                    }
                }

                if (index > 0) {
                    quadIndexBuffer.position(0);
                    quadIndexBuffer.put(indices);
                    quadIndexBuffer.position(0);
                    gl.glDrawElements(GL10.GL_TRIANGLES, index, GL10.GL_UNSIGNED_SHORT, quadIndexBuffer);
                }
            }

            if (bonusMode == 0) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, barTex);
                setColor(gl, Color2.lerp(glowPinkLow, glowPinkHigh, glow, scratchColor));
                drawRowType(gl, 4);
                setColor(gl, Color2.lerp(glowMagentaLow, glowMagentaHigh, glow, scratchColor));
                drawRowType(gl, 8);
                setColor(gl, Color2.lerp(glowLimeLow, glowLimeHigh, glow, scratchColor));
                drawRowType(gl, 5);
                setColor(gl, Color2.lerp(glowIndigoLow, glowIndigoHigh, glow, scratchColor));
                drawRowType(gl, 6);
                setColor(gl, Color2.lerp(glowLilacLow, glowLilacHigh, glow, scratchColor));
                drawRowType(gl, 7);
            }

            // Finish row
            gl.glBindTexture(GL10.GL_TEXTURE_2D, finishTex);
            scratchColor.set(1.0F, 0.7F, 0.2F, 0.8F);
            setColor(gl, scratchColor);
            drawRowType(gl, 9);
            gl.glDisable(GL10.GL_BLEND);
        }

        // Zone overlay
        if (overlayAlpha > 0.0F) {
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glColor4f(1.0F, 1.0F, 1.0F, overlayAlpha);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, redBandTex);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            this.tunnelMesh.drawCaps(gl);
            gl.glDisable(GL10.GL_BLEND);
        }

        // Fans, walls and prisms each get their textures and colour-array mode from
        // bindObstacleTextures. Fans use the spike textures.
        bindObstacleTextures(gl, raceConfig instanceof SeededRaceConfig ? challengeSpike : cellSpike,
                raceConfig instanceof SeededRaceConfig ? challengeDarkSpike : cellDarkSpike);
        effects.drawFans(gl, this.frameTime);
        bindObstacleTextures(gl, getTunnelTexture(), getAlternateTunnelTexture());
        effects.drawWalls(gl, this.frameTime);
        bindObstacleTextures(gl, getTunnelTexture(), getAlternateTunnelTexture());
        effects.drawPrisms(gl, this.frameTime);

        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        // Phase shift makes the cubes additive and keeps them out of the depth buffer.
        if (phaseShiftActive) {
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            gl.glDepthMask(false);
        }

        // Mode 3 draws obstacles in faint grey, and the per-obstacle colour below is skipped in
        // that mode.
        if (3 == bonusMode) {
            gl.glColor4f(0.8F, 0.8F, 0.8F, 0.2F);
        }

        // Spinning obstacles
        for (int item = sprites.size() - 1; item >= 0; item--) {
            AnimatedSprite sprite = (AnimatedSprite) sprites.get(item);
            if (sprite.placed) {
                Color2 color = sprite.color;
                Color2 red = SpeedxRenderer.obstacleRed;
                GLVector axis = sprite.axis;
                GLVector pivot = sprite.pivot;
                float shipLane = (1.0F - lanePos) * 6.0F;
                // Same ramp as warningFade in paintRows: the red tint weight rises from 15 segments
                // ahead to 5 ahead.
                float warningFade = (startSegment + segment + segmentFraction + 5.0F + 10.0F - sprite.segment) / 10.0F;
                if (warningFade > 1.0F) {
                    warningFade = 1.0F;
                }
                float weight = 0.0F;
                // When both lanes are set, the side lane's weight replaces the hit lane's.
                if (sprite.hitLane >= 0) {
                    weight = columnWeight(sprite.hitLane, shipLane);
                }
                if (sprite.sideLane >= 0) {
                    weight = columnWeight(sprite.sideLane, shipLane);
                }
                float redWeight = warningFade * Math.max(weight, 0.0F);
                if (phaseShiftActive) {
                    redWeight = 0.0F;
                }
                gl.glPushMatrix();
                // Rotation about the pivot edge: the pivot moves to the origin, the cube rotates
                // by the spin angle in degrees, and the pivot moves back.
                gl.glTranslatef(pivot.x, pivot.y, pivot.z);
                gl.glRotatef(sprite.angle, axis.x, axis.y, axis.z);
                gl.glTranslatef(-pivot.x, -pivot.y, -pivot.z);
                if (3 != bonusMode) {
                    gl.glColor4f(BufferUtil.lerp(color.red(), red.red(), redWeight), BufferUtil.lerp(color.green(), red.green(), redWeight),
                            BufferUtil.lerp(color.blue(), red.blue(), redWeight), 0.3F);
                }
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, sprite.vertexBuffer);
                gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_SHORT, cubeIndexBuffer);
                gl.glPopMatrix();
            }
        }

        // Moving obstacles
        for (int item = meshSprites.size() - 1; item >= 0; item--) {
            MeshSprite mesh = (MeshSprite) meshSprites.get(item);
            Color2 color = mesh.color;
            Color2 red = SpeedxRenderer.obstacleRed;
            gl.glPushMatrix();
            gl.glTranslatef(mesh.offset.x, mesh.offset.y, mesh.offset.z);
            float shipLane = 6.0F * (1.0F - lanePos);
            float warningFade = (startSegment + segment + segmentFraction + 5.0F + 10.0F - mesh.segment) / 10.0F;
            if (warningFade > 1.0F) {
                warningFade = 1.0F;
            }
            // Swing length decides which side the mover warns on. Near 0 it is its own lane, and
            // near ringSpan the opposite lane (lane + 6), only in shape 0. In the band up to one
            // laneStepSin from either end the weight ramps down: swing 0.45 gives (0.518 - 0.45) *
            // 4, about 0.27.
            float swing = mesh.offset.length();
            float redWeight;
            if (swing < 0.75F * laneStepSin) {
                redWeight = warningFade * columnWeight(mesh.lane, shipLane);
            } else if (swing > ringSpan - 0.75 * laneStepSin) {
                // The opposite side is only reachable in open tunnels
                if (this.tunnelMesh.getWidth() == 0) {
                    redWeight = warningFade * columnWeight((mesh.lane + 6) % 12, shipLane);
                } else {
                    redWeight = 0.0F;
                }
            } else if (swing < laneStepSin) {
                float edgeWeight = (laneStepSin - swing) * 4.0F;
                redWeight = warningFade * (columnWeight(mesh.lane, shipLane) * edgeWeight);
            } else if (swing > ringSpan - laneStepSin) {
                if (this.tunnelMesh.getWidth() == 0) {
                    float edgeWeight = (swing - ringSpan + laneStepSin) * 4.0F;
                    redWeight = warningFade * (columnWeight((mesh.lane + 6) % 12, shipLane) * edgeWeight);
                } else {
                    redWeight = 0.0F;
                }
            } else {
                redWeight = 0.0F;
            }
            if (phaseShiftActive) {
                redWeight = 0.0F;
            }
            if (3 != bonusMode) {
                gl.glColor4f(BufferUtil.lerp(color.red(), red.red(), redWeight), BufferUtil.lerp(color.green(), red.green(), redWeight),
                        BufferUtil.lerp(color.blue(), red.blue(), redWeight), 0.3F);
            }
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.vertices);
            gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_SHORT, cubeIndexBuffer);
            gl.glPopMatrix();
        }

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Particles and the torpedo trail draw last, after the texture coordinate array is turned
        // off.
        particles.render((GL11) gl);
        if (torpedoActive) {
            shipRenderer.draw(gl, this.frameTime, torpedoX, torpedoY, torpedoZ);
        }
    }

    /**
     * Mode 3 binds the normal texture with a flat faint grey and no colour array, mode 4 the dark
     * texture with vertex colours, and other modes the normal one with vertex colours. Phase shift
     * then switches to additive blending without depth writes.
     */
    private void bindObstacleTextures(GL10 gl, int normalTex, int darkTex) {
        if (3 == bonusMode) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, normalTex);
            gl.glColor4f(0.8F, 0.8F, 0.8F, 0.2F);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        } else if (4 == bonusMode) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, darkTex);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        } else {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, normalTex);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        }

        if (phaseShiftActive) {
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            gl.glDepthMask(false);
        }
    }

    /**
     * Draws the 2D overlay and also runs the shield timer, so it must run every race frame. Layout
     * uses slotSize, a fifteenth of the view width, and scale, view height over 320; 800 by 480
     * gives 53 and 1.5.
     */
    private void drawHud(GL10 gl, long now) {
        int slotSize = viewWidth / 15;
        int scoreWidth = slotSize * 4 + 8;
        int shieldsWidth = maxShieldSlots * slotSize + 8;
        float scale = viewHeight / 320.0F;
        if (GameState.IN_PROGRESS == state) {
            // Shields wear off one by one
            shieldFade = 1.0F - (float) (now - this.shieldTimerStart) / strongShieldDuration;
            // When the fade drops below 0, one shield goes and the timer restarts. With 20000 ms
            // and 3 shields all are gone after 60 s unless a pick-up, recharge or hit restarts the
            // timer.
            if (shieldFade < 0.0F) {
                if (shieldCount > 0) {
                    shieldCount--;
                }
                this.shieldTimerStart = now;
            }
        }
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        // The battery icon pulses between 0.2 and 1.0 alpha. During a race or the start sequence
        // it moves left to leave room for the pause icon.
        if (activity.isZeemoteConnected() && activity.isZeemoteBatteryLow()) {
            gl.glColor4f(1.0F, 1.0F, 1.0F, 0.6F + 0.4F * FloatMath.sin(4.5F * now / 1000.0F));
            if (GameState.IN_PROGRESS != state && GameState.STARTING_NEW_GAME != state) {
                BufferUtil.drawTexture(gl, batteryTex, (int) (viewWidth - 54.0F * scale), (int) (viewHeight - 54.0F * scale),
                        (int) (54.0F * scale), (int) (54.0F * scale), cropSquare);
            } else {
                BufferUtil.drawTexture(gl, batteryTex, (int) (viewWidth - 99.0F * scale), (int) (viewHeight - 54.0F * scale),
                        (int) (54.0F * scale), (int) (54.0F * scale), cropSquare);
            }
        }
        if (GameState.IN_PROGRESS == state || GameState.STARTING_NEW_GAME == state) {
            int shieldsX;
            // During the start sequence the shield panel slides in from the right over about the
            // first second, and the icons fade in between 2.8 and 3.8 s.
            if (GameState.STARTING_NEW_GAME == state) {
                float intro = (now - raceStart) / 1000.0F;
                shieldsX = viewWidth - Math.min(Math.max(-8, (int) (shieldsWidth * intro - 8.0F)), shieldsWidth);
                gl.glColor4f(1.0F, 1.0F, 1.0F, Math.min(1.0F, Math.max(0.0F, intro - 2.8F)) * 0.8F);
            } else {
                shieldsX = viewWidth - shieldsWidth;
                gl.glColor4f(1.0F, 1.0F, 1.0F, 0.8F);
            }
            BufferUtil.drawTexture(gl, pauseTex, (int) (viewWidth - 40.0F * scale), (int) (viewHeight - 40.0F * scale),
                    (int) (40.0F * scale), (int) (40.0F * scale), cropSquare);
            int margin = (int) (12.0F * scale / 2.0F);
            // Item icons stack up the left edge at 112, 172 and 232 scaled units below viewHeight:
            // recharger, torpedo and phase shift.
            if (hasShieldRecharger) {
                BufferUtil.drawTexture(gl, rechargerTex, margin, (int) (viewHeight - (112.0F + margin) * scale),
                        (int) (48.0F * scale), (int) (48.0F * scale), cropLeftBar);
            }
            // A fresh torpedo shows a fading full ring and a brightening icon for 250 ms. While
            // recharging, a dim icon and a partial ring show the charge.
            if (hasTorpedo) {
                if (frameTime - torpedoReadyTime < 250L) {
                    float ready = (frameTime - torpedoReadyTime) / 250.0F;
                    gl.glColor4f(1.0F, 1.0F, 1.0F, 0.8F * (1.0F - ready));
                    drawRing(gl, 1.0F, margin + 48.0F * scale / 2.0F,
                            viewHeight - (172.0F + margin) * scale + 48.0F * scale / 2.0F, scale);
                    gl.glColor4f(1.0F, 1.0F, 1.0F, ready * 0.6F + 0.2F);
                    BufferUtil.drawTexture(gl, torpedoTex, margin, (int) (viewHeight - (172.0F + margin) * scale),
                            (int) (48.0F * scale), (int) (48.0F * scale), cropLeftBar);
                } else {
                    BufferUtil.drawTexture(gl, torpedoTex, margin, (int) (viewHeight - (172.0F + margin) * scale),
                            (int) (48.0F * scale), (int) (48.0F * scale), cropLeftBar);
                }
            } else if (torpedoCharging) {
                gl.glColor4f(1.0F, 1.0F, 1.0F, 0.2F);
                BufferUtil.drawTexture(gl, torpedoTex, margin, (int) (viewHeight - (172.0F + margin) * scale),
                        (int) (48.0F * scale), (int) (48.0F * scale), cropLeftBar);
                gl.glColor4f(1.0F, 1.0F, 1.0F, 0.8F);
                drawRing(gl, torpedoCharge, margin + 48.0F * scale / 2.0F,
                        viewHeight - (172.0F + margin) * scale + 48.0F * scale / 2.0F, scale);
            }
            if (hasPhaseShift) {
                BufferUtil.drawTexture(gl, phaseTex, margin, (int) (viewHeight - (232.0F + margin) * scale),
                        (int) (48.0F * scale), (int) (48.0F * scale), cropLeftBar);
            }
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            // The shield panel and the score panel are each a stretched middle with a fixed
            // 16-pixel end piece.
            BufferUtil.drawTexture(gl, displayBgTex, shieldsX - 8, slotSize / 2 - 8, 16, slotSize + 16, cropHudLeft);
            BufferUtil.drawTexture(gl, displayBgTex, shieldsX + 8, slotSize / 2 - 8, viewWidth - 8, slotSize + 16, cropHudRight);
            int scoreX;
            if (GameState.STARTING_NEW_GAME == state) {
                // The score panel slides in from the left over the first second of the start
                // sequence.
                scoreX = -(int) Math.max((1.0F - (now - raceStart) / 1000.0F) * (scoreWidth + 8), 0.0F);
            } else {
                scoreX = 0;
            }
            BufferUtil.drawTexture(gl, displayBgTex, scoreX, slotSize / 2 - 8, scoreWidth - 8, slotSize + 16, cropHudLeft2);
            BufferUtil.drawTexture(gl, displayBgTex, scoreX + scoreWidth - 8, slotSize / 2 - 8, 16, slotSize + 16, cropHudRight2);
            // The held power-up button in its colour fades in over 250 ms. A ring pulses every 750
            // ms, starting at half size and 0.8 alpha and growing to full size as it fades to
            // nothing.
            if (hasPowerup()) {
                float appear = (now - powerupTime) / 250.0F;
                float cycle = (now - powerupTime) / 750.0F;
                float cos = FloatMath.cos((cycle - FloatMath.floor(cycle)) * 3.1415927F / 2.0F);
                float alpha = appear > 1.0F ? 1.0F : appear;
                Color2 color = playerColors[powerupType];
                gl.glColor4f(color.red(), color.green(), color.blue(), alpha * 0.8F);
                float buttonSize = 64.0F * scale;
                BufferUtil.drawTexture(gl, buttonTex, (int) (buttonSize / 4.0F), (int) (viewHeight - 3.0F * buttonSize / 4.0F),
                        (int) (buttonSize / 2.0F), (int) (buttonSize / 2.0F), cropSquare);
                gl.glColor4f(color.red(), color.green(), color.blue(), 0.8F * cos);
                float ringSize = (0.5F * (1.0F - cos) + 0.5F) * scale * 64.0F;
                float ringOffset = (64.0F * scale - ringSize) / 2.0F;
                BufferUtil.drawTexture(gl, ringTex, (int) (0.375F + ringOffset), (int) (viewHeight - ringSize - ringOffset + 0.375F),
                        (int) FloatMath.ceil(ringSize), (int) FloatMath.ceil(ringSize), cropSquare);
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            }
            // A dark backing behind the calibration or connection label fades in over 0.5 s and
            // out between 2.2 and 3.2 s.
            if (GameState.STARTING_NEW_GAME == state && (calibrate || activity.isZeemoteConnected())) {
                int label;
                if (activity.isZeemoteConnected()) {
                    label = this.zeemoteLabel;
                } else {
                    label = calibrateLabel;
                }
                float width = scale * (30.0F + labels.getWidth(label));
                float height = (labels.getHeight(label) + 10.0F) * scale;
                float x = viewWidth / 2 - width / 2.0F;
                float y = viewHeight / 3 - height / 2.0F;
                int edge = (int) (10.0F * scale);
                gl.glColor4f(0.0F, 0.0F, 0.0F,
                        Math.max(0.0F, 1.0F - Math.max(0.0F, (now - raceStart) / 1000.0F - 2.2F)) * 0.7F
                        * Math.min(1.0F, (now - raceStart) / 500.0F));
                BufferUtil.drawTexture(gl, highlightTex, (int) x + edge, (int) y, (int) (width - edge * 2), (int) height, cropMid);
            }
        }
        float bannerY = 0.88F * viewHeight;
        if (GameState.IN_PROGRESS == state) {
            // For 250 ms after a shield change the marks animate. Gained shields fade in beside
            // the old ones, while lost ones fade out and grow to 1.5 times.
            if (now - shieldChangeTime < 250L) {
                float change = (now - shieldChangeTime) / 250.0F;
                if (previousShieldCount < shieldCount) {
                    drawShields(gl, 0, previousShieldCount, 0.75F, 1.0F, Math.min(1.0F, previousShieldFade + change));
                    drawShields(gl, previousShieldCount, shieldCount, 0.75F, 1.0F, change);
                } else {
                    drawShields(gl, 0, shieldCount, 0.75F, 1.0F, shieldFade);
                    drawShields(gl, shieldCount, previousShieldCount, 0.75F * (1.0F - change), 1.0F + 0.5F * change, previousShieldFade);
                }
            } else if (shieldCount > 0) {
                drawShields(gl, 0, shieldCount, 0.75F, 1.0F, shieldFade);
            }
            if (bonusCountdown > 0) {
                // Zone warning banner background
                float width = 0.8F * viewWidth;
                float height = 1.2F * scale * labels.getHeight(zoneHeaderLabel) + labels.getHeight(zoneNameLabels[pendingBonus]) * scale + 20.0F * scale;
                float x = viewWidth / 2 - width / 2.0F;
                float y = labels.getHeight(zoneHeaderLabel) * scale / 2.0F + bannerY + 10.0F * scale - height;
                int edge = (int) (30.0F * scale);
                gl.glColor4f(0.0F, 0.0F, 0.0F, 0.3F);
                BufferUtil.drawTexture(gl, highlightTex, (int) x, (int) y, edge, (int) height, cropCenter);
                BufferUtil.drawTexture(gl, highlightTex, (int) x + edge, (int) y, (int) (width - edge * 2), (int) height, cropMid);
                BufferUtil.drawTexture(gl, highlightTex, (int) (width - edge) + (int) x, (int) y, edge, (int) height, cropEdge);
            }
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            // Text uses a 480-pixel reference height, while icons use 320.
            float textScale = viewHeight / 480.0F;
            labels.beginDrawing(gl, viewWidth, viewHeight);
            scoreText.draw(gl, scoreWidth - 4, slotSize, textScale, Anchor.CENTER_RIGHT, score);
            if (bonusCountdown > 0) {
                gl.glColor4f(1.0F, 0.2F, 0.2F, 0.8F);
                labels.draw(gl, viewWidth / 2, bannerY, scale, Anchor.CENTER, zoneHeaderLabel);
                // The countdown number and zone name are laid out as one line centred in the view,
                // from its right end when alignRight is set.
                float timerWidth = 1.05F * scale * labels.getWidth(zoneTimerLabels[bonusCountdown - 1]);
                float totalWidth = labels.getWidth(zoneNameLabels[pendingBonus]) * scale + timerWidth;
                if (alignRight) {
                    float x = viewWidth - (viewWidth - totalWidth) / 2.0F;
                    labels.draw(gl, x, bannerY - 1.2F * scale * labels.getHeight(zoneHeaderLabel), scale,
                            Anchor.CENTER_RIGHT, zoneTimerLabels[bonusCountdown - 1]);
                    labels.draw(gl, x - timerWidth, bannerY - 1.2F * scale * labels.getHeight(zoneHeaderLabel), scale,
                            Anchor.CENTER_RIGHT, zoneNameLabels[pendingBonus]);
                } else {
                    float x = (viewWidth - totalWidth) / 2.0F;
                    labels.draw(gl, x, bannerY - 1.2F * scale * labels.getHeight(zoneHeaderLabel), scale,
                            Anchor.CENTER_LEFT, zoneTimerLabels[bonusCountdown - 1]);
                    labels.draw(gl, x + timerWidth, bannerY - 1.2F * scale * labels.getHeight(zoneHeaderLabel), scale,
                            Anchor.CENTER_LEFT, zoneNameLabels[pendingBonus]);
                }
            }
            labels.endDrawing(gl);
        }
        if (GameState.STARTING_NEW_GAME == state) {
            gl.glColor4f(0.9F, 0.9F, 0.9F,
                    Math.max(0.0F, 1.0F - Math.max(0.0F, (now - raceStart) / 1000.0F - 2.2F)) * 0.9F
                    * Math.min(1.0F, (now - raceStart) / 500.0F));
            labels.beginDrawing(gl, viewWidth, viewHeight);
            if (calibrate || activity.isZeemoteConnected()) {
                int label = activity.isZeemoteConnected() ? this.zeemoteLabel : calibrateLabel;
                labels.draw(gl, viewWidth / 2, viewHeight / 3, scale, Anchor.CENTER, label);
            }
            if (raceConfig instanceof StagesModeRaceConfig) {
                // "Stage N / Run M"
                int stage = StageProgressStore.indexOfStage(raceConfig);
                int run = StageProgressStore.getRunCount(stage);
                float stageWidth = labels.getWidth(stageLabel) * scale;
                float runWidth = labels.getWidth(runLabel) * scale;
                float slashWidth = scale * labels.getWidth(slashLabel);
                float digitWidth = scale * numberText.getDigitWidth();
                float numberWidth = 2.0F * scale * numberText.getDigitWidth();
                float totalWidth = 2.0F * scale * numberText.getDigitWidth() + (stageWidth + runWidth + slashWidth + numberWidth) + digitWidth;
                float x = (viewWidth - totalWidth) / 2.0F;
                float y = viewHeight * 3 / 5;
                labels.draw(gl, x, y, scale, Anchor.CENTER_LEFT, stageLabel);
                float stageNumberX = x + (stageWidth + digitWidth / 2.0F);
                // Stage and run numbers are shown 1-based.
                numberText.draw(gl, stageNumberX, y, scale, Anchor.CENTER_LEFT, stage + 1);
                float slashX = stageNumberX + numberWidth;
                labels.draw(gl, slashX, y, scale, Anchor.CENTER_LEFT, slashLabel);
                float runX = slashX + slashWidth;
                labels.draw(gl, runX, y, scale, Anchor.CENTER_LEFT, runLabel);
                numberText.draw(gl, runX + (digitWidth / 2.0F + runWidth), y, scale, Anchor.CENTER_LEFT, run + 1);
            } else if (raceConfig instanceof SeededRaceConfig) {
                float y = viewHeight * 3 / 5;
                labels.draw(gl, viewWidth / 2, y, scale, Anchor.CENTER, challengeLabel);
            }
            labels.endDrawing(gl);
        }
        // Each logo lasts 3 s: 0.5 s fade in, 2 s hold and 0.5 s fade out, its width shrinking
        // with alpha. After the last logo the start sequence begins with a fresh raceStart.
        if (GameState.SPONSORS_DISPLAY == state && !collapsing) {
            float elapsed = (now - sponsorStart) / 1000.0F;
            float alpha = 1.0F;
            if (elapsed < 0.5F) {
                alpha = elapsed / 0.5F;
            } else if (elapsed > 2.5F && elapsed < 3.0F) {
                alpha = 1.0F - (elapsed - 2.5F) / 0.5F;
            } else if (elapsed >= 3.0F) {
                sponsorIndex++;
                sponsorStart = now;
                alpha = 0.0F;
            }
            if (sponsorIndex >= sponsorTextures.length) {
                state = GameState.STARTING_NEW_GAME;
                raceStart = now;
            } else {
                float logoScale = viewHeight / 480.0F;
                // The header fades in over the first 0.5 s and out over the last 0.5 s of all
                // logos together.
                float total = sponsorTextures.length * 3.0F;
                float sinceStart = (now - raceStart) / 1000.0F;
                gl.glColor4f(1.0F, 0.7F, 0.17F, 0.99F);
                if (sinceStart < 0.5F) {
                    gl.glColor4f(1.0F, 0.7F, 0.17F, sinceStart / 0.5F * 0.8F);
                } else if (sinceStart > total - 0.5F) {
                    gl.glColor4f(1.0F, 0.7F, 0.17F, (1.0F - (sinceStart - (total - 0.5F)) / 0.5F) * 0.99F);
                }
                labels.beginDrawing(gl, viewWidth, viewHeight);
                labels.draw(gl, viewWidth / 2, 0.85F * viewHeight, scale, Anchor.CENTER, sponsorsLabel);
                labels.endDrawing(gl);
                gl.glEnable(GL10.GL_BLEND);
                gl.glColor4f(1.0F, 1.0F, 1.0F, alpha);
                BufferUtil.drawTexture(gl, sponsorTextures[sponsorIndex], (int) ((viewWidth - 440.0F * logoScale * alpha) / 2.0F),
                        (int) ((viewHeight - 220.0F * logoScale) / 2.0F), (int) (alpha * (440.0F * logoScale)),
                        (int) (220.0F * logoScale), cropWide);
            }
        }
        gl.glDisable(GL10.GL_BLEND);
    }

    // Partial ring showing the torpedo charge
    private void drawRing(GL10 gl, float progress, float x, float y, float scale) {
        int vertexCount = (int) (20.0F * progress) * 2 + 2;
        if (vertexCount >= 4) {
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glOrthof(0.0F, viewWidth, 0.0F, viewHeight, 0.0F, 1.0F);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glTranslatef(x, y, 0.0F);
            gl.glScalef(scale, scale, 1.0F);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, circleBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexCount);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glPopMatrix();
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glPopMatrix();
            gl.glEnable(GL10.GL_TEXTURE_2D);
        }
    }

    /**
     * Draws shield marks for slots from to to - 1 in the right-hand panel. Only the last one is
     * cut to fill, so the newest shield shows its remaining life, and scale enlarges marks about
     * the slot centre through inset.
     */
    private void drawShields(GL10 gl, int from, int to, float alpha, float scale, float fill) {
        float slot = viewWidth / 15;
        float gap = 0.05F * slot;
        float size = scale * slot;
        float inset = (size - slot) / 2.0F;
        float x = viewWidth - (maxShieldSlots * slot + 8.0F) + from * slot;
        gl.glColor4f(glowOrangeLow.red(), glowOrangeLow.green(), glowOrangeLow.blue(), alpha);
        while (from < to) {
            float width;
            // The last shield shows its remaining time
            if (from == to - 1) {
                // The crop width is 64 times fill, so 0.5 shows 32 of the 64 texels.
                cropScratch[2] = (int) (64.0F * fill);
                width = size * fill;
            } else {
                cropScratch[2] = 64;
                width = size;
            }
            BufferUtil.drawTexture(gl, shieldMarkTex, (int) (x - inset + gap / 2.0F), (int) (slot / 2.0F - inset + gap),
                    (int) (width * 0.9F), (int) (0.9F * size), cropScratch);
            from++;
            x += slot;
        }
    }

    /**
     * Records the surface size that every projection and HUD layout reads.
     */
    @Override
    public final void surfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        gl.glEnable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    }

    /**
     * Decodes without scaling, uploads with linear filtering and frees the bitmap. A missing
     * resource throws with its name.
     */
    private static int loadTexture(GL10 gl, Resources resources, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id, SpeedxRenderer.noScaleOptions);
        if (bitmap == null) {
            throw new RuntimeException("Bitmap loading failed " + resources.getResourceName(id));
        }
        int texture = BufferUtil.genTexture(gl);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        bitmap.recycle();
        return texture;
    }

    /**
     * Decodes with 16-bit pixels. BufferUtil.createTexture makes the texture, and minification
     * samples between mipmap levels.
     */
    private static int loadMipmapTexture(GL10 gl, Resources resources, int id) {
        int texture = BufferUtil.createTexture(gl, BitmapFactory.decodeResource(resources, id, rgbOptions));
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        return texture;
    }

    /**
     * Runs for each new GL context. It reads the extensions, loads every texture and label, and
     * prepares the menus, the torpedo renderer and the ad texture. Labels are added between
     * labels.beginAdding and labels.endAdding.
     */
    @Override
    public final void surfaceCreated(GL10 gl) {
        String extensionString = gl.glGetString(GL10.GL_EXTENSIONS);
        // A null extension string counts as no extensions.
        String allExtensions = extensionString == null ? "" : extensionString;
        StringTokenizer tokenizer = new StringTokenizer(allExtensions);
        extensions.clear();
        while (tokenizer.hasMoreTokens()) {
            String extension = tokenizer.nextToken().trim();
            extensions.add(extension);
        }
        // Particle point sizes and trails both need the point size array extension, under either
        // name.
        particles.setPointSizeEnabled(extensions.contains("OES_point_size_array") || extensions.contains("GL_OES_point_size_array"));
        particles.setTrails(extensions.contains("OES_point_size_array") || extensions.contains("GL_OES_point_size_array"));
        Resources resources = activity.getResources();
        if (oldGraphics) {
            cellBlock = loadMipmapTexture(gl, resources, R.drawable.old_block1);
            cellDark = loadMipmapTexture(gl, resources, R.drawable.old_dark1);
            cellSpike = loadMipmapTexture(gl, resources, R.drawable.old_spike1);
            cellDarkSpike = loadMipmapTexture(gl, resources, R.drawable.old_darkspike1);
            for (int i = 0; i < spotDrawables.length; i++) {
                spotTextureIds[i] = loadTexture(gl, resources, oldSpotDrawables[i]);
            }
            barTex = loadTexture(gl, resources, R.drawable.old_bar);
            // The old set has no start light or shield mark images, so it reuses the first spot
            // frame.
            startLightTex = spotTextureIds[0];
            shieldMarkTex = spotTextureIds[0];
        } else {
            cellBlock = loadMipmapTexture(gl, resources, R.drawable.block1);
            cellDark = loadMipmapTexture(gl, resources, R.drawable.dark1);
            cellSpike = loadMipmapTexture(gl, resources, R.drawable.spike1);
            cellDarkSpike = loadMipmapTexture(gl, resources, R.drawable.darkspike1);
            for (int i = 0; i < spotDrawables.length; i++) {
                spotTextureIds[i] = loadTexture(gl, resources, spotDrawables[i]);
            }
            barTex = loadTexture(gl, resources, R.drawable.bar);
            startLightTex = loadTexture(gl, resources, R.drawable.start_light);
            shieldMarkTex = loadTexture(gl, resources, R.drawable.shield_mark);
        }
        challengeBlock = loadMipmapTexture(gl, resources, R.drawable.challenge_block1);
        challengeDark = loadMipmapTexture(gl, resources, R.drawable.challenge_dark1);
        challengeSpike = loadMipmapTexture(gl, resources, R.drawable.challenge_spike1);
        challengeDarkSpike = loadMipmapTexture(gl, resources, R.drawable.challenge_darkspike1);
        finishTex = loadTexture(gl, resources, R.drawable.finishstrip);
        redBandTex = loadTexture(gl, resources, R.drawable.redband);
        displayBgTex = loadTexture(gl, resources, R.drawable.displaybg);
        highlightTex = loadTexture(gl, resources, R.drawable.hl);
        buttonTex = loadTexture(gl, resources, R.drawable.button);
        ringTex = loadTexture(gl, resources, R.drawable.ring);
        particleTex = loadTexture(gl, resources, R.drawable.particle);
        rasterTex = loadTexture(gl, resources, R.drawable.raster);
        batteryTex = loadTexture(gl, resources, R.drawable.battery);
        pauseTex = loadTexture(gl, resources, R.drawable.pause);
        rechargerTex = loadTexture(gl, resources, R.drawable.shields_recharger_tex);
        torpedoTex = loadTexture(gl, resources, R.drawable.tachyon_torpedo_tex);
        phaseTex = loadTexture(gl, resources, R.drawable.phase_shift_tex);
        sponsorTextures = new int[]{loadTexture(gl, resources, R.drawable.aclogo),
                loadTexture(gl, resources, R.drawable.tjlogo)};
        labels.init(gl);
        labels.beginAdding();
        gameOverMenu.load(gl, activity, labels);
        pauseMenu.load(gl, activity, labels);
        runFinishedMenu.load(gl, activity, labels);
        stageFinishedMenu.load(gl, activity, labels);
        mainMenu.loadLabels(gl, cellBlock);
        // The menu shows once its labels are there.
        if (GameState.MAIN_MENU == state && !showingSplash) {
            mainMenu.open(false);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/quer.ttf"));
        paint.clearShadowLayer();
        paint.setShadowLayer(0.0F, 0.0F, 0.0F, Color.WHITE);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(false);
        paint.setTextSize(20.0F);
        sponsorsLabel = labels.add(gl, resources.getString(R.string.contest_sponsors_header), paint);
        zoneHeaderLabel = labels.add(gl, resources.getString(R.string.enter_zone_header), paint);
        // Three countdown labels for the numbers 1 to 3, each added under its own key.
        for (int i = 0; i < 3; i++) {
            zoneTimerLabels[i] = labels.add(gl, "timer" + i,
                    resources.getString(R.string.enter_zone_timer, i + 1), paint);
        }
        darkBgLabel = labels.add(gl, resources.getString(R.string.enter_dark_zone_name), paint);
        gravityBgLabel = labels.add(gl, resources.getString(R.string.enter_gravity_zone_name), paint);
        hueShiftBgLabel = labels.add(gl, resources.getString(R.string.enter_hue_shift_zone_name), paint);
        nebulaBgLabel = labels.add(gl, resources.getString(R.string.enter_nebula_zone_name), paint);
        plasmaBgLabel = labels.add(gl, resources.getString(R.string.enter_plasma_zone_name), paint);
        // Index 0 is left at 0; zone numbers run from 1 to 5.
        zoneNameLabels[1] = darkBgLabel;
        zoneNameLabels[2] = gravityBgLabel;
        zoneNameLabels[3] = hueShiftBgLabel;
        zoneNameLabels[4] = nebulaBgLabel;
        zoneNameLabels[5] = plasmaBgLabel;
        // Smaller sizes follow: 18 for the stage line and 11 for the calibration and connection
        // notes.
        paint.setTextSize(18.0F);
        stageLabel = labels.addCompact(gl, resources.getString(R.string.stage_label), paint);
        runLabel = labels.addCompact(gl, resources.getString(R.string.run_label), paint);
        challengeLabel = labels.addCompact(gl, resources.getString(R.string.challenge_label), paint);
        slashLabel = labels.addCompact(gl, " / ", paint);
        numberText = new SpriteText(gl, labels, paint);
        paint.setTextSize(11.0F);
        calibrateLabel = labels.add(gl, resources.getString(R.string.calibrating_sensor), paint);
        zeemoteLabel = labels.add(gl, resources.getString(R.string.zeemote_connected), paint);
        particles.setTexture(particleTex);
        Paint scorePaint = new Paint();
        scorePaint.setAntiAlias(true);
        scorePaint.setFakeBoldText(true);
        scorePaint.setSubpixelText(true);
        scorePaint.setTextSize(36.0F);
        scorePaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/blockout.ttf"));
        scorePaint.clearShadowLayer();
        scorePaint.setColor(Color.WHITE);
        scoreText = new SpriteText(gl, labels, scorePaint);
        labels.endAdding(gl);
        shipRenderer.prepare(gl);
        FullscreenAd.getInstance().uploadTexture(gl);
    }

    /**
     * A race becomes PAUSE with pauseStart at the last race frame, so timers shift by the time
     * away once the race resumes. The start sequence and sponsor logos restart from the beginning,
     * game over and pause stay as they are, and the splash and main menu return to the main menu.
     */
    @Override
    public final void pause() {
        if (!showingSplash && GameState.MAIN_MENU != state) {
            if (GameState.IN_PROGRESS == state) {
                state = GameState.PAUSE;
                activeMenu = pauseMenu;
                pauseMenu.setScore(score, -1);
                pauseMenu.setItemEnabled(1, !(raceConfig instanceof SeededRaceConfig));
                pauseMenu.setItemEnabled(2, !(raceConfig instanceof SeededRaceConfig));
                pauseStart = lastUpdateTime;
                activity.onGameInterrupted();
            } else if (GameState.STARTING_NEW_GAME != state && GameState.SPONSORS_DISPLAY != state) {
                if (GameState.GAME_OVER != state && GameState.PAUSE != state) {
                    throw new RuntimeException("Unhandled state " + state);
                }
            } else {
                state = GameState.STARTING_NEW_GAME;
                resetGame(true);
            }
        } else {
            showingSplash = false;
            state = GameState.MAIN_MENU;
            mainMenu.pause();
        }
    }

    /**
     * Reloads preferences and gives touch back to the menu matching the state.
     */
    @Override
    public final void resume() {
        mainMenu.refresh();
        loadPreferences();
        if (GameState.GAME_OVER == state || GameState.PAUSE == state) {
            surfaceView.setOnTouchListener(activeMenu);
        }
        if (GameState.MAIN_MENU == state) {
            activity.onGameInterrupted();
            surfaceView.setOnTouchListener(mainMenu);
        }
    }

    /**
     * The sensor axis depends on display rotation: rotation 0 uses minus the first value and any
     * other the second. The offset is removed, the result filtered, then shaped as sign(t) *
     * |t|^0.66, which boosts small tilts: 0.5 becomes about 0.63 while 1 stays 1.
     */
    @Override
    public final void onTilt(float[] values) {
        if (display.getOrientation() == Surface.ROTATION_0) {
            rawTilt = -values[0];
        } else {
            rawTilt = values[1];
        }
        tilt = tiltFilter.filter(rawTilt - tiltOffset);
        tilt = (float) (Math.signum(tilt) * Math.pow(Math.abs(tilt), 0.66));
    }

    final boolean hasPowerup() {
        return powerupType != 0;
    }

    // Per channel ARGB interpolation
    private static int blendColor(int from, int to, float s) {
        // s at or below 0 returns from, and s at or above 1 returns to. Between them each byte
        // moves linearly and is truncated, so bytes 0x00 and 0xff at s 0.5 give 0x7f.
        if (!(s >= 1.0F)) {
            if (s <= 0.0F) {
                to = from;
            } else {
                int a0 = from >> 24 & 0xff;
                int r0 = from >> 16 & 0xff;
                int g0 = from >> 8 & 0xff;
                int b0 = from & 0xff;
                to = (int) (((to >> 24 & 0xff) - a0) * s + a0) << 24 | (int) (((to >> 16 & 0xff) - r0) * s + r0) << 16
                        | (int) (((to >> 8 & 0xff) - g0) * s + g0) << 8 | (int) (((to & 0xff) - b0) * s + b0);
            }
        }
        return to;
    }

    // How close the ship lane position is to the given column
    private static float columnWeight(int column, float shipLane) {
        // distance is measured from the column centre, also across the seam for columns 0 and 11.
        // The weight is sqrt(1.5 - distance) capped at 1: 1 up to distance 0.5, 0.71 at distance 1,
        // and 0 from distance 1.5.
        float distance;
        // For example, column 0 with shipLane 11.8 measures 0.7 across the seam to 12.5, giving
        // sqrt(0.8), about 0.89.
        if (column == 0) {
            distance = Math.min(Math.abs(0.5F - shipLane), Math.abs(12.5F - shipLane));
        } else if (11 == column) {
            distance = Math.min(Math.abs(-0.5F - shipLane), Math.abs(11.5F - shipLane));
        } else {
            distance = Math.abs(column + 0.5F - shipLane);
        }
        return distance > 1.5F ? 0.0F : Math.min(1.0F, FloatMath.sqrt(1.5F - distance));
    }

    /**
     * Bonus mode 3: each lane cycles between its palette1 and palette2 colours at its bonusSpeeds
     * rate, 0.6 to 1.0 cycles per second of game time, and paints rows 0 to 39 of that lane. Rows
     * near the finish then fade as in paintRows, and the colours are committed.
     */
    private void updateBonusColors(long now) {
        for (int lane = 0; lane < 12; lane++) {
            float mix = (float) (Math.cos(6.283185307179586 * (now / 1000.0) * bonusSpeeds[lane]) * 0.5 + 0.5);
            Color2.lerp(palette1[lane], palette2[lane], mix, palette3[lane]);
            palette3[lane].setAlpha(1.0F);
            palette3[lane].clamp();
        }

        for (int lane = 0; lane < 12; lane++) {
            int encodedColor = palette3[lane].toPacked();
            tunnelMesh.setCellColor(0, 39, lane, encodedColor);
        }

        // Fade out segments past the finish line
        if (finishSegment > 0) {
            int start = this.startSegment;
            for (int currSegment = 0; currSegment <= 40; currSegment++) {
                // For example, finishSegment 500 and absolute row 503 give alphaFactor 0.5, while
                // rows up to 498 are left alone.
                if (currSegment + start > finishSegment + 3 - 5) {
                    float alphaFactor = Math.min(1.0F, (currSegment + start - (finishSegment + 3 - 5)) / 10.0F);
                    tunnelMesh.setSegmentFade(currSegment, alphaFactor);
                }
            }
        }

        tunnelMesh.commitColors();
    }

    /**
     * Colours tunnel cells for obstacles. It starts from a base colour, paints blocks and spinners
     * from farthest to nearest over the rows from 25 segments before each item to the item, and
     * blends them toward red near the ship's column. It then fades rows past the finish and
     * commits. segment is absolute here.
     */
    private void paintRows(int segment, float fraction, boolean showBonus) {
        int start = this.startSegment;
        float exactLane = (1.0F - lanePos) * 6.0F;
        float oppositeWeight = 0.0F;

        int baseColor;
        // Blinking tunnel in the hue shift zone
        if (showBonus) {
            // level pulses between about 51 and 204 over about 1.26 s.
            int level = Math.min(255, Math.max(0, (int) ((float) (0.5 + 0.3 * Math.sin((frameTime - zoneStart) / 200.0)) * 255.0F)));
            baseColor = level << 8 | (level << 24 | 0xff | level << 16);
        } else {
            baseColor = -1;
        }
        tunnelMesh.fillColors(baseColor);

        // Bars also colour the opposite lane: fully in shape 0, and during a change not involving
        // shape 2. When getHeight is 1 that colour fades out over the first quarter of the blend;
        // otherwise it fades in over the second half.
        if (morphing) {
            if (2 != tunnelMesh.getWidth() && 2 != tunnelMesh.getHeight()) {
                if (1 == tunnelMesh.getHeight()) {
                    oppositeWeight = Math.max(0.0F, 1.0F - morphBlend * 4.0F);
                } else {
                    oppositeWeight = Math.max(0.0F, morphBlend * 2.0F - 1.0F);
                }
            }
        } else if (tunnelMesh.getWidth() == 0) {
            oppositeWeight = 1.0F;
        }

        int highlightColor = obstacleRed.toPacked();
        int count = 0;
        int blockCount = blocks.size();
        int spriteCount = sprites.size();
        for (int item = 0; item < blockCount; item++) {
            sortBuffer[count++] = (SortableItem) blocks.get(item);
        }
        for (int item = 0; item < spriteCount; item++) {
            sortBuffer[count++] = (SortableItem) sprites.get(item);
        }
        // Sorted by SortableItem's natural order, which sets the back-to-front paint order below.
        Arrays.sort(sortBuffer, 0, blockCount + spriteCount);

        // Paint from the farthest to the nearest
        for (int item = blockCount + spriteCount - 1; item >= 0; item--) {
            SortableItem sortable = sortBuffer[item];
            int itemSegment = sortable.segment;
            // Only items less than 25 segments ahead are painted. itemFade fades the item colour in
            // from 25 ahead to 15 ahead, and warningFade fades the red warning in from 15 ahead to 5
            // ahead. For example, 10 ahead gives itemFade 1.5 and warningFade 0.5. During phase shift
            // the red is off and the item colour is at most half.
            if (itemSegment - segment < 25) {
                // firstRow is where the colour starts, 25 segments before the item, clamped to the
                // window start.
                int firstRow = itemSegment - 25 - start;
                if (firstRow < 0) {
                    firstRow = 0;
                }
                int itemColor = sortable.color.toPacked();
                float itemFade = (segment + fraction - (itemSegment - 25)) / 10.0F;
                float warningFade = (segment + fraction + 5.0F + 10.0F - itemSegment) / 10.0F;
                if (warningFade > 1.0F) {
                    warningFade = 1.0F;
                }
                if (phaseShiftActive) {
                    warningFade = 0.0F;
                    itemFade = Math.min(0.5F, itemFade);
                }
                if (sortable instanceof IndexedItem) {
                    IndexedItem block = (IndexedItem) sortable;
                    int lane = block.lane;
                    // Outside mode 4 the item colour, first pulled toward red by closeness and
                    // warningFade, fades in from the base by itemFade. In mode 4 only the red
                    // warning shows over the blinking base.
                    int dstColor = showBonus ? blendColor(baseColor, highlightColor, columnWeight(lane, exactLane) * warningFade)
                            : blendColor(baseColor, blendColor(itemColor, highlightColor, columnWeight(lane, exactLane) * warningFade), itemFade);
                    tunnelMesh.setCellColor(firstRow, itemSegment - start, lane, dstColor);
                    if (2 == block.type && oppositeWeight > 0.0F) {
                        int opposite = (lane + 6) % 12;
                        int oppositeColor = showBonus ? blendColor(baseColor, highlightColor, columnWeight(opposite, exactLane) * warningFade)
                                : blendColor(baseColor, blendColor(itemColor, highlightColor, columnWeight(opposite, exactLane) * warningFade), itemFade);
                        tunnelMesh.setCellColor(firstRow, itemSegment - start, opposite, oppositeColor, oppositeWeight);
                    }
                } else {
                    AnimatedSprite sprite = (AnimatedSprite) sortable;
                    float normalizedAngle = Math.abs(sprite.angle / (turnLimits[tunnelMesh.getWidth()] - 90));
                    if (sprite.paintLane >= 0) {
                        int lane = sprite.paintLane;
                        int dstColor = showBonus ? blendColor(baseColor, highlightColor, columnWeight(lane, exactLane) * warningFade)
                                : blendColor(baseColor, blendColor(itemColor, highlightColor, columnWeight(lane, exactLane) * warningFade), itemFade);
                        // A turning spinner's colour moves from its lane to the next lane in
                        // proportion to its turn.
                        tunnelMesh.setCellColor(firstRow, itemSegment - start, lane, dstColor, 1.0F - normalizedAngle);
                    }
                    if (sprite.nextPaintLane >= 0) {
                        int lane = sprite.nextPaintLane;
                        int dstColor = showBonus ? blendColor(baseColor, highlightColor, columnWeight(lane, exactLane) * warningFade)
                                : blendColor(baseColor, blendColor(itemColor, highlightColor, columnWeight(lane, exactLane) * warningFade), itemFade);
                        tunnelMesh.setCellColor(firstRow, itemSegment - start, lane, dstColor, normalizedAngle);
                    }
                }
            }
        }

        // Fade out segments past the finish line
        if (finishSegment > 0) {
            for (int currSegment = 0; currSegment <= 40; currSegment++) {
                if (currSegment + start > finishSegment + 3 - 5) {
                    float alphaFactor = Math.min(1.0F, (currSegment + start - (finishSegment + 3 - 5)) / 10.0F);
                    tunnelMesh.setSegmentFade(currSegment, alphaFactor);
                }
            }
        }

        tunnelMesh.commitColors();
    }

    /**
     * Morphs the mesh to blend, then rebuilds wall, prism and fan geometry for every placed block,
     * since addBlock builds that geometry from the mesh vertices.
     */
    private void updateTunnelFade(float blend) {
        tunnelMesh.morph(blend);

        // Rebuild obstacles on the morphed tunnel
        effects.clear();
        effects.beginUpdate();
        int blockCount = blocks.size();
        for (int i = 0; i < blockCount; i++) {
            IndexedItem item = (IndexedItem) blocks.get(i);
            if (item.placed) {
                addBlock(item);
            }
        }
        effects.endUpdate();
    }

    /**
     * The obstacle test: cushion 0.25 across the lane and 0.6 before the cell.
     */
    private boolean hitsCell(int segment, int column, float yPos, float xPos) {
        return hitsCell(segment, column, yPos, xPos, false, 0.25F, 0.6F);
    }

    // Return true if the lane position is inside the given cell
    private boolean hitsCell(int segment, int column, float yPos, float xPos,
            boolean ignoreSegment, float xCushion, float yCushion) {
        // True when yPos lies from yCushion before the segment to its end (skipped with
        // ignoreSegment) and xPos lies within xCushion of the column's span; column 4 with cushion
        // 0.25 accepts 3.75 to 5.25. Columns 0 and 11 also accept positions across the seam, but
        // only outside shape 1 and when not morphing.
        boolean hit = false;
        if (ignoreSegment || yPos >= segment - yCushion && yPos <= segment + 1.0F) {
            if (column == 0) {
                if (xPos >= 12.0F - xCushion) {
                    // Wrapping to column 0 only exists in closed tunnels
                    hit = !morphing && 1 != tunnelMesh.getWidth();
                } else if (xPos <= 1.0F + xCushion) {
                    hit = true;
                }
            } else if (11 == column) {
                if (xPos >= column - xCushion) {
                    hit = true;
                } else if (xPos < xCushion) {
                    hit = !morphing && 1 != tunnelMesh.getWidth();
                }
            } else if (xPos >= column - xCushion && xPos <= column + 1.0F + xCushion) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * A smash exactly one segment after the previous one adds to the streak, any other gap resets
     * it to 0, and a streak of 4 unlocks an achievement. Every smash is counted and marks the zone
     * as hit.
     */
    private void onSmash(int segment) {
        // Count obstacles smashed in consecutive segments
        if (-1 != this.lastSmashSegment && 1 != segment - this.lastSmashSegment) {
            smashStreak = 0;
        } else {
            smashStreak++;
            if (4 == smashStreak) {
                activity.unlockAchievement("609812");
            }
        }

        smashCount++;
        if (10 == smashCount) {
            activity.unlockAchievement("633082");
        }

        this.lastSmashSegment = segment;
        zoneHit = true;
    }

    /**
     * Pays shieldCost shields and adds points, with a flash, sound and vibration.
     */
    private void smashObstacle(long now, int points, int shieldCost) {
        for (int item = 0; item < shieldCost; item++) {
            consumeShield(now);
        }
        score += points;
        startEffect(now, 2);
        SoundManager.getInstance().play(R.raw.breakobs, 0.9F, 0.9F);
        vibrate(50L);
    }

    /**
     * segment and lane are absolute, fractional positions. Spots under the ship are collected
     * first, marked with bit 31 so each counts once. Unless phase shift is on, plasma emitters
     * apply next, then blocks, spinners and movers; a hit with enough shields smashes the item,
     * otherwise the method returns true and the scan stops.
     */
    private boolean checkCollisions(long now, float segment, float lane) {
        int[] spots = this.encodedSpots;
        int spotsCount = this.encodedCount;
        for (int iSpot = 0; iSpot < spotsCount; iSpot++) {
            int encodedSpot = spots[iSpot];

            // Skip spots already collected
            if ((0x80000000 & encodedSpot) == 0) {
                int spotSegment = MASK_ROW & encodedSpot;
                int spotType = (encodedSpot & MASK_TYPE) >> 26;
                // A spot spans its length in segments from its row, and its lane uses the
                // seam-aware cell test.
                if (segment >= spotSegment && segment < spotSegment + ((encodedSpot & MASK_LEN) >> 22)
                        && hitsCell(spotSegment, (encodedSpot & MASK_LANE) >> 18, segment, lane, true, 0.25F, 0.6F)) {
                    spots[iSpot] |= 0x80000000;
                    switch (spotType) {
                    case 0:
                        // A shield spot restarts the shield timer even when the slots are full,
                        // but adds a shield only below maxShieldSlots.
                        this.shieldTimerStart = now;
                        if (shieldCount < maxShieldSlots) {
                            previousShieldCount = shieldCount;
                            shieldChangeTime = now;
                            previousShieldFade = shieldFade;
                            shieldCount++;
                            SoundManager.getInstance().play(R.raw.shieldup, 0.9F, 0.9F);
                            vibrate(100L);
                            startEffect(now, 0);
                        }
                        break;
                    case 1:
                        triggerPowerup(now, 1);
                        break;
                    case 2:
                        triggerPowerup(now, 2);
                        break;
                    case 3:
                        triggerPowerup(now, 3);
                        break;
                    // Zone rows start a countdown for the mapped zone number. triggerWarning
                    // ignores them while a countdown runs or a zone is active.
                    case 4:
                        triggerWarning(now, 1);
                        break;
                    case 5:
                        triggerWarning(now, 3);
                        break;
                    case 6:
                        triggerWarning(now, 4);
                        break;
                    case 7:
                        triggerWarning(now, 5);
                        break;
                    case 8:
                        triggerWarning(now, 2);
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        boolean collided;
        if (phaseShiftActive) {
            collided = false;
        } else {
            // Plasma emitters drain a shield and the power up
            int emitterCount = plasmaEmitters.size();
            // Each emitter can hit once. A hit costs a shield and the held power-up but never
            // crashes the ship.
            for (int item = 0; item < emitterCount; item++) {
                TrailEmitter emitter = (TrailEmitter) plasmaEmitters.get(item);
                if (!emitter.hit && segment >= emitter.segment && segment < emitter.segment + 1
                        && hitsCell(emitter.segment, emitter.lane, segment, lane, true, 0.25F, 0.6F)) {
                    emitter.hit = true;
                    consumeShield(now);
                    powerupType = 0;
                    SoundManager.getInstance().play(R.raw.power_down, 0.9F, 0.9F);
                    vibrate(100L);
                    startEffect(now, 8);
                    plasmaHit = true;
                }
            }

            int blockHit = 0;
            int barHit = 0;
            int spikeHit = 0;
            collided = false;
            int next;
            // When an item is removed, next becomes item - 1, so next + 1 revisits the index the
            // following item slid into.
            for (int item = 0; !collided && item < this.blocks.size(); item = next + 1) {
                IndexedItem block = (IndexedItem) this.blocks.get(item);
                int blockSegment = block.segment;
                int blockCol = block.lane;
                if (1 == block.type) {
                    if (hitsCell(blockSegment, blockCol, segment, lane)) {
                        // Blocks, spikes, spinners and movers need one shield. Bars need two, so
                        // one shield is not enough against them.
                        if (shieldCount > 0) {
                            effects.explodeBlock(now, shipPos, block.color, blockHit);
                            next = item - 1;
                            this.blocks.remove(item);
                            smashObstacle(now, 100, 1);
                            onSmash(blockSegment);
                        } else {
                            collided = true;
                            next = item;
                        }
                    } else {
                        blockHit++;
                        next = item;
                    }
                } else if (2 == block.type) {
                    boolean hit = hitsCell(blockSegment, blockCol, segment, lane);
                    // The opposite column (lane + 6) is tested during a transition only while the
                    // tunnel is mostly shape 0: morphBlend at most 0.2 when leaving shape 0, at
                    // least 0.8 when entering it.
                    if (!hit) {
                        // Bars also block the opposite side in open tunnels
                        if (!morphing) {
                            if (tunnelMesh.getWidth() == 0) {
                                hit = hitsCell(blockSegment, (blockCol + 6) % 12, segment, lane);
                            }
                        } else if (tunnelMesh.getWidth() == 0) {
                            if (morphBlend <= 0.2F) {
                                hit = hitsCell(blockSegment, (blockCol + 6) % 12, segment, lane);
                            }
                        } else if (tunnelMesh.getHeight() == 0 && morphBlend >= 0.8F) {
                            hit = hitsCell(blockSegment, (blockCol + 6) % 12, segment, lane);
                        }
                    }
                    if (hit) {
                        // Bars need two shields
                        if (shieldCount > 1) {
                            effects.explodeBar(now, shipPos, block.color, barHit);
                            next = item - 1;
                            this.blocks.remove(item);
                            smashObstacle(now, 300, 2);
                            onSmash(blockSegment);
                        } else {
                            collided = true;
                            next = item;
                        }
                    } else {
                        barHit++;
                        next = item;
                    }
                } else if (3 == block.type) {
                    if (hitsCell(blockSegment, blockCol, segment, lane)) {
                        if (shieldCount > 0) {
                            effects.explodeSpike(now, shipPos, block.color, spikeHit);
                            next = item - 1;
                            this.blocks.remove(item);
                            smashObstacle(now, 100, 1);
                            onSmash(blockSegment);
                        } else {
                            collided = true;
                            next = item;
                        }
                    } else {
                        spikeHit++;
                        next = item;
                    }
                } else {
                    next = item;
                }
            }

            for (int item = 0; !collided && item < this.sprites.size(); item = next + 1) {
                AnimatedSprite sprite = (AnimatedSprite) this.sprites.get(item);
                int segmentBase = sprite.segment;
                boolean hit = false;
                if (sprite.hitLane >= 0) {
                    hit = hitsCell(segmentBase, sprite.hitLane, segment, lane);
                }
                if (sprite.sideLane >= 0) {
                    hit = hit || hitsCell(segmentBase, sprite.sideLane, segment, lane);
                }
                if (hit) {
                    if (shieldCount > 0) {
                        sprite.vertexBuffer.position(0);
                        sprite.vertexBuffer.get(vertexScratch);
                        effects.explodeMesh(now, shipPos, obstacleRed, vertexScratch);
                        next = item - 1;
                        this.sprites.remove(item);
                        smashObstacle(now, 200, 1);
                        if (slowMotionActive) {
                            activity.unlockAchievement("609962");
                        }
                        zoneHit = true;
                    } else {
                        collided = true;
                        next = item;
                    }
                } else {
                    next = item;
                }
            }

            for (int item = 0; !collided && item < this.meshSprites.size(); item = next + 1) {
                MeshSprite mesh = (MeshSprite) this.meshSprites.get(item);
                int segmentBase = mesh.segment;
                float swing = mesh.offset.length();
                boolean hit = false;
                // Its own lane while swing is under 0.75 laneStepSin, and the opposite lane in
                // shape 0 when swing is near ringSpan. Mid-swing the mover hits nothing.
                if (swing < 0.75F * laneStepSin) {
                    hit = hitsCell(segmentBase, mesh.lane, segment, lane);
                }
                // The opposite side is only reachable in open tunnels
                if (tunnelMesh.getWidth() == 0 && swing > ringSpan - 0.75F * laneStepSin) {
                    hit = hit || hitsCell(segmentBase, (mesh.lane + 6) % 12, segment, lane);
                }
                if (hit) {
                    if (shieldCount > 0) {
                        mesh.vertices.position(0);
                        mesh.vertices.get(vertexScratch);
                        effects.explodeMesh(now, shipPos, obstacleRed, vertexScratch);
                        next = item - 1;
                        this.meshSprites.remove(item);
                        smashObstacle(now, 200, 1);
                        if (slowMotionActive) {
                            activity.unlockAchievement("609962");
                        }
                        zoneHit = true;
                    } else {
                        collided = true;
                        next = item;
                    }
                } else {
                    next = item;
                }
            }
        }
        return collided;
    }

    // Destroy everything the torpedo passes through
    private void torpedoHits(int segment, float lane) {
        // segment is absolute and lane is the torpedo's lane coordinate. Every item hit is
        // destroyed with no shield cost and no score, torpedoKills counts them, and item--
        // revisits the index the next item slid into. Cushions of 0.4 apply, with the segment
        // checked.
        int spikeHit = 0;
        int barHit = 0;
        int blockHit = 0;
        for (int item = 0; item < blocks.size(); item++) {
            IndexedItem block = (IndexedItem) blocks.get(item);
            int blockSegment = block.segment;
            int blockCol = block.lane;
            if (1 == block.type) {
                if (hitsCell(blockSegment, blockCol, segment, lane, false, 0.4F, 0.4F)) {
                    effects.explodeBlock(frameTime, shipPos, block.color, blockHit);
                    blocks.remove(item);
                    startEffect(frameTime, 2);
                    SoundManager.getInstance().play(R.raw.breakobs, 0.9F, 0.9F);
                    vibrate(50L);
                    torpedoKills++;
                    item--;
                } else {
                    blockHit++;
                }
            } else if (2 == block.type) {
                boolean hit = hitsCell(blockSegment, blockCol, segment, lane);
                if (!hit) {
                    if (!morphing) {
                        if (tunnelMesh.getWidth() == 0) {
                            hit = hitsCell(blockSegment, (blockCol + 6) % 12, segment, lane, false, 0.4F, 0.4F);
                        }
                    } else if (tunnelMesh.getWidth() == 0) {
                        if (morphBlend <= 0.2F) {
                            hit = hitsCell(blockSegment, (blockCol + 6) % 12, segment, lane, false, 0.4F, 0.4F);
                        }
                    } else if (tunnelMesh.getHeight() == 0 && morphBlend >= 0.8F) {
                        hit = hitsCell(blockSegment, (blockCol + 6) % 12, segment, lane, false, 0.4F, 0.4F);
                    }
                }
                if (hit) {
                    effects.explodeBar(frameTime, shipPos, block.color, barHit);
                    blocks.remove(item);
                    startEffect(frameTime, 2);
                    SoundManager.getInstance().play(R.raw.breakobs, 0.9F, 0.9F);
                    vibrate(50L);
                    torpedoKills++;
                    item--;
                } else {
                    barHit++;
                }
            } else if (3 == block.type) {
                if (hitsCell(blockSegment, blockCol, segment, lane, false, 0.4F, 0.4F)) {
                    effects.explodeSpike(frameTime, shipPos, block.color, spikeHit);
                    blocks.remove(item);
                    startEffect(frameTime, 2);
                    SoundManager.getInstance().play(R.raw.breakobs, 0.9F, 0.9F);
                    vibrate(50L);
                    torpedoKills++;
                    item--;
                } else {
                    spikeHit++;
                }
            }
        }
        for (int item = 0; item < sprites.size(); item++) {
            AnimatedSprite sprite = (AnimatedSprite) sprites.get(item);
            int segmentBase = sprite.segment;
            boolean hit = false;
            if (sprite.hitLane >= 0) {
                hit = hitsCell(segmentBase, sprite.hitLane, segment, lane, false, 0.4F, 0.4F);
            }
            if (sprite.sideLane >= 0) {
                hit = hit || hitsCell(segmentBase, sprite.sideLane, segment, lane, false, 0.4F, 0.4F);
            }
            if (hit) {
                sprite.vertexBuffer.position(0);
                sprite.vertexBuffer.get(vertexScratch);
                effects.explodeMesh(frameTime, shipPos, obstacleRed, vertexScratch);
                sprites.remove(item);
                startEffect(frameTime, 2);
                SoundManager.getInstance().play(R.raw.breakobs, 0.9F, 0.9F);
                vibrate(50L);
                torpedoKills++;
                torpedoHitDone = true;
                item--;
            }
        }
        for (int item = 0; item < meshSprites.size(); item++) {
            MeshSprite mesh = (MeshSprite) meshSprites.get(item);
            int segmentBase = mesh.segment;
            float swing = mesh.offset.length();
            boolean hit = false;
            if (swing < 0.75F * laneStepSin) {
                hit = hitsCell(segmentBase, mesh.lane, segment, lane, false, 0.4F, 0.4F);
            }
            if (tunnelMesh.getWidth() == 0 && swing > ringSpan - 0.75F * laneStepSin) {
                hit = hit || hitsCell(segmentBase, (mesh.lane + 6) % 12, segment, lane, false, 0.4F, 0.4F);
            }
            if (hit) {
                mesh.vertices.position(0);
                mesh.vertices.get(vertexScratch);
                effects.explodeMesh(frameTime, shipPos, obstacleRed, vertexScratch);
                meshSprites.remove(item);
                startEffect(frameTime, 2);
                SoundManager.getInstance().play(R.raw.breakobs, 0.9F, 0.9F);
                vibrate(50L);
                torpedoKills++;
                torpedoHitDone = true;
                item--;
            }
        }
    }

    /**
     * Draw the spots of the given type from the packed integers.
     */
    private void drawRowType(GL10 gl, int type) {
        int[] spots = this.encodedSpots;
        short[] indices = this.indexScratch;
        int encodedCount = this.encodedCount;
        int vertexCount = 0;
        int index = 0;

        // Each spot segment becomes a quad between ring vBase and the next ring, 13 vertices per
        // ring. Relative row 2, lane 5 gives vBase 26 and indices 45, 32, 31 and 44, 45, 31.
        // Segments at or before the window start are skipped.
        for (int iSpot = 0; iSpot < encodedCount; iSpot++) {
            int encodedSpot = spots[iSpot];
            if (type == (encodedSpot & MASK_TYPE) >> 26) {
                int spotRow = (encodedSpot & MASK_ROW) - startSegment;
                int spotLane = (encodedSpot & MASK_LANE) >> 18;
                int spotLength = (encodedSpot & MASK_LEN) >> 22;
                int vBase = spotRow * 13;
                for (int step = 0; step < spotLength; step++) {
                    if (vBase > 0) {
                        indices[vertexCount++] = (short) (vBase + spotLane + 12 + 1 + 1);
                        indices[vertexCount++] = (short) (vBase + spotLane + 1);
                        indices[vertexCount++] = (short) (vBase + spotLane);
                        indices[vertexCount++] = (short) (vBase + spotLane + 12 + 1);
                        indices[vertexCount++] = (short) (vBase + spotLane + 12 + 1 + 1);
                        indices[vertexCount++] = (short) (vBase + spotLane);
                        index += 6;
                    }
                    vBase += 13;
                }
            }
        }

        // index counts the indices to draw. The whole scratch array is copied, but only the first
        // index entries are drawn.
        if (index > 0) {
            quadIndexBuffer.position(0);
            quadIndexBuffer.put(indices);
            quadIndexBuffer.position(0);
            gl.glDrawElements(GL10.GL_TRIANGLES, index, GL10.GL_UNSIGNED_SHORT, quadIndexBuffer);
        }
    }

    private static void setColor(GL10 gl, Color2 color) {
        gl.glColor4f(color.red(), color.green(), color.blue(), color.alpha());
    }

    /**
     * Takes a pooled spinner and sets every field it uses. It gets geometry now only if its
     * segment is below startSegment + 39; otherwise updateSegments places it later.
     */
    @Override
    protected final void addSpinner(int segment, int lane, long time, Color2 color, boolean clockwise) {
        AnimatedSprite sprite = (AnimatedSprite) sprites.obtain();
        sprite.segment = segment;
        sprite.lane = lane;
        sprite.angle = 0.0F;
        sprite.clockwise = clockwise;
        sprite.color = color;
        sprite.placed = false;
        sprite.startTime = time;
        sprite.hitLane = lane;
        sprite.sideLane = -1;
        if (sprite.segment < startSegment + 40 - 1) {
            placeSpinner(sprite);
        }
    }

    /**
     * Same as addSpinner for a mover.
     */
    @Override
    protected final void addMover(int segment, int lane, long time, Color2 color) {
        MeshSprite mesh = (MeshSprite) meshSprites.obtain();
        mesh.segment = segment;
        mesh.lane = lane;
        mesh.color = color;
        mesh.placed = false;
        mesh.startTime = time;
        if (mesh.segment < startSegment + 40 - 1) {
            placeMesh(mesh);
        }
    }

    /**
     * Same as addSpinner for a wall, bar or spike, types 1, 2 and 3.
     */
    @Override
    protected final void addObstacle(int type, int segment, int lane, Color2 color) {
        IndexedItem item = (IndexedItem) blocks.obtain();
        item.type = type;
        item.segment = segment;
        item.lane = lane;
        item.color = color;
        item.placed = false;
        if (item.segment < startSegment + 40 - 1) {
            addBlock(item);
        }
    }

    /**
     * ringOffset is a float offset, 3 floats per vertex and 13 vertices per ring, so segment 2
     * past startSegment starts at 78 and the next ring is 39 floats on. Walls and fans use
     * laneStepSin and bars laneStepWide.
     */
    private void addBlock(IndexedItem item) {
        int ringOffset = (item.segment - startSegment) * 3 * 13;
        int laneOffset = item.lane * 3;
        if (1 == item.type) {
            effects.addWall(tunnelMesh.getVertexData(), ringOffset + laneOffset, ringOffset + 39 + laneOffset,
                    item.color.toPacked(), laneStepSin);
        } else if (2 == item.type) {
            effects.addPrism(tunnelMesh.getVertexData(), ringOffset + laneOffset, ringOffset + 39 + laneOffset,
                    item.color.toPacked(), laneStepWide);
        } else if (3 == item.type) {
            effects.addFan(tunnelMesh.getVertexData(), ringOffset + laneOffset, ringOffset + 39 + laneOffset,
                    item.color.toPacked(), laneStepSin);
        }
        item.placed = true;
    }

    /**
     * Builds the cube from the cell's vertex rings and stores the pivot edge. Counter-clockwise
     * spinners turn about the edge from vertex 0 toward vertex 2, clockwise ones from vertex 1
     * toward vertex 3.
     */
    private void placeSpinner(AnimatedSprite sprite) {
        int ringOffset = (sprite.segment - startSegment) * 3 * 13;
        int laneOffset = sprite.lane * 3;
        float[] vertices = this.vertexScratch;
        effects.buildCube(this.vertexScratch, 0, tunnelMesh.getVertexData(), ringOffset + laneOffset,
                ringOffset + 39 + laneOffset, laneStepSin);
        sprite.vertexBuffer.position(0);
        sprite.vertexBuffer.put(vertices);
        sprite.vertexBuffer.position(0);

        // Rotation pivot and axis along the cube edge on the moving side
        float pivotX;
        float pivotY;
        float pivotZ;
        if (!sprite.clockwise) {
            pivotX = vertices[0];
            pivotY = vertices[1];
            pivotZ = vertices[2];
            sprite.axis.set(pivotX - vertices[6], pivotY - vertices[7], pivotZ - vertices[8]);
        } else {
            pivotX = vertices[3];
            pivotY = vertices[4];
            pivotZ = vertices[5];
            sprite.axis.set(pivotX - vertices[9], pivotY - vertices[10], pivotZ - vertices[11]);
        }
        sprite.pivot.set(pivotX, pivotY, pivotZ);
        sprite.placed = true;
    }

    /**
     * Builds the cube and stores its swing direction. The offset starts at half ringSpan, the same
     * value the swing formula gives at elapsed 0.
     */
    private void placeMesh(MeshSprite mesh) {
        int ringOffset = (mesh.segment - startSegment) * 3 * 13;
        int laneOffset = mesh.lane * 3;
        float[] vertices = this.vertexScratch;
        GLVector direction = effects.buildCube(this.vertexScratch, 0, tunnelMesh.getVertexData(), ringOffset + laneOffset,
                ringOffset + 39 + laneOffset, laneStepSin);
        mesh.vertices.position(0);
        mesh.vertices.put(vertices);
        mesh.vertices.position(0);
        mesh.direction.set(direction);
        GLVector.mul(ringSpan * 0.5F, mesh.direction, mesh.offset);
        mesh.placed = true;
    }

    // Announce a zone with a countdown
    private void triggerWarning(long now, int type) {
        // Ignored while a countdown runs or a zone is active. Otherwise a 3 s countdown starts and
        // the roll phases for mode 2 are chosen.
        if (bonusCountdown < 0 && bonusMode == 0) {
            bonusCountdown = 3;
            this.zoneStart = now;
            this.pendingBonus = type;
            wobbleA = (float) (random.nextFloat() * 6.283185307179586);
            wobbleB = (float) (random.nextFloat() * 6.283185307179586);
            startEffect(now, 4);
            SoundManager.getInstance().play(R.raw.warning, 1.0F, 1.0F);
            vibrate(50L);
        }
    }

    /**
     * A held power-up is kept, and new ones are ignored until it is used.
     */
    private void triggerPowerup(long now, int type) {
        if (!hasPowerup()) {
            this.powerupTime = now;
            SoundManager.getInstance().play(R.raw.mdcharge, 0.9F, 0.9F);
            vibrate(200L);
            this.powerupType = type;
        }
    }

    /**
     * Records the old count and fade for the HUD animation and restarts the shield timer. The
     * count never goes below 0.
     */
    private void consumeShield(long now) {
        previousShieldCount = shieldCount;
        this.shieldChangeTime = now;
        shieldTimerStart = now;
        previousShieldFade = shieldFade;
        shieldCount--;
        if (shieldCount < 0) {
            shieldCount = 0;
        }
    }

    /**
     * Only one flash runs at a time, so a new effect replaces the running one. An unlisted number
     * keeps the previous duration.
     */
    private void startEffect(long now, int effect) {
        this.effect = effect;
        this.effectStart = now;
        switch (effect) {
        // Shield collected
        case 0:
        // Obstacle smashed
        case 2:
            effectDuration = 300;
            break;
        // Crash
        case 1:
        // Fade in at start
        case 3:
            effectDuration = 1000;
            break;
        // Zone warning
        case 4:
            effectDuration = 200;
            break;
        // Shockwave
        case 5:
            effectDuration = 800;
            break;
        // Slow motion started
        case 6:
            effectDuration = 1000;
            break;
        // Slow motion ended
        case 7:
            effectDuration = 300;
            break;
        // Plasma hit
        case 8:
            effectDuration = 1000;
            break;
        // Phase shift toggled
        case 9:
            effectDuration = 500;
            break;
        // Torpedo launched
        case 10:
            effectDuration = 500;
            break;
        // Finish line crossed
        case 11:
            effectDuration = 1000;
            break;
        default:
            break;
        }
    }

    /**
     * Filled draws opaque, otherwise additive. Texturing is turned off and left off.
     */
    private void drawFullScreenQuad(GL10 gl, boolean filled) {
        gl.glDisable(GL10.GL_TEXTURE_2D);
        if (filled) {
            gl.glDisable(GL10.GL_BLEND);
        } else {
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        }
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quadBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    }

    /**
     * Alpha rises by 1 per second from fadeStart, and a fadeStart in the future keeps it at 0.
     * Returns true once fully black and keeps drawing black after that.
     */
    private boolean drawFadeOut(GL10 gl, long now) {
        boolean completelyFaded = false;
        if (-1L == this.fadeStart) {
            this.fadeStart = now;
        }
        float alpha = Math.max(0.0F, (now - this.fadeStart) / 1000.0F);

        // Fade to black
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(0.0F, 0.0F, 0.0F, alpha);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quadBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        if (alpha >= 1.0F) {
            completelyFaded = true;
        }
        return completelyFaded;
    }

    /**
     * Draws the current effect as a full-screen colour whose alpha falls linearly over
     * effectDuration ms. Effect 3 fades from black, 7 and 11 use normal blending and the rest are
     * additive. Returns true once finished.
     */
    private boolean drawEffectFlash(GL10 gl, long now) {
        boolean completed = false;
        if (now - effectStart < effectDuration) {
            float progress = (float) (now - effectStart) / effectDuration;
            gl.glViewport(0, 0, viewWidth, viewHeight);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnable(GL10.GL_BLEND);
            if (effect == 0) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                gl.glColor4f(glowOrangeHigh.red(), glowOrangeHigh.green(), glowOrangeHigh.blue(), (1.0F - progress) * 0.75F);
            } else if (2 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                gl.glColor4f(1.0F, 0.5F, 0.5F, (1.0F - progress) * 0.75F);
            } else if (3 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glColor4f(0.0F, 0.0F, 0.0F, 1.0F - progress);
            } else if (1 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F - progress);
            } else if (4 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F - progress);
            } else if (5 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                gl.glColor4f(1.0F, 0.8F, 0.5F, 1.0F - progress);
            } else if (6 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                gl.glColor4f(0.3F, 0.3F, 1.0F, 1.0F - progress);
            } else if (7 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glColor4f(0.3F, 0.3F, 1.0F, 1.0F - progress);
            } else if (8 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                gl.glColor4f(0.6F, 0.6F, 1.0F, 1.0F - progress);
            } else if (9 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F - progress);
            } else if (10 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                gl.glColor4f(ShipRenderer.tint.red(), ShipRenderer.tint.green(), ShipRenderer.tint.blue(), 1.0F - progress);
            } else if (11 == effect) {
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glColor4f(0.7F, 1.0F, 0.6F, 1.0F - progress);
            }
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quadBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
            gl.glDisable(GL10.GL_BLEND);
        } else {
            completed = true;
        }
        return completed;
    }

    /**
     * Reset everything for creating a new game.
     */
    private void resetGame(boolean attachInput) {
        // Stays 1 except in stage mode, where flow_control sets it.
        float segmentTimeScale = 1.0F;
        // rng is reseeded from the clock at every reset.
        rng.setSeed(System.currentTimeMillis());
        raceStart = -1L;
        lastStepTime = -1L;
        shieldChangeTime = -1L;
        shieldTimerStart = -1L;
        effectStart = -1L;
        fadeStart = -1L;
        gameOverTime = -1L;
        pauseStart = -1L;
        zoneStart = -1L;
        lastSpinTime = -1L;
        phaseShiftStart = -1L;
        torpedoLaunchTime = -1L;
        torpedoReadyTime = -1L;
        bonusMode = 0;
        bonusCountdown = -1;
        finishSpotAdded = false;
        finishReached = false;
        tilt = 0.0F;
        rawTilt = 0.0F;
        steerAngle = 0.0F;
        tiltOffset = 0.0F;
        tiltSamples.clear();
        lanePos = 0.083333336F;
        startSegment = 0;
        shieldCount = 0;
        score = 0;
        // Stage runs start with the score carried over for their stage.
        if (raceConfig instanceof StagesModeRaceConfig) {
            score += StageProgressStore.getStartScore(StageProgressStore.indexOfStage(raceConfig));
        }
        powerupType = 0;
        slowMotionActive = false;
        powerupRequested = false;
        encodedCount = 0;
        alarmPlayed[0] = false;
        alarmPlayed[1] = false;
        alarmPlayed[2] = false;
        effects.clear();
        blocks.clear();
        sprites.clear();
        meshSprites.clear();
        // The planner gives the first shape and the segment where the first change starts.
        planner = raceConfig.createRun(rng);
        planner.planFirst(planStep);
        tunnelMesh.rebuild(planner.current(), planStep.lane);
        nextPlanSegment = planStep.delay;
        loadPreferences();
        if (attachInput) {
            attachRaceInput();
        }
        particles.reset();
        plasmaEmitters.clear();
        // Initial value only; entering mode 5 resets it to startSegment.
        nextEmitterSegment = 40;
        timeScale = 1.0F;
        zoneSkipCount = 0;
        shockwaveCount = 0;
        slowMotionCount = 0;
        smashCount = 0;
        zonesCompleted = 0;
        strongShieldDuration = 20000;
        maxShieldSlots = 4;
        shieldRechargerLevel = 0;
        torpedoCount = 0;
        phaseShiftTime = 0;
        torpedoSpeed = 1.0F;
        // Upgrades only apply to these game modes
        if (raceConfig instanceof StagesModeRaceConfig || raceConfig instanceof SeededRaceConfig
                || Difficulty.EASY == raceConfig || Difficulty.NORMAL == raceConfig
                || Difficulty.HARD == raceConfig) {
            // Stage runs scale segment time by 0.87, 0.95 or 1.09 for flow_control level 0, 1 or
            // 2. Speed 100 at level 0 gives 87 ms.
            if (raceConfig instanceof StagesModeRaceConfig) {
                segmentTimeScale = 0.87F;
                switch (UpgradeTable.findUpgrade("flow_control").level) {
                case 1:
                    segmentTimeScale = 0.95F;
                    break;
                case 2:
                    segmentTimeScale = 1.09F;
                    break;
                default:
                    break;
                }
            }
            shieldRechargerLevel = UpgradeTable.findUpgrade("shields_recharger").level;
            torpedoCount = UpgradeTable.findUpgrade("tachyon_torpedo").level;
            phaseShiftTime = UpgradeTable.findUpgrade("phase_shift").level * 5000;
            torpedoSpeed = (float) Math.pow(1.25, UpgradeTable.findUpgrade("tachyon_torpedo").level);
            strongShieldDuration = 20000;
            // strong_shields levels 1 to 3 give 21, 23 and 25 s per shield.
            switch (UpgradeTable.findUpgrade("strong_shields").level) {
            case 1:
                strongShieldDuration = 21000;
                break;
            case 2:
                strongShieldDuration = 23000;
                break;
            case 3:
                strongShieldDuration = 25000;
                break;
            default:
                break;
            }
            if (raceConfig instanceof StagesModeRaceConfig || raceConfig instanceof SeededRaceConfig) {
                // Stage and seeded runs have 3 slots plus the add_shield_slot level, while other
                // modes keep 4.
                maxShieldSlots = UpgradeTable.findUpgrade("add_shield_slot").level + 3;
            }
        }
        // Items are available from the start when their upgrade level is above 0.
        hasShieldRecharger = shieldRechargerLevel > 0;
        hasTorpedo = torpedoCount > 0;
        hasPhaseShift = phaseShiftTime > 0;
        torpedoCharging = false;
        shieldRequested = false;
        torpedoRequested = false;
        phaseShiftRequested = false;
        // Applied last, so the run clock uses the scaled time while turnSpeed and swingPeriod
        // stay as set in setRaceConfig.
        segmentTime = (int) (segmentTimeScale * raceConfig.speed);
        finishSegment = raceConfig.trackLength;
        activeMenu = null;
    }

    /**
     * Posts raceInputRunnable to the UI thread.
     */
    final void attachRaceInput() {
        activity.runOnUiThread(raceInputRunnable);
    }

    /**
     * Presets 0 to 2 configure tiltFilter, and any other value leaves it as it is.
     */
    private void applySensitivity() {
        switch (sensitivity) {
        case 0:
            tiltFilter.configure(0.7F, 0.2F, 0.2F, 0.2F);
            break;
        case 1:
            tiltFilter.configure(0.9F, 0.1F, 0.1F, 0.3F);
            break;
        case 2:
            tiltFilter.configure(1.0F, 0.1F, 0.0F, 0.4F);
            break;
        default:
            break;
        }
    }

    /**
     * Builds a new pool holding count fresh emitters.
     */
    private void createPlasmaEmitters(int count) {
        plasmaEmitters = new ObjectPool(count);
        for (int i = 0; i < count; i++) {
            plasmaEmitters.add(new TrailEmitter(this, new FloatRange(20.0F, 40.0F), new FloatRange(1.0F, 2.0F)));
        }
    }

    /**
     * Reads settings from the default shared preferences with these defaults: controls not
     * inverted, sound on, calibration on, vibration on, stereo off in mode 0, sensitivity 2. The
     * filter is reconfigured at once.
     */
    private void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        invertControls = preferences.getBoolean(activity.getString(R.string.key_controls), false);
        boolean sound = preferences.getBoolean(activity.getString(R.string.key_sound), true);
        SoundManager.getInstance().setEnabled(sound);
        calibrate = preferences.getBoolean(activity.getString(R.string.key_calibrate), true);
        vibrations = preferences.getBoolean(activity.getString(R.string.key_vibrations), true);
        stereo = preferences.getBoolean(activity.getString(R.string.key_stereoscopy), false);
        stereoMode = preferences.getInt(activity.getString(R.string.key_stereoscopy_mode), 0);
        this.sensitivity = preferences.getInt(activity.getString(R.string.key_sensitivity), 2);
        applySensitivity();
    }

    /** Stores and returns the personal best for the mode being played. */
    private int getPersonalBest() {
        String name;
        if (Difficulty.isStandard(raceConfig)) {
            name = activity.getString(R.string.key_personal_best, raceConfig.toString().toLowerCase());
        } else {
            // Only standard difficulties and stage runs keep a best. Other modes return -1 without
            // storing anything.
            if (!(raceConfig instanceof StagesModeRaceConfig)) {
                return -1;
            }
            String levelName = "stage" + StageProgressStore.indexOfStage(raceConfig);
            name = activity.getString(R.string.key_personal_best, levelName);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int savedBest = preferences.getInt(name, -1);
        // A new best is written with commit, so the returned value is never below score.
        if (savedBest < score) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(name, score);
            editor.commit();
            savedBest = score;
        }
        return savedBest;
    }

    /**
     * Uniform offset in -0.015 to 0.015.
     */
    private static float randomJitter(Random random) {
        return -0.015F + 0.03F * random.nextFloat();
    }

    /**
     * Vibrates only when enabled. A SecurityException is swallowed.
     */
    private void vibrate(long duration) {
        if (vibrations) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            try {
                vibrator.vibrate(duration);
            } catch (SecurityException e) {
            }
        }
    }

    private int getTunnelTexture() {
        return raceConfig instanceof SeededRaceConfig ? challengeBlock : cellBlock;
    }

    private int getAlternateTunnelTexture() {
        return raceConfig instanceof SeededRaceConfig ? challengeDark : cellDark;
    }

    /**
     * Implemented in the native library loaded in the static block. drawFrame calls it before each
     * new race.
     */
    private native void initNative(GameActivity activity);
}
