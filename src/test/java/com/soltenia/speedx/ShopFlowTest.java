package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.MarketBillingService;
import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.speedx.challenge.CoinsShopDialog;
import com.soltenia.speedx.challenge.CustomDifficultyDialog;
import com.soltenia.speedx.challenge.MessageDialog;
import com.soltenia.speedx.challenge.ShopDialog;
import com.soltenia.speedx.gamedata.Difficulty;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.gamedata.UpgradeTable;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The upgrade shop, the credits shop, remove-ads and the custom difficulty, each played from the
 * game's main menu by taps, as a player on an 800x480 screen would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopFlowTest {

    ActivityController<GameActivity> controller;
    GameActivity game;
    MainMenu menu;

    @Before
    public void start() throws Exception {
        // The program's static state outlives one test: the pouch comes back from its prefs.
        Prefs.release();
        for (int i = 0; i < UpgradeTable.getUpgradeCount(); i++) {
            UpgradeTable.getUpgrade(i).level = 0;
        }
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        menu = game.renderer.getMainMenu();
        GLSurfaceView view = game.glView;
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 800, 480);
        advance(4000);
        click(dialog(), android.R.id.button2); // the sign-in prompt: No
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    @Test
    public void upgradeBoughtWithEnoughCreditsArmsTheNextRace() throws Exception {
        Prefs.getPouch().addCredits(20);
        tapRow(menu.newGameLabel, 1); // Upgrades
        ShopDialog shop = (ShopDialog) dialog();
        pickItem(shop, 4); // tachyon_torpedo, 15 cr
        click(dialog(), R.id.positive); // Buy
        assertEquals(1, UpgradeTable.findUpgrade("tachyon_torpedo").level);
        assertEquals(5, Prefs.getPouch().getBalance());

        click(shop, R.id.close_button);
        tapRow(menu.newGameLabel, 0); // New game
        tapRow(menu.stagesLabel, 2); // Survival
        tapRow(menu.difficultyCasualLabel, 1); // Easy
        advance(1500);
        assertTrue(game.renderer.hasTorpedo);
    }

    @Test
    public void upgradeWithoutEnoughCreditsOpensTheCreditsShop() throws Exception {
        tapRow(menu.newGameLabel, 1);
        pickItem(dialog(), 4);
        assertTrue(dialog() instanceof CoinsShopDialog);
        assertEquals(0, UpgradeTable.findUpgrade("tachyon_torpedo").level);
        assertEquals(0, Prefs.getPouch().getBalance());
    }

    @Test
    public void storeItemCreditsThePouchOnlyWhenPaid() throws Exception {
        tap(760, 150); // the shop corner
        pickItem(dialog(), 1); // credits_100
        assertEquals(0, Prefs.getPouch().getBalance());
        assertFalse(game.storeProcessing);

        MarketBillingService.setPaid("credits_100");
        tap(760, 150);
        pickItem(dialog(), 1);
        assertEquals(100, Prefs.getPouch().getBalance());
        assertFalse(game.storeProcessing);
    }

    @Test
    public void removeAdsSpendsTheConfiguredCostAndHidesTheAds() throws Exception {
        int cost = ServiceLocator.services.getAdFreeCost();
        Prefs.getPouch().addCredits(cost - 1);
        game.renderer.openAdFreeScreen();
        advance(300);
        click(dialog(), R.id.positive); // Get credits
        assertTrue(dialog() instanceof CoinsShopDialog);
        click(dialog(), R.id.close_button);

        Prefs.getPouch().addCredits(1);
        game.renderer.openAdFreeScreen();
        advance(300);
        click(dialog(), R.id.positive); // Yes
        assertEquals(0, Prefs.getPouch().getBalance());
        assertFalse(Prefs.isAdFree()); // named the other way round: true while ads show
        assertEquals(View.GONE, game.findViewById(R.id.adcontainer).getVisibility());
    }

    @Test
    public void customDifficultyEditedSavedAndRaced() throws Exception {
        tap(760, 250); // the options corner
        advance(1000);
        tapRow(menu.configureControlsLabel, 6); // Configure custom
        assertTrue(dialog() instanceof MessageDialog);
        click(dialog(), R.id.positive); // Configure
        CustomDifficultyDialog custom = (CustomDifficultyDialog) dialog();
        click(custom, R.id.cc_speed_extreme);
        click(custom, R.id.cc_zones_blackout);
        click(custom, R.id.close_button);
        Difficulty saved = Difficulty.load(game);
        assertEquals(50, saved.speed);
        assertFalse(saved.zone1Enabled);

        tap(30, 450); // back
        advance(1000);
        tapRow(menu.newGameLabel, 0);
        tapRow(menu.stagesLabel, 2);
        tapRow(menu.difficultyCasualLabel, 6); // Custom
        advance(1500);
        Difficulty raced = (Difficulty) game.renderer.raceConfig;
        assertEquals(50, raced.speed);
        assertFalse(raced.zone1Enabled);
    }

    /* A row of the menu's current page; rows start 12 units from the top, one label high each. */
    void tapRow(int firstLabel, int row) throws Exception {
        float height = menu.labelMaker.getHeight(firstLabel) * 1.5f;
        tap(80, 18 + height / 2 + row * height);
        advance(1200);
    }

    void tap(float x, float y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        advance(100);
        touch(MotionEvent.ACTION_UP, x, y);
        advance(400);
    }

    void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        game.glView.dispatchTouchEvent(event);
        event.recycle();
    }

    void pickItem(Dialog dialog, int position) throws Exception {
        ListView list = (ListView) dialog.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(position), position, position);
        advance(300);
    }

    void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        advance(300);
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /* Moves the clock on frame by frame, each time until the GL thread has drawn a frame with it. */
    void advance(int ms) throws Exception {
        for (int t = 0; t < ms; t += 20) {
            long drawn = game.renderer.gameTime;
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).idle();
            for (long end = System.currentTimeMillis() + 2000; drawn == game.renderer.gameTime
                    && System.currentTimeMillis() < end;) {
                Thread.sleep(1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
