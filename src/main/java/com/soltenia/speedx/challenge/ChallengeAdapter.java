/*
 * Backs the open-challenges list with pages fetched from the backend. reload sends a request with
 * a null cursor and loadMore sends the stored cursor, both through BackendLink with this adapter
 * as the callback. Replies are posted to the UI thread as ChallengesResponseHandler or
 * ChallengesFailureHandler, which append rows, store the next cursor and update the loading and
 * failed flags. Those flags decide whether a footer follows the challenge rows: a progress row
 * while loading, or an error row with a retry button after a failure.
 */
package com.soltenia.speedx.challenge;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenia.speedx.BackendLink;
import com.soltenia.speedx.ChallengesListCallback;
import com.soltenia.speedx.R;
import com.soltenia.speedx.gamedata.Prefs;

import java.util.ArrayList;

import org.json.JSONObject;

final class ChallengeAdapter extends BaseAdapter implements ChallengesListCallback {

    /**
     * Challenge objects, appended page by page by the response handler.
     */
    ArrayList items = new ArrayList();
    /**
     * True between sending a request and handling its reply; while it is set and rows exist,
     * getCount adds a progress footer.
     */
    boolean loading;
    /**
     * Set by a failed request or an unparsable reply. It shows the error footer and blocks hasMore
     * until the next request clears it.
     */
    boolean failed;
    /**
     * Paging token from the last successful reply; it is null when that reply had no cursor, which
     * ends paging.
     */
    String cursor;
    final OpenChallengesDialog dialog;
    
    ChallengeAdapter(OpenChallengesDialog dialog) {
        this.dialog = dialog;
    }
    
    /**
     * Gate for the scroll listener: another page is requested only when no request is in flight,
     * the last one did not fail, and the backend returned a cursor.
     */
    public boolean hasMore() {
        return !loading && !failed && cursor != null;
    }

    /**
     * Type 0 is a challenge row, 1 the progress footer and 2 the error footer. Positions past the
     * rows exist only when getCount added a footer, so any other state there throws.
     */
    @Override public int getItemViewType(final int position) {
        if (position < items.size()) {
            return 0;
        } else {
            if (loading) {
                return 1;
            } else if (failed) {
                return 2;
            } else {
                throw new RuntimeException();
            }
        }
    }

    /**
     * Must match the three types that getItemViewType returns, so the list recycles each kind of
     * row separately.
     */
    @Override public int getViewTypeCount() {
        return 3;
    }
    
    @Override public int getCount() {
        // With no rows the count is 0 even while loading or failed; the dialog's own progress
        // and error views cover that case. For example, 10 rows while loading gives 11.
        return items.isEmpty() ? 0 : items.size() + (loading | failed ? 1 : 0);
    }

    /**
     * Footer positions return null, which onItemClick uses to ignore taps on them.
     */
    @Override public Object getItem(final int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override public long getItemId(final int position) {
        return position;
    }

    /**
     * A layout is inflated and given its typefaces only when no recycled view is passed in. A
     * recycled view always has the same type, because getItemViewType separates the three kinds of
     * row.
     */
    @Override public View getView(final int position, View convertView, final ViewGroup parent) {
        if (position >= items.size()) {
            // Failure wins over loading when choosing the footer layout.
            if (failed) {
                if (convertView == null) {
                    convertView = dialog.getLayoutInflater().inflate(R.layout.open_challenge_error_item,
                            null);
                    ((TextView) convertView.findViewById(R.id.error_text)).setTypeface(
                            dialog.titleTypeface);
                    final Button btn = (Button) convertView.findViewById(R.id.retry_button);
                    btn.setTypeface(dialog.titleTypeface);
                    // Retry calls loadMore, which re-requests the page at the current cursor.
                    btn.setOnClickListener(new AdapterRetryListener(this));
                }
            } else if (loading) {
                if (convertView == null) {
                    convertView = dialog.getLayoutInflater().inflate(R.layout.open_challenge_downloading_item,
                            null);
                    ((TextView) convertView.findViewById(R.id.progress_text)).setTypeface(
                            dialog.titleTypeface);
                }
            } else {
                throw new RuntimeException("Invalid list state !");
            }
        } else {
            if (convertView == null) {
                convertView = dialog.getLayoutInflater().inflate(R.layout.open_challenge_item, null);
                
                ((TextView) convertView.findViewById(R.id.contender_name)).setTypeface(
                        dialog.titleTypeface);
                ((TextView) convertView.findViewById(R.id.stake)).setTypeface(
                        dialog.titleTypeface);
                ((TextView) convertView.findViewById(R.id.difficulty)).setTypeface(
                        dialog.titleTypeface);
            }
            final Challenge challenge = (Challenge) items.get(position);
            ((TextView) convertView.findViewById(R.id.contender_name)).setText(challenge.contenderName);
            // Direct challenges show the rematch or direct mark; all others show the open mark.
            if (challenge.direct) {
                ((ImageView) convertView.findViewById(R.id.type_mark)).setImageResource(
                        challenge.rematch ? R.drawable.mark_rematch : R.drawable.mark_direct);
            } else {
                ((ImageView) convertView.findViewById(R.id.type_mark)).setImageResource(
                        R.drawable.mark_open);
            }
            // Stakes above the current balance are drawn in red. For example, a stake of 50 with a
            // balance of 30 is red, while a stake of 30 with a balance of 30 keeps the normal text
            // colour.
            if (challenge.stake > Prefs.getPouch().getBalance()) {
                ((TextView) convertView.findViewById(R.id.stake)).setTextColor(
                    Color.rgb(0xaa, 0x22, 0x22));
            } else {
                ((TextView) convertView.findViewById(R.id.stake)).setTextColor(
                        dialog.gameActivity.getResources().getColorStateList(
                                android.R.color.primary_text_dark));
            }
            ((TextView) convertView.findViewById(R.id.stake)).setText(
                    dialog.gameActivity.getResources().getString(R.string.item_price,
                            challenge.stake));
            
            final TextView d = (TextView) convertView.findViewById(R.id.difficulty);
            // Values 0 to 4 pick a label; any other value sets no text here.
            switch (challenge.difficulty) {
                case 0: d.setText(R.string.difficulty_casual); break;
                case 1: d.setText(R.string.difficulty_easy); break;
                case 2: d.setText(R.string.difficulty_normal); break;
                case 3: d.setText(R.string.difficulty_hard); break;
                case 4: d.setText(R.string.difficulty_pure); break;
            }
        }
        return convertView;
    }
    
    /**
     * Clears the cursor and the error state and marks loading before sending, so the progress
     * footer appears on the notify that follows whenever rows already exist.
     */
    public void reload() {
        loading = true;
        failed = false;
        cursor = null;
        // The cursor is null at this point, so the request carries no paging token.
        BackendLink.getInstance().listChallenges(dialog.gameActivity, dialog.gameActivity.getPlayerId(), cursor, this);
        notifyDataSetChanged();
    }
    
    /**
     * Marks loading before notifying, so getCount already includes the progress footer when the
     * scroll below runs.
     */
    public void loadMore() {
        loading = true;
        failed = false;
        final BackendLink link = BackendLink.getInstance();
        link.listChallenges(dialog.gameActivity, dialog.gameActivity.getPlayerId(), cursor, this);
        notifyDataSetChanged();
        // With the footer counted, count minus 1 is the progress row. For example, 20 rows give a
        // count of 21, so the list scrolls to position 20.
        dialog.challengeList.smoothScrollToPosition(dialog.adapter.getCount() - 1);
    }

    /**
     * Both callbacks post their work to the UI thread, where the handlers change adapter state and
     * views.
     */
    @Override public void onSuccess(final JSONObject response) {
        dialog.gameActivity.runOnUiThread(new ChallengesResponseHandler(this, response));
    }

    @Override public void onFailure() {
        dialog.gameActivity.runOnUiThread(new ChallengesFailureHandler(this));
    }
}
