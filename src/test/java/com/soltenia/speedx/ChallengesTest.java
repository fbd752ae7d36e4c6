package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;
import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.gamedata.SeededRaceConfig;
import com.soltenia.speedx.gamedata.UpgradeTable;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Challenges and the profile, played from the menu against the stand-in game server: Ann plays on
 * this device; Bob and Carl play on theirs, through the server's actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengesTest extends StartExample {

    static final int NEW = 0, FIND = 1, HISTORY = 2;
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0).start();
        System.setProperty("speedx.backend", server.address());
        OpenFeint.reset();
        OpenFeint.registerPlayer("ann", "Ann");
        OpenFeint.registerPlayer("bob", "Bob");
        OpenFeint.addFriend("ann", "bob");
        for (String p : new String[] {"bob", "carl"}) {
            as("profile_login", "{id:" + p + ",alias:" + p + ",uuid:'" + p + "-phone',pouch:{credits:100,tapCredits:0},"
                    + "unlockables:{stages:[0,0,0],upgrades:[]}}");
        }
    }

    @After
    public void tearDown() {
        game.finish();
        BackendLink.getInstance().shutdown();
        server.stop();
        Prefs.release();
    }

    @Override
    public void play() {
    }

    JSONObject as(String action, String request) {
        try {
            return server.handle(action, new JSONObject(request));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    boolean known(String player) {
        return !as("profile_check_challenges_status", "{playerId:" + player + "}").has("error");
    }

    /** The player as the server keeps it, asked as from a device of no account. */
    JSONObject stored(String player) {
        return as("profile_login", "{id:" + player + ",uuid:probe,pouch:{credits:0,tapCredits:0},"
                + "unlockables:{stages:[0],upgrades:[]}}").optJSONObject("player");
    }

    /** Starts the game with credits on the device and signs Ann in. */
    void start(int credits) throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        GLSurfaceView view = game.glView;
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, WIDTH, HEIGHT);
        Prefs.getPouch().addCredits(credits);
        advance(500);
        click("Yes");
    }

    void until(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (int ms = 0; ms < 60000 && System.currentTimeMillis() < end && !done.getAsBoolean(); ms += 100) {
            advance(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * New game, Challenges, then an entry of the Challenges page: each page's own row listener is
     * given the row as a tap on it would.
     */
    void challenges(int entry) throws Exception {
        MainMenu menu = game.renderer.mainMenu;
        if (Page.PAGE_CHALLENGE_ACTION != menu.page) {
            advance(3000);
            new MainMenuClickHandler(menu).onSelect(menu.newGameLabel);
            advance(1000);
            new MainMenuClickHandler(menu).onSelect(menu.challengesLabel);
            advance(1000);
        }
        assertEquals(Page.PAGE_CHALLENGE_ACTION, menu.page);
        new ChallengeClickHandler(menu).onSelect(
                new int[] {menu.newChallengeLabel, menu.findChallengeLabel, menu.challengesHistoryLabel}[entry]);
        advance(500);
    }

    /** Picks a difficulty and a stake step in the open dialog, and creates the challenge. */
    void create(Dialog dialog, int difficulty, int stakeStep) throws Exception {
        ((ViewGroup) dialog.findViewById(R.id.diffbar)).getChildAt(difficulty).performClick();
        ((SeekBar) dialog.findViewById(R.id.seekbar_stake)).setProgress(stakeStep);
        dialog.findViewById(R.id.btn_action).performClick();
    }

    void pick(int row) throws Exception {
        until(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() > row);
        ListView list = list();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        advance(300);
    }

    ListView list() {
        Dialog dialog = openDialog();
        return dialog == null ? null : (ListView) dialog.findViewById(R.id.list);
    }

    String dialogText() {
        return dialogText(openDialog());
    }

    String dialogText(Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** The menu has faded into the challenge's race. */
    boolean seededRace() {
        return SpeedxRenderer$State.MAIN_MENU != game.renderer.state && game.renderer.raceConfig instanceof SeededRaceConfig;
    }

    /**
     * The race ends with a score: the renderer's call at game over. (Under this host the race
     * stays at its start, so the test makes that call.)
     */
    void raceEnds(int score) throws Exception {
        game.finishChallenge((SeededRaceConfig) game.renderer.raceConfig, score);
        advance(300);
    }

    JSONObject challenge(String player, int index) {
        return as("challenges_history", "{playerId:" + player + "}").optJSONArray("challenges").optJSONObject(index);
    }

    @Test
    public void openAndDirectChallengesAreRacedAndOpened() throws Exception {
        start(100);
        challenges(NEW);
        create(openDialog(), 2, 3);
        until(this::seededRace);
        assertEquals(90, Prefs.getPouch().getBalance());
        raceEnds(42);
        until(() -> SpeedxRenderer$State.MAIN_MENU == game.renderer.state);
        JSONObject open = challenge("ann", 0);
        assertEquals(2, open.getInt("difficulty"));
        assertEquals(10, open.getInt("stake"));
        assertFalse(open.getBoolean("direct"));
        until(() -> challenge("ann", 0).has("contenderResult"));
        assertEquals(42, challenge("ann", 0).getInt("contenderResult"));
        assertEquals(1, as("challenges_list", "{playerId:bob}").getJSONArray("challenges").length());

        challenges(NEW);
        Dialog form = openDialog();
        form.findViewById(R.id.radio1).performClick();
        pick(0);
        assertTrue(form.isShowing() && dialogText(form).contains("Friend: Bob"));
        create(form, 4, 0);
        until(this::seededRace);
        JSONObject direct = challenge("ann", 1);
        assertEquals("bob", direct.getString("contestant"));
        assertTrue(direct.getBoolean("direct"));
        assertEquals(89, Prefs.getPouch().getBalance());
    }

    @Test
    public void openChallengesAreListedPageByPageAndAccepted() throws Exception {
        for (int i = 0; i < GameServer.PAGE + 2; i++) {
            as("challenge_create", "{playerId:bob,difficulty:1,stake:1}");
            as("challenge_open", "{id:" + (i + 1) + ",result:" + (100 + i) + "}");
        }
        start(20);
        challenges(FIND);
        until(() -> list() != null && list().getAdapter().getCount() == GameServer.PAGE);
        ListView list = list();
        list.setSelection(GameServer.PAGE - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> list().getAdapter().getCount() == GameServer.PAGE + 2);

        pick(GameServer.PAGE + 1);
        click("Accept");
        until(this::seededRace);
        JSONObject accepted = challenge("bob", GameServer.PAGE + 1);
        assertEquals("ann", accepted.getString("contestant"));
        assertEquals(19, Prefs.getPouch().getBalance());
    }

    @Test
    public void aRacedChallengeGivesTheResultAndTheWinnerThePrize() throws Exception {
        as("challenge_create", "{playerId:bob,difficulty:0,stake:10}");
        as("challenge_open", "{id:1,result:0}");
        start(10);
        challenges(FIND);
        pick(0);
        click("Accept");
        until(this::seededRace);
        assertEquals(0, Prefs.getPouch().getBalance());
        raceEnds(25);
        until(() -> openDialog() != null);
        assertTrue(dialogText(), dialogText().contains("You beat bob and win 10 cr"));
        assertEquals(20, Prefs.getPouch().getBalance());
        until(() -> stored("ann").optJSONObject("pouch").optInt("credits") == 20);
        JSONObject bob = as("profile_check_challenges_status", "{playerId:bob}");
        assertEquals(-10, bob.getInt("finishedChallengesPrize"));
        assertEquals(90, bob.getJSONObject("pouch").getInt("credits"));
        click("Close");
        until(() -> SpeedxRenderer$State.MAIN_MENU == game.renderer.state);
    }

    @Test
    public void theHistoryShowsResultsAndALostOneIsAnsweredWithARematch() throws Exception {
        start(50);
        until(() -> known("ann"));
        as("challenge_create", "{playerId:ann,difficulty:3,stake:5}");
        as("challenge_open", "{id:1,result:40}");
        as("challenge_accept", "{playerId:bob,challengeId:1}");
        as("challenge_finish", "{id:1,result:70}");
        as("challenge_create", "{playerId:ann,difficulty:1,stake:1}");
        challenges(HISTORY);
        until(() -> list() != null && list().getAdapter().getCount() == 2);
        String rows = "";
        for (int i = 0; i < 2; i++) {
            StringBuilder texts = new StringBuilder();
            collect(list().getAdapter().getView(i, null, list()), texts);
            rows += texts;
        }
        assertTrue(rows, rows.contains("bob") && rows.contains("Lost") && rows.contains("Pending"));
        pick(0);
        assertTrue(dialogText(), dialogText().contains("Rematch") && dialogText().contains("Friend: bob"));
        openDialog().findViewById(R.id.btn_action).performClick();
        until(this::seededRace);
        JSONObject rematch = challenge("ann", 2);
        assertTrue(rematch.getBoolean("rematch"));
        assertEquals("bob", rematch.getString("contestant"));
        assertEquals(3, rematch.getInt("difficulty"));
        assertEquals(5, rematch.getInt("stake"));
    }

    @Test
    public void theProfileIsKeptOnTheServerAndTakenOverFromAnotherDevice() throws Exception {
        start(30);
        until(() -> known("ann"));
        Prefs.getPouch().addCredits(5);
        until(() -> stored("ann").optJSONObject("pouch").optInt("credits") == 35);
        game.finish();
        BackendLink.getInstance().shutdown();
        Prefs.release();

        // Ann signs in on another device, which gets further, and then comes back here.
        as("profile_login", "{id:ann,alias:Ann,uuid:tablet,pouch:{credits:0,tapCredits:0},unlockables:{stages:[0,0,0],upgrades:[]}}");
        as("profile_synchronize", "{playerId:ann,uuid:tablet}");
        as("profile_update", "{id:ann,uuid:tablet,pouch:{credits:0,tapCredits:0},unlockables:{stages:[1,0,1,0,2],upgrades:[2]}}");
        as("profile_update_pouch", "{playerId:ann,old:{credits:35,tapCredits:0},pouch:{credits:80,tapCredits:0}}");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        GLSurfaceView view = game.glView;
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, WIDTH, HEIGHT);
        until(() -> openDialog() != null && dialogText().contains("Another device"));
        assertEquals(35, Prefs.getPouch().getBalance());
        click("Yes");
        advance(300);
        assertEquals(80, Prefs.getPouch().getBalance());
        assertEquals(2, UpgradeTable.getLevels()[0]);
        until(() -> stored("ann").optString("uuid").equals(com.tapjoy.aa.a(game)));
    }

    @Test
    public void serverErrorsAreToldToThePlayer() throws Exception {
        as("challenge_create", "{playerId:bob,difficulty:0,stake:1}");
        as("challenge_open", "{id:1,result:10}");
        start(10);
        until(() -> known("ann"));
        // Ann spent her credits on another device.
        as("challenge_create", "{playerId:ann,difficulty:0,stake:10}");
        challenges(NEW);
        create(openDialog(), 0, 2);
        until(() -> openDialog() != null && dialogText().contains("You do not have enough credits."));
        click("Close");

        challenges(FIND);
        pick(0);
        as("challenge_accept", "{playerId:carl,challengeId:1}");
        click("Accept");
        until(() -> openDialog() != null && dialogText().contains("Someone else has already accepted this challenge."));
        click("Close");

        server.stop();
        challenges(NEW);
        create(openDialog(), 0, 0);
        until(() -> openDialog() != null && dialogText().contains("The game server could not be reached."));
    }
}
