package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.MarketBillingService;
import com.google.ads.AdView;
import com.soltenia.speedx.gamedata.Prefs;
import com.tapjoy.e;
import com.tapjoy.t;

import adserver.AdServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The ads, more games and help, from the launcher on, with the ad configuration served by the
 * stand-in ad server that the JVM's proxy setting puts in the configured host's place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AdsTest {

    static final String CONFIG = "{\"id\":\"ad1\",\"href\":\"http://ads.example/sponsor\","
            + "\"src\":\"http://ads.example/ad.png\",\"after\":0,\"interstitialFreq\":1";

    AdServer server;
    Player player;
    GameActivity game;

    @Before
    public void setUp() {
        e.reset();
        AdView.reset();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(GameActivity.KEY_OF_DECLINED, true).commit();
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.finish();
        }
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    void serve(String config) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new AdServer(config, Files.readAllBytes(Paths.get("src/main/res/drawable/ic_market.png")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
    }

    /** The launcher, then the game at its main menu. */
    void launch() throws Exception {
        if (player != null) {
            player.finish();
        }
        player = Player.start();
        game = player.game;
    }

    /** A main menu entry, tapped once the menu has come in */
    void choose(int y) throws Exception {
        player.advance(1500);
        player.tap(GameTest.LEFT, y);
    }

    String loadedUrl() throws Exception {
        for (int ms = 0; Player.openDialog() == null && ms < 10000; ms += 100) {
            player.advance(100);
        }
        return shadowOf((WebView) Player.openDialog().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void bannerMixFollowsTheConfiguration() throws Exception {
        View tapjoyBanner = new View(RuntimeEnvironment.getApplication());
        e.giveBanner(tapjoyBanner);
        AdView.givePaidAd();
        serve(CONFIG + ",\"tapjoyBannerFill\":100}");
        launch();
        ViewGroup container = game.findViewById(R.id.adcontainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(container, tapjoyBanner.getParent());
        assertEquals(View.GONE, game.adView.getVisibility());

        View unused = new View(RuntimeEnvironment.getApplication());
        e.giveBanner(unused);
        serve(CONFIG + ",\"tapjoyBannerFill\":0}");
        launch();
        assertEquals(View.VISIBLE, game.adView.getVisibility());
        assertNull(unused.getParent());
    }

    @Test
    public void fullscreenAdIsLoadedCachedAndShownOnce() throws Exception {
        serve(CONFIG + "}");
        launch();
        launch();
        assertEquals(2, server.hits("/ads/speedx/fullscreen.json"));
        assertEquals(1, server.hits("/ad.png"));
        // The second run's return to the main menu asks whether the splash shows the ad: once
        boolean[] shown = new boolean[2];
        game.glView.queueEvent(() -> {
            shown[0] = game.shouldShowSplash();
            shown[1] = game.shouldShowSplash();
        });
        // The frame after next has run it.
        player.advance(2 * Player.FRAME);
        assertTrue(shown[0]);
        assertFalse(shown[1]);
        launch();
        assertFalse(ServiceLocator.services.markShown());
        assertEquals(1, server.hits("/ad.png"));
    }

    @Test
    public void adFreeTimeHidesTheAdsUntilItRunsOut() throws Exception {
        serve(CONFIG + "}");
        launch();
        View container = game.findViewById(R.id.adcontainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        MarketBillingService.setPaid("remove_ads");
        game.purchase("remove_ads");
        player.advance(500);
        assertEquals(View.GONE, container.getVisibility());
        player.controller.pause().resume();
        player.advance(500);
        assertEquals(View.GONE, container.getVisibility());

        Prefs.put("__adfree__", 0);
        player.controller.pause().resume();
        player.advance(500);
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void featuredAppClickOpensItsAddress() throws Exception {
        t app = new t();
        app.c = "Featured";
        app.g = "http://example.com/featured";
        e.giveFeaturedApp(app);
        serve(CONFIG + "}");
        launch();
        ViewGroup overlay = game.findViewById(R.id.menuad);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.getChildAt(0).performClick();
        assertEquals("http://example.com/featured", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(game.tracker.recorded().contains("event ads/click/tapjoy/0"));
    }

    @Test
    public void moreGamesOpensTheConfiguredPageOrTheMarketSearch() throws Exception {
        serve(CONFIG + ",\"moreAppsUrl\":\"http://ads.example/more.html\"}");
        launch();
        choose(150); // More games
        assertEquals("http://ads.example/more.html", loadedUrl());

        serve(CONFIG + "}");
        launch();
        choose(150);
        Intent market = null;
        for (int ms = 0; market == null && ms < 10000; ms += 100) {
            player.advance(100);
            market = shadowOf(game).getNextStartedActivity();
        }
        assertEquals("market://search?q=pub:\"Example Publisher\"", market.getDataString());
    }

    @Test
    public void helpOpensItsPage() throws Exception {
        serve(CONFIG + "}");
        launch();
        choose(GameTest.ROW2); // Help
        assertEquals("file:///android_asset/help/en/index.html", loadedUrl());
    }
}
