/*
 * Checks the stage progress kept by StageProgressStore. Completing runs carries the score forward
 * and, once a group's runs are all done, unlocks the next group. A failure resets the carried
 * score. Merging server progress keeps only what goes further than local progress. Every test
 * begins from an empty install, because setUp loads stages from empty preferences.
 */
package com.soltenia.speedx.gamedata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StageProgressStoreTest {

    /* Each test's device has no stored progress: loading starts it afresh, as a new install does */
    @Before
    public void setUp() {
        Prefs.init(RuntimeEnvironment.getApplication());
        StageProgressStore.loadStages(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Prefs.release();
    }

    @Test
    public void finishingEveryRunOfAGroupUnlocksTheNext() {
        assertTrue(StageProgressStore.isUnlocked(0));
        assertFalse(StageProgressStore.isUnlocked(1));
        assertFalse(StageProgressStore.isUnlocked(4));

        RaceConfig run = StageProgressStore.getStage(0);
        int runs = 0;
        // completeRun returns the group's next run, or null once every run is done; each run here
        // scores 100 more than the last, and the start score follows the latest one.
        while (run != null) {
            run = StageProgressStore.completeRun(run, 100 * ++runs);
            assertEquals(100 * runs, StageProgressStore.getStartScore(0));
        }

        // Group 0 holds 11 runs, so completing all of them gives a ratio of 1, opens group 1 and
        // leaves group 2 locked.
        assertEquals(11, runs);
        assertEquals(11, StageProgressStore.getRunCount(0));
        assertEquals(1f, StageProgressStore.getCompletionRatio(0), 0f);
        assertNull(StageProgressStore.getStage(0));
        assertTrue(StageProgressStore.isUnlocked(1));
        assertFalse(StageProgressStore.isUnlocked(2));
        // The exported state is what was persisted under the stages key.
        assertArrayEquals(StageProgressStore.exportState(), (int[]) Prefs.get("__stages_status_array__"));
    }

    @Test
    public void aFailedRunLosesTheCarriedScoreButNotTheRun() {
        // After one completed run with 250, second is the run that comes next in group 0.
        RaceConfig second = StageProgressStore.completeRun(StageProgressStore.getStage(0), 250);

        StageProgressStore.recordFailure(0);

        // The failure clears the carried score but keeps the run count and the current run, which
        // still belongs to group 0.
        assertEquals(0, StageProgressStore.getStartScore(0));
        assertEquals(1, StageProgressStore.getRunCount(0));
        assertEquals(second, StageProgressStore.getStage(0));
        assertEquals(0, StageProgressStore.indexOfStage(second));
    }

    @Test
    public void mergeTakesOnlyFurtherServerProgress() {
        StageProgressStore.completeRun(StageProgressStore.getStage(0), 50);

        // An all-zero server state is behind local progress, so the maximum stage stays at 1.
        StageProgressStore.mergeState(new int[] {0, 0, 0});
        assertEquals(1, StageProgressStore.getMaxStage());

        // This state goes further than local progress and is taken: the maximum stage, the start
        // score and group 1's unlock, and it also sets the phase_shift upgrade's goal.
        StageProgressStore.mergeState(new int[] {2, 11, 4, 2, 900, 0, 15});
        assertEquals(15, StageProgressStore.getMaxStage());
        assertEquals(900, StageProgressStore.getStartScore(0));
        assertTrue(StageProgressStore.isUnlocked(1));
        assertEquals(1, UpgradeTable.findUpgrade("phase_shift").goal);
    }
}
