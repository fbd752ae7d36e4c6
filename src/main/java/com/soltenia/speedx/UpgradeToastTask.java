package com.soltenia.speedx;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Task that displays a custom toast message with an optional icon.
 */
final class UpgradeToastTask implements Runnable {
  /** The game activity to display under. */
  final GameActivity activity;

  /** Remember if the message has already shown at least once. */
  boolean shown;
  
  /** Set the message ID. */
  int messageResId;
  
  /** 
   * Enable this to show an image associated with the upgrade. The image to 
   * show depends on the {@link #iconResId} field. 
   */
  boolean showIcon;
  
  /** Set the image to show, if the {@link #showIcon} field is set to true. */
  int iconResId;
  
  /** Set whether to show a short or long toast. */
  int duration;
  
  /** Set this to true if the message should only be shown once. */
  boolean showOnce;
  
  /**
   * Construct the notifier for the upgrade unlocked message.
   * @param activity
   */
  public UpgradeToastTask(GameActivity activity) {
    // Defaults: the upgrade-unlocked text with its icon, short duration, shown on every run.
    this.activity = activity;
    this.shown = false;
    this.messageResId = R.string.toast_upgrade_unlocked;
    this.iconResId = R.drawable.ic_upgrade;
    this.showIcon = true;
    this.duration = Toast.LENGTH_SHORT;
    this.showOnce = false;
  }
  
  /**
   * Creates a new toast instance with the message, shown every time it runs.
   * 
   * @param activity The owner activity.
   * @param messageResId The message to display.
   */
  public UpgradeToastTask(GameActivity activity, int messageResId) {
    this(activity, messageResId, false);
  }
  
  /**
   * Creates a new toast instance with the message.
   * 
   * @param activity The owner activity.
   * @param messageResId The message to display.
   * @param showOnce Set to true if the message should only be shown once.
   */
  private UpgradeToastTask(GameActivity activity, int messageResId, boolean showOnce) {
    this.activity = activity;
    this.shown = false;
    this.messageResId = messageResId;
    // No icon here, so iconResId stays 0 and is never used.
    this.showIcon = false;
    this.duration = Toast.LENGTH_SHORT;
    this.showOnce = showOnce;
  }
  
  /*
   * The implementation of the Runnable task.
   */
  @Override
  public final void run() {
    // When showOnce is set, only the first run shows anything. Without it, every run shows a
    // toast.
    if (!showOnce || !shown) {
      // A new toast and view are inflated on each run.
      Toast t = new Toast(activity);
      View view = View.inflate(activity, R.layout.toast, null);
      ((TextView) view.findViewById(R.id.text)).
      setText(messageResId);
      if (showIcon) {
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconResId);
        view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
      } else {
        view.findViewById(R.id.icon).setVisibility(View.GONE);
      }
      t.setDuration(duration);
      t.setView(view);
      t.show();
      // Marked as shown even when showOnce is false, which has no effect in that case.
      shown = true;
    }
  }
}
