/*
 * Keeps stage-mode progress. loadStages reads stage files from assets into groups of levels and
 * restores a StageStatus from Prefs; the other methods read or update that status and save it
 * through Prefs after each change. Stages are matched by identity against the loaded configs. A
 * group unlocks once maxStage reaches the total level count of all groups before it. The status
 * can be exported and merged as a flat int array, where the higher maxStage wins. loadStages must
 * run, after Prefs.init, before any method that reads progress.
 */
package com.soltenia.speedx.gamedata;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class StageProgressStore {

    /**
     * Null until loadStages sets it; mergeState replaces it whole.
     */
    static StageStatus progress;

    /**
     * One list per group, each holding that group's StagesModeRaceConfig levels in file order.
     */
    private static ArrayList stageGroups = new ArrayList();

    public static int[] exportState() {
       return toArray(progress);
    }

    /**
     * A status with an equal or lower maxStage is dropped whole, even if its per-group entries
     * differ.
     */
    public static void mergeState(int[] arr) {
        StageStatus newProgress = fromArray(arr);
        if (progress.maxStage < newProgress.maxStage) {
            progress = newProgress;
            UpgradeTable.unlockForRace(progress.maxStage);
            save();
        }
    }

    public static void loadStages(Context c) {
        try {
            // names holds bare file names from the stages asset folder, matched as stage_G_L with
            // group G and level L both counted from 1.
            HashSet names = new HashSet(Arrays.asList(c.getAssets().list("stages")));
            // Loading again, as a new game activity does, starts from the assets and the store.
            stageGroups.clear();
            progress = null;
            int groupCounter = 0;
            boolean loadMore = true;
            while (loadMore) {
                int levelCounter = 0;
                ArrayList stages = null;
                boolean loadStageRun = true;
                // A group's levels load from 1 until the first missing number, and groups stop at
                // the first one with no level 1. With stage_1_1, stage_1_2 and stage_2_1 present
                // and stage_3_1 absent, two groups of 2 and 1 levels load, and a stage_1_4 after a
                // missing stage_1_3 is never read.
                while (loadStageRun) {
                    String stageName = String.format("stage_%d_%d", groupCounter + 1, levelCounter + 1);
                    if (names.contains(stageName)) {
                        if (0 == levelCounter) {
                            stages = new ArrayList();
                            stageGroups.add(stages);
                        }
                        InputStream input = null;
                        try {
                            input = c.getAssets().open("stages/" + stageName);
                            stages.add(StagesModeRaceConfig.parse(input));
                        } finally {
                            if (null != input) input.close();
                        }
                        ++levelCounter;
                    } else {
                        loadStageRun = false;
                        loadMore = 0 != levelCounter;
                        ++groupCounter;
                    }
                }
            }

            Log.d("Speedx::Storage", "Try loading new storage");
            // A stored array replaces the default; without one, a new status is created and saved
            // at once.
            int[] stageStoreArray = (int[]) Prefs.get("__stages_status_array__");
            if (null != stageStoreArray) {
                progress = fromArray(stageStoreArray);
            }
            if (null == progress) {
                Log.d("Speedx::Storage", "Creating empty status instance");
                progress = new StageStatus();
                save();
            }

            UpgradeTable.unlockForRace(progress.maxStage);
        } catch (IOException e) {
            // Failures to list, read or parse assets surface as a RuntimeException without the
            // cause. Groups already read stay in stageGroups, and progress stays null.
            e.printStackTrace();
            throw new RuntimeException();
        } catch (StagesModeRaceConfig.ParseException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * Clears the carried score only for a group the status already has an entry for, and saves in
     * every case.
     */
    public static void recordFailure(int groupIndex) {
        if (groupIndex < progress.stageScores.size()) {
            progress.stageScores.set(groupIndex, 0);
        }
        save();
    }

    /**
     * Resets the group to its first level with a zero score, then returns that level, or null when
     * the group is locked.
     */
    public static StagesModeRaceConfig restartStage(int stageGroupNum) {
        if (stageGroupNum < progress.stageProgress.size()) {
            progress.stageProgress.set(stageGroupNum, 0);
        }
        if (stageGroupNum < progress.stageScores.size()) {
            progress.stageScores.set(stageGroupNum, 0);
        }
        save();
        return getStage(stageGroupNum);
    }

    /**
     * Gives 0 for a group with no recorded entry.
     */
    public static int getStartScore(int groupIndex) {
        return groupIndex < progress.stageScores.size() ?
                (Integer) progress.stageScores.get(groupIndex) : 0;
    }

    /**
     * stageNumber counts levels across all groups from 1, so with groups of 3 and 2 levels the
     * second level of group 2 is stage 5, and maxStage only rises here. Both lists are padded with
     * zeros up to the group. The group's entry becomes the count of levels done, j + 1, with this
     * score. Returns the next level of the group, or null after the last level or for an unknown
     * config.
     */
    public static StagesModeRaceConfig completeRun(RaceConfig stageRun, int score) {
        if (!(stageRun instanceof StagesModeRaceConfig)) {
            throw new IllegalArgumentException("Passed config is not stage run");
        }

        int stageNumber = 0;
        int stageCnt = stageGroups.size();
        for (int i = 0; i < stageCnt; i++) {
            ArrayList stageList = (ArrayList) stageGroups.get(i);
            int levelCnt = stageList.size();
            for (int j = 0; j < levelCnt; j++) {
                ++stageNumber;
                if (stageRun == stageList.get(j)) {
                    progress.maxStage = Math.max(stageNumber, progress.maxStage);
                    while (progress.stageProgress.size() <= i) {
                        progress.stageProgress.add(0);
                        progress.stageScores.add(0);
                    }
                    progress.stageProgress.set(i, j + 1);
                    progress.stageScores.set(i, score);
                    save();
                    return j + 1 >= levelCnt ? null : (StagesModeRaceConfig) stageList.get(j + 1);
                }
            }
        }
        return null;
    }

    /**
     * Returns the group that holds the config, matched by identity, or -1 when none does.
     */
    public static int indexOfStage(RaceConfig stageRun) {
        if (!(stageRun instanceof StagesModeRaceConfig)) {
            throw new IllegalArgumentException("Passed config is not stage run");
        }

        int stageCnt = stageGroups.size();
        for (int i = 0; i < stageCnt; i++) {
            ArrayList stageList = (ArrayList) stageGroups.get(i);
            int levelCnt = stageList.size();
            for (int j = 0; j < levelCnt; j++) {
                if (stageRun == stageList.get(j)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * unlocked counts the leading groups whose running level total is at most maxStage, and groups
     * up to that index are open. With groups of 3, 2 and 4 levels and maxStage 3, only the first
     * total fits, so groups 0 and 1 are open. Group 0 is open whenever any group exists.
     */
    public static boolean isUnlocked(int index) {
        if (index >= stageGroups.size()) return false;
        int cnt = 0;
        int unlocked = 0;
        int stageCnt = stageGroups.size();
        for (int i = 0; i < stageCnt; i++) {
            cnt += ((ArrayList) stageGroups.get(i)).size();
            if (cnt <= progress.maxStage) {
                ++unlocked;
            }
        }

        return index <= unlocked;
    }

    /**
     * Completed levels over group size: 2 of 4 gives 0.5. A locked group, or one with no entry,
     * gives 0.
     */
    public static float getCompletionRatio(int index) {
        return isUnlocked(index) && index < progress.stageProgress.size() ?
                (float) (Integer) progress.stageProgress.get(index)
                    / ((ArrayList) stageGroups.get(index)).size()
                : 0;
    }

    /**
     * A group with no entry starts at its first level. Otherwise the stored count is the index of
     * the next level, and a finished group gives null.
     */
    public static StagesModeRaceConfig getStage(int index) {
        if (!isUnlocked(index)) return null;

        if (progress.stageProgress.size() <= index) {
            return (StagesModeRaceConfig) ((ArrayList) stageGroups.get(index)).get(0);
        } else {
            int stageIndex = (Integer) progress.stageProgress.get(index);
            return stageIndex < ((ArrayList) stageGroups.get(index)).size() ?
                (StagesModeRaceConfig) ((ArrayList) stageGroups.get(index)).get(stageIndex)
                : null;
        }
    }

    /**
     * The number of levels completed in an unlocked group, or 0 without an entry.
     */
    public static int getRunCount(int index) {
        return isUnlocked(index) && progress.stageProgress.size() > index ?
                (Integer) progress.stageProgress.get(index) : 0;
    }

    public static int getMaxStage() {
        return progress.maxStage;
    }

    /**
     * Reads the balance of the pouch that Prefs.init loaded.
     */
    public static int getCredits() {
        return Prefs.getPouch().getBalance();
    }

    private static void save() {
        Prefs.put("__stages_status_array__", toArray(progress));
    }

    /**
     * Layout: progress count, progress entries, score count, score entries, maxStage, so the
     * length is both sizes plus 3. Progress [2, 1], scores [40, 0] and maxStage 4 give [2, 2, 1,
     * 2, 40, 0, 4].
     */
    private static int[] toArray(StageStatus status) {
        int[] arr = new int[1 + status.stageProgress.size() + 1 + status.stageScores.size() + 1];
        int ind = 0;
        arr[ind++] = status.stageProgress.size();
        for (int i = 0; i < status.stageProgress.size(); i++) {
            arr[ind++] = (Integer) status.stageProgress.get(i);
        }
        arr[ind++] = status.stageScores.size();
        for (int i = 0; i < status.stageScores.size(); i++) {
            arr[ind++] = (Integer) status.stageScores.get(i);
        }
        arr[ind++] = status.maxStage;
        return arr;
    }

    /**
     * Reads the toArray layout back in the same order. It expects a well-formed array, since a
     * short one runs past its end.
     */
    private static StageStatus fromArray(int[] arr) {
        int ind = 0;
        StageStatus status = new StageStatus();

        int size = arr[ind++];
        for (int i = 0; i < size; i++) {
            status.stageProgress.add(arr[ind++]);
        }
        size = arr[ind++];
        for (int i = 0; i < size; i++) {
            status.stageScores.add(arr[ind++]);
        }
        status.maxStage = arr[ind++];

        return status;
    }
}
