/*
 * Stores the given id in pendingItemId, then shows managed dialog 4, so the id is set before that
 * dialog is handled.
 */
package com.soltenia.speedx;

final class ShowDialogTask implements Runnable {
  final GameActivity activity;
  final int dialogId;
  
  ShowDialogTask(GameActivity activity, int dialogId) {
    this.activity = activity;
    this.dialogId = dialogId;
  }
  
  @Override
  public final void run() {
    activity.pendingItemId = dialogId;
    activity.showDialog(4);
  }
}
