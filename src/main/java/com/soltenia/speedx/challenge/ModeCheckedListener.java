/*
 * On a non-rematch challenge dialog, checking radio1 opens the contestant dialog, and checking any
 * other mode resets radio1's label to the direct-mode string. Rematch dialogs ignore mode changes.
 */
package com.soltenia.speedx.challenge;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soltenia.speedx.R;

// Shows the contestant dialog when the first mode is selected
final class ModeCheckedListener
implements RadioGroup.OnCheckedChangeListener {
    final CreateChallengeDialog dialog;
    
    ModeCheckedListener(CreateChallengeDialog target) {
        dialog = target;
    }
    
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!dialog.isRematch) {
            if (R.id.radio1 == checkedId) {
                // This runs on each change to radio1, so returning to it from another mode opens
                // the dialog again.
                dialog.contestantDialog.show();
            } else {
                // Restore the default text
                ((RadioButton) dialog.findViewById(R.id.radio1)
                ).setText(R.string.create_challenge_mode_direct);
            }
        }
    }
}
