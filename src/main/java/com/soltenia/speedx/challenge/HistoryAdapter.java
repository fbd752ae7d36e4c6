/*
 * Feeds the challenge history list of ChallengesHistoryDialog. reload empties the entries, asks
 * BackendLink for the current player's history with this adapter as the callback, and redraws the
 * now empty list. The backend answer comes back through onSuccess or onFailure, which pass the
 * JSON object or the failure to HistoryResponseHandler or HistoryFailureHandler on the UI thread.
 * getView turns each ChallengeItem in entries into a history_item row and reuses recycled rows.
 */
package com.soltenia.speedx.challenge;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenia.speedx.BackendLink;
import com.soltenia.speedx.ChallengesHistoryCallback;
import com.soltenia.speedx.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Inner list which adapts fetched JSON data of History into ListView.
 */
final class HistoryAdapter extends BaseAdapter implements ChallengesHistoryCallback {
	/**
	 * List based on which this adapter works.
	 */
	ArrayList entries = new ArrayList();
	
	/**
	 * Dialog owning this adapter.
	 */
	final ChallengesHistoryDialog dialog;
	
	HistoryAdapter(ChallengesHistoryDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Every row counts as clickable here; HistoryItemClickListener alone decides whether a click
	 * on a row does anything.
	 */
	@Override
    public final boolean areAllItemsEnabled() {
		return true;
	}

	@Override
    public final int getCount() {
		return entries.size();
	}

	@Override
	public final Object getItem(int position) {
		// Positions past the end give null instead of throwing, while getView indexes entries
		// without such a check.
		return position < entries.size()? entries.get(position): null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Fonts are set only when a row is inflated, because a recycled row already carries them.
		if(null == convertView) {
			view = dialog.getLayoutInflater().inflate(R.layout.history_item, null);
			((TextView)view.findViewById(R.id.opponent_name)).setTypeface(dialog.titleTypeface);
			((TextView)view.findViewById(R.id.stake)).setTypeface(dialog.titleTypeface);
			((TextView)view.findViewById(R.id.difficulty)).setTypeface(dialog.titleTypeface);
			((TextView)view.findViewById(R.id.status)).setTypeface(dialog.titleTypeface);
		}
		// The list is a raw ArrayList, so each element is cast back to the ChallengeItem it is
		// expected to hold.
		ChallengeItem entry = (ChallengeItem)entries.get(position);
		Resources resources = dialog.gameActivity.getResources();
		((TextView)view.findViewById(R.id.opponent_name)).setText(entry.userName);
		((TextView)view.findViewById(R.id.status)).setText(entry.status);
		// The two flags pick one of four marks: direct with rematch, direct, open with rematch, or
		// open.
		if(entry.isDirect) {
			if(entry.isRematch) {
				((ImageView)view.findViewById(R.id.type_mark)).setImageResource(R.drawable.mark_rematch);
			}
			else {
				((ImageView)view.findViewById(R.id.type_mark)).setImageResource(R.drawable.mark_direct);
			}
		}
		else {
			if(entry.isRematch) {
				((ImageView)view.findViewById(R.id.type_mark)).setImageResource(R.drawable.mark_open_rematch);
			}
			else {
				((ImageView)view.findViewById(R.id.type_mark)).setImageResource(R.drawable.mark_open);
			}
		}
		((TextView)view.findViewById(R.id.stake)).setText(resources.getString(R.string.item_price,
                entry.stake));
		TextView difficultyView = ((TextView)view.findViewById(R.id.difficulty));
        // Difficulty codes 0 to 4 map to casual, easy, normal, hard and pure; no other code
        // changes the text.
        switch(entry.difficulty) {
            case 0:
                difficultyView.setText(R.string.difficulty_casual);
                break;
            case 1:
                difficultyView.setText(R.string.difficulty_easy);
                break;
            case 2:
                difficultyView.setText(R.string.difficulty_normal);
                break;
            case 3:
                difficultyView.setText(R.string.difficulty_hard);
                break;
            case 4:
                difficultyView.setText(R.string.difficulty_pure);
                break;
        }
		// use the entry's background if it has one, otherwise a transparent one
		if(null == entry.background) {
			// The background is set in both branches because a recycled row may still show the
			// drawable of the entry it last displayed.
			view.setBackgroundColor(dialog.getContext().getResources().
                    getColor(android.R.color.transparent));
		}
		else {
			view.setBackgroundDrawable(entry.background);
		}
		return view;
	}

	public final void reload() {
		// Entries are cleared before the fetch starts, so old rows vanish while the new history
		// loads.
		entries.clear();
		BackendLink.getInstance().fetchChallengesHistory(dialog.gameActivity,
                dialog.gameActivity.getPlayerId(), this);
		notifyDataSetChanged();
	}

	@Override
	public final void onSuccess(final JSONObject object) {
		// The answer is moved to the UI thread because entries and the ListView may only be
		// changed there.
		dialog.gameActivity.runOnUiThread(new HistoryResponseHandler(this, object));
	}

	@Override
	public final void onFailure() {
		dialog.gameActivity.runOnUiThread(new HistoryFailureHandler(this));
	}
}
