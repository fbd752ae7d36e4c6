package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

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
    ActivityController<GameActivity> controller;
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
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Prefs.release();
    }

    void serve(String config) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new AdServer(config, Files.readAllBytes(Paths.get("src/main/res/drawable/ic_market.png")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
    }

    /** The launcher, once its ad configuration has come in, then the game at its main menu. */
    void launch() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        for (int ms = 0; ServiceLocator.services.loader != null && ms < 10000; ms += 10) {
            Thread.sleep(10);
        }
        Intent next = null;
        while (next == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        controller = Robolectric.buildActivity(GameActivity.class, next).setup();
        game = controller.get();
        game.initTask.get(10, TimeUnit.SECONDS);
        game.glView.surfaceCreated(game.glView.getHolder());
        game.glView.surfaceChanged(game.glView.getHolder(), 0, 800, 480);
        advance(2000);
    }

    void advance(int ms) throws Exception {
        for (int t = 0; t < ms; t += 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).idle();
            // Two events in turn have a frame drawn between them.
            for (int i = 0; i < 2; i++) {
                CountDownLatch drawn = new CountDownLatch(1);
                game.glView.queueEvent(drawn::countDown);
                drawn.await(10, TimeUnit.SECONDS);
            }
        }
    }

    /** A main menu entry, as its button's click hands it to the menu's click handler */
    void choose(boolean help) throws Exception {
        MainMenu menu = game.renderer.mainMenu;
        game.glView.queueEvent(() -> new MainMenuClickHandler(menu).onSelect(help ? menu.helpLabel : menu.moreGamesLabel));
        advance(300);
    }

    String loadedUrl() throws Exception {
        for (int ms = 0; ShadowDialog.getLatestDialog() == null && ms < 10000; ms += 100) {
            advance(100);
        }
        return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview)).getLastLoadedUrl();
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
        CountDownLatch asked = new CountDownLatch(1);
        game.glView.queueEvent(() -> {
            shown[0] = game.shouldShowSplash();
            shown[1] = game.shouldShowSplash();
            asked.countDown();
        });
        asked.await(10, TimeUnit.SECONDS);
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
        advance(500);
        assertEquals(View.GONE, container.getVisibility());
        controller.pause().resume();
        advance(500);
        assertEquals(View.GONE, container.getVisibility());

        Prefs.put("__adfree__", 0);
        controller.pause().resume();
        advance(500);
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
        choose(false);
        assertEquals("http://ads.example/more.html", loadedUrl());

        serve(CONFIG + "}");
        launch();
        choose(false);
        Intent market = null;
        for (int ms = 0; market == null && ms < 10000; ms += 100) {
            advance(100);
            market = shadowOf(game).getNextStartedActivity();
        }
        assertEquals("market://search?q=pub:\"Example Publisher\"", market.getDataString());
    }

    @Test
    public void helpOpensItsPage() throws Exception {
        serve(CONFIG + "}");
        launch();
        choose(true);
        assertEquals("file:///android_asset/help/en/index.html", loadedUrl());
    }
}
