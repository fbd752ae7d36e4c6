/*
 * Holds a leveled item: a string-resource key for its name, its current level, a goal level, a top
 * level, and a price for each level below the top.
 */
package com.soltenia.speedx.gamedata;

import android.content.res.Resources;

public final class LevelInfo {

    public final String nameKey;
    public final int maxLevel;
    public final int[] prices;
    public int level;
    public int goal;

    public LevelInfo(String nameKey, int maxLevel, int...prices) {
        this.nameKey = nameKey;
        this.maxLevel = maxLevel;
        this.prices = prices;
    }

    public final String getName(Resources resources) {
        // Looks the name up as a string resource in the app package. An unknown key gives id 0,
        // which prints a notice before getString is called with it.
        int id = resources.getIdentifier(nameKey, "string", "com.soltenia.speedx");
        if (id == 0) {
            System.out.println("NAME ID NOT FOUND: " + nameKey);
        }
        return resources.getString(id);
    }

    public final boolean isComplete() {
        // Complete means level equals goal exactly, not that it has reached at least the goal.
        return level == goal;
    }

    public final boolean isMaxLevel() {
        return level == maxLevel;
    }

    /**
     * prices needs an entry for every level below maxLevel. At maxLevel the price is 0.
     */
    public final int getPrice() {
        return isMaxLevel() ? 0 : prices[level];
    }
}
