/*
 * Plain data holder for one listed challenge, filled from the backend's JSON reply.
 */
package com.soltenia.speedx.challenge;

final class Challenge {

    public long challengeId;
    public String contenderName;
    public boolean direct;
    public int difficulty;
    public int stake;
    public boolean rematch;
}
