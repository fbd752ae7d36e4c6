package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.notifications.TwoLineNotification;
import com.openfeint.api.resource.Achievement;
import com.soltenia.glu.view.GLSurfaceView;
import com.zeemote.zc.AndroidApplicationStorage;
import com.zeemote.zc.Controller;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Sign-in, achievements and the controller, played from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class SignInControllerTest {

    ActivityController<GameActivity> controller;
    GameActivity game;

    @Before
    public void setUp() {
        OpenFeint.reset();
        OpenFeint.registerPlayer("p1", "Ace");
        Controller.removeDevices();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    void start() throws Exception {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        controller.windowFocusChanged(true);
        game = controller.get();
        GLSurfaceView view = game.glView;
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 800, 480);
        advance(2500);
    }

    /** Moves the clock on in frames; each waits until the GL thread has drawn a frame with the new time. */
    void advance(int ms) throws Exception {
        for (int t = 0; t < ms; t += 20) {
            long drawn = game.renderer.gameTime;
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).idle();
            for (int wait = 0; wait < 2000 && drawn == game.renderer.gameTime; wait++) {
                Thread.sleep(1);
            }
        }
    }

    void tap(float x, float y) throws Exception {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
            game.glView.dispatchTouchEvent(event);
            event.recycle();
            advance(200);
        }
    }

    void key(int code) throws Exception {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        advance(300);
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    void answerPrompt(int button) throws Exception {
        ((AlertDialog) dialog()).getButton(button).performClick();
        advance(300);
    }

    static String texts(View view) {
        String s = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s += texts(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    /** From the main menu, by keys: new game, survival, easy; then the countdown runs out. */
    void startRace() throws Exception {
        for (int downs : new int[] {1, 3, 2}) {
            for (int i = 0; i < downs; i++) {
                key(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            advance(1000);
        }
        for (int ms = 0; ms < 10000 && SpeedxRenderer$State.IN_PROGRESS != game.renderer.state; ms += 500) {
            advance(500);
        }
    }

    void raceToEnd() throws Exception {
        for (int ms = 0; ms < 300000 && SpeedxRenderer$State.GAME_OVER != game.renderer.state; ms += 1000) {
            advance(1000);
        }
        advance(3000);
    }

    @Test
    public void optInSignsInAndTheCornerButtonOpensTheDashboard() throws Exception {
        start();
        answerPrompt(DialogInterface.BUTTON_POSITIVE);
        assertEquals("p1", game.getPlayerId());
        assertTrue(game.isOpenFeintEnabled());
        assertFalse(Dashboard.isOpen());
        tap(790, 10);
        assertTrue(Dashboard.isOpen());
    }

    @Test
    public void aDeclinedPromptIsNotShownAgain() throws Exception {
        start();
        answerPrompt(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isOpenFeintEnabled());
        controller.pause().stop().destroy();
        ShadowDialog.reset();
        start();
        assertNull(dialog());
        assertNull(game.getPlayerId());
    }

    @Test
    public void anAchievementUnlockedInARaceReachesTheServiceOnce() throws Exception {
        start();
        answerPrompt(DialogInterface.BUTTON_POSITIVE);
        startRace();
        raceToEnd();
        game.achievementSender.submit(() -> { }).get();
        assertTrue(isShown("609802"));
        // The service forgets it; a second race does not send it again.
        Achievement.reset();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        advance(5000);
        assertNotEquals(SpeedxRenderer$State.GAME_OVER, game.renderer.state);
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
        Controller.sendButton(game.connection, 0, gameAction, true);
        Controller.sendButton(game.connection, 0, gameAction, false);
        advance(300);
    }

    @Test
    public void theControllerConnectedThroughTheWizardDrivesTheMenuAndSteers() throws Exception {
        Controller.addDevice("JS1");
        Controller.addDevice("JS2");
        start();
        answerPrompt(DialogInterface.BUTTON_NEGATIVE);
        // Options, controls, then steering switches from tilt to the controller: the wizard searches,
        // and the player picks the second controller.
        tap(780, 250);
        advance(1000);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        advance(1000);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        ListView devices = find(dialog().getWindow().getDecorView(), ListView.class);
        assertEquals("JS2", devices.getAdapter().getItem(1));
        devices.performItemClick(null, 1, 1);
        advance(300);
        assertTrue(game.isZeemoteConnected());
        assertNull(dialog());
        // Leaving the menu cleared its focus: the stick moves it to steering, then to inverted
        // controls, and a button toggles them.
        for (int i = 0; i < 2; i++) {
            Controller.sendJoystick(game.connection, 0, 100);
            Controller.sendJoystick(game.connection, 0, 0);
        }
        press(5);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean(game.getString(R.string.key_controls), false));
        // Back to the main menu and into a race, where the stick steers.
        tap(40, 450);
        advance(1000);
        tap(40, 450);
        advance(1000);
        startRace();
        float before = lanePos();
        // With the controls inverted, the stick held right moves the ship the other way.
        Controller.sendJoystick(game.connection, 100, 0);
        advance(1000);
        assertTrue(lanePos() < before - 0.05f);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        game.connection.disconnect();
        advance(300);
        assertFalse(game.isZeemoteConnected());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Zeemote disconnected"));
        assertEquals(SpeedxRenderer$State.PAUSE, game.renderer.state);
    }
}
