/*
 * Plays the game from launch through Player while an AdServer on a local port serves the ad
 * configuration and image; the JVM proxy properties route the game's HTTP requests to it. CONFIG
 * is left as an unclosed JSON object so each test can append its own fields and the closing brace.
 * The tests check which banner shows, when the fullscreen ad is fetched and shown, how paying to
 * remove ads hides the banner, the featured-app overlay, and the pages opened by More games and
 * Help. The library classes used here are reset before each test, and the KEY_OF_DECLINED
 * preference is set before any launch.
 */
package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.MarketBillingService;
import com.google.ads.AdView;
import com.tapjoy.e;
import com.tapjoy.t;

import adserver.AdServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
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

    /**
     * The object lacks its closing brace, so every caller ends its own string with "}".
     */
    static final String CONFIG = "{\"id\":\"ad1\",\"href\":\"http://ads.example/sponsor\","
            + "\"src\":\"http://ads.example/ad.png\",\"after\":0,\"interstitialFreq\":1";

    AdServer server;
    Player player;
    GameActivity game;

    @Before
    public void setUp() {
        // Tests hand banners and ads to these classes, so they are reset before each test to start
        // from nothing.
        e.reset();
        AdView.reset();
        // The fullscreen ad outlives one test: its image is downloaded again.
        FullscreenAdHolder.instance.recycleBitmap();
        // The preference is committed before launch so the game reads it at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(GameActivity.KEY_OF_DECLINED, true).commit();
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.finish();
        }
        // System properties outlive the test, so the proxy settings are cleared along with the
        // server they point to.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    void serve(String config) throws Exception {
        // Stopping the previous server lets one test serve two configurations in turn. Each new
        // server may listen on a different port, which replaces the proxy port.
        if (server != null) {
            server.stop();
        }
        // The image is read by a path relative to the working directory, so the tests expect to
        // run from the project root.
        server = new AdServer(config, Files.readAllBytes(Paths.get("src/main/res/drawable/ic_market.png")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start returns the port the server listens on.
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
    }

    /** The launcher, then the game at its main menu. */
    void launch() throws Exception {
        // Finishing the previous player first lets a test launch twice, and the second launch
        // reads the configuration again.
        if (player != null) {
            player.finish();
        }
        player = Player.start();
        game = player.game;
    }

    String loadedUrl() throws Exception {
        // Advances the game in 100 ms steps for up to 10 s of game time until a dialog opens, then
        // reads the URL last loaded into its web view.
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
        // With a fill of 100, the given banner view sits in the ad container and the AdView is
        // hidden.
        assertSame(container, tapjoyBanner.getParent());
        assertEquals(View.GONE, game.adView.getVisibility());

        View unused = new View(RuntimeEnvironment.getApplication());
        e.giveBanner(unused);
        // With a fill of 0, the AdView is shown and the banner view given this time is never
        // attached.
        serve(CONFIG + ",\"tapjoyBannerFill\":0}");
        launch();
        assertEquals(View.VISIBLE, game.adView.getVisibility());
        assertNull(unused.getParent());
    }

    /**
     * An easy survival race from the main menu to its crash, then back to the menu; tells whether
     * the fullscreen ad shows there, and waits until the menu is back on its main page.
     */
    boolean raceAndReturn() throws Exception {
        SpeedxRenderer renderer = game.renderer;
        player.choose(1, 3, 2);
        player.until(GameState.GAME_OVER);
        // The banner container is hidden during the race.
        assertEquals(View.GONE, game.findViewById(R.id.adcontainer).getVisibility());
        player.key(KeyEvent.KEYCODE_BACK);
        player.until(GameState.MAIN_MENU);
        // The result is whether the splash is up the moment the menu returns. Afterwards the loop
        // waits up to 20 s for it to close.
        boolean shown = renderer.showingSplash;
        for (int s = 0; s < 20 && renderer.showingSplash; s++) {
            player.advance(1000);
        }
        // Up to three back presses bring the menu to its main page.
        for (int s = 0; s < 3 && Page.PAGE_MAIN != renderer.mainMenu.page; s++) {
            player.key(KeyEvent.KEYCODE_BACK);
            player.advance(1000);
        }
        return shown;
    }

    @Test
    public void fullscreenAdIsLoadedCachedAndShownOnceBackInTheMenu() throws Exception {
        serve(CONFIG + "}");
        launch();
        launch();
        // Each launch fetches the configuration, but the image is downloaded only once and then
        // cached.
        assertEquals(2, server.hits("/ads/speedx/fullscreen.json"));
        assertEquals(1, server.hits("/ad.png"));
        assertTrue(raceAndReturn());
        // The menu opens after the ad as it does without one, with its banner.
        assertEquals(View.VISIBLE, game.findViewById(R.id.adcontainer).getVisibility());
        // The ad shows once: later races, even after another launch, do not show it again, and the
        // image is still requested only once.
        assertFalse(raceAndReturn());
        launch();
        assertFalse(raceAndReturn());
        assertEquals(1, server.hits("/ad.png"));
    }

    @Test
    public void removeAdsPaidInTheCreditsShopHidesTheBanner() throws Exception {
        serve(CONFIG + "}");
        launch();
        View container = game.findViewById(R.id.adcontainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The product is marked paid before the purchase, so the billing flow finishes as paid.
        MarketBillingService.setPaid("remove_ads");
        player.tap(Player.SHOP);
        ListView items = (ListView) Player.openDialog().findViewById(R.id.list);
        items.performItemClick(items.getChildAt(4), 4, 4); // Remove ads, last of the store's items
        // Half a second lets the purchase result reach the banner.
        player.advance(500);
        assertEquals(View.GONE, container.getVisibility());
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
        // Clicking the overlay's first child starts an activity whose data is the address set
        // above, and the tracker records a click event.
        overlay.getChildAt(0).performClick();
        assertEquals("http://example.com/featured", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(game.tracker.recorded().contains("event ads/click/tapjoy/0"));
    }

    @Test
    public void featuredAppIconArrivingAfterTheAdShowsOnIt() throws Exception {
        // Port 0 lets the system pick a free port. The test then answers the icon request itself
        // on that socket.
        try (ServerSocket icons = new ServerSocket(0)) {
            t app = new t();
            app.f = "http://127.0.0.1:" + icons.getLocalPort() + "/icon.png";
            e.giveFeaturedApp(app);
            serve(CONFIG + "}");
            launch();
            ImageView icon = game.findViewById(R.id.menuad).findViewById(R.id.icon);
            // The icon view is already shown before its image arrives.
            assertTrue(icon.isShown());
            try (Socket socket = icons.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads the request headers up to the blank line before answering. Closing the
                // socket at the end of the try block ends the HTTP/1.0 body.
                while (!request.readLine().isEmpty()) {
                }
                socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                socket.getOutputStream().write(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_market.png")));
            }
            // Waits up to 5 s of game time for the image, then half a second more.
            for (int ms = 0; icon.getDrawable() == null && ms < 5000; ms += 100) {
                player.advance(100);
            }
            player.advance(500);
            // Set where the view may be changed, the image is laid out in the icon.
            assertNotNull(icon.getDrawable());
            // A false layout request flag means the layout that setting the image asked for has
            // already run.
            assertFalse(icon.isLayoutRequested());
        }
    }

    @Test
    public void moreGamesOpensTheConfiguredPageOrTheMarketSearch() throws Exception {
        serve(CONFIG + ",\"moreAppsUrl\":\"http://ads.example/more.html\"}");
        launch();
        player.choose(4); // More games
        // With moreAppsUrl set, More games loads that page in a dialog's web view.
        assertEquals("http://ads.example/more.html", loadedUrl());
        player.key(KeyEvent.KEYCODE_BACK);

        serve(CONFIG + "}");
        launch();
        player.choose(4);
        Intent market = null;
        // Without moreAppsUrl, More games starts a market search instead; the loop polls for up to
        // 10 s of game time for the started activity.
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
        player.choose(3); // Help
        // Help loads the English help page from the app's assets.
        assertEquals("file:///android_asset/help/en/index.html", loadedUrl());
    }
}
