package com.soltenia.speedx.challenge;

import android.widget.TextView;

import com.soltenia.speedx.R;
import com.soltenia.speedx.gamedata.Prefs;

final class BalanceRefresher implements Runnable {
    
    final ChallengesActivity activity;
    
    BalanceRefresher(ChallengesActivity activity) {
        this.activity = activity;
    }

    /**
     * Besides the balance text, every row is redrawn, because stake colours depend on the balance.
     */
    @Override public void run() {
        ((TextView) activity.findViewById(R.id.balance)).setText(
                activity.getContext().getResources().getString(R.string.current_balance,
                        Prefs.getPouch().getBalance()));
        activity.adapter.notifyDataSetChanged();
    }
}
