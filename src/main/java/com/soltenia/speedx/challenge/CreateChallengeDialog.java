/*
 * Lets the player choose difficulty, stake and mode for a new challenge or a rematch, and keeps
 * the stake display in step with the credit balance. Call setRematch or clearRematch before the
 * dialog starts, because onStart reads isRematch, opponent, difficulty and rematchStake to lock
 * the mode and difficulty and to set a minimum stake. The listener classes share this dialog's
 * package fields. The chosen difficulty is the first disabled button in diffbar. Stake changes and
 * pouch updates go through refreshStakeDisplay, and the friend picker's listeners write opponent.
 */
package com.soltenia.speedx.challenge;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;
import com.soltenia.speedx.gamedata.Pouch;
import com.soltenia.speedx.gamedata.PouchListener;
import com.soltenia.speedx.gamedata.Prefs;
import com.openfeint.api.resource.User;

/**
 * Dialog for a new challenge or a rematch. The selected difficulty is the one disabled button in
 * diffbar, and opponent holds the rematch's opponent or the friend picked for a direct challenge.
 */
public final class CreateChallengeDialog extends GameDialog implements PouchListener {
	/**
	 * True from setRematch until clearRematch. While true, the mode and difficulty are locked and
	 * rematchStake becomes the minimum stake.
	 */
	boolean isRematch = false;
	/**
	 * Index of the diffbar button to disable (mark as chosen) during a rematch; it is only read in
	 * onStart.
	 */
	private int difficulty;
	/**
	 * Minimum stake in credits during a rematch; the seek bar is pushed back up when the user
	 * picks less.
	 */
	int rematchStake = 0;
	User opponent = null;
	ChooseContestantDialog contestantDialog;
	/**
	 * Only passed on to startRematch, so it matters only while isRematch is true.
	 */
	long challengeId;

	public CreateChallengeDialog(final GameActivity activity) {
		super(activity, false);
		// Built once and reused for every pick; its two listeners carry the result back into
		// opponent.
		contestantDialog = new ChooseContestantDialog(activity);
		contestantDialog.setOnDismissListener(new ContestantDismissListener(this));
		contestantDialog.setOnCancelListener(new ContestantCancelListener(this));
	}

	private void scheduleRefresh() {
		// Pouch callbacks do not touch views directly; they post the refresh to the UI thread.
		gameActivity.runOnUiThread(new UpdateStakeTask(this));
	}
	
	/**
	 * Must precede show(), since onStart applies these values. opponent must be non-null, because
	 * onStart reads its name.
	 */
	public final void setRematch(final User opponent, final long challengeId, final int difficulty, final int stake) {
		isRematch = true;
		this.difficulty = difficulty;
		this.challengeId = challengeId;
		this.opponent = opponent;
		rematchStake = stake;
	}

	/**
	 * Leaves difficulty, challengeId and rematchStake unchanged; they are only read while
	 * isRematch is true.
	 */
	public final void clearRematch() {
		isRematch = false;
		opponent = null;
	}

	@Override
	public final void onPouchChanged(final Pouch oldPouch, final Pouch newPouch) {
		scheduleRefresh();
	}

	@Override
	public final void onRefresh() {
		scheduleRefresh();
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		final DisplayMetrics dm = new DisplayMetrics();
		gameActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Widths above 1100 pixels get the wide layout. Otherwise, a width-to-height ratio of at
		// most 1.5, or a scaledDensity below 1, counts as portrait. Example: 800x480 at density
		// 1.5 gives a ratio of 1.67, so it takes the last branch with 714 by 336 pixels.
		final boolean isLarge = dm.widthPixels > 1100;
		final boolean isPortrait = (float) dm.widthPixels / (float) dm.heightPixels <= 1.5f || dm.scaledDensity < 1f;
		super.onCreate(savedInstanceState);
		if (isLarge) {
			addContent(getLayoutInflater().inflate(R.layout.new_challenge, null), (int) (800f * dm.scaledDensity),
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		} else if (isPortrait) {
			// Low-density portrait screens get 400 instead of 450 scaled pixels of width.
			if (dm.scaledDensity < 1f) {
				addContent(getLayoutInflater().inflate(R.layout.new_challenge, null),
						(int) (400f * dm.scaledDensity), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				addContent(getLayoutInflater().inflate(R.layout.new_challenge, null),
						(int) (450f * dm.scaledDensity), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			}
		} else {
			addContent(getLayoutInflater().inflate(R.layout.new_challenge, null),
					(int) (476f * dm.scaledDensity), (int) (224f * dm.scaledDensity));
		}

		setTitle(R.string.title_create_challenge);
		setIconVisible(false);
		final ViewGroup diffBar = (ViewGroup) (findViewById(R.id.diffbar));
		final View.OnClickListener listener = new DifficultyClickListener(this, diffBar);
		final int n = diffBar.getChildCount();
		int lastDisabled = -1;

		for (int i = 0; i < n; ++i) {
			final View v = diffBar.getChildAt(i);
			if (!v.isEnabled()) {
				lastDisabled = i;
			}
			v.setOnClickListener(listener);
		}
		
		// If the layout leaves every button enabled, the first one is disabled, so a difficulty is
		// always shown as chosen.
		if (lastDisabled < 0)
			diffBar.getChildAt(0).setEnabled(false);

		((SeekBar) findViewById(R.id.seekbar_stake)).setThumbOffset(14);
		((SeekBar) findViewById(R.id.seekbar_stake)).setOnSeekBarChangeListener(new StakeSeekListener(this));
		findViewById(R.id.btn_action).setOnClickListener(new CreateClickListener(this, diffBar));
		((RadioGroup) (findViewById(R.id.mode))).setOnCheckedChangeListener(new ModeCheckedListener(this));
		applyTypeface();
		// Registered once per creation, so later balance changes recolour the stake and switch the
		// action button.
		Prefs.getPouch().addUpdateListener(this);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// Both checks below use this value, read before any adjustment.
		final int stake = getStakeValue();
		final int balance = Prefs.getPouch().getBalance();

		// A rematch cannot go below the earlier stake: with the bar at 10 credits and rematchStake
		// 20, progress is set to 4.
		if (isRematch && stake < rematchStake) {
			((SeekBar) (findViewById(R.id.seekbar_stake))).setProgress(stakeToProgress(rematchStake));
		}

		refreshStakeDisplay();

		// For a new challenge, a stake above the balance drops to the lowest step, 1 credit, and
		// the display is refreshed again.
		if (!isRematch && stake > balance) {
			((SeekBar) (findViewById(R.id.seekbar_stake))).setProgress(0);
			refreshStakeDisplay();
		}

		if (isRematch) {
			setTitle(R.string.title_create_challenge_rematch);
			RadioButton radioCreate = (RadioButton) (findViewById(R.id.radio0));
			RadioButton radioDirect = (RadioButton) (findViewById(R.id.radio1));
			radioCreate.setEnabled(false);
			// Both radio buttons are locked with direct mode checked, since a rematch always
			// targets opponent.
			radioDirect.setChecked(true);
			radioDirect.setEnabled(false);
			final String title = gameActivity.getResources().getString(R.string.create_challenge_mode_direct_with_name,
					opponent.name);
			radioDirect.setText(title);
			final ViewGroup diffBar = (ViewGroup) (findViewById(R.id.diffbar));
			final int n = diffBar.getChildCount();

			// Only the button at index difficulty is disabled, marking it as chosen;
			// DifficultyClickListener ignores taps during a rematch.
			for (int i = 0; i < n; ++i) {
				final Button button = (Button) (diffBar.getChildAt(i));
				button.setEnabled(i != difficulty);
			}
		} else {
			setTitle(R.string.title_create_challenge);
			// A new challenge starts with any earlier picked opponent cleared.
			resetToCreateMode();
		}

		// The colour list is picked by mode and applied to every difficulty button.
		final ColorStateList color = (isRematch ? gameActivity.getResources().getColorStateList(
				R.color.disabled_toggle_button_text_color)
				: gameActivity.getResources().getColorStateList(R.color.toggle_button_text_color));
		final ViewGroup diffBar = (ViewGroup) (findViewById(R.id.diffbar));
		final int n = diffBar.getChildCount();

		for (int i = 0; i < n; ++i) {
			final Button button = (Button) (diffBar.getChildAt(i));
			button.setTextColor(color);
		}
	}

	private void applyTypeface() {
		final ViewGroup diffbar = (ViewGroup) (findViewById(R.id.diffbar));
		final int n = diffbar.getChildCount();

		for (int i = 0; i < n; ++i) {
			final Button b = (Button) (diffbar.getChildAt(i));
			b.setTypeface(titleTypeface);
		}

		((TextView) (findViewById(R.id.header_diff))).setTypeface(titleTypeface);
		((TextView) (findViewById(R.id.header_stake))).setTypeface(titleTypeface);
		((TextView) (findViewById(R.id.header_mode))).setTypeface(titleTypeface);
		((TextView) (findViewById(R.id.stake_display))).setTypeface(titleTypeface);
		((RadioButton) (findViewById(R.id.radio0))).setTypeface(titleTypeface);
		((RadioButton) (findViewById(R.id.radio1))).setTypeface(titleTypeface);
		((TextView) (findViewById(R.id.balance))).setTypeface(titleTypeface);
		((Button) (findViewById(R.id.btn_action))).setTypeface(titleTypeface);
	}

	/**
	 * Shows the stake and colours it red when it exceeds the balance. Also shows the balance, and
	 * the action button reads create or get credits; CreateClickListener repeats the same stake <=
	 * balance test.
	 */
	final void refreshStakeDisplay() {
		final int stake = getStakeValue();
		final int balance = Prefs.getPouch().getBalance();
		((TextView) (findViewById(R.id.stake_display))).setText(stake + "cr");
		final boolean canAfford = (stake <= balance);
		((TextView) (findViewById(R.id.stake_display))).setTextColor(canAfford ? Color.rgb(0xee, 0xee, 0xee) : Color
				.rgb(0xaa, 0x22, 0x22));

		((TextView) (findViewById(R.id.balance))).setText(getContext().getResources().getString(
				R.string.current_balance, balance));

		((Button) (findViewById(R.id.btn_action))).setText(canAfford ? R.string.create_challenge : R.string.get_credits);
	}

	/**
	 * Also clears any picked opponent, since opponent holds it.
	 */
	final void resetToCreateMode() {
		RadioButton radioCreate = (RadioButton) (findViewById(R.id.radio0));
		RadioButton radioDirect = (RadioButton) (findViewById(R.id.radio1));
		opponent = null;
		radioCreate.setChecked(true);
		radioDirect.setText(R.string.create_challenge_mode_direct);
		radioCreate.setEnabled(true);
		radioDirect.setEnabled(true);
	}

	/**
	 * Maps seek bar positions 0 to 5 to stakes of 1, 2, 5, 10, 20 and 50 credits. Any other
	 * position throws, so the bar's maximum must be 5.
	 */
	final int getStakeValue() {
		final int selection = ((SeekBar) (findViewById(R.id.seekbar_stake))).getProgress();
		int returnValue;
		switch (selection) {
		case 0:
			returnValue = 1;
			break;
		case 1:
			returnValue = 2;
			break;
		case 2:
			returnValue = 5;
			break;
		case 3:
			returnValue = 10;
			break;
		case 4:
			returnValue = 20;
			break;
		case 5:
			returnValue = 50;
			break;
		default:
			throw new RuntimeException();
		}

		return returnValue;
	}

	/**
	 * Inverse of getStakeValue, rounding up to the next step: a stake of 15 gives 4 (20 credits),
	 * and anything above 20 gives 5.
	 */
	static int stakeToProgress(final int stake) {
		if (stake <= 1)
			return 0;
		if (stake <= 2)
			return 1;
		if (stake <= 5)
			return 2;
		if (stake <= 10)
			return 3;
		if (stake <= 20)
			return 4;
		return 5;
	}
}
