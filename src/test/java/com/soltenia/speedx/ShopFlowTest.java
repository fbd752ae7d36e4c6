/*
 * Plays the shops from the main menu under Robolectric, as GameTest does, but first resets the
 * static state that outlives a test. Prefs is released so the pouch is reloaded, every upgrade
 * level goes to 0, and the ad view is reset and given a paid ad. After Player.start the sign-in
 * prompt is dismissed with No. Most steps go through two helpers: click, which fails the test when
 * the open dialog has no such button, and pickItem, which clicks a row of the open dialog's list.
 */
package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.MarketBillingService;
import com.google.ads.AdView;
import com.soltenia.speedx.challenge.CoinsShopDialog;
import com.soltenia.speedx.challenge.CustomDifficultyDialog;
import com.soltenia.speedx.challenge.MessageDialog;
import com.soltenia.speedx.challenge.ShopDialog;
import com.soltenia.speedx.gamedata.Difficulty;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.gamedata.UpgradeTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The upgrade shop, the credits shop, remove-ads and the custom difficulty, each played from the
 * game's main menu by keys and the corner buttons, as a player on an 800x480 screen would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopFlowTest {

    Player player;
    GameActivity game;

    @Before
    public void start() throws Exception {
        // The program's static state outlives one test: the pouch comes back from its prefs.
        Prefs.release();
        for (int i = 0; i < UpgradeTable.getUpgradeCount(); i++) {
            UpgradeTable.getUpgrade(i).level = 0;
        }
        // A banner comes in at the start.
        AdView.reset();
        AdView.givePaidAd();
        player = Player.start();
        game = player.game;
        click(R.string.alert_button_no); // the sign-in prompt
        player.advance(1500);
    }

    @After
    public void stop() {
        player.finish();
    }

    @Test
    public void upgradeBoughtWithEnoughCreditsArmsTheNextRace() throws Exception {
        // 20 credits against the 15 the torpedo costs leave 5 after the buy.
        Prefs.getPouch().addCredits(20);
        player.choose(2); // Upgrades
        ShopDialog shop = (ShopDialog) Player.openDialog();
        pickItem(4); // tachyon_torpedo, 15 cr
        click(R.string.alert_button_buy);
        assertEquals(1, UpgradeTable.findUpgrade("tachyon_torpedo").level);
        assertEquals(5, Prefs.getPouch().getBalance());

        // Buying keeps the shop open; closing it, then New game, Survival, Easy starts a race with
        // the torpedo armed.
        assertTrue(Player.openDialog() == shop);
        click(R.string.alert_button_close);
        player.choose(1, 3, 2); // New game, Survival, Easy
        player.advance(1500);
        assertTrue(game.renderer.hasTorpedo);
    }

    @Test
    public void upgradeWithoutEnoughCreditsOpensTheCreditsShop() throws Exception {
        // The pouch starts empty after the reset in start, so the 15-credit item sends the player
        // to the credits shop, and nothing is bought or spent.
        player.choose(2);
        pickItem(4);
        assertTrue(Player.openDialog() instanceof CoinsShopDialog);
        assertEquals(0, UpgradeTable.findUpgrade("tachyon_torpedo").level);
        assertEquals(0, Prefs.getPouch().getBalance());
    }

    @Test
    public void storeItemCreditsThePouchOnlyWhenPaid() throws Exception {
        player.tap(Player.SHOP);
        pickItem(1); // credits_100
        // Without a paid answer from billing nothing is credited and the store is no longer
        // processing; once the billing service is set to pay credits_100, the same pick adds
        // exactly 100.
        assertEquals(0, Prefs.getPouch().getBalance());
        assertFalse(game.storeProcessing);

        MarketBillingService.setPaid("credits_100");
        player.tap(Player.SHOP);
        pickItem(1);
        assertEquals(100, Prefs.getPouch().getBalance());
        assertFalse(game.storeProcessing);
    }

    @Test
    public void removeAdsBoughtWithCreditsHidesTheBannerForGood() throws Exception {
        assertEquals(View.VISIBLE, game.findViewById(R.id.adcontainer).getVisibility());
        int cost = FullscreenAdHolder.instance.getAdFreeCost();
        // One credit short of the cost, remove-ads offers to get credits, which opens the credits
        // shop; with the last credit added, the purchase spends the pouch to exactly 0.
        Prefs.getPouch().addCredits(cost - 1);
        clickRemoveAds();
        click(R.string.get_credits);
        assertTrue(Player.openDialog() instanceof CoinsShopDialog);
        click(R.string.alert_button_close);

        Prefs.getPouch().addCredits(1);
        clickRemoveAds();
        click(R.string.alert_button_yes);
        assertEquals(0, Prefs.getPouch().getBalance());
        assertEquals(View.GONE, game.findViewById(R.id.adcontainer).getVisibility());
        // A race and a new start later, a banner that comes in stays away.
        player.choose(1, 3, 1);
        player.until(GameState.IN_PROGRESS);
        player.key(KeyEvent.KEYCODE_BACK);
        player.choose(3); // Return to menu
        player.until(GameState.MAIN_MENU);
        player.advance(1000);
        assertEquals(View.GONE, game.findViewById(R.id.adcontainer).getVisibility());
        // A fresh start with a new paid ad still keeps the banner hidden, so the purchase persists
        // past finish and Prefs.release.
        player.finish();
        AdView.givePaidAd();
        player = Player.start();
        game = player.game;
        player.advance(1500);
        assertEquals(View.GONE, game.findViewById(R.id.adcontainer).getVisibility());
    }

    /* The remove-ads button beside the banner */
    void clickRemoveAds() throws Exception {
        game.findViewById(R.id.adfree).performClick();
        player.advance(300);
    }

    @Test
    public void customDifficultyEditedSavedAndRaced() throws Exception {
        player.tap(Player.OPTIONS);
        // Option 7 opens a message dialog whose configure button leads to the custom difficulty
        // dialog; the extreme speed button sets speed 50, the dark-zone button turns zone 1 off,
        // and closing saves what Difficulty.load reads back.
        player.choose(7); // Configure custom
        assertTrue(Player.openDialog() instanceof MessageDialog);
        click(R.string.alert_button_configure);
        assertTrue(Player.openDialog() instanceof CustomDifficultyDialog);
        click(R.string.cc_speed_extreme);
        click(R.string.enter_dark_zone_name);
        click(R.string.alert_button_close);
        Difficulty saved = Difficulty.load(game);
        assertEquals(50, saved.speed);
        assertFalse(saved.zone1Enabled);

        player.tap(Player.BACK);
        // Entry 6 of the difficulty page is the custom difficulty, raced with the saved values.
        player.choose(1, 3, 6); // New game, Survival, Custom
        player.advance(1500);
        Difficulty raced = (Difficulty) game.renderer.raceConfig;
        assertEquals(50, raced.speed);
        assertFalse(raced.zone1Enabled);
    }

    /* The open dialog's button that shows the text */
    void click(int text) throws Exception {
        assertTrue(player.click(game.getString(text)));
    }

    void pickItem(int position) throws Exception {
        ListView list = (ListView) Player.openDialog().findViewById(R.id.list);
        // The position serves as both the clicked position and the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        player.advance(300);
    }
}
