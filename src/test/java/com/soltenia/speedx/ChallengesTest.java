/*
 * Plays challenges end to end against a GameServer whose address reaches the game through the
 * speedx.backend system property. The test acts for players on other devices with as(), which
 * passes an action and a JSON request straight to server.handle. Setup registers players and one
 * friendship with OpenFeint and logs the two remote players in with 100 credits each. signIn
 * starts the game, adds credits, accepts sign-in and waits until the server knows the local
 * player. Waits poll with player.advance so game time moves, and tests check both the device's
 * pouch and what the server keeps. Teardown shuts down BackendLink's shared instance before
 * stopping the server.
 */
package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.openfeint.api.OpenFeint;
import com.openfeint.internal.notifications.TwoLineNotification;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.gamedata.SeededRaceConfig;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Challenges and the profile, played from the start against the stand-in game server: Ann plays
 * on this device; Bob and Carl play on theirs, through the server's actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ChallengesTest {

    /* The Challenges page's entries, counted from the top by the down key */
    static final int NEW = 1, FIND = 2, HISTORY = 3;

    GameServer server;
    Player player;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port, and start returns the server itself so it can be assigned
        // directly.
        server = new GameServer(0).start();
        // Set before any Player.start, so the game reads this address.
        System.setProperty("speedx.backend", server.address());
        OpenFeint.reset();
        OpenFeint.registerPlayer("ann", "Ann");
        OpenFeint.registerPlayer("bob", "Bob");
        OpenFeint.addFriend("ann", "bob");
        for (String p : new String[] {"bob", "carl"}) {
            // Each remote player logs in from a device id of its own with 100 credits and no
            // stages or upgrades. This is how they get server records.
            as("profile_login", "{id:" + p + ",alias:" + p + ",uuid:'" + p + "-phone',pouch:{credits:100,tapCredits:0},"
                    + "unlockables:{stages:[0,0,0],upgrades:[]}}");
        }
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.finish();
        }
        BackendLink.getInstance().shutdown();
        server.stop();
        com.tapjoy.e.reset();
    }

    JSONObject as(String action, String request) {
        try {
            // Checked exceptions are rethrown unchecked so as() can be called inside the lambdas
            // given to until.
            return server.handle(action, new JSONObject(request));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Bob creates a challenge on his device, races it and opens it with his score. */
    void bobOpens(int difficulty, int stake, int score) {
        // challenge_create returns the new challenge, whose id then opens it with the given score.
        long id = as("challenge_create", "{playerId:bob,difficulty:" + difficulty + ",stake:" + stake + "}")
                .optJSONObject("challenge").optLong("id");
        as("challenge_open", "{id:" + id + ",result:" + score + "}");
    }

    boolean known(String id) {
        // An unknown player id gets an "error" field in the reply, so this is true once that
        // player has signed in.
        return !as("profile_check_challenges_status", "{playerId:" + id + "}").has("error");
    }

    /** Starts the game with credits on the device; Ann signs in through the opt-in dialog. */
    void signIn(int credits) throws Exception {
        player = Player.start();
        // Credits are added before sign-in, so the pouch the device reports to the server includes
        // them.
        Prefs.getPouch().addCredits(credits);
        player.click(player.game.getString(R.string.alert_button_yes));
        until(() -> known("ann"));
    }

    void until(BooleanSupplier done) throws Exception {
        // Up to 600 steps of 200 ms, that is 120 s of game time. A condition still false at the
        // end fails the assertion.
        for (int s = 0; s < 600 && !done.getAsBoolean(); s++) {
            player.advance(200);
        }
        assertTrue(done.getAsBoolean());
    }

    /** An entry of the Challenges page, reached by keys through New game; the menu may still show that page. */
    void challenges(int entry) throws Exception {
        // Two seconds let an earlier race or dialog give way to the menu. The menu is moved only
        // if it is not already on the Challenges page.
        player.advance(2000);
        if (Page.PAGE_CHALLENGE_ACTION != player.game.renderer.mainMenu.page) {
            player.choose(1, 2);
            assertEquals(Page.PAGE_CHALLENGE_ACTION, player.game.renderer.mainMenu.page);
        }
        player.choose(entry);
        until(() -> Player.openDialog() != null);
    }

    boolean seededRace() {
        SpeedxRenderer renderer = player.game.renderer;
        // True only while a race runs with a SeededRaceConfig, which the tests take as the
        // challenge's race having started.
        return GameState.IN_PROGRESS == renderer.state && renderer.raceConfig instanceof SeededRaceConfig;
    }

    JSONObject challenge(String id, int index) {
        // Index 0 is the player's first challenge and index 1 the next, as the tests read them.
        return as("challenges_history", "{playerId:" + id + "}").optJSONArray("challenges").optJSONObject(index);
    }

    /** Picks the difficulty and the stake step in the open form, and creates the challenge. */
    void create(String difficulty, int stakeStep) throws Exception {
        player.click(difficulty);
        ((SeekBar) Player.openDialog().findViewById(R.id.seekbar_stake)).setProgress(stakeStep);
        player.click(player.game.getString(R.string.create_challenge));
    }

    ListView list() {
        // Null while no dialog is open, so the polling conditions can run before the dialog
        // appears.
        return Player.openDialog() == null ? null : (ListView) Player.openDialog().findViewById(R.id.list);
    }

    /** Taps a row of the open dialog's list once it has come in. */
    void pick(int row) throws Exception {
        // Rows arrive from the server, so this waits until the row exists and its item is loaded.
        until(() -> list() != null && list().getCount() > row && list().getAdapter().getItem(row) != null);
        ListView list = list();
        // The row view is built from the adapter because the list may not have laid out that child
        // yet.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        player.advance(300);
    }

    /** Accepts Bob's open challenge from the list, races it to its end and reads the result. */
    void raceBob(String result) throws Exception {
        challenges(FIND);
        pick(0);
        player.click(player.game.getString(R.string.alert_button_accept));
        until(this::seededRace);
        until(() -> Player.dialogText().contains(result));
    }

    void closeResult() throws Exception {
        player.click(player.game.getString(R.string.alert_button_close));
        until(() -> GameState.MAIN_MENU == player.game.renderer.state);
    }

    void expectDialog(String text) throws Exception {
        until(() -> Player.dialogText().contains(text));
    }

    @Test
    public void openAndDirectChallengesAreCreatedAndRaced() throws Exception {
        signIn(100);
        challenges(NEW);
        create("Normal", 3);
        until(this::seededRace);
        // Normal at step 3 gives difficulty 2 and a stake of 10, taken when the challenge is
        // created: 100 − 10 = 90.
        assertEquals(90, Prefs.getPouch().getBalance());
        JSONObject open = challenge("ann", 0);
        assertEquals(2, open.getInt("difficulty"));
        assertEquals(10, open.getInt("stake"));
        assertFalse(open.getBoolean("direct"));
        // The race's score opens the challenge to the others, and the player is back in the menu.
        until(() -> challenge("ann", 0).has("contenderResult"));
        until(() -> GameState.MAIN_MENU == player.game.renderer.state);
        // Once opened, the challenge is in the other player's open list.
        assertEquals(1, as("challenges_list", "{playerId:bob}").getJSONArray("challenges").length());

        challenges(NEW);
        // Direct mode lists friends. Row 0 is the only friend added in setup.
        player.click(player.game.getString(R.string.create_challenge_mode_direct));
        pick(0);
        assertTrue(Player.dialogText(), Player.dialogText().contains("Friend: Bob"));
        create("Pure", 0);
        until(this::seededRace);
        JSONObject direct = challenge("ann", 1);
        assertEquals("bob", direct.getString("contestant"));
        assertTrue(direct.getBoolean("direct"));
        // Pure at step 0 gives difficulty 4 and a stake of 1: 90 − 1 = 89.
        assertEquals(4, direct.getInt("difficulty"));
        assertEquals(89, Prefs.getPouch().getBalance());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land-hdpi")
    public void theNewChallengeFormSpansAWideScreen() throws Exception {
        signIn(10);
        challenges(NEW);
        ViewGroup content = (ViewGroup) Player.openDialog().findViewById(R.id.content);
        // At hdpi 800 dp is 1200 px (800 × 1.5), so the form's first child spans the whole width.
        assertEquals(1200, content.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void openChallengesAreListedPageByPageAndAccepted() throws Exception {
        for (int i = 0; i < GameServer.PAGE + 2; i++) {
            // PAGE + 2 challenges overflow one page, so the last two only arrive with the next
            // page.
            bobOpens(1, 1, 100 + i);
        }
        signIn(20);
        challenges(FIND);
        until(() -> list() != null && list().getCount() >= GameServer.PAGE);
        // The player scrolls to the last row, and the next page comes in.
        ListView list = list();
        list.setSelection(list.getCount() - 1);
        player.advance(300);
        // The test calls the list's scroll listener with SCROLL_STATE_IDLE itself after selecting
        // the last row; that is what brings in the next page.
        shadowOf(list).getOnScrollListener()
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> list().getCount() >= GameServer.PAGE + 2);
        pick(GameServer.PAGE + 1);
        player.click(player.game.getString(R.string.alert_button_accept));
        until(this::seededRace);
        // List row PAGE + 1 is the remote player's challenge at the same history index, now with
        // the local player as contestant. The stake of 1 leaves 20 − 1 = 19.
        assertEquals("ann", challenge("bob", GameServer.PAGE + 1).getString("contestant"));
        assertEquals(19, Prefs.getPouch().getBalance());
    }

    @Test
    public void aRacedChallengeIsWonWithThePrizeInThePouch() throws Exception {
        // The opened challenge has a stake of 10 and a score of 0, which the local race beats.
        bobOpens(0, 10, 0);
        signIn(10);
        raceBob("You beat bob and win 10 cr");
        // The 10 credits on the device plus the 10-credit prize make 20.
        assertEquals(20, Prefs.getPouch().getBalance());
        JSONObject bob = as("profile_check_challenges_status", "{playerId:bob}");
        assertEquals(-10, bob.getInt("finishedChallengesPrize"));
        // The remote player's prize total is −10, leaving 100 − 10 = 90 credits.
        assertEquals(90, bob.getJSONObject("pouch").getInt("credits"));
        closeResult();
    }

    @Test
    public void aChallengeWonWhileAwayIsToldAtSignInAndLaterCreditChangesReachTheServer() throws Exception {
        signIn(30);
        // The challenge is created on the server on the local player's account. As the first
        // challenge on a fresh server it has id 1, with a stake of 5 and a score of 100.
        as("challenge_create", "{playerId:ann,difficulty:0,stake:5}");
        as("challenge_open", "{id:1,result:100}");
        // The game and its backend link are stopped, so the result arrives while the player is
        // away.
        player.finish();
        BackendLink.getInstance().shutdown();
        // Bob races Ann's challenge while she is away, and loses.
        as("challenge_accept", "{playerId:bob,challengeId:1}");
        // A score of 50 against 100 means the local player wins.
        as("challenge_finish", "{id:1,result:50}");

        player = Player.start();
        until(() -> TwoLineNotification.shown().stream().anyMatch(n -> "You won 5 cr".equals(n.title)));
        // At the next start the win is announced and the pouch holds 30 + 5 = 35.
        assertEquals(35, Prefs.getPouch().getBalance());
        Prefs.getPouch().addCredits(-15);
        // Spending 15 on the device reaches the server as 35 − 15 = 20.
        until(() -> stored("ann").optJSONObject("pouch").optInt("credits") == 20);
    }

    @Test
    public void aLostChallengeIsInTheHistoryAndAnsweredWithARematch() throws Exception {
        // A score this high is the one the local race loses to.
        bobOpens(3, 5, 100000000);
        signIn(50);
        raceBob("bob was faster. You lose 5 cr.");
        // The 5-credit stake is lost: 50 − 5 = 45.
        assertEquals(45, Prefs.getPouch().getBalance());
        closeResult();

        challenges(HISTORY);
        // The lost challenge is row 0 of the history. Creating from it makes a rematch with the
        // same difficulty and stake, stored as the local player's second challenge.
        pick(0);
        assertTrue(Player.dialogText(), Player.dialogText().contains("Friend: bob"));
        player.click(player.game.getString(R.string.create_challenge));
        until(this::seededRace);
        assertNull(Player.openDialog());
        JSONObject rematch = challenge("ann", 1);
        assertTrue(rematch.getBoolean("rematch"));
        assertEquals("bob", rematch.getString("contestant"));
        assertEquals(3, rematch.getInt("difficulty"));
        assertEquals(5, rematch.getInt("stake"));
    }

    /** The player as the server keeps it, asked from a device of no account. */
    JSONObject stored(String id) {
        // Logging in from the device id "probe" returns the stored record; only its player object
        // is read.
        return as("profile_login", "{id:" + id + ",uuid:probe,pouch:{credits:0,tapCredits:0},"
                + "unlockables:{stages:[0],upgrades:[]}}").optJSONObject("player");
    }

    @Test
    public void theProfileIsKeptOnTheServerAndTakenOverFromAnotherDevice() throws Exception {
        signIn(30);
        // Sign-in uploaded the device's 30 credits.
        assertEquals(30, stored("ann").getJSONObject("pouch").getInt("credits"));
        Prefs.getPouch().addCredits(5);
        // A change of 5 on the device reaches the server as 35.
        until(() -> stored("ann").optJSONObject("pouch").optInt("credits") == 35);
        player.finish();
        BackendLink.getInstance().shutdown();

        // Ann plays on her tablet, where she earns credits, and then comes back to this device. (Her
        // upgrades and stages stay: the program keeps them in statics that later tests share.)
        as("profile_synchronize", "{playerId:ann,uuid:tablet}");
        as("profile_update_pouch", "{playerId:ann,old:{credits:35,tapCredits:0},pouch:{credits:80,tapCredits:0}}");
        player = Player.start();
        // At start the game asks whether to take the server's profile. Until the player answers
        // yes, the device keeps 35; after yes it holds 80.
        expectDialog(player.game.getString(R.string.sync_msg));
        assertEquals(35, Prefs.getPouch().getBalance());
        player.click(player.game.getString(R.string.alert_button_yes));
        assertEquals(80, Prefs.getPouch().getBalance());
        // The server's uuid returns to the value the game gets from com.tapjoy.aa.a on this
        // device.
        until(() -> stored("ann").optString("uuid").equals(com.tapjoy.aa.a(player.game)));
    }

    @Test
    public void tapjoyPointsEarnedAwayFromTheGameAreInTheBalanceOnComingBack() throws Exception {
        player = Player.start();
        // The player leaves for Tapjoy's offer wall, where an app tried earns 30 points.
        player.controller.pause();
        // The 30 points are added between pause and resume; the balance then reads 0 + 30.
        com.tapjoy.e.addPoints(30);
        player.controller.resume();
        assertEquals(30, Prefs.getPouch().getBalance());
    }

    @Test
    public void aCreditChangeAfterALookChangeIsUploadedOnce() throws Exception {
        signIn(30);
        GameActivity before = player.game;
        player.tap(Player.OPTIONS);
        player.choose(6); // Look: the activity starts anew
        assertNotSame(before, player.game);
        Prefs.getPouch().addCredits(5);
        // Waits for the upload, then half a second more. 35 shows the change went up once; sending
        // it twice would give 40.
        until(() -> stored("ann").optJSONObject("pouch").optInt("credits") != 30);
        player.advance(500);
        assertEquals(35, stored("ann").getJSONObject("pouch").getInt("credits"));
    }

    @Test
    public void serverErrorsAreToldToThePlayer() throws Exception {
        bobOpens(0, 1, 10);
        signIn(10);
        // Ann spent her credits on another device.
        as("challenge_create", "{playerId:ann,difficulty:0,stake:10}");
        challenges(NEW);
        create("Casual", 2);
        expectDialog(player.game.getString(R.string.error_insufficient_funds));
        player.click(player.game.getString(R.string.alert_button_close));

        challenges(FIND);
        pick(0);
        // A third player accepts the challenge first, so the local accept is refused as already
        // accepted.
        as("challenge_accept", "{playerId:carl,challengeId:1}");
        player.click(player.game.getString(R.string.alert_button_accept));
        expectDialog(player.game.getString(R.string.error_already_accepted));
        player.click(player.game.getString(R.string.alert_button_close));

        // With the server stopped, the request fails and the player is told of a connection error.
        server.stop();
        challenges(NEW);
        create("Casual", 0);
        expectDialog(player.game.getString(R.string.connection_error));
    }
}
