/*
 * Checks player data returned by the backend against the local uuid and routes the result.
 * Matching data is applied through BackendLink, a different uuid goes to onPlayerMismatch, and
 * malformed data goes to onPlayerDataError.
 */
package com.soltenia.speedx;

import org.json.JSONException;
import org.json.JSONObject;

final class PlayerCheckRunnable implements Runnable {

    final GameActivity activity;
    final JSONObject playerData;

    PlayerCheckRunnable(final GameActivity activity, final JSONObject data) {
        this.activity = activity;
        this.playerData = data;
    }

    @Override public final void run() {
        // uuid of the local player
        final String uuid = com.tapjoy.aa.a(activity);

        try {
            // getJSONObject throws JSONException when "player" is missing or is not an object, so
            // that case ends in the catch.
            final JSONObject player = this.playerData.getJSONObject("player");
            if (null == player) {
                // problem in returned data
                activity.onPlayerDataError();
            } else if (uuid.equals(player.getString("uuid"))) {
                // The whole response is passed on, not just the player object.
                BackendLink.applyServerPlayer(activity, this.playerData);
            } else {
                // UUIDs do not match
                activity.onPlayerMismatch(this.playerData);
            }
        } catch (JSONException ex) {
            // problem in returned data
            activity.onPlayerDataError();
        }
    }

}
