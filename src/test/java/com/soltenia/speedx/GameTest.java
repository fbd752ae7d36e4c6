package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.soltenia.speedx.gamedata.StageProgressStore;
import com.soltenia.speedx.gamedata.StagesModeRaceConfig;
import com.soltenia.utils.SoundManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The player's jobs from the start, through the launcher, the menus and the race, on the stand-in
 * GL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {

    /* Menu rows from the top, and the options corner, at 800x480 */
    static final int ROW0 = 40, ROW1 = 80, ROW2 = 120, LEFT = 100;

    Player player;
    SpeedxRenderer renderer;

    @Before
    public void start() throws Exception {
        player = Player.start();
        renderer = player.game.renderer;
        assertSame(SpeedxRenderer$State.MAIN_MENU, renderer.state);
        assertTrue(Player.dialogText().contains(player.game.getString(R.string.of_prompt_title)));
        player.click(player.game.getString(R.string.alert_button_no));
        player.advance(4000);
    }

    @After
    public void leave() {
        player.finish();
    }

    void raceUntil(SpeedxRenderer$State state) throws Exception {
        for (int s = 0; s < 120 && renderer.state != state; s++) {
            player.advance(1000);
        }
        assertSame(state, renderer.state);
    }

    /** New game, then a mode's row, then a row of its page, and the race starts. */
    void tapIntoRace(int modeRow, int row) throws Exception {
        player.tap(LEFT, ROW0);
        player.advance(1500);
        player.tap(LEFT, modeRow);
        player.advance(1500);
        player.tap(LEFT, row);
        raceUntil(SpeedxRenderer$State.IN_PROGRESS);
    }

    @Test
    public void menuPagesFollowTapsAndTheBackKey() throws Exception {
        assertSame(Page.PAGE_MAIN, renderer.mainMenu.page);
        player.tap(LEFT, ROW0);
        assertSame(Page.PAGE_MODE_SELECT, renderer.mainMenu.page);
        player.advance(1500);
        player.tap(LEFT, ROW2);
        assertSame(Page.PAGE_DIFFICULTY_CHOOSER_GAME, renderer.mainMenu.page);
        player.key(KeyEvent.KEYCODE_BACK);
        player.advance(1500);
        assertSame(Page.PAGE_MODE_SELECT, renderer.mainMenu.page);
        player.key(KeyEvent.KEYCODE_BACK);
        player.advance(1500);
        assertSame(Page.PAGE_MAIN, renderer.mainMenu.page);
    }

    @Test
    public void survivalRaceEndsAtGameOverWithThePersonalBestStored() throws Exception {
        tapIntoRace(ROW2, ROW1);
        int early = renderer.getScore();
        player.advance(3000);
        assertTrue(renderer.getScore() > early);
        raceUntil(SpeedxRenderer$State.GAME_OVER);
        player.advance(2000);
        assertTrue(renderer.activeMenu.listener instanceof GameOverMenuListener);
        int best = PreferenceManager.getDefaultSharedPreferences(player.game)
                .getInt(player.game.getString(R.string.key_personal_best, "easy"), 0);
        assertEquals(renderer.getScore(), best);
        assertTrue(best > 0);
        // The game-over menu's first item starts a new race.
        player.key(KeyEvent.KEYCODE_DPAD_DOWN);
        player.key(KeyEvent.KEYCODE_DPAD_CENTER);
        raceUntil(SpeedxRenderer$State.IN_PROGRESS);
    }

    @Test
    public void backPausesAndResumesAndThePauseMenuLeavesForTheMenu() throws Exception {
        tapIntoRace(ROW2, ROW0);
        player.key(KeyEvent.KEYCODE_BACK);
        assertSame(SpeedxRenderer$State.PAUSE, renderer.state);
        int paused = renderer.getScore();
        player.advance(2000);
        assertEquals(paused, renderer.getScore());
        player.key(KeyEvent.KEYCODE_BACK);
        assertSame(SpeedxRenderer$State.IN_PROGRESS, renderer.state);
        player.key(KeyEvent.KEYCODE_BACK);
        // Resume, restart, return to menu: the third item leaves the race.
        player.key(KeyEvent.KEYCODE_DPAD_DOWN);
        player.key(KeyEvent.KEYCODE_DPAD_DOWN);
        player.key(KeyEvent.KEYCODE_DPAD_DOWN);
        player.key(KeyEvent.KEYCODE_DPAD_CENTER);
        raceUntil(SpeedxRenderer$State.MAIN_MENU);
    }

    @Test
    public void aStageRunReachesItsFinishAndCarriesItsScore() throws Exception {
        tapIntoRace(ROW0, ROW0);
        assertTrue(renderer.raceConfig instanceof StagesModeRaceConfig);
        raceUntil(SpeedxRenderer$State.GAME_OVER);
        player.advance(2000);
        assertTrue(renderer.activeMenu.listener instanceof RunFinishedMenuListener);
        assertEquals(1, StageProgressStore.getRunCount(0));
        assertEquals(renderer.getScore(), StageProgressStore.getStartScore(0));
        assertTrue(renderer.getScore() > 0);
        // Next run, the first item, counts down the stage's next run from the carried score.
        int carried = renderer.getScore();
        player.key(KeyEvent.KEYCODE_DPAD_DOWN);
        player.key(KeyEvent.KEYCODE_DPAD_CENTER);
        raceUntil(SpeedxRenderer$State.STARTING_NEW_GAME);
        assertSame(StageProgressStore.getStage(0), renderer.raceConfig);
        assertEquals(carried, renderer.getScore());
        raceUntil(SpeedxRenderer$State.IN_PROGRESS);
        assertTrue(renderer.getScore() >= carried);
    }

    @Test
    public void anOptionIsStoredAndApplied() throws Exception {
        // The options corner, right of the shop's.
        player.tap(Player.WIDTH - 20, 250);
        assertSame(Page.PAGE_OPTIONS_P1, renderer.mainMenu.page);
        player.advance(1500);
        player.tap(LEFT, ROW1);
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(player.game)
                .getBoolean(player.game.getString(R.string.key_sound), true));
        Field enabled = SoundManager.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        assertEquals(false, enabled.get(SoundManager.getInstance()));
    }
}
