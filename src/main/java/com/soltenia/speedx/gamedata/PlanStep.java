/*
 * Holds one planned step, a lane value and a delay, filled in place by a Planner such as
 * RandomPlanner.
 */
package com.soltenia.speedx.gamedata;

public final class PlanStep {

    public int lane;
    public int delay;
}
