package com.soltenia.speedx.challenge;

import android.graphics.drawable.Drawable;

/**
 * Single item in {@link HistoryAdapter}, filled from the challenges history fetched by
 * {@link com.soltenia.speedx.BackendLink}.
 */
final class ChallengeItem {
	/** Round identifier. */
	public long id;
	/** User ID of the opponent. */
	public String userId;
	/** User name of the opponent. */
	public String userName;
	/** Status string for display. */
	public String status;
	/** Stake of this round. */
	public int stake;
	/** Difficulty selected for this round. */
	public int difficulty;
	
	/** If this round is a direct challenge rather than an open one. */
	public boolean isDirect;
	/** If this round is a rematch for some other. */
	public boolean isRematch;
	/** If this round can be requested by current player. */
	public boolean isJoinable;
	
	/** Row background, or null for a transparent one. */
	public Drawable background;
	
	/**
	 * Fields are filled after construction. background null means transparent, and difficulty 0 to
	 * 4 maps to the labels in HistoryAdapter.
	 */
	ChallengeItem() {
	}
}
