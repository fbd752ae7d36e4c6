/*
 * Saves a custom Difficulty to the default shared preferences, loads it back, then overwrites the
 * stored entry with bad data and checks that loading falls back to the EASY preset.
 */
package com.soltenia.speedx.gamedata;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DifficultyTest {

    /**
     * Flattens the speed and every flag into one string, so a single assertEquals compares the
     * whole setting and its failure message shows which flags differ.
     */
    private static String describe(Difficulty d) {
        return d.speed + " " + d.allowBouncers + d.allowRollers + d.allowSpikes + " " + d.zone1Enabled
                + d.zone2Enabled + d.zone3Enabled + d.zone4Enabled + d.zone5Enabled + " "
                + d.allowQuake + d.allowTimeDilatation + d.allowSpaceFold;
    }

    @Test
    public void customSettingsRoundTripAndBadDataFallsBack() {
        Context context = RuntimeEnvironment.getApplication();
        Difficulty custom = new Difficulty(50, true, false, true, false, true, true, false, true,
                false, true, false);

        Difficulty.save(context, custom);
        assertEquals(describe(custom), describe(Difficulty.load(context)));

        // Replaces the stored custom configuration with text that cannot be read back; the test
        // expects load to return EASY rather than fail.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("__custom_config__", "AAAA").commit();
        assertEquals(describe(Difficulty.EASY), describe(Difficulty.load(context)));
    }
}
