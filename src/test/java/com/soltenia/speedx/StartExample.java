package com.soltenia.speedx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltenia.glu.view.GLSurfaceView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The host's part of a start, with Robolectric as the device: it starts the launcher as a home
 * screen would, gives the game's GL view its window surface and size, moves the clock on, passes
 * the player's input and prints what the player would see. Commands, one a line on standard input:
 * {@code tap X Y}, {@code key back|up|down|left|right|center|menu}, {@code tilt X Y Z},
 * {@code click TEXT} (a dialog's button), {@code wait MS}, {@code shot FILE.png}, {@code show}.
 * With no input it plays a survival race from the main menu to its game over, by taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    static final int WIDTH = 800, HEIGHT = 480, FRAME = 20;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    GameActivity game;

    @Test
    public void play() throws Exception {
        // The game's server stand-in (online, issue 9), which BackendLink finds through speedx.backend.
        System.setProperty("speedx.backend", new gameserver.GameServer(0).start().address());
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        System.out.println("front: Launcher");
        Intent next = null;
        for (int ms = 0; next == null && ms < 10000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        GLSurfaceView view = game.glView;
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, WIDTH, HEIGHT);
        System.out.println("front: GameActivity");
        advance(3000);
        show();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        List<String> lines = new ArrayList<String>();
        String line = in.readLine();
        if (line == null) {
            lines.addAll(Arrays.asList(DEFAULT_PLAY));
        }
        while (line != null || !lines.isEmpty()) {
            String command = line != null ? line : lines.remove(0);
            System.out.println("> " + command);
            run(command.trim().split("\\s+", 2));
            line = line != null ? in.readLine() : null;
        }
        game.finish();
    }

    /** A survival race at easy: new game, survival, easy, then the race runs to its end. */
    static final String[] DEFAULT_PLAY = {
        "tap 400 150", "wait 1500", "tap 400 150", "wait 1500", "tap 400 200", "race", "show"
    };

    void run(String[] command) throws Exception {
        String arg = command.length > 1 ? command[1] : "";
        String[] numbers = arg.split("\\s+");
        switch (command[0]) {
        case "tap":
            touch(MotionEvent.ACTION_DOWN, Float.parseFloat(numbers[0]), Float.parseFloat(numbers[1]));
            advance(100);
            touch(MotionEvent.ACTION_UP, Float.parseFloat(numbers[0]), Float.parseFloat(numbers[1]));
            advance(300);
            break;
        case "key":
            key(arg);
            advance(300);
            break;
        case "tilt":
            game.tiltControl.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {Float.parseFloat(numbers[0]), Float.parseFloat(numbers[1]),
                            Float.parseFloat(numbers[2])}).build());
            advance(100);
            break;
        case "click":
            click(arg);
            advance(300);
            break;
        case "wait":
            advance(Integer.parseInt(arg));
            break;
        case "race":
            // Waits up to five minutes of game time for the race to end.
            for (int ms = 0; ms < 300000 && !(SpeedxRenderer$State.GAME_OVER == game.renderer.state
                    && game.renderer.activeMenu != null); ms += 1000) {
                advance(1000);
                System.out.println("  score " + game.renderer.getScore() + ", " + game.renderer.state);
            }
            break;
        case "shot":
            shot(arg);
            break;
        default:
            break;
        }
        show();
    }

    void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        game.glView.dispatchTouchEvent(event);
        event.recycle();
    }

    void key(String name) {
        int code = "back".equals(name) ? KeyEvent.KEYCODE_BACK : "up".equals(name) ? KeyEvent.KEYCODE_DPAD_UP
                : "down".equals(name) ? KeyEvent.KEYCODE_DPAD_DOWN : "left".equals(name) ? KeyEvent.KEYCODE_DPAD_LEFT
                : "right".equals(name) ? KeyEvent.KEYCODE_DPAD_RIGHT : "menu".equals(name) ? KeyEvent.KEYCODE_MENU
                : KeyEvent.KEYCODE_DPAD_CENTER;
        Dialog dialog = openDialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                game.dispatchKeyEvent(event);
            }
        }
    }

    void click(String text) {
        Dialog dialog = openDialog();
        View button = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            System.out.println("  no button \"" + text + "\"");
        } else {
            button.performClick();
        }
    }

    static View find(View view, String text) {
        if (view instanceof Button && text.equalsIgnoreCase(((Button) view).getText().toString())) {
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

    static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Moves the clock on frame by frame; each step waits until the GL thread has drawn. */
    void advance(int ms) throws Exception {
        for (int t = 0; t < ms; t += FRAME) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME));
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch drawn = new CountDownLatch(1);
            game.glView.queueEvent(drawn::countDown);
            drawn.await(10, TimeUnit.SECONDS);
        }
    }

    void show() {
        SpeedxRenderer renderer = game.renderer;
        System.out.println("  front: " + (game.isFinishing() ? "none" : "GameActivity") + ", state " + renderer.state
                + (SpeedxRenderer$State.MAIN_MENU == renderer.state ? ", page " + renderer.mainMenu.page : "")
                + ", score " + renderer.getScore());
        Dialog dialog = openDialog();
        if (dialog != null) {
            StringBuilder texts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("  dialog:" + texts);
        }
    }

    static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    void shot(String file) throws Exception {
        Dialog dialog = openDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
