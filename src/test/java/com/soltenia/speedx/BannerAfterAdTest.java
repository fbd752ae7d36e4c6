package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import adserver.AdServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The banner in the main menu after a race, when the fullscreen ad shows first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BannerAfterAdTest {

    AdServer server;
    Player player;

    @After
    public void tearDown() {
        player.finish();
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void theBannerIsBackAfterTheFullscreenAd() throws Exception {
        // The ad shows for half a second on the first return to the menu.
        server = new AdServer("{\"id\":\"ad1\",\"href\":\"http://ads.example/sponsor\",\"src\":\"http://ads.example/ad.png\","
                + "\"after\":0,\"interstitialFreq\":1,\"duration\":500}",
                Files.readAllBytes(Paths.get("src/main/res/drawable/ic_market.png")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(GameActivity.KEY_OF_DECLINED, true).commit();
        player = Player.start();
        SpeedxRenderer renderer = player.game.renderer;
        // New game, survival, easy, by keys; the ship races unsteered to its crash.
        for (int downs : new int[] {1, 3, 2}) {
            for (int i = 0; i < downs; i++) {
                player.key(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            player.key(KeyEvent.KEYCODE_DPAD_CENTER);
            player.advance(1000);
        }
        for (int ms = 0; ms < 300000 && SpeedxRenderer$State.GAME_OVER != renderer.state; ms += 1000) {
            player.advance(1000);
        }
        View banner = player.game.findViewById(R.id.adcontainer);
        assertEquals(View.GONE, banner.getVisibility());
        // Back to the main menu, where the ad shows first.
        player.key(KeyEvent.KEYCODE_BACK);
        for (int ms = 0; ms < 5000 && !renderer.showingSplash; ms += 100) {
            player.advance(100);
        }
        assertTrue(renderer.showingSplash);
        player.advance(2000);
        assertFalse(renderer.showingSplash);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
