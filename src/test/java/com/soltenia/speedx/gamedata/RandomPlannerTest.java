/*
 * Checks RandomPlanner's lane choices over 200 draws from each previous lane, with a fixed seed so
 * the run is repeatable. The previous lane reaches planNext as the height of a Dimensions built by
 * row.
 */
package com.soltenia.speedx.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.soltenia.speedx.Dimensions;

import java.util.Random;

import org.junit.Test;

public class RandomPlannerTest {

    private static Dimensions row(final int lane) {
        return new Dimensions() {
            public int getWidth() {
                return 0;
            }

            public int getHeight() {
                return lane;
            }
        };
    }

    @Test
    public void eachStepChangesLaneAndWaitsForEveryReroll() {
        RandomPlanner planner = new RandomPlanner(new Random(7));
        PlanStep step = new PlanStep();
        planner.planFirst(step);
        assertTrue(step.delay >= 200);
        assertNotEquals(0, step.lane);
        for (int last = 0; last < 3; last++) {
            for (int i = 0; i < 200; i++) {
                planner.planNext(row(last), step);
                assertNotEquals(last, step.lane);
                assertTrue(step.lane >= 0 && step.lane <= 2);
                assertTrue(step.delay >= 120 && step.delay % 120 == 0);
                // From an edge lane, 0 or 2, the only allowed move is to the middle lane 1.
                if (last != 1) {
                    assertEquals(1, step.lane);
                }
            }
        }
    }
}
