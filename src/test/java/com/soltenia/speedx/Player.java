package com.soltenia.speedx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.speedx.gamedata.Prefs;

import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The device and the player, for the start example and the tests on Robolectric: starts the
 * launcher as a home screen would, gives the game's GL view its surface, moves the clock on frame
 * by frame, and taps, presses keys and clicks dialog buttons.
 */
final class Player {

    static final int WIDTH = 800, HEIGHT = 480, FRAME = 20;
    /* The main menu's corner buttons where its hit tests place them: 60-unit squares on a menu 320 units high */
    static final float UNIT = HEIGHT / 320f;
    static final float[] PLAY = {WIDTH - 30 * UNIT, 30 * UNIT}, SHOP = {WIDTH - 30 * UNIT, 99 * UNIT},
        OPTIONS = {WIDTH - 30 * UNIT, 168 * UNIT}, BACK = {30 * UNIT, HEIGHT - 30 * UNIT};

    final ActivityController<GameActivity> controller;
    /* The game in front: a recreated activity takes the old one's place */
    GameActivity game;

    private Player(ActivityController<GameActivity> controller) {
        this.controller = controller;
        EGLContext.paced = true;
        follow();
    }

    /** Gives the game's window the focus and its GL view the surface, as the device does for each new activity. */
    private void follow() {
        game = controller.windowFocusChanged(true).get();
        GLSurfaceView view = game.glView;
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, WIDTH, HEIGHT);
    }

    /** Starts the launcher and follows it into the game, up to the main menu. */
    static Player start() throws InterruptedException {
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The network answers while the logo shows.
        for (int ms = 0; FullscreenAdHolder.instance.loader != null && ms < 10000; ms += 10) {
            Thread.sleep(10);
        }
        Intent next = null;
        for (int ms = 0; next == null && ms < 10000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        Player player = new Player(Robolectric.buildActivity(GameActivity.class, next).setup());
        player.advance(3000);
        return player;
    }

    /** Moves the clock on a frame at a time; each step lets the GL thread show one frame. */
    void advance(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += FRAME) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME));
            shadowOf(Looper.getMainLooper()).idle();
            if (controller.get() != game) {
                follow();
            }
            long shown = EGLContext.swaps;
            EGLContext.allowFrame();
            for (long end = System.currentTimeMillis() + 10000; EGLContext.swaps <= shown
                    && System.currentTimeMillis() < end;) {
                Thread.sleep(0, 100000);
            }
        }
    }

    /** Moves the clock on, up to two minutes, until the renderer is in the state. */
    void until(GameState state) throws InterruptedException {
        for (int s = 0; s < 120 && game.renderer.state != state; s++) {
            advance(1000);
        }
    }

    /** Leaves the game as the system would, which ends its GL thread, and lets its data go. */
    void finish() {
        controller.pause().stop().destroy();
        EGLContext.paced = false;
        Prefs.release();
    }

    void tap(float x, float y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        advance(100);
        touch(MotionEvent.ACTION_UP, x, y);
        advance(300);
    }

    void tap(float[] at) throws InterruptedException {
        tap(at[0], at[1]);
        advance(1000);
    }

    /**
     * Menu entries by keys, one a page, each counted from the top as the down key reaches it
     * (1 is the first); the next page comes in before the next entry.
     */
    void choose(int... entries) throws InterruptedException {
        for (int entry : entries) {
            for (int i = 0; i < entry; i++) {
                key(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            advance(1000);
        }
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        game.glView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A key goes to the open dialog, or else to the game. */
    void key(int code) throws InterruptedException {
        Dialog dialog = openDialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                game.dispatchKeyEvent(event);
            }
        }
        advance(300);
    }

    /** Clicks the open dialog's shown button with the text; false when there is none. */
    boolean click(String text) throws InterruptedException {
        Dialog dialog = openDialog();
        View button = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if (button != null) {
            button.performClick();
            advance(300);
        }
        return button != null;
    }

    private static View find(View view, String text) {
        if (view instanceof Button && view.isShown() && text.equalsIgnoreCase(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog on top: the last shown that is still open. */
    static Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The texts that the open dialog shows, each in brackets; empty without a dialog. */
    static String dialogText() {
        StringBuilder texts = new StringBuilder();
        Dialog dialog = openDialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
