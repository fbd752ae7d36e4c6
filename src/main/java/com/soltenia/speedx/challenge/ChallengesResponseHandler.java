/*
 * Applies one successful page reply on the UI thread. Each challenge is parsed into a temporary
 * list; the cursor and the rows are stored only when the whole array parses, and a parse error
 * marks the adapter failed instead. The first reply runs the list's fade-in layout animation and
 * fades out the progress view, while later pages clear the layout animation.
 */
package com.soltenia.speedx.challenge;

import android.view.View;

import com.soltenia.speedx.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class ChallengesResponseHandler implements Runnable {
    
    final ChallengeAdapter adapter;
    final JSONObject response;
    
    ChallengesResponseHandler(ChallengeAdapter adapter, JSONObject response) {
        this.adapter = adapter;
        this.response = response;
    }

    @Override
    public void run() {
        // Captured before anything is appended: an empty list means this is the first page shown,
        // which decides the animations below.
        final boolean initialLoad = adapter.items.isEmpty(); 
        adapter.loading = false;
        adapter.failed = false;
        try {
            // Rows go to a local list first, so a bad entry midway leaves the adapter's rows and
            // cursor unchanged.
            final ArrayList list = new ArrayList();
            // A missing cursor becomes null, which stops hasMore from requesting more pages.
            final String cursor = response.has("cursor") ? response.getString("cursor") : null;
            final JSONArray challenges = response.getJSONArray("challenges");
            final int n = challenges.length();
            for (int i = 0; i < n; i++) {
                final JSONObject c = challenges.getJSONObject(i);
                final Challenge challenge = new Challenge();
                challenge.challengeId = c.getLong("id");
                challenge.contenderName = c.getString("contenderAlias");
                challenge.direct = c.getBoolean("direct");
                // rematch is optional and defaults to false; the other fields are required, and
                // their getters throw a JSONException when a field is absent.
                challenge.rematch = c.optBoolean("rematch", false);
                challenge.difficulty = c.getInt("difficulty");
                challenge.stake = c.getInt("stake");
                
                list.add(challenge);
            }
            adapter.cursor = cursor;
            adapter.items.addAll(list);
            // Still empty after appending means the backend returned no challenges at all, so the
            // empty message fades in.
            if (adapter.items.isEmpty()) {
                adapter.dialog.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
                adapter.dialog.findViewById(R.id.empty_message).startAnimation(adapter.dialog.fadeIn);
            }
            adapter.dialog.findViewById(R.id.error).setVisibility(View.GONE);
        } catch (final Throwable t) {
            t.printStackTrace();
            // For the first page the full error view below shows this failure; for later pages the
            // error footer row does.
            adapter.failed = true;
        }
        if (initialLoad) {
            adapter.dialog.animateListLayout();
            adapter.dialog.findViewById(R.id.progress).startAnimation(adapter.dialog.fadeOut);
            if (adapter.failed) {
                adapter.dialog.findViewById(R.id.error).setVisibility(View.VISIBLE);
                adapter.dialog.findViewById(R.id.error).startAnimation(adapter.dialog.fadeIn);
            }
        } else {
            // appended page: no layout animation
            adapter.dialog.challengeList.setLayoutAnimation(null);
        }
        adapter.notifyDataSetChanged();
    }
}
