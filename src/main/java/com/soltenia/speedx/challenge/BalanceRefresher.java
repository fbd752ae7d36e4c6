/*
 * Runnable posted to the UI thread that rewrites the dialog's balance label from the current pouch
 * balance. It then redraws the list, so the stake colours, which depend on the balance, follow the
 * new value.
 */
package com.soltenia.speedx.challenge;

import android.widget.TextView;

import com.soltenia.speedx.R;
import com.soltenia.speedx.gamedata.Prefs;

final class BalanceRefresher implements Runnable {
    
    final OpenChallengesDialog dialog;
    
    BalanceRefresher(OpenChallengesDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void run() {
        ((TextView) dialog.findViewById(R.id.balance)).setText(
                dialog.getContext().getResources().getString(R.string.current_balance,
                        Prefs.getPouch().getBalance()));
        dialog.adapter.notifyDataSetChanged();
    }
}
