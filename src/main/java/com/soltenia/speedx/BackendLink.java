/*
 * Sends game profile and challenge requests to a backend as JSON payloads, each queued as a
 * BackendRequestTask on one background thread, so requests run one at a time in the order they
 * were submitted. A lazily created singleton owns that executor and an HttpClient with fixed
 * timeouts. shutdown marks the link closed, stops both and clears the singleton, so the next
 * getInstance builds a fresh one. Results for the activity are posted to its UI thread with
 * runOnUiThread. applyServerPlayer merges a server player record into the local pouch, upgrade
 * levels, ad-free time and stage progress, then notifies the activity.
 */
package com.soltenia.speedx;

import android.content.Context;

import com.soltenia.speedx.gamedata.Pouch;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.gamedata.StageProgressStore;
import com.soltenia.speedx.gamedata.UpgradeTable;
import com.openfeint.api.resource.User;
import com.tapjoy.aa;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendLink {
  /**
   * Each constant names the backend operation of one request; the public methods pick one and pass
   * it through sendRequest to the task.
   */
  public enum Action {
    profile_login,
    profile_get,
    profile_update,
    profile_update_pouch,
    profile_clear_adfree,
    profile_update_adfree,
    profile_synchronize,
    profile_check_challenges_status,
    profile_activate_appleads,
    challenge_create, 
    challenge_open,
    challenge_info,    
    challenge_accept,  
    challenge_finish,
    challenges_list,
    challenges_history,    
    contest_score
  }

  /**
   * Null until the first getInstance call, and null again after shutdown.
   */
  private static BackendLink instance;
  
  /**
   * A single worker thread, so queued requests never overlap; shutdownNow drops the ones not yet
   * started.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Set by shutdown; login and updateProfile read it under this object's lock before building a
   * payload.
   */
  boolean closed = false;
  /**
   * Built in the constructor with its timeouts; shutdown closes its connection manager.
   */
  HttpClient httpClient;

  /**
   * The created flag is handed unchanged to StartChallengeRunnable, which runs on the activity's
   * UI thread.
   */
  static void postResult(GameActivity activity, JSONObject data, boolean created) {
    activity.runOnUiThread(new StartChallengeRunnable(data, activity, created));
  }

  // false for the background actions: clearing ad-free, pouch updates and challenge status checks
  static boolean isInteractive(Action action) {
    // For example, profile_update_pouch gives false and profile_login gives true; every action not
    // named here, profile_synchronize included, counts as interactive.
    return Action.profile_clear_adfree != action && Action.profile_update_pouch != action
        && Action.profile_check_challenges_status != action;
  }

  /**
   * Whether the player is told of a failed request: only for the actions that the player started.
   */
  static boolean reportsFailure(Action action) {
    return isInteractive(action);
  }

  /**
   * The answer to a created or accepted challenge starts its race on the UI thread.
   */
  static void processChallenge(GameActivity activity, JSONObject result, boolean created) {
    postResult(activity, result, created);
  }

  /**
   * Synchronized on the class, so concurrent first calls still create only one instance.
   */
  public synchronized static BackendLink getInstance() {
    if (instance == null) instance = new BackendLink();
    return instance;
  }
  
  public final void login(final Context ctx, final String player, final String alias) {
    try {
      synchronized (this) {
        if (closed || !Prefs.isReady()) return; // already shut down or not ready
        
        // The payload reads local Prefs state, so the isReady check above must come first.
        JSONObject data = buildLoginPayload(ctx, player, alias);
        
        // Queuing inside the lock keeps a concurrent shutdown from slipping in between the closed
        // check and the submit.
        sendRequest(ctx, Action.profile_login, data, null);
      } // end sync
    } catch (JSONException jx) {
      // A JSONException from put is rethrown unchecked, so callers need not handle it; the other
      // request methods do the same.
      throw new RuntimeException(jx);
    }
  }
  
  public final void updateProfile(final Context ctx, final String player, final String alias) {
    try {
      synchronized (this) {
        if (closed || !Prefs.isReady()) return; // already shut down or not ready
      
        JSONObject data = buildLoginPayload(ctx, player, alias);
        // Same payload as login, so the server again receives alias, pouch, stages, upgrades and
        // the ad-free flag.
        sendRequest(ctx, Action.profile_update, data, null);
      } // end sync
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }
  }
  
  public final void syncProfile(final Context ctx, final String player, final JSONObject profile) {
    try {
      // Applies the server profile locally on the calling thread before the request is queued; the
      // cast requires ctx to be a GameActivity.
      applyServerPlayer((GameActivity) ctx, profile);

      JSONObject data = new JSONObject();
      data.put("playerId", player);
      // The uuid comes from aa.a(ctx), the same source buildLoginPayload uses.
      data.put("uuid", aa.a(ctx));
      sendRequest(ctx, Action.profile_synchronize, data, null);
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }
  }
  
  public final void updatePouch(final Context ctx, final String player, final Pouch was, final Pouch now) {
    try {
      JSONObject data = new JSONObject();
      data.put("playerId", player);
      // Both the previous and the new pouch contents are sent, under old and pouch.
      data.put("old", was.toJSON());
      data.put("pouch", now.toJSON());
      sendRequest(ctx, Action.profile_update_pouch, data, null);
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }
  }
  
  public final void createChallenge(final Context ctx, final String player, 
                              final User contestant, final int difficulty, final int stake) {
    try {
      JSONObject data = new JSONObject();
      data.put("playerId", player);
      // With no contestant, the keys contestant and contestantAlias are left out and only player,
      // difficulty and stake are sent.
      if (contestant != null) {
        data.put("contestant", contestant.resourceID());
        data.put("contestantAlias", contestant.name);
      }
      data.put("difficulty", difficulty);
      data.put("stake", stake);

      sendRequest(ctx, Action.challenge_create, data, null);
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }    
  }  
  
  public final void createRematchChallenge(final Context ctx, final String player, 
      final User contestant, final long challengeId, final int difficulty, final int stake) {
    try {
      JSONObject data = new JSONObject();
      data.put("playerId", player);
      // Unlike createChallenge, contestant must not be null here; the earlier challenge id goes
      // under rematch.
      data.put("contestant", contestant.resourceID());
      data.put("contestantAlias", contestant.name);
      data.put("difficulty", difficulty);
      data.put("stake", stake);
      data.put("rematch", challengeId);
      
      sendRequest(ctx, Action.challenge_create, data, null);      
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }    
  }
    
  public final void acceptChallenge(final Context ctx, final String player, final long challengeId) {
    try {
      JSONObject data = new JSONObject();
      data.put("playerId", player);
      data.put("challengeId", challengeId);

      sendRequest(ctx, Action.challenge_accept, data, null);      
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }    
  }
  
  public final void openChallenge(final Context ctx, final long challengeId, final int result) {
    try {
      JSONObject data = new JSONObject();
      data.put("id", challengeId);
      data.put("result", result);
      
      // No callback is sent here, while finishChallenge hands its callback on to the task.
      sendRequest(ctx, Action.challenge_open, data, null);
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }    
  }  
  
  public final void finishChallenge(final Context ctx, final long challengeId, final int result, ChallengeCallback callback) {
    try {
      JSONObject data = new JSONObject();
      data.put("id", challengeId);
      data.put("result", result);
      
      // sendRequest takes a FailureCallback, so a ChallengeCallback must be usable as one.
      sendRequest(ctx, Action.challenge_finish, data, callback);
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }     
  }
  
  public final void listChallenges(final Context ctx, final String player, 
      final String cursor, ChallengesListCallback callback) {
    try {
      JSONObject data = new JSONObject();
      data.put("playerId", player);
      // A null cursor leaves the key out of the request.
      if (cursor != null) {
        data.put("cursor", cursor);
      }
      
      sendRequest(ctx, Action.challenges_list, data, callback);
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }     
  }

  public final void fetchChallengesHistory(final Context ctx, final String player, 
                                           ChallengesHistoryCallback callback) {
    try {
      JSONObject data = new JSONObject();
      data.put("playerId", player);
      
      sendRequest(ctx, Action.challenges_history, data, callback);
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }    
  }
  
  public final void updateAdFree(final Context ctx, final String player, final boolean on) {
    try {
      JSONObject data = new JSONObject();
      data.put("playerId", player);
      data.put("adFree", on);
      
      sendRequest(ctx, Action.profile_update_adfree, data, null);
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }        
  }
  
  public final void checkChallengesStatus(final Context ctx, final String player) {
    try {
      JSONObject data = new JSONObject();
      data.put("playerId", player);
      
      sendRequest(ctx, Action.profile_check_challenges_status, data, null);
    } catch (JSONException jx) {
      throw new RuntimeException(jx);
    }      
  }
  
  public final void shutdown() {
    synchronized (this) {
      // Set under the lock, so later login and updateProfile calls return early.
      closed = true;
      
      // shutdownNow interrupts a running task and discards queued ones.
      executor.shutdownNow();
      httpClient.getConnectionManager().shutdown();
      // Code still holding this object keeps the stopped link; getInstance will build a new one.
      instance = null;
    }
  }
  
  // -- internals --------------------

  private BackendLink() {
    // Initializes the HTTP client
    BasicHttpParams params = new BasicHttpParams();
    // 10 seconds to connect, 15 seconds of socket inactivity per read, and a 64 KB socket buffer.
    HttpConnectionParams.setConnectionTimeout(params, 10000);
    HttpConnectionParams.setSoTimeout(params, 15000);
    HttpConnectionParams.setSocketBufferSize(params, 65536);
    httpClient = new DefaultHttpClient(params);
  }
  
  private void sendRequest(Context ctx, Action action, JSONObject properties, FailureCallback callback) {
    // runs on the single background executor
    executor.execute(new BackendRequestTask(this, properties, ctx, action, callback));
  }
  
  static void notifyResult(GameActivity activity, JSONObject data) {
    // switch to UI thread
    activity.runOnUiThread(new ChallengeNotifier(data, activity));
  }
  
  private static JSONObject buildLoginPayload(final Context ctx, final String player, final String alias)
                                                          throws JSONException {
    // Gathers the full local state: id, optional alias, uuid, pouch, and an unlockables object
    // holding stage progress, upgrade levels and an ad-free flag.
    JSONObject data = new JSONObject();
    data.put("id", player);
    
    if (alias != null) {
      data.put("alias", alias);
    }
    data.put("uuid", aa.a(ctx));
    Pouch pouch = Prefs.getPouch();
    data.put("pouch", pouch.toJSON());
    
    JSONObject extra = new JSONObject();
    extra.put("stages", toJsonArray(StageProgressStore.exportState()));
    extra.put("upgrades", toJsonArray(UpgradeTable.getLevels()));
    extra.put("adFree", !Prefs.isAdFree());
    
    data.put("unlockables", extra);    
       
    return data;
  }
  
  private static JSONArray toJsonArray(int[] a) {
    // Example: {3, 0, 5} becomes [3, 0, 5]; an empty array gives an empty JSONArray.
    final JSONArray b = new JSONArray();
    for (int x : a) {
      b.put(x);
    }
    return b;
  }
  
  private static int[] toIntArray(JSONArray a) throws JSONException {
    // An empty JSONArray gives int[0]; getInt throws JSONException when an element can't be read
    // as an int.
    final int[] b = new int[a.length()];
    for (int i=0, n=b.length; i<n; i++) {
      b[i] = a.getInt(i);
    }
    return b;
  }  
  
  static void applyServerPlayer(GameActivity gameActivity, JSONObject data) 
                                           throws JSONException {

    // When Prefs isn't ready, nothing is merged, and neither the activity callback nor the
    // notification happens.
    if (Prefs.isReady()) {
      // Throws JSONException if player, pouch, unlockables or stages is missing; upgrades and
      // adFree are optional.
      JSONObject json = data.getJSONObject("player");
      // pouch
      Pouch serverPouch = new Pouch(json.getJSONObject("pouch"));
      // The server pouch goes to the local pouch's sync instead of replacing it.
      Prefs.getPouch().sync(serverPouch);

      // upgrades and ad-free status
      JSONObject extra = json.getJSONObject("unlockables");
      if (extra.has("upgrades")) UpgradeTable.mergeLevels(toIntArray(extra.getJSONArray("upgrades")));

      // Adds one unit of ad-free time only when the server flag is true and Prefs.isAdFree() is
      // true; a missing flag counts as false.
      if (extra.optBoolean("adFree", false) && Prefs.isAdFree()) {
        Prefs.addAdFreeTime(1);
      }
      
      // stages progress
      StageProgressStore.mergeState(toIntArray(extra.getJSONArray("stages")));
      
      // Runs on the calling thread, before the notification is queued for the UI thread.
      gameActivity.onPlayerDataSynced();
      
      notifyResult(gameActivity, data);
    }
  }
}
