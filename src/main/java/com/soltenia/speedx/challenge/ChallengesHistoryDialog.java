package com.soltenia.speedx.challenge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;
import com.soltenia.speedx.ui.HideOnAnimationEnd;

/**
 * For showing full challenges history with rematching option and possibility to join opponent.
 * Skeleton for the dialog. Details in {@link com.soltenia.speedx.challenge.HistoryAdapter}.
 */
public final class ChallengesHistoryDialog extends GameDialog {
	/**
	 * Fading out progress animation when results are loaded.
	 */
	AlphaAnimation fadeOutAnimation;
	
	/**
	 * Fading in ListView animation when history is shown.
	 */
	AlphaAnimation fadeInAnimation;
	
	/**
	 * Table consisting of challenge items adapted to challenge record structure.
	 */
	ListView historyList;
	
	/**
	 * Functional gist of this dialog.
	 */
	HistoryAdapter adapter;
	
	/**
	 * Creates a fullscreen history dialog.
	 * @param context Owner context.
	 */
	public ChallengesHistoryDialog(GameActivity context) {
		// Always fullscreen: it uses the fullscreen theme, fills the screen and reports through
		// onFullscreenDialogClosed.
		super(context, true);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_challenges_history);
		
		// add custom container to XML template
    	View view = getLayoutInflater().inflate(R.layout.challenges_history, null);
    	// This must precede the lookups below, because list, progress, header and error views come
    	// from challenges_history.
    	addContent(view);
    	
		// initialize list
    	historyList = (ListView)findViewById(R.id.list);
    	// initialize list animation
    	startListAnimation();

		// animation to fade out progress
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(300);
		fadeOutAnimation.setAnimationListener(new HideOnAnimationEnd(findViewById(R.id.progress)));

		// fade in the whole list
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(300);
    	
		// set n/a listeners
		findViewById(R.id.error_retry).setOnClickListener(new HistoryRetryClickListener(this));
		((TextView)findViewById(R.id.empty_message)).setText(R.string.challenges_history_not_found);
		
		// This runs after addContent, since the header and message views belong to the added
		// layout.
		applyTypefaces();
	}
	
	@Override
	protected final void onStart() {
	    super.onStart();
		// set up adapter
		historyList.setAdapter(adapter = new HistoryAdapter(this));
		historyList.setOnItemClickListener(new HistoryItemClickListener(this));
		// start loading values
		adapter.reload();
		// turn progress on, errors off
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		// The progress view shows, and the error and empty views stay hidden, until the loading
		// callbacks change them.
		findViewById(R.id.error).setVisibility(View.GONE);
    	findViewById(R.id.empty_message).setVisibility(View.GONE);
    	// switch off info banner
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    	// The flag is written once, on the first start. The banner is hidden on every start
    	// regardless of the flag.
    	if(prefs.getBoolean("__rematch_info", true)) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean("__rematch_info", false);
    		editor.commit();
    	}
    	findViewById(R.id.rematch_info).setVisibility(View.GONE);
	}
	
	/**
	 * Overrides fonts for supplied dialog children.
	 */
	private void applyTypefaces() {
		ViewGroup header = (ViewGroup)findViewById(R.id.header);
		for(int childIndex = 0, icount = header.getChildCount(); childIndex < icount;
				childIndex++) {
			// Only direct children of the header are restyled. Buttons are included, since Button
			// extends TextView.
			View child = header.getChildAt(childIndex);
			if(child instanceof TextView) {
				((TextView)child).setTypeface(titleTypeface);
			}
		}
		((TextView)findViewById(R.id.progress_text)).setTypeface(titleTypeface);
		((TextView)findViewById(R.id.empty_message)).setTypeface(titleTypeface);
		((Button)findViewById(R.id.error_retry)).setTypeface(titleTypeface);
		((TextView)findViewById(R.id.error_text)).setTypeface(titleTypeface);
	}
	
	/**
	 * Sets a fade-in layout animation for the challenge history items.
	 */
	final void startListAnimation() {
    	AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
    	fadeInAnimation.setDuration(300);
    	// Each row starts 0.1 of 300 ms, that is 30 ms, after the previous one. This local
    	// animation is separate from the fadeInAnimation field.
    	LayoutAnimationController controller = new LayoutAnimationController(fadeInAnimation, 0.1f);
		historyList.setLayoutAnimation(controller);
	}
}
