/*
 * Dialog listing open challenges the player can accept. onCreate builds the views and the fade
 * animations that the adapter's handlers share. onStart attaches a fresh ChallengeAdapter, starts
 * loading and resets the progress, error and empty views. Pouch changes repaint the balance label
 * and the list on the UI thread. Tapping a challenge opens the store when its stake exceeds the
 * balance; otherwise it opens a confirm box whose accept button calls the activity.
 */
package com.soltenia.speedx.challenge;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;
import com.soltenia.speedx.ui.HideOnAnimationEnd;
import com.soltenia.speedx.gamedata.Pouch;
import com.soltenia.speedx.gamedata.PouchListener;
import com.soltenia.speedx.gamedata.Prefs;

public final class OpenChallengesDialog extends GameDialog implements
        AdapterView.OnItemClickListener, PouchListener {

    /**
     * Set in onCreate and read by the adapter, the scroll listener and the response handler.
     */
    ListView challengeList;
    /**
     * Replaced by a new instance on each onStart, so rows from an earlier showing are dropped.
     */
    ChallengeAdapter adapter;
    /**
     * 300 ms fades used by the response handler; fadeOut carries a HideOnAnimationEnd listener for
     * the progress view.
     */
    AlphaAnimation fadeOut, fadeIn;

    public OpenChallengesDialog(final GameActivity gameActivity) {
        super(gameActivity, true);
    }
    
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_open_challenges);
        
        final View content = getLayoutInflater().inflate(R.layout.open_challenges, null);
        addContent(content);
        challengeList = (ListView) findViewById(R.id.list);
        challengeList.setOnItemClickListener(this);
        // Set before any data arrives, so the first rows fade in one after another.
        animateListLayout();
        
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300L);
        fadeOut.setAnimationListener(new HideOnAnimationEnd(findViewById(R.id.progress)));
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300L);
        
        findViewById(R.id.error_retry).setOnClickListener(new ErrorRetryListener(this));
        ((TextView) findViewById(R.id.empty_message)).setText(R.string.open_challenges_not_found);
        applyTypeface();
        challengeList.setOnScrollListener(new ChallengesScrollListener(this));
        // INVISIBLE keeps the credits label's space in the layout, while GONE removes the icon's
        // space.
        findViewById(R.id.get_credits).setVisibility(View.INVISIBLE);
        findViewById(R.id.get_credits_icon).setVisibility(View.GONE);
    }

    @Override protected void onStart() {
        // A new adapter on each start means reload always begins with no rows, which the response
        // handler treats as the first load.
        challengeList.setAdapter(adapter = new ChallengeAdapter(this));
        adapter.reload();
        ((TextView) findViewById(R.id.balance)).setText(
                getContext().getResources().getString(R.string.current_balance,
                        Prefs.getPouch().getBalance()));
        // Initial state for a new load; the handlers later hide, show or fade these views.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.error).setVisibility(View.GONE);
        findViewById(R.id.empty_message).setVisibility(View.GONE);
    }
    
    /**
     * Posted as a BalanceRefresher so the label and the list change on the UI thread.
     */
    private void refreshBalance() {
        gameActivity.runOnUiThread(new BalanceRefresher(this));
    }
    
    @Override public void onPouchChanged(final Pouch oldPouch, final Pouch newPouch) {
        refreshBalance();
    }
    
    @Override public void onRefresh() {
        refreshBalance();
    }

    @Override public void onItemClick(final AdapterView parent, final View view,
            final int position, final long id) {
        final Resources res = gameActivity.getResources();
        final Challenge challenge = (Challenge) parent.getItemAtPosition(position);
        // the loading and error footer rows carry no challenge
        if (challenge == null) {
            return;
        }
        // For example, a stake of 100 with a balance of 80 opens the store, while equal values
        // show the accept prompt.
        if (challenge.stake > Prefs.getPouch().getBalance()) {
            gameActivity.openStore(false);
        } else {
            // The accept text is formatted with the contender name and the stake, then parsed as
            // HTML.
            new MessageDialog(gameActivity,
                    R.drawable.ic_challenges_dlg,
                    res.getString(R.string.title_accept_challenge),
                    Html.fromHtml(res.getString(R.string.accept_challenge_msg,
                            challenge.contenderName, challenge.stake)),
                    res.getString(R.string.alert_button_accept),
                    res.getString(R.string.alert_button_cancel),
                    new ChallengeAcceptListener(this, challenge)).show();
        }
    }
    
    private void applyTypeface() {
        ((TextView) findViewById(R.id.balance)).setTypeface(titleTypeface);
        // Every child of the header must be a TextView, or the cast below throws.
        final ViewGroup header = (ViewGroup) findViewById(R.id.header);
        final int n = header.getChildCount();
        for (int i = 0; i < n; i++) {
            ((TextView) header.getChildAt(i)).setTypeface(titleTypeface);
        }
        ((TextView) findViewById(R.id.progress_text)).setTypeface(titleTypeface);
        ((TextView) findViewById(R.id.empty_message)).setTypeface(titleTypeface);
        ((Button) findViewById(R.id.error_retry)).setTypeface(titleTypeface);
        ((TextView) findViewById(R.id.error_text)).setTypeface(titleTypeface);
    }

    /**
     * Installs a fresh 300 ms fade-in layout animation with a 0.1 delay, so each row starts 30 ms
     * after the one before it. The response handler calls this again for the first page.
     */
    final void animateListLayout() {
        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300L);
        final LayoutAnimationController lac = new LayoutAnimationController(animation, 0.1f);
        challengeList.setLayoutAnimation(lac);
    }
}
