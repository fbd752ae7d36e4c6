/*
 * Handles the buttons of the accept-challenge prompt for one challenge. Only the positive button
 * acts: it closes the challenges dialog and passes the challenge's id to the activity. Any other
 * button does nothing here.
 */
package com.soltenia.speedx.challenge;

import android.content.DialogInterface;

final class ChallengeAcceptListener implements DialogInterface.OnClickListener {

    final OpenChallengesDialog dialog;
    final Challenge challenge;

    ChallengeAcceptListener(OpenChallengesDialog dialog, Challenge challenge) {
        this.dialog = dialog;
        this.challenge = challenge;
    }

    @Override
    public void onClick(final DialogInterface di, final int which) {
        if (DialogInterface.BUTTON_POSITIVE == which ) {
            dialog.dismiss();
            dialog.gameActivity.acceptChallenge(challenge.challengeId);
        }
    }
}
