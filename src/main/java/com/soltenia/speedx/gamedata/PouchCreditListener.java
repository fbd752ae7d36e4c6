/*
 * Receives either an error message, which is only logged, or a credit count that is applied to the
 * owning Pouch. A count is applied only when it is larger than the stored tapCredits: the pouch is
 * saved and its listeners are notified.
 */
package com.soltenia.speedx.gamedata;

import android.util.Log;

import com.tapjoy.y;

final class PouchCreditListener implements y {
    final Pouch owner;


    PouchCreditListener(Pouch owner) {
        this.owner = owner;
    }

    @Override
    public final void a(String err) {
        Log.e("Pouch", ">> " + err);
    }

    @Override
    public final void a(int credits) {
        Log.d("Pouch", "Update from tapjoy: " + credits + "(curent = " + owner.tapCredits + ")");

        if (owner.tapCredits < credits) {
            // The clone must be taken before tapCredits changes, so that listeners get the earlier
            // state as oldValue.
            Pouch oldValue = owner.clone();

            owner.tapCredits = credits;
            
            owner.save();
            
            owner.notifyChanged(oldValue);
        }
    }
}
