/*
 * Parses stage race configurations from text and checks what a run built from them plans and
 * places. An explicit track becomes a fixed sequence of plan steps. Bad files raise ParseException
 * with a message. A run created without a Random falls back to a random plan. Predefined zones
 * reach the pattern generator once per run. createRun returns the config itself, so planning and
 * populate are called on that same object.
 */
package com.soltenia.speedx.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltenia.glu.Color2;
import com.soltenia.speedx.Dimensions;
import com.soltenia.speedx.PatternGenerator;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class StagesModeRaceConfigTest {

    private static StagesModeRaceConfig parse(String text) throws Exception {
        // Encodes the text as UTF-8 into a stream, which is the input parse reads.
        return StagesModeRaceConfig.parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    @Test
    public void trackPartsBecomeTheRunsShapePlan() throws Exception {
        // The text after # is a comment, so speed reads as 80; the two track parts of 10 and 20
        // add up to the track length of 30.
        StagesModeRaceConfig config = parse("speed: 80  # ms per segment\n"
                + "track: out:10, flat:20\n"
                + "obstacles: cubes, 3-6, 2\n");

        assertEquals(80, config.speed);
        assertEquals(30, config.trackLength);
        assertSame(config, config.createRun(new Random(1)));
        PlanStep step = new PlanStep();
        config.planFirst(step);
        assertEquals(2, config.current());
        // The first step takes the first part's length, 10, as its delay.
        assertEquals("1/10", step.lane + "/" + step.delay);
        config.planNext(null, step);
        config.planNext(null, step);
        // After two more steps the plan has reached the second part, whose delay is 20.
        assertEquals("1/20", step.lane + "/" + step.delay);
    }

    @Test
    public void malformedFilesRaiseParseException() throws Exception {
        // The first text has no obstacles line, the second has a range that is not numeric, and
        // the third gives length in place of track.
        String[] bad = {
            "speed: 80\ntrack: random:300\n",
            "speed: 80\ntrack: random:300\nobstacles: cubes, 3-x, 2\n",
            "speed: 80\nlength: 300\n",
        };
        for (String text : bad) {
            try {
                parse(text);
                fail("parsed: " + text);
            } catch (StagesModeRaceConfig.ParseException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().length() > 0);
            }
        }
    }

    @Test
    public void aRunWithoutAGivenGeneratorUsesItsOwn() throws Exception {
        // A random track part with no Random passed to createRun still plans a first step, which
        // the test expects to have a delay of at least 200.
        StagesModeRaceConfig config = parse("speed: 80\ntrack: random:300\nobstacles: cubes, 3-6, 2\n");
        PlanStep step = new PlanStep();
        config.createRun(null).planFirst(step);
        assertTrue(step.delay >= 200);
    }

    @Test
    public void predefinedZonesArePlacedInEveryRun() throws Exception {
        StagesModeRaceConfig config = parse("speed: 80\ntrack: random:300\nzones: blackout@10\n"
                + "obstacles: cubes, 3-6, 2\n");
        final List<Integer> cleared = new ArrayList<Integer>();
        // Every callback is a no-op except addZoneRow, which records the row of each zone placed.
        PatternGenerator grid = new PatternGenerator() {
            protected void addObstacle(int layer, int row, int col, Color2 color) {}
            protected void addMover(int row, int col, long delay, Color2 color) {}
            protected void addSpinner(int row, int col, long delay, Color2 color, boolean vertical) {}
            public void addPowerupSpot(int type, int row, int col) {}
            public void addZoneRow(int zone, int row) {
                cleared.add(row);
            }
            public void addShieldSpot(int row, int col) {}
        };
        Dimensions dims = new Dimensions() {
            public int getWidth() {
                return 0;
            }

            public int getHeight() {
                return 0;
            }
        };
        // Each of two runs is populated at two offsets, 0 and 40, and the zone at row 10 is placed
        // only once per run, so the list ends as [10, 10].
        for (int run = 0; run < 2; run++) {
            config.createRun(new Random(run));
            config.populate(grid, 0, dims, 0, 0);
            config.populate(grid, 0, dims, 40, 0);
        }
        assertEquals(Arrays.asList(10, 10), cleared);
    }
}
