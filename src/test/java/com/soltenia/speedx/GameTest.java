/*
 * Plays the game end to end under Robolectric through Player: every test begins at the launcher,
 * reaches the main menu, answers No to the sign-in prompt, then steers by keys and taps while
 * Player moves the clock on frame by frame. Assertions read the renderer's state, menu page and
 * score, the default shared preferences, and a few private fields by reflection. leave runs finish
 * after each test, which ends the GL thread and releases Prefs, so the next test starts its own
 * game. raceUntil lets Player.until run up to its two-minute limit and then asserts the state, so
 * a state that is never reached fails there.
 */
package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.soltenia.speedx.gamedata.StageProgressStore;
import com.soltenia.speedx.gamedata.StagesModeRaceConfig;
import com.soltenia.speedx.gamedata.UpgradeTable;
import com.soltenia.utils.SoundManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The player's jobs from the start, through the launcher, the menus (by keys) and the race, on the
 * stand-in GL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {

    Player player;
    SpeedxRenderer renderer;

    @Before
    public void start() throws Exception {
        player = Player.start();
        renderer = player.game.renderer;
        assertSame(GameState.MAIN_MENU, renderer.state);
        assertTrue(Player.dialogText().contains(player.game.getString(R.string.of_prompt_title)));
        player.click(player.game.getString(R.string.alert_button_no));
        player.advance(4000);
    }

    @After
    public void leave() {
        player.finish();
    }

    void raceUntil(GameState state) throws Exception {
        player.until(state);
        assertSame(state, renderer.state);
    }

    /** New game, then a mode, then an entry of its page, and the race starts. */
    void chooseRace(int mode, int entry) throws Exception {
        // The first main-menu entry is New game; mode 3 is Survival with its difficulty page, and
        // mode 1 is a stage run, as the tests below use them.
        player.choose(1, mode, entry);
        raceUntil(GameState.IN_PROGRESS);
    }

    @Test
    public void menuPagesFollowKeysAndTheBackKey() throws Exception {
        assertSame(Page.PAGE_MAIN, renderer.mainMenu.page);
        player.choose(1);
        assertSame(Page.PAGE_MODE_SELECT, renderer.mainMenu.page);
        player.choose(3);
        assertSame(Page.PAGE_DIFFICULTY_CHOOSER_GAME, renderer.mainMenu.page);
        // Each back key with 1500 ms of frames returns one page, so two backs lead from the
        // difficulty page to the main page.
        player.key(KeyEvent.KEYCODE_BACK);
        player.advance(1500);
        assertSame(Page.PAGE_MODE_SELECT, renderer.mainMenu.page);
        player.key(KeyEvent.KEYCODE_BACK);
        player.advance(1500);
        assertSame(Page.PAGE_MAIN, renderer.mainMenu.page);
    }

    @Test
    public void survivalRaceEndsAtGameOverWithThePersonalBestStored() throws Exception {
        chooseRace(3, 2);
        int early = renderer.getScore();
        player.advance(3000);
        assertTrue(renderer.getScore() > early);
        raceUntil(GameState.GAME_OVER);
        player.advance(2000);
        assertTrue(renderer.activeMenu.listener instanceof GameOverMenuListener);
        // The best is stored under the key formatted with easy, the difficulty chosen as entry 2,
        // and equals the final score.
        int best = PreferenceManager.getDefaultSharedPreferences(player.game)
                .getInt(player.game.getString(R.string.key_personal_best, "easy"), 0);
        assertEquals(renderer.getScore(), best);
        assertTrue(best > 0);
        // The game-over menu's first item starts a new race.
        player.choose(1);
        raceUntil(GameState.IN_PROGRESS);
    }

    @Test
    public void backPausesAndResumesAndThePauseMenuLeavesForTheMenu() throws Exception {
        chooseRace(3, 1);
        player.key(KeyEvent.KEYCODE_BACK);
        assertSame(GameState.PAUSE, renderer.state);
        int paused = renderer.getScore();
        player.advance(2000);
        assertEquals(paused, renderer.getScore());
        player.key(KeyEvent.KEYCODE_BACK);
        assertSame(GameState.IN_PROGRESS, renderer.state);
        // The third back pauses again, so the pause menu is open for choose.
        player.key(KeyEvent.KEYCODE_BACK);
        // Resume, restart, return to menu: the third item leaves the race.
        player.choose(3);
        raceUntil(GameState.MAIN_MENU);
    }

    @Test
    public void aPhaseShiftOutlastsAPause() throws Exception {
        UpgradeTable.findUpgrade("phase_shift").level = 1; // five seconds
        // The level lives in static state that outlives the test, so finally puts it back to 0.
        try {
            chooseRace(3, 2);
            player.tap(40, 325); // the phase shift button, third on the left
            player.key(KeyEvent.KEYCODE_BACK);
            // Six seconds paused exceed the five-second shift, so the shift staying active after
            // resuming shows paused time is not spent on it.
            player.advance(6000);
            player.key(KeyEvent.KEYCODE_BACK);
            Field active = SpeedxRenderer.class.getDeclaredField("phaseShiftActive");
            active.setAccessible(true);
            assertTrue(active.getBoolean(renderer));
        } finally {
            UpgradeTable.findUpgrade("phase_shift").level = 0;
        }
    }

    @Test
    public void aStageRunReachesItsFinishAndCarriesItsScore() throws Exception {
        chooseRace(1, 1);
        assertTrue(renderer.raceConfig instanceof StagesModeRaceConfig);
        raceUntil(GameState.GAME_OVER);
        player.advance(2000);
        assertTrue(renderer.activeMenu.listener instanceof RunFinishedMenuListener);
        assertEquals(1, StageProgressStore.getRunCount(0));
        // After one run of stage 0, the store counts one run and keeps the final score as the next
        // run's start.
        assertEquals(renderer.getScore(), StageProgressStore.getStartScore(0));
        assertTrue(renderer.getScore() > 0);
        // Next run, the first item, counts down the stage's next run from the carried score.
        int carried = renderer.getScore();
        player.choose(1);
        raceUntil(GameState.STARTING_NEW_GAME);
        assertSame(StageProgressStore.getStage(0), renderer.raceConfig);
        assertEquals(carried, renderer.getScore());
        raceUntil(GameState.IN_PROGRESS);
        assertTrue(renderer.getScore() >= carried);
    }

    @Test
    public void anOptionIsStoredAndApplied() throws Exception {
        player.tap(Player.OPTIONS);
        assertSame(Page.PAGE_OPTIONS_P1, renderer.mainMenu.page);
        player.choose(2); // Sound
        // The read defaults to true, so false here means the Sound toggle wrote the preference.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(player.game)
                .getBoolean(player.game.getString(R.string.key_sound), true));
        Field enabled = SoundManager.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        assertEquals(false, enabled.get(SoundManager.getInstance()));
    }

    @Test
    public void musicTurnedOffFadesOutAndLetsItsPlayerGo() throws Exception {
        List<ShadowMediaPlayer> tracks = new ArrayList<>();
        // Every media source reports 60 s long so the shadow player can load it, and each created
        // player's shadow is collected; the newest is the music track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> tracks.add(shadow));
        player.tap(Player.OPTIONS);
        player.choose(3, 0); // Music off, then on again: the track loads and plays
        player.advance(1500);
        ShadowMediaPlayer track = tracks.get(tracks.size() - 1);
        assertSame(ShadowMediaPlayer.State.STARTED, track.getState());
        player.choose(0); // Music off
        player.advance(1500);
        // After turning music off and 1500 ms of fading, the track's player is in END, the state
        // after release.
        assertSame(ShadowMediaPlayer.State.END, track.getState());
    }
}
