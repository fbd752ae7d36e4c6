/*
 * Mutable stage-mode status: per-group counts of completed levels and carried scores as Integer
 * lists, plus the highest overall stage number reached.
 */
package com.soltenia.speedx.gamedata;

import java.util.ArrayList;

final class StageStatus {

    ArrayList stageProgress = new ArrayList();
    ArrayList stageScores = new ArrayList();
    int maxStage = 0;
}
