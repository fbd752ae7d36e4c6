package com.soltenia.speedx.challenge;

import android.content.DialogInterface;

final class ChallengeAcceptListener implements DialogInterface.OnClickListener {

    final ChallengesActivity activity;
    final Challenge challenge;

    ChallengeAcceptListener(ChallengesActivity activity, Challenge challenge) {
        this.activity = activity;
        this.challenge = challenge;
    }

    /**
     * Only the positive button closes the challenges list and accepts the challenge by id. Any
     * other button leaves the list open.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (DialogInterface.BUTTON_POSITIVE == which ) {
            activity.dismiss();
            activity.gameActivity.acceptChallenge(challenge.challengeId);
        }
    }
}
