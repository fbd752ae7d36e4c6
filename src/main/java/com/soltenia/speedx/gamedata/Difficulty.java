/*
 * Lays out a race for one difficulty: createRun seeds a shared Random and the first row, shield
 * and zone positions. Each later populate call fills one window that starts at start, sending
 * rows, shield or bonus spots and zone rows to a PatternGenerator and moving the three spawn
 * positions on. Feature flags decide which obstacles, zones and bonuses may appear. The five
 * presets are single shared instances that are told apart by identity. A custom set of flags can
 * be saved to, and loaded from, default shared preferences as one encoded string.
 */
package com.soltenia.speedx.gamedata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltenia.speedx.Dimensions;
import com.soltenia.speedx.PatternGenerator;
import com.soltenia.speedx.encoding.TextInputStream;
import com.soltenia.speedx.encoding.TextOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * A random race layout in which obstacle rows, shields and bonuses, and zones are placed by
 * position each time populate is called for the next window. createRun must come first, because
 * it sets random and the spawn positions.
 */
public class Difficulty extends RaceConfig {

    /**
     * Preference key under which save stores a custom configuration and load looks for it.
     */
    private static String configKey = "__custom_config__";

    /**
     * Each preset is one shared instance, so its spawn state is shared by every run created from
     * it, and isStandard relies on these exact instances.
     */
    public static final Difficulty CASUAL = new Casual();
    public static final Difficulty EASY = new Easy();
    public static final Difficulty NORMAL = new Normal();
    public static final Difficulty HARD = new Hard();
    public static final Difficulty PURE = new Pure();

    public final boolean allowBouncers;
    public final boolean allowRollers;
    public final boolean allowSpikes;

    public final boolean zone1Enabled;
    public final boolean zone2Enabled;
    public final boolean zone3Enabled;
    public final boolean zone4Enabled;
    public final boolean zone5Enabled;

    public final boolean allowQuake;
    public final boolean allowTimeDilatation;
    public final boolean allowSpaceFold;

    private Random random;
    /**
     * Positions of the next row, shield group and zone row; each one is moved ahead after it is
     * handled in populate.
     */
    private int nextRowSpawn;
    private int nextShieldSpawn;
    private int nextZoneSpawn;
    private int levelOffset = 0;

    /**
     * Used by the presets: takes the speed value and turns on every obstacle, zone and bonus.
     */
    Difficulty(int s) {
        this(s, true);
    }

    private Difficulty(int s, boolean defaults) {
        super(s, -1);
        allowBouncers = allowRollers = allowSpikes = true;

        zone1Enabled = zone2Enabled = zone3Enabled = zone4Enabled = zone5Enabled = true;
        allowQuake = allowTimeDilatation = allowSpaceFold = true;
    }

    /**
     * Sets the speed and each feature flag as given; load and Pure build instances this way.
     */
    public Difficulty(int s, boolean bouncers, boolean rollers, boolean spikes, boolean zone1,
                      boolean zone2, boolean zone3, boolean zone4, boolean zone5, boolean quake,
                      boolean timeDilatation, boolean spaceFold) {
        super(s, -1);
        allowBouncers = bouncers;
        allowRollers = rollers;
        allowSpikes = spikes;

        zone1Enabled = zone1;
        zone2Enabled = zone2;
        zone3Enabled = zone3;
        zone4Enabled = zone4;
        zone5Enabled = zone5;

        allowQuake = quake;
        allowTimeDilatation = timeDilatation;
        allowSpaceFold = spaceFold;
    }

    @Override
    public String toString() {
        return "CUSTOM";
    }

    @Override
    public final Planner createRun(Random r) {
        // A missing Random is replaced with a fresh one. The returned planner and populate draw
        // from this one instance, so the order of their calls changes every later draw.
        if (null == r) {
            r = new Random();
        }
        random = r;
        nextRowSpawn = 45;
        nextShieldSpawn = 80;
        // The first zone comes 200 to 399 positions in, plus 3000 / speed + 1; at speed 100 that
        // is 231 to 430.
        nextZoneSpawn = r.nextInt(200) + 200
                + 3000 / speed + 1;

        return new RandomPlanner(r);
    }

    /**
     * Each loop runs only while its spawn position lies inside its window, so start must not move
     * past a pending position: once every later window starts beyond it, that position and
     * everything after it are never placed.
     */
    @Override
    public final void populate(PatternGenerator gen, long round, Dimensions limits, int start,
                               int finish) {

        // rowSkip is 12 at start 0, falls by 1 every 300 positions and stays at 8 from start 1200;
        // at start 650 it is 10.
        final int rowSkip = Math.max(8, 12 - start / 300);
        final boolean fixRoad = limits.getWidth() != 0;

        while (nextRowSpawn >= start && nextRowSpawn < start + 40) {
            // Rows at or past finish are generated with beforeFinish false, and fixAllRoad is set
            // only for rows before finish when limits has a non-zero width.
            final boolean beforeFinish = nextRowSpawn < finish;
            final boolean fixAllRoad = beforeFinish && fixRoad;
            // The level rises by 1 every 150 positions of start, so start 650 gives level 4 plus
            // levelOffset.
            final int level = start / 150 + levelOffset;

            // The next row comes rowSkip * (result + 1) ahead. A result of 1 with rowSkip 10 moves
            // it 20 ahead.
            nextRowSpawn = gen.generateRow(random, round, nextRowSpawn, level, beforeFinish, fixAllRoad,
                                            true, allowRollers, allowBouncers, allowSpikes)
                    * rowSkip + nextRowSpawn + rowSkip;
        }

        // skip and numSpots are drawn once per call, even when no shield falls in this window, so
        // every call uses up these two draws from random.
        final int minSkip = Math.max(8, 12 - start / 300);
        // The shield gap is 3 to 4 times minSkip. A minSkip of 12 gives a gap of 36 to 47.
        final int skip = minSkip * 3 + random.nextInt(minSkip);
        // The number of spots grows with start, capped at 3. A start of 900 allows 1 to 3 spots.
        // shift spreads them over 12 lanes, so 3 spots land 4 lanes apart.
        final int numSpots = Math.min(3, 1 + random.nextInt(1 + (start / 450)));
        final int shift = 12 / numSpots;

        // Shields stop 3 short of the window end.
        while (nextShieldSpawn >= start
                && nextShieldSpawn < start + 40 - 3) {

            // The starting lane is 0 to 11. With 1 chance in 8 the group is left out, but
            // nextShieldSpawn still moves on by skip.
            int lane = random.nextInt(12);
            if (random.nextInt(8) != 0) {
                for (int i = 0; i < numSpots; i++, lane += shift) {
                    // Wraps the lane into 0 to 11: from lane 10 with shift 4, three spots land on
                    // 10, 2 and 6.
                    lane = lane % 12;
                    final int spotType;
                    // The quake chance is 1 in 5 past 750 and 1 in 10 before that.
                    if (nextShieldSpawn > 750) {
                        final boolean isQuake = 0 == random.nextInt(5);
                        spotType = isQuake ? 1 : 0;
                    } else {
                        final boolean isQuake = 0 == random.nextInt(10);
                        spotType = isQuake ? 1 : 0;
                    }
                    // With quakes off, a quake result becomes a shield, which can still turn into
                    // a bonus past 300.
                    final int typeToUse = allowQuake ? spotType : 0;

                    // toPlace 0 is a shield spot; 1 is a quake, 2 time dilatation and 3 space
                    // fold, sent as powerup types. Past 300, a non-quake spot becomes time
                    // dilatation on a draw of 0 and space fold on a draw of 1, each 1 chance in 6
                    // when allowed, and stays a shield otherwise.
                    int toPlace;
                    if (typeToUse == 0
                            && nextShieldSpawn > 300) {
                        int bonusDraw = random.nextInt(6);
                        if (0 == bonusDraw && allowTimeDilatation) {
                            toPlace = 2;
                        } else if (1 == bonusDraw && allowSpaceFold) {
                            toPlace = 3;
                        } else {
                            toPlace = 0;
                        }
                    } else {
                        toPlace = typeToUse;
                    }

                    if (toPlace == 0) {
                        gen.addShieldSpot(nextShieldSpawn, lane);
                    } else {
                        gen.addPowerupSpot(toPlace, nextShieldSpawn, lane);
                    }
                }
            }
            nextShieldSpawn += skip;
        }

        final int zoneSkip = 200;
        while (nextZoneSpawn >= start
                && nextZoneSpawn < start + 40 - 1) {

            // Up to ten draws of 1 to 5 look for an enabled zone, and a disabled pick resets zone
            // to 0. With only zone 1 enabled, as in Pure, all ten miss with chance 0.8^10, about
            // 11%, and that spot gets no zone row.
            int zone = 0;
            for (int tryNum = 0; tryNum < 10; tryNum++) {
                zone = 1 + random.nextInt(5);
                switch (zone) {
                    case 1:
                        if (!zone1Enabled) zone = 0;
                        break;

                    case 2:
                        if (!zone2Enabled) zone = 0;
                        break;

                    case 3:
                        if (!zone3Enabled) zone = 0;
                        break;

                    case 4:
                        if (!zone4Enabled) zone = 0;
                        break;

                    case 5:
                        if (!zone5Enabled) zone = 0;
                        break;

                    // Unreachable while zone comes from 1 + nextInt(5).
                    default:
                        throw new RuntimeException("Invalid zone generated " + zone);
                }
                if (0 != zone) break;
            }

            if (0 != zone) {
                gen.addZoneRow(zone, nextZoneSpawn);
            }
            // The gap is drawn as in createRun, 200 to 399 plus 3000 / speed + 1, and it is taken
            // whether or not a zone was placed.
            nextZoneSpawn += random.nextInt(zoneSkip) + zoneSkip
                    + 3000 / speed + 1;
        }
    }

    /**
     * Compares by identity, so a loaded or custom Difficulty with the same values as a preset does
     * not count as standard.
     */
    public static boolean isStandard(RaceConfig c) {
        return CASUAL == c || EASY == c || NORMAL == c || HARD == c || PURE == c;
    }

    /**
     * Writes the speed and then the eleven flags in the order load reads them, and stores the text
     * form of those bytes under configKey. If writing throws IOException, nothing is stored.
     */
    public static void save(Context context, Difficulty diff) {
        final TextOutputStream output = new TextOutputStream();
        DataOutputStream d = new DataOutputStream(output);
        try {
            d.writeInt(diff.speed);
            d.writeBoolean(diff.allowBouncers);
            d.writeBoolean(diff.allowRollers);
            d.writeBoolean(diff.allowSpikes);
            d.writeBoolean(diff.zone1Enabled);
            d.writeBoolean(diff.zone2Enabled);
            d.writeBoolean(diff.zone3Enabled);
            d.writeBoolean(diff.zone4Enabled);
            d.writeBoolean(diff.zone5Enabled);
            d.writeBoolean(diff.allowQuake);
            d.writeBoolean(diff.allowTimeDilatation);
            d.writeBoolean(diff.allowSpaceFold);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(configKey, output.getText());
            // commit writes to storage before it returns.
            ed.commit();
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Returns a speed-100 configuration with every feature on when nothing is stored or the value
     * fails to read. The result is always a new instance that reports CUSTOM.
     */
    public static Difficulty load(Context context) {
        Difficulty diff = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String val = prefs.getString(configKey, null);

        if (null != val) {
            try {
                final TextInputStream input = new TextInputStream(val);
                DataInputStream d = new DataInputStream(input);

                // Fields are read in the order save writes them.
                int speed = d.readInt();
                boolean bouncers = d.readBoolean();
                boolean rollers = d.readBoolean();
                boolean spikes = d.readBoolean();
                boolean zone1 = d.readBoolean();
                boolean zone2 = d.readBoolean();
                boolean zone3 = d.readBoolean();
                boolean zone4 = d.readBoolean();
                boolean zone5 = d.readBoolean();
                boolean quake = d.readBoolean();
                boolean timeDilatation = d.readBoolean();
                boolean spaceFold = d.readBoolean();

                diff = new Difficulty(speed, bouncers, rollers, spikes, zone1, zone2, zone3, zone4,
                                        zone5, quake, timeDilatation, spaceFold);
            } catch (IOException e){
                diff = null;
            }
        }

        return null == diff ? new Difficulty(100, true) : diff;
    }
}
