/*
 * Parses a line-based stage description into a race configuration, and the same instance then
 * serves as both the planner for a run and the row populator. parse reads lines of the form 'name:
 * value', rejects duplicates and missing required properties, and stores lane steps, zone
 * placements, bonus and obstacle generator settings and named cell patterns. createRun resets the
 * run cursors and seeds the shared Random. It returns this object as the planner when steps were
 * given, and a RandomPlanner otherwise. Each later populate call fills rows up to about 40 past
 * newTail, advancing cursors that carry over between calls.
 */
package com.soltenia.speedx.gamedata;

import com.soltenia.speedx.Dimensions;
import com.soltenia.speedx.PatternGenerator;
import com.soltenia.speedx.PatternGrid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.StringTokenizer;

public final class StagesModeRaceConfig extends RaceConfig implements Planner {
    
    /**
     * Shared by the planner and populate for the current run; createRun replaces it and resets
     * every cursor, so starting a new run ends the previous one.
     */
    private Random random;

    /**
     * Index of the next step planNext copies; it starts at 1 because entry 0 only supplies the
     * starting lane reported by current().
     */
    private int partCursor;

    private boolean seeded;
    private long seed;

    /**
     * Lane steps from the track property, one more than the listed segments; null for a random
     * track.
     */
    private PlanStep[] parts;

    private boolean hasShieldGenerator;
    private boolean hasBonusGenerator;
    private IntRange bonusGap;
    private IntRange bonusCells;

    /**
     * Fixed zone placements; when this is null, populate uses randomZoneIds instead.
     */
    private ZonePlacement[] zones;

    private int[] randomZoneIds;
    private IntRange randomZoneFrequency;

    private boolean beamsEnabled;
    private boolean rollersEnabled;
    private boolean bouncersEnabled;
    private boolean spikesEnabled;
    private IntRange obstacleGap;
    private int obstacleCount;

    /**
     * ConstructPlacement entries in file order; populate never removes from this list, since
     * createRun gives each run its own copy.
     */
    private ArrayList constructs;

    /**
     * Next row for the shield/bonus generator.
     */
    private int bonusNext;
    /**
     * Next row for a random zone, first set to 40 plus one drawn frequency.
     */
    private int randomZoneNext;
    /**
     * Next obstacle row, which advances by (cellCount + 1) times a drawn gap.
     */
    private int eventNext;
    /**
     * First row not yet scanned for predefined zones, so each row is checked once per run while
     * newTail only grows.
     */
    private int zoneRow;

    private ArrayList pendingConstructs;

    // from Planner

    @Override
    public final int current() {
        // Entry 0 is read without a null check; this object is only handed out as a planner when
        // parts is set.
        return parts[0].lane;
    }

    /**
     * The first step is taken like any later one, so with the cursor at 1 it is parts[1]; entry 0
     * is never copied into a step.
     */
    @Override
    public final void planFirst(PlanStep seed) {
        planNext(null, seed);
    }

    /**
     * Copies the lane and delay of the step at the cursor into the caller's object and advances
     * the cursor; the dimensions argument is not read. Example: with four entries, calls read
     * indices 1, 2 and 3, then 3 again every time, because the cursor is clamped to the last
     * index.
     */
    @Override
    public final void planNext(Dimensions gameDims, PlanStep step) {
        PlanStep srcStep = parts[partCursor++];

        if (partCursor >= parts.length) {
            partCursor = parts.length - 1;
        }

        step.lane = srcStep.lane;
        step.delay = srcStep.delay;
    }

    // from RaceConfig

    @Override
    public final Planner createRun(Random rnd) {
        // Every per-run cursor is reset here, so populate must not run before this call, which
        // also supplies random.
        random = rnd != null ? rnd : new Random();

        partCursor = 1;
        zoneRow = 0;

        // The copy lets populate remove placed constructs without changing the parsed list that
        // later runs start from.
        if (constructs != null) pendingConstructs = new ArrayList(constructs);

        // randomize current run

        if (seeded) {
            // Any seed the passed Random already had is overwritten: a configured seed repeats the
            // same run, and otherwise the clock gives a new sequence.
            random.setSeed(seed);
        } else {
            random.setSeed(System.currentTimeMillis());
        }

        if (hasShieldGenerator || hasBonusGenerator) {

            // The first bonus row can never come before row 40 plus one drawn gap.
            bonusNext = 40 + bonusGap.nextValue(random);
        }

        if (randomZoneIds != null) {
            randomZoneNext = 40 + randomZoneFrequency.nextValue(random);
        }

        // Obstacles start from row 20, where bonuses and random zones start from row 40.
        eventNext = 20 + obstacleGap.nextValue(random);

        // tracks without predefined parts use a random planner
        return parts != null ? this : new RandomPlanner(random);
    }

    /**
     * The bonus, random zone and obstacle sections only act on a cursor that already lies in the
     * window from newTail; a cursor below newTail stays where it is, and its section does nothing
     * for that call.
     */
    @Override
    public final void populate(PatternGenerator grid, long rowOffset, Dimensions gridDims, int newTail, int lastClearPattRow) {
        // place generated shields and bonuses after current tail

        if (hasShieldGenerator || hasBonusGenerator) {

            // Bonus rows stop 3 rows short of the window end.
            while (bonusNext >= newTail && bonusNext < newTail + (40 - 3)) {

                // skip some cells for passage

                if (random.nextInt(8) != 0) {

                    // Only the 7 in 8 draws where nextInt(8) is not 0 fill the row; the row is
                    // still used up.
                    int eventCount = bonusCells.nextValue(random);

                    int nextPos = random.nextInt(12);
                    // bonusCells must draw at least 1, since 12 / 0 throws ArithmeticException.
                    // Example: 3 cells starting at column 5 use shift 4 and fill columns 5, 9 and
                    // 1. Above 12 cells the shift is 0, so every cell lands in the starting
                    // column.
                    int shift = 12 / eventCount;

                    for (int ev = 0; ev < eventCount; ++ev) {

                        // between 0 & 11
                        nextPos = nextPos % 12;

                        int tag = 0;

                        // With bonuses on, a cell gets tag 1, 2 or 3 with chance 1/2 times 3/10,
                        // which is 3 in 20; every other draw keeps tag 0.
                        if (hasBonusGenerator && random.nextBoolean()) {
                            switch (random.nextInt(10)) {
                                case 0:
                                    tag = 1;
                                    break;
                                case 1:
                                    tag = 2;
                                    break;
                                case 2:
                                    tag = 3;
                                    break;
                            }
                        }

                        // A tag-0 cell stays empty when shields are off, so a bonuses-only track
                        // fills only the 3 in 20 tagged cells.
                        if (tag == 0) {
                            if (hasShieldGenerator) grid.addShieldSpot(bonusNext, nextPos);
                        } else {
                            grid.addPowerupSpot(tag, bonusNext, nextPos);
                        }

                        nextPos += shift;
                    }
                }

                // A drawn gap of 0 or less never moves bonusNext out of the window, so this loop
                // would not end.
                bonusNext += bonusGap.nextValue(random);
            }
        }

        if (zones == null) {
            // random race
            if (randomZoneIds != null) {
                while (randomZoneNext >= newTail && randomZoneNext < newTail + (40 - 1)) {

                    // form new area
                    grid.addZoneRow(randomZoneIds[random.nextInt(randomZoneIds.length)], randomZoneNext);

                    // speed must not be 0 here, since 3000 is divided by it. Example: speed 10 and
                    // a drawn frequency of 50 put the next zone 50 + 300 + 1 = 351 rows later.
                    randomZoneNext += randomZoneFrequency.nextValue(random) + 3000 / speed + 1;
                }
            }
        } else {
            // predefined race - expand current clearing area (if any)

            for (int r = zoneRow; r < newTail + 40; ++r) {
                // Every placement is compared with every row, so zones may be listed in any order.
                for (ZonePlacement zone : zones) {
                    if (zone.row == r) {
                        // Id 0 comes from 'any' in the zone list; it is parsed but never placed.
                        if (zone.zoneId != 0) {
                            // form new area
                            grid.addZoneRow(zone.zoneId, r);
                        }
                    }
                }
            }

            zoneRow = newTail + 40;
        }

        // expand obstacle placer

        boolean fixRoad = gridDims.getWidth() != 0;

        // gridDims must not be null here, because its width decides fixRoad.
        while (eventNext >= newTail && eventNext < newTail + 40) {

            boolean generated = false;
            int cellCount = 0;

            if (pendingConstructs != null) {
                // Only the head of the list is checked, so constructs must be listed in rising
                // row order. A due construct is placed at eventNext, not at its own row. When
                // several are due at once they all go on the same row, and only the last cellCount
                // sets the step.
                while (! pendingConstructs.isEmpty() && eventNext > ((ConstructPlacement) pendingConstructs.get(0)).row) {
                    ConstructPlacement entry = (ConstructPlacement) pendingConstructs.remove(0);
                    // construct pattern here
                    cellCount = grid.applyPattern(random, entry.construct, eventNext);
                    generated = true;
                }
            }

            // A construct due at this row takes the place of the generated obstacle row.
            if (! generated) {
                // Rows before lastClearPattRow are generated with the clear flag set, and also
                // with fixAllRoad when the grid width is nonzero.
                boolean fixAllRoad = eventNext < lastClearPattRow && fixRoad;

                cellCount = grid.generateRow(random, rowOffset, eventNext, obstacleCount, eventNext < lastClearPattRow, fixAllRoad, beamsEnabled, rollersEnabled, bouncersEnabled, spikesEnabled);
            }

            // Example: a returned count of 2 and a drawn gap of 3 move the next obstacle row 9
            // rows on. A gap draw of 0 leaves eventNext where it is, and the loop never ends.
            eventNext += (cellCount + 1) * obstacleGap.nextValue(random);
        }
    }


    // constructor

    private StagesModeRaceConfig(int speedPixels, int trackLengthSteps) {
        // Only parse creates instances, and it fills every other field right after this call.
        super(speedPixels, trackLengthSteps);
    }

    // simple raw strings parsing, no xml involved
    public static StagesModeRaceConfig parse(InputStream src) throws ParseException, IOException {

        // srcIndex sits outside the try so the catch can report the line on which a number failed.
        // Line order matters in two places: track must come before obstacles, and each define must
        // come before the constructs line that names it. Other runtime failures, such as a missing
        // token, are not wrapped.
        int srcIndex = 0;

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(src));

            // Patterns from define lines, keyed by name, for later constructs lines to look up.
            HashMap map = new HashMap();

            // -1 marks a property as unset, so the final checks can reject a missing speed or
            // track.
            int speed = -1, length = -1;
            PlanStep[] parts = null;

            boolean seeded = false;
            long seed = 0;

            ZonePlacement[] zones = null;
            int[] randomZones = null;
            IntRange randomZoneFrequency = null;

            boolean hasShieldGen = false;
            boolean hasBonusGen = false;
            IntRange bonusGap = null;
            IntRange bonusCells = null;

            boolean beamsEnabled = false;
            boolean rollersEnabled = false;
            boolean bouncersEnabled = false;
            boolean spikesEnabled = false;
            IntRange obstacleGap = null;
            int obstacleCount = -1;

            ArrayList constructs = null;

            while (true) {
                String line = reader.readLine();
                if (line == null) break;

                ++srcIndex;

                int commentPos = line.indexOf('#');
                if (commentPos >= 0) line = line.substring(0, commentPos);

                // strip comments and skip whitespace lines
                if (line.trim().length() == 0) continue;

                // try parse propery line
                int equPos = line.indexOf(':');
                // Only the first colon separates name from value, so a value such as 'random:500'
                // keeps its own colon.
                if (equPos < 0) throw new ParseException("Lack of property declaration at line " + srcIndex);

                String prop = line.substring(0, equPos).trim();
                String val = line.substring(equPos + 1).trim();

                if ("speed".equalsIgnoreCase(prop)) {
                    if (speed > 0) throw new ParseException("duplicated speed property at line " + srcIndex);
                    speed = Integer.parseInt(val);
                } else if ("track".equalsIgnoreCase(prop)) {
                    if (length > 0) throw new ParseException("duplicated track property at line " + srcIndex);

                    // Example: 'track: random:500' gives length 500 and no parts, so createRun
                    // returns a RandomPlanner. Any other value is read as a step list, and its
                    // length is the sum of the segment lengths.
                    if (val.toLowerCase().startsWith("random")) {
                        equPos = val.indexOf(':');

                        if (equPos < 0) throw new ParseException("no run length provided for random track at line " + srcIndex);

                        length = Integer.parseInt(val.substring(equPos + 1));
                    } else {
                        parts = parseParts(val);
                        length = totalLength(parts);
                    }
                } else if ("zones".equalsIgnoreCase(prop)) {
                    if (zones != null || randomZones != null) throw new ParseException("duplicated zones property at line " + srcIndex);

                    if (val.toLowerCase().startsWith("random")) {
                        // Form: random, then zone names or all, then a frequency range, for
                        // example 'random, blackout, nebula, 200-400'. The first token that is not
                        // a name ends the list and is used as the range, and any tokens after it
                        // are ignored.
                        StringTokenizer tokenizer = new StringTokenizer(val, ",");
                        String str = tokenizer.nextToken().trim();
                        if (! "random".equalsIgnoreCase(str)) throw new ParseException("random has to be a separate token in zones description at line " + srcIndex);

                        str = null;

                        ArrayList validNames = new ArrayList();

                        while (tokenizer.hasMoreTokens()) {
                            str = tokenizer.nextToken().trim();

                            if ("all".equalsIgnoreCase(str)) {
                                // all must come first, because any name after it fails as a
                                // duplicate once all five ids are present.
                                if (! validNames.isEmpty()) throw new ParseException("duplicate zone name in generator desc");

                                validNames.add(new Integer(1));
                                validNames.add(new Integer(2));
                                validNames.add(new Integer(4));
                                validNames.add(new Integer(3));
                                validNames.add(new Integer(5));
                            } else {
                                int zoneId = parseZoneId(str);

                                if (zoneId >= 0) {
                                    if (validNames.indexOf(zoneId) >= 0) throw new ParseException("duplicate zone name in generator desc");

                                    validNames.add(zoneId);
                                } else {
                                    break;
                                }
                            }

                            // Clearing str after each accepted name leaves it set after the loop
                            // only when a token that is not a name broke the loop.
                            str = null;
                        }

                        if (str == null) throw new ParseException("random zones has no generator frequ at line " + srcIndex);

                        randomZoneFrequency = parseRange(str);

                        if (validNames.isEmpty()) throw new ParseException("random zones has no allowed zones list at line " + srcIndex);

                        randomZones = new int[validNames.size()];
                        for (int w = 0; w < randomZones.length; ++w) {
                            randomZones[w] = ((Integer) validNames.get(w)).intValue();
                        }
                    } else {
                        zones = parseZones(val);
                    }
                } else if ("bonuses".equalsIgnoreCase(prop)) {
                    if (hasShieldGen || hasBonusGen) throw new ParseException("duplicated bonuses property at line " + srcIndex);

                    // Form: all, or shields and/or bonuses, then a gap range and a cells range,
                    // for example 'shields, 50-80, 1-3'.
                    StringTokenizer tokenizer = new StringTokenizer(val, ",");

                    String str = null;

                    while (tokenizer.hasMoreTokens()) {
                        str = tokenizer.nextToken().trim();

                        if ("all".equalsIgnoreCase(str)) {
                            if (hasBonusGen || hasShieldGen) throw new ParseException("duplicated item in bonuses generator desc at line " + srcIndex);

                            hasBonusGen = true;
                            hasShieldGen = true;

                        } else if ("shields".equalsIgnoreCase(str)) {
                            if (hasShieldGen) throw new ParseException("duplicated item in bonuses generator desc at line " + srcIndex);

                            hasShieldGen = true;

                        } else if ("bonuses".equalsIgnoreCase(str)) {
                            if (hasBonusGen) throw new ParseException("duplicated item in bonuses generator desc at line " + srcIndex);

                            hasBonusGen = true;

                        } else {
                            break;
                        }
                    }

                    if (! hasBonusGen && ! hasShieldGen) throw new ParseException("at least one item should be enabled at bounses generator desc at line " + srcIndex);

                    if (str == null) throw new ParseException("syntax error in bonuses generator desc at line " + srcIndex);

                    // If no range follows the names, str still holds the last name, and parseRange
                    // reports it as a number error.
                    bonusGap = parseRange(str);

                    // A missing cells range makes nextToken throw NoSuchElementException, which
                    // does not become a ParseException.
                    str = tokenizer.nextToken();

                    bonusCells = parseRange(str);
                } else if ("obstacles".equalsIgnoreCase(prop)) {
                    if (obstacleCount > 0) throw new ParseException("duplicated obstacles property at line " + srcIndex);

                    boolean cubesSeen = false;

                    // Form: obstacle names including cubes, or all, then a gap range and a count,
                    // for example 'cubes, spikes, 10-20, 3'. cubes has no field of its own; it
                    // only has to be present.
                    StringTokenizer tokenizer = new StringTokenizer(val, ",");

                    String str = null;

                    while (tokenizer.hasMoreTokens()) {
                        str = tokenizer.nextToken().trim();

                        if ("all".equalsIgnoreCase(str)) {
                            if (beamsEnabled || rollersEnabled || bouncersEnabled || spikesEnabled || cubesSeen) throw new ParseException("duplicated item in obstacle generator desc at line " + srcIndex);

                            cubesSeen = true;
                            beamsEnabled = true;
                            rollersEnabled = true;
                            bouncersEnabled = true;
                            spikesEnabled = true;

                        } else if ("beams".equalsIgnoreCase(str)) {
                            if (beamsEnabled) throw new ParseException("duplicated item in obstacle generator desc at line " + srcIndex);

                            beamsEnabled = true;

                        } else if ("rollers".equalsIgnoreCase(str)) {
                            if (rollersEnabled) throw new ParseException("duplicated item in obstacle generator desc at line " + srcIndex);

                            rollersEnabled = true;

                        } else if ("bouncers".equalsIgnoreCase(str)) {
                            if (bouncersEnabled) throw new ParseException("duplicated item in obstacle generator desc at line " + srcIndex);

                            bouncersEnabled = true;

                        } else if ("spikes".equalsIgnoreCase(str)) {
                            if (spikesEnabled) throw new ParseException("duplicated item in obstacle generator desc at line " + srcIndex);

                            spikesEnabled = true;

                        } else if ("cubes".equalsIgnoreCase(str)) {
                            if (cubesSeen) throw new ParseException("duplicated item in obstacle generator desc at line " + srcIndex);
                            cubesSeen = true;
                        } else {
                            break;
                        }
                    }

                    if (! cubesSeen) throw new ParseException("cubes has to be enabled in obstacles generator desc at line " + srcIndex);

                    if (str == null) throw new ParseException("syntax error in obstacle generator desc at line " + srcIndex);

                    obstacleGap = parseRange(str);

                    str = tokenizer.nextToken().trim();

                    obstacleCount = Integer.parseInt(str);

                    // length is still -1 unless a track line came earlier.
                    if (length <= 0) throw new ParseException("syntax error in obstacle generator desc at line " + srcIndex);

                } else if ("seed".equalsIgnoreCase(prop)) {
                    if (seeded) throw new ParseException("duplicated seed property at line " + srcIndex);
                    seed = Long.parseLong(val);
                    seeded = true;
                } else if ("define".equalsIgnoreCase(prop)) {
                    parseConstruct(val, map);
                } else if ("constructs".equalsIgnoreCase(prop)) {
                    if (constructs != null) throw new ParseException("duplicated constructs property at line " + srcIndex);
                    // Every named construct must already be defined on an earlier line.
                    constructs = parseConstructs(val, map);
                } else {
                    throw new ParseException("unknow property " + prop + " at line " + srcIndex);
                }
            }

            // sanity checks
            if (speed < 0 || length < 0) throw new ParseException("speed or track not specified");

            // Bonuses, zones, seed and constructs are optional, but the obstacles property is
            // required.
            if (obstacleCount < 0) throw new ParseException("obstacle generator not configured");

            StagesModeRaceConfig config = new StagesModeRaceConfig(speed, length);

            config.seeded = seeded;
            config.seed = seed;

            config.parts = parts;

            // initialize bonuses generator
            config.hasShieldGenerator = hasShieldGen;
            config.hasBonusGenerator = hasBonusGen;
            config.bonusGap = bonusGap;
            config.bonusCells = bonusCells;

            config.zones = zones;
            config.randomZoneIds = randomZones;
            config.randomZoneFrequency = randomZoneFrequency;

            config.beamsEnabled = beamsEnabled;
            config.rollersEnabled = rollersEnabled;
            config.bouncersEnabled = bouncersEnabled;
            config.spikesEnabled = spikesEnabled;
            config.obstacleGap = obstacleGap;
            config.obstacleCount = obstacleCount;

            config.constructs = constructs;

            return config;

        } catch (NumberFormatException nfe) {
            throw new ParseException("Number parsing failed at line " + srcIndex, nfe);
        }
    }


    // utility

    private static int totalLength(PlanStep[] parts) {
        // Sums the delays from index 1; entry 0 always has delay 0. Example: 'in:10, flat:20,
        // out:5' gives 10 + 20 + 5 = 35.
        int total = 0;
        for (int s = 1, l = parts.length; s < l; ++s) {
            total += parts[s].delay;
        }
        return total;
    }

    /**
     * Splits at the first '-', so '50-80' gives 50 and 80, and a negative start cannot be written.
     * A missing '-' throws NumberFormatException, which parse reports with the current line
     * number.
     */
    private static IntRange parseRange(String str) {
        int equPos = str.indexOf('-');
        if (equPos < 0) throw new NumberFormatException("No range separator char in string " + str);

        int start = Integer.parseInt(str.substring(0, equPos).trim());
        int end = Integer.parseInt(str.substring(equPos + 1).trim());
        return new IntRange(start, end);
    }

    /**
     * Each 'kind:length' token maps in, flat and out to lanes 0, 1 and 2. Each step gets the
     * previous token's length as its delay, and one extra step repeats the last lane with the last
     * length. Example: 'in:10, flat:20, out:5' gives (0,0), (1,10), (2,20), (2,5). A token without
     * ':' throws ArrayIndexOutOfBoundsException.
     */
    private static PlanStep[] parseParts(String src) throws ParseException {
        StringTokenizer tokenizer = new StringTokenizer(src, ",");
        ArrayList parts = new ArrayList();

        int curLane = 0;
        int lastDelay = 0;

        while (tokenizer.hasMoreTokens()) {
            String word = tokenizer.nextToken();

            String[] bits = word.split(":");

            if ("in".equalsIgnoreCase(bits[0].trim())) {
                curLane = 0;
            } else if ("out".equalsIgnoreCase(bits[0].trim())) {
                curLane = 2;
            } else if ("flat".equalsIgnoreCase(bits[0].trim())) {
                curLane = 1;
            } else {
                throw new ParseException("Invalid part type " + bits[0]);
            }

            PlanStep part = new PlanStep();
            part.lane = curLane;
            part.delay = lastDelay;
            lastDelay = Integer.parseInt(bits[1]);

            parts.add(part);
        }

        PlanStep part = new PlanStep();
        part.lane = curLane;
        part.delay = lastDelay;

        parts.add(part);

        PlanStep[] res = new PlanStep[parts.size()];

        return (PlanStep[]) parts.toArray(res);
    }

    /**
     * Returns -1 for an unknown name, which callers treat as the end of a name list or as an
     * error; 0 is never returned here, because parseZones uses it for 'any'.
     */
    private static int parseZoneId(String str) {
        return
            "blackout".equalsIgnoreCase(str) ? 1
          : "gravity".equalsIgnoreCase(str) ? 2
          : "nebula".equalsIgnoreCase(str) ? 4
          : "hueshift".equalsIgnoreCase(str) ? 3
          : "plasma".equalsIgnoreCase(str) ? 5
          : -1;
    }
    
    /**
     * Parses 'name@row' tokens, for example 'blackout@120, any@300'. Rows must be above 0, and a
     * token without '@' throws ArrayIndexOutOfBoundsException.
     */
    private static ZonePlacement[] parseZones(String src) throws ParseException {
        StringTokenizer tokenizer = new StringTokenizer(src, ",");
        ArrayList parts = new ArrayList();

        while (tokenizer.hasMoreTokens()) {
            String word = tokenizer.nextToken();

            String[] bits = word.split("@");

            int zoneId = -1;

            if ("any".equalsIgnoreCase(bits[0].trim())) {
                zoneId = 0;
            } else {
                zoneId = parseZoneId(bits[0].trim());
                if (zoneId < 0) throw new ParseException("invalid zone name in zone list " + bits[0]);
            }

            ZonePlacement part = new ZonePlacement();
            part.zoneId = zoneId;
            part.row = Integer.parseInt(bits[1].trim());

            if (part.row <= 0) throw new ParseException("invalid zone segment " + bits[1] + " in zone list");

            parts.add(part);
        }

        ZonePlacement[] res = new ZonePlacement[parts.size()];

        return (ZonePlacement[]) parts.toArray(res);
    }

    /**
     * Form: name, rowsUsed, randomColors, then cell values in rows of 12, optionally followed by
     * 'colormap' and one color index per cell. Example: 24 values make 2 rows, and value i lands
     * at row i / 12, column i % 12. randomColors is true only for the text 'true', in any letter
     * case.
     */
    private static void parseConstruct(String src, HashMap constructs) throws ParseException {
        StringTokenizer tokenizer = new StringTokenizer(src, ",");

        String name = tokenizer.nextToken().trim();

        int rowsUsed = Integer.parseInt(tokenizer.nextToken().trim());

        boolean randomColors = Boolean.parseBoolean(tokenizer.nextToken().trim());

        ArrayList map = new ArrayList();
        ArrayList colors = new ArrayList();

        if (constructs.containsKey(name)) throw new ParseException("construct " + name + " already defined");

        boolean coloredPattern = false;

        while (tokenizer.hasMoreTokens()) {
            String word = tokenizer.nextToken().trim();
            if ("colormap".equalsIgnoreCase(word)) {
                coloredPattern = true;
                break;
            }
            map.add(Integer.parseInt(word));
        }

        int rowCount = map.size() / 12;
        if (map.size() % 12 != 0) throw new ParseException("invalid construct map! number of cells = " + map.size());

        if (rowCount <= 0) throw new ParseException("invalid construct map! number of cells = " + map.size());

        PatternGrid grid = new PatternGrid(rowCount);

        if (coloredPattern) {
            grid.colorIndices = new int[rowCount][12];

            while (tokenizer.hasMoreTokens()) {
                String word = tokenizer.nextToken().trim();
                colors.add(Integer.parseInt(word));
            }

            if (colors.size() != map.size()) throw new ParseException("colors map do not match map size " + colors.size() + " != " + map.size());
        }

        grid.rowsUsed = rowsUsed;
        grid.randomColors = randomColors;

        int index = 0;
        for (int r = 0; r < grid.rowCount; ++r) {
            for (int c = 0; c < 12; ++c) {
                grid.cells[r][c] = ((Integer) map.get(index)).intValue();

                if (grid.colorIndices != null) grid.colorIndices[r][c] = ((Integer) colors.get(index)).intValue();

                index++;
            }
        }

        constructs.put(name, grid);
    }

    /**
     * Looks up each 'name@row' token among the defined patterns and keeps file order, which
     * populate needs to be rising by row. Several placements of one name share the same
     * PatternGrid object.
     */
    private static ArrayList parseConstructs(String src, HashMap constructs) throws ParseException {
        StringTokenizer tokenizer = new StringTokenizer(src, ",");
        ArrayList parts = new ArrayList();

        while (tokenizer.hasMoreTokens()) {
            String word = tokenizer.nextToken();

            String[] bits = word.split("@");

            PatternGrid construct = (PatternGrid) constructs.get(bits[0].trim());
            if (construct == null) throw new ParseException("invalid construct name " + bits[0] + " in constructs list");

            ConstructPlacement part = new ConstructPlacement();
            part.construct = construct;
            part.row = Integer.parseInt(bits[1].trim());

            if (part.row <= 0) throw new ParseException("invalid construct segment " + bits[1] + " in constructs list");

            parts.add(part);
        }

        return parts;
    }

    /**
     * Checked error for a malformed or incomplete description; the two-argument form keeps the
     * number parsing failure as its cause.
     */
    public static class ParseException extends Exception {
        private static final long serialVersionUID = -2325354853838512770L;

        public ParseException(String msg) {
            super(msg);
        }

        public ParseException(String msg, Throwable parent) {
            super(msg, parent);
        }
    }
}
