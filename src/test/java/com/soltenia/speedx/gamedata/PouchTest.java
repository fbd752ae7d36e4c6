/*
 * Exercises the credit pouch held by Prefs: changes reach registered listeners, the balance is
 * persisted across a release and init, overspending is refused, and a server sync merges credits.
 */
package com.soltenia.speedx.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PouchTest {

    /**
     * Each listener callback appends one line here, so the assertions can check both the order and
     * the number of notifications.
     */
    private final ArrayList<String> heard = new ArrayList<String>();

    private final PouchListener listener = new PouchListener() {
        public void onPouchChanged(Pouch oldValue, Pouch newValue) {
            heard.add("changed " + oldValue.getBalance() + " -> " + newValue.getBalance());
        }

        public void onRefresh() {
            heard.add("refresh");
        }
    };

    @Before
    public void setUp() {
        Prefs.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Prefs.release();
    }

    @Test
    public void creditsSurviveARestartAndListenersHearEachChange() {
        Prefs.getPouch().addUpdateListener(listener);
        Prefs.getPouch().addCredits(120);
        Prefs.getPouch().spendCredits(20);
        // Ad-free time is stored outside the pouch, so it adds no line to heard; after the restart
        // the test expects isAdFree to be false.
        Prefs.addAdFreeTime(3);
        assertEquals("[changed 0 -> 120, changed 120 -> 100]", heard.toString());

        Prefs.release();
        Prefs.init(RuntimeEnvironment.getApplication());

        assertEquals(100, Prefs.getPouch().getBalance());
        assertFalse(Prefs.isAdFree());
        Prefs.getPouch().addCredits(1);
        // Still two entries: the pouch rebuilt by init has no listener, so this change is not
        // heard.
        assertEquals("no listener is kept across the restart", 2, heard.size());
    }

    @Test
    public void spendingMoreThanTheBalanceChangesNothing() {
        Pouch pouch = Prefs.getPouch();
        pouch.addCredits(30);
        pouch.addUpdateListener(listener);

        // A spend of one more than the balance returns false and notifies no listener.
        assertFalse(pouch.spendCredits(31));

        assertEquals(30, pouch.getBalance());
        assertEquals(0, heard.size());
    }

    @Test
    public void syncTakesTheServerCreditsAndTheHigherTapjoyTotal() throws Exception {
        Pouch pouch = Prefs.getPouch();
        pouch.addCredits(50);
        // Gives the pouch a Tapjoy total of 40 on top of 50 local credits.
        new PouchCreditListener(pouch).a(40);
        pouch.addUpdateListener(listener);

        // The expected 240 is the server's 200 credits plus the higher Tapjoy total, max(40, 10) =
        // 40; a sync is reported as one refresh, not as a change.
        pouch.sync(new Pouch(new JSONObject("{\"credits\": 200, \"tapCredits\": 10}")));

        assertEquals(240, pouch.getBalance());
        assertEquals("[refresh]", heard.toString());
        Prefs.release();
        Prefs.init(RuntimeEnvironment.getApplication());
        assertEquals(240, Prefs.getPouch().getBalance());
        assertEquals(pouch.toJSON().toString(), Prefs.getPouch().toJSON().toString());
    }

    @Test
    public void tapjoyTotalOnlyRises() {
        Pouch pouch = Prefs.getPouch();
        PouchCreditListener tapjoy = new PouchCreditListener(pouch);
        tapjoy.a(25);
        // A lower total than the 25 already seen adds nothing, so the balance stays at 25.
        tapjoy.a(5);
        assertEquals(25, pouch.getBalance());
    }
}
