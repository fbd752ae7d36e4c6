package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.MarketBillingService;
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
 * game's main menu by taps, as a player on an 800x480 screen would.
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
        Prefs.getPouch().addCredits(20);
        tapRow(1); // Upgrades
        ShopDialog shop = (ShopDialog) Player.openDialog();
        pickItem(4); // tachyon_torpedo, 15 cr
        click(R.string.alert_button_buy);
        assertEquals(1, UpgradeTable.findUpgrade("tachyon_torpedo").level);
        assertEquals(5, Prefs.getPouch().getBalance());

        assertTrue(Player.openDialog() == shop);
        click(R.string.alert_button_close);
        tapRow(0); // New game
        tapRow(2); // Survival
        tapRow(1); // Easy
        player.advance(1500);
        assertTrue(game.renderer.hasTorpedo);
    }

    @Test
    public void upgradeWithoutEnoughCreditsOpensTheCreditsShop() throws Exception {
        tapRow(1);
        pickItem(4);
        assertTrue(Player.openDialog() instanceof CoinsShopDialog);
        assertEquals(0, UpgradeTable.findUpgrade("tachyon_torpedo").level);
        assertEquals(0, Prefs.getPouch().getBalance());
    }

    @Test
    public void storeItemCreditsThePouchOnlyWhenPaid() throws Exception {
        player.tap(760, 150); // the shop corner
        pickItem(1); // credits_100
        assertEquals(0, Prefs.getPouch().getBalance());
        assertFalse(game.storeProcessing);

        MarketBillingService.setPaid("credits_100");
        player.tap(760, 150);
        pickItem(1);
        assertEquals(100, Prefs.getPouch().getBalance());
        assertFalse(game.storeProcessing);
    }

    @Test
    public void removeAdsSpendsTheConfiguredCostAndHidesTheAds() throws Exception {
        int cost = ServiceLocator.services.getAdFreeCost();
        Prefs.getPouch().addCredits(cost - 1);
        game.renderer.openAdFreeScreen();
        player.advance(300);
        click(R.string.get_credits);
        assertTrue(Player.openDialog() instanceof CoinsShopDialog);
        click(R.string.alert_button_close);

        Prefs.getPouch().addCredits(1);
        game.renderer.openAdFreeScreen();
        player.advance(300);
        click(R.string.alert_button_yes);
        assertEquals(0, Prefs.getPouch().getBalance());
        assertFalse(Prefs.isAdFree()); // named the other way round: true while ads show
        assertEquals(View.GONE, game.findViewById(R.id.adcontainer).getVisibility());
    }

    @Test
    public void customDifficultyEditedSavedAndRaced() throws Exception {
        player.tap(760, 250); // the options corner
        player.advance(1000);
        tapRow(6); // Configure custom
        assertTrue(Player.openDialog() instanceof MessageDialog);
        click(R.string.alert_button_configure);
        assertTrue(Player.openDialog() instanceof CustomDifficultyDialog);
        click(R.string.cc_speed_extreme);
        click(R.string.enter_dark_zone_name);
        click(R.string.alert_button_close);
        Difficulty saved = Difficulty.load(game);
        assertEquals(50, saved.speed);
        assertFalse(saved.zone1Enabled);

        player.tap(30, 450); // back
        player.advance(1000);
        tapRow(0);
        tapRow(2);
        tapRow(6); // Custom
        player.advance(1500);
        Difficulty raced = (Difficulty) game.renderer.raceConfig;
        assertEquals(50, raced.speed);
        assertFalse(raced.zone1Enabled);
    }

    /* A row of the menu's current page, then the next page comes in; rows are 37.5 px apart. */
    void tapRow(int row) throws Exception {
        player.tap(GameTest.LEFT, 38 + 37 * row);
        player.advance(1200);
    }

    /* The open dialog's button that shows the text */
    void click(int text) throws Exception {
        assertTrue(player.click(game.getString(text)));
    }

    void pickItem(int position) throws Exception {
        ListView list = (ListView) Player.openDialog().findViewById(R.id.list);
        list.performItemClick(list.getChildAt(position), position, position);
        player.advance(300);
    }
}
