/*
 * Produces PlanStep values one at a time: planFirst fills the opening step, and planNext fills
 * each later one from the previous row's Dimensions.
 */
package com.soltenia.speedx.gamedata;

import com.soltenia.speedx.Dimensions;

public interface Planner {

    int current();

    void planNext(Dimensions lastRow, PlanStep step);

    void planFirst(PlanStep step);
}
