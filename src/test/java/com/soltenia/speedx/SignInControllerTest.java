package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.notifications.TwoLineNotification;
import com.openfeint.api.resource.Achievement;
import com.zeemote.zc.AndroidApplicationStorage;
import com.zeemote.zc.Controller;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in, achievements and the controller, played from the game's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SignInControllerTest {

    GameServer server;
    Player player;
    GameActivity game;

    @Before
    public void setUp() throws Exception {
        // The game's server, where a signed-in player logs in
        server = new GameServer(0).start();
        System.setProperty("speedx.backend", server.address());
        OpenFeint.reset();
        OpenFeint.registerPlayer("p1", "Ace");
        Controller.removeDevices();
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.finish();
        }
        server.stop();
        System.clearProperty("speedx.backend");
    }

    void start() throws Exception {
        player = Player.start();
        game = player.game;
    }

    void answerPrompt(int answer) throws Exception {
        assertTrue(player.click(game.getString(answer)));
    }

    /** From the main menu, by keys: new game, survival, easy; then the countdown runs out. */
    void startRace() throws Exception {
        player.choose(1, 3, 2);
        for (int ms = 0; ms < 10000 && GameState.IN_PROGRESS != game.renderer.state; ms += 500) {
            player.advance(500);
        }
    }

    void raceToEnd() throws Exception {
        for (int ms = 0; ms < 300000 && GameState.GAME_OVER != game.renderer.state; ms += 1000) {
            player.advance(1000);
        }
        player.advance(3000);
    }

    @Test
    public void optInSignsInAndTheCornerButtonOpensTheDashboard() throws Exception {
        start();
        answerPrompt(R.string.alert_button_yes);
        // The progress dialog showed while the sign-in ran, and its end closed it.
        assertTrue(ShadowDialog.getShownDialogs().contains(game.progressDialog));
        assertFalse(game.progressDialog.isShowing());
        assertEquals("p1", game.getPlayerId());
        assertTrue(game.isOpenFeintEnabled());
        assertFalse(Dashboard.isOpen());
        player.tap(Player.PLAY);
        assertTrue(Dashboard.isOpen());
    }

    @Test
    public void aDeclinedPromptIsNotShownAgain() throws Exception {
        start();
        answerPrompt(R.string.alert_button_no);
        assertFalse(game.isOpenFeintEnabled());
        player.finish();
        start();
        assertNull(Player.openDialog());
        assertNull(game.getPlayerId());
    }

    @Test
    public void anAchievementUnlockedInARaceReachesTheServiceOnce() throws Exception {
        start();
        answerPrompt(R.string.alert_button_yes);
        startRace();
        raceToEnd();
        game.achievementSender.submit(() -> { }).get();
        assertTrue(isShown("609802"));
        // The service forgets it; a second race does not send it again.
        Achievement.reset();
        player.choose(1); // the game-over menu's first item
        player.advance(4000);
        assertNotEquals(GameState.GAME_OVER, game.renderer.state);
        raceToEnd();
        game.achievementSender.submit(() -> { }).get();
        assertEquals(1, TwoLineNotification.shown().stream().filter(n -> "609802".equals(n.text)).count());
    }

    static boolean isShown(String id) {
        return TwoLineNotification.shown().stream().anyMatch(n -> id.equals(n.text));
    }

    float lanePos() throws Exception {
        java.lang.reflect.Field field = SpeedxRenderer.class.getDeclaredField("lanePos");
        field.setAccessible(true);
        return field.getFloat(game.renderer);
    }

    void press(int gameAction) throws Exception {
        Controller.sendButton(game.controller, 0, gameAction, true);
        Controller.sendButton(game.controller, 0, gameAction, false);
        player.advance(300);
    }

    @Test
    public void theControllerConnectedThroughTheWizardDrivesTheMenuAndSteers() throws Exception {
        Controller.addDevice("JS1");
        Controller.addDevice("JS2");
        start();
        answerPrompt(R.string.alert_button_no);
        // Options, controls, then steering switches from tilt to the controller: the wizard searches,
        // and the player picks the second controller.
        player.tap(Player.OPTIONS);
        player.choose(1, 1);
        ListView devices = (ListView) ((ViewGroup) Player.openDialog().findViewById(R.id.content)).getChildAt(0);
        assertEquals("JS2", devices.getAdapter().getItem(1));
        devices.performItemClick(null, 1, 1);
        player.advance(300);
        assertTrue(game.isZeemoteConnected());
        assertNull(Player.openDialog());
        // Leaving the menu cleared its focus: the stick moves it to steering, then to inverted
        // controls, and a button toggles them.
        for (int i = 0; i < 2; i++) {
            Controller.sendJoystick(game.controller, 0, 100);
            Controller.sendJoystick(game.controller, 0, 0);
        }
        press(5);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean(game.getString(R.string.key_controls), false));
        // Back to the main menu and into a race, where the stick steers.
        player.tap(Player.BACK);
        player.tap(Player.BACK);
        startRace();
        float before = lanePos();
        // With the controls inverted, the stick held right moves the ship the other way.
        Controller.sendJoystick(game.controller, 100, 0);
        // A thread samples the stick every 20 ms of real time, which frames would outrun: each
        // frame here lasts that long too.
        for (int ms = 0; ms < 600; ms += Player.FRAME) {
            player.advance(Player.FRAME);
            Thread.sleep(25);
        }
        assertTrue(lanePos() < before - 0.05f);
    }

    @Test
    public void backOnTheWizardsProgressCancelsIt() throws Exception {
        Controller.addDevice("JS1");
        start();
        answerPrompt(R.string.alert_button_no);
        game.zeemoteFlow.connect();
        // Back as the dialog takes it, before its window has come up.
        Player.openDialog().onBackPressed();
        player.advance(1000);
        assertNull(Player.openDialog());
        assertFalse(game.controller.isConnected());
    }

    @Test
    public void aDisconnectIsShownAndPausesTheRace() throws Exception {
        Controller.addDevice("JS1");
        AndroidApplicationStorage.getStorage(RuntimeEnvironment.getApplication()).setLastDevice("JS1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(GameActivity.KEY_OF_DECLINED, true).putBoolean("input_zeemote", true).commit();
        start();
        assertTrue(game.isZeemoteConnected());
        startRace();
        game.controller.disconnect();
        player.advance(300);
        assertFalse(game.isZeemoteConnected());
        assertTrue(Player.dialogText().contains("Zeemote disconnected"));
        assertEquals(GameState.PAUSE, game.renderer.state);
        // The controller is back: the notice closes.
        game.controller.connect("JS1");
        player.advance(300);
        assertFalse(Player.dialogText().contains("Zeemote disconnected"));
    }
}
