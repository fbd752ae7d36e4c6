/*
 * Handles the buttons of the not-enough-credits dialog: only the positive button opens the store
 * through the owner's activity.
 */
package com.soltenia.speedx;

import android.content.DialogInterface;

final class GetCreditsClickListener implements DialogInterface.OnClickListener {
  final NotEnoughCreditsDialogTask owner;
  
  GetCreditsClickListener(NotEnoughCreditsDialogTask owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(DialogInterface d, int which) {
    if (DialogInterface.BUTTON_POSITIVE == which) {
      owner.activity.openStore(true);
    }
  }
}
