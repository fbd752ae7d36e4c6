/*
 * Tests the upgrade table's shared state: merging saved level arrays into it, and whether any
 * level can be bought for a given balance. Both tests change levels on the table's shared upgrade
 * objects, so the after-hook sets every level back to 0 before the next test.
 */
package com.soltenia.speedx.gamedata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class UpgradeTableTest {

    @After
    public void resetLevels() {
        for (int i = 0; i < UpgradeTable.getUpgradeCount(); i++) {
            UpgradeTable.getUpgrade(i).level = 0;
        }
    }

    @Test
    public void mergeKeepsTheHigherLevelAtEachIndex() {
        UpgradeTable.mergeLevels(new int[] {1, 0, 1});
        // The expected result keeps the larger value at each index (index 1 gives max(0, 2) = 2),
        // and the trailing 9 beyond the seven levels is dropped.
        UpgradeTable.mergeLevels(new int[] {0, 2, 0, 0, 0, 0, 0, 9});

        assertArrayEquals(new int[] {1, 2, 1, 0, 0, 0, 0}, UpgradeTable.getLevels());
    }

    @Test
    public void onlyAnUnlockedLevelWithinTheBalanceCanBeBought() {
        // At race 0 the cheapest open level is tachyon_boost's first, at 10; phase_shift is locked.
        assertFalse(UpgradeTable.canAfford(9));
        assertTrue(UpgradeTable.canAfford(10));

        UpgradeTable.findUpgrade("tachyon_boost").level = 1;
        assertFalse(UpgradeTable.canAfford(14));
        assertTrue(UpgradeTable.canAfford(15));

        for (int i = 0; i < UpgradeTable.getUpgradeCount(); i++) {
            LevelInfo upgrade = UpgradeTable.getUpgrade(i);
            // With every upgrade at its goal nothing is left to buy, so any balance fails.
            upgrade.level = upgrade.goal;
        }
        assertFalse(UpgradeTable.canAfford(1000));
    }
}
