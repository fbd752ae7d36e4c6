package com.soltenia.speedx;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start, with Robolectric as the device (see {@link Player}): the launcher hands over to the
 * game, and the player's input comes from standard input, one command a line: {@code tap X Y},
 * {@code key back|up|down|left|right|center|menu}, {@code tilt X Y Z}, {@code click TEXT} (a
 * dialog's button), {@code wait MS}, {@code shot FILE.png} (the Android views), {@code race}
 * (waits for the race to end), {@code show}. It prints what the player would see. With no input
 * it plays a survival race from the main menu to its game over, reaching it by keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Declines the sign-in, then new game, survival and easy by keys, and the race to its end. */
    static final String[] DEFAULT_PLAY = {
        "click No", "wait 4000", "key down", "key center", "wait 1000", "key down", "key down", "key down",
        "key center", "wait 1000", "key down", "key down", "key center", "race"
    };

    Player player;

    @Test
    public void play() throws Exception {
        // The game's server stand-in, which BackendLink finds through speedx.backend, and the ad
        // server's, with the configuration and image that the run gives, behind the JVM's proxy.
        System.setProperty("speedx.backend", new gameserver.GameServer(0).start().address());
        String adConfig = System.getProperty("speedx.adConfig");
        if (adConfig != null) {
            int port = new adserver.AdServer(new String(Files.readAllBytes(Paths.get(adConfig)), "US-ASCII"),
                    Files.readAllBytes(Paths.get(System.getProperty("speedx.adImage")))).start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        System.out.println("front: Launcher");
        player = Player.start();
        System.out.println("front: GameActivity");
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
        player.finish();
    }

    void run(String[] command) throws Exception {
        String arg = command.length > 1 ? command[1] : "";
        String[] numbers = arg.split("\\s+");
        switch (command[0]) {
        case "tap":
            player.tap(Float.parseFloat(numbers[0]), Float.parseFloat(numbers[1]));
            break;
        case "key":
            player.key("back".equals(arg) ? KeyEvent.KEYCODE_BACK : "up".equals(arg) ? KeyEvent.KEYCODE_DPAD_UP
                    : "down".equals(arg) ? KeyEvent.KEYCODE_DPAD_DOWN : "left".equals(arg) ? KeyEvent.KEYCODE_DPAD_LEFT
                    : "right".equals(arg) ? KeyEvent.KEYCODE_DPAD_RIGHT : "menu".equals(arg) ? KeyEvent.KEYCODE_MENU
                    : KeyEvent.KEYCODE_DPAD_CENTER);
            break;
        case "tilt":
            player.game.tiltControl.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {Float.parseFloat(numbers[0]), Float.parseFloat(numbers[1]),
                        Float.parseFloat(numbers[2])}).build());
            player.advance(100);
            break;
        case "click":
            if (!player.click(arg)) {
                System.out.println("  no button \"" + arg + "\"");
            }
            break;
        case "wait":
            player.advance(Integer.parseInt(arg));
            break;
        case "race":
            // Up to five minutes of game time, until the game-over menu shows.
            for (int s = 0; s < 300 && !(GameState.GAME_OVER == player.game.renderer.state
                    && player.game.renderer.activeMenu != null); s++) {
                player.advance(1000);
                System.out.println("  " + player.game.renderer.state + ", score " + player.game.renderer.getScore());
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

    void show() {
        SpeedxRenderer renderer = player.game.renderer;
        System.out.println("  front: " + (player.game.isFinishing() ? "none" : "GameActivity") + ", state "
                + renderer.state + (GameState.MAIN_MENU == renderer.state ? ", page " + renderer.mainMenu.page
                : "") + ", score " + renderer.getScore());
        if (Player.openDialog() != null) {
            System.out.println("  dialog:" + Player.dialogText());
        }
    }

    void shot(String file) throws Exception {
        Dialog dialog = Player.openDialog();
        View root = (dialog != null ? dialog.getWindow() : player.game.getWindow()).getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
