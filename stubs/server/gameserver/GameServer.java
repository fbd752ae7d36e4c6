/*
 * Stand-in for the game's server, which the client reaches through BackendLink: a small HTTP
 * server on this machine (127.0.0.1), written from the requests the client sends and the answers
 * it reads. Each action is a POST to <address>/<action> with a JSON body, answered with one JSON
 * object, or {"error": {"code": n}} (1 insufficient funds, 2 unknown or not allowed, 3 unknown
 * player, 4 already accepted). It keeps players (alias, device uuid, pouch, unlockables, results
 * not yet told) and challenges (seed, stake, both results) in memory; the stakes of a challenge go
 * to its winner, and both get their stake back on a tie.
 * Start: new GameServer(port).start(); the client finds it through the system property
 * speedx.backend, set to address(). Tests and the README's start command start it.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {
  /** Open challenges a page of challenges_list holds. */
  public static final int PAGE = 10;

  static final class Player {
    String alias, uuid;
    int credits, tapCredits;
    JSONObject unlockables;
    Integer untoldPrize;
  }

  static final class Challenge {
    long id, seed;
    String contender, contenderAlias, contestant, contestantAlias;
    boolean direct, rematch, accepted;
    int difficulty, stake;
    Integer contenderResult, contestantResult;
  }

  private final Map<String, Player> players = new HashMap<String, Player>();
  private final List<Challenge> challenges = new ArrayList<Challenge>();
  private final Random random = new Random();
  private final HttpServer http;

  public GameServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::serve);
  }

  public GameServer start() {
    http.start();
    return this;
  }

  public void stop() {
    http.stop(0);
  }

  /** The address the client posts to, ending in a slash. */
  public String address() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  private void serve(HttpExchange exchange) throws IOException {
    int status = 200;
    byte[] out;
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = exchange.getRequestBody()) {
        in.transferTo(body);
      }
      String action = exchange.getRequestURI().getPath().substring(1);
      JSONObject answer = handle(action, new JSONObject(body.toString("UTF-8")));
      if (answer == null) {
        status = 404;
        answer = new JSONObject();
      }
      out = answer.toString().getBytes(StandardCharsets.UTF_8);
    } catch (JSONException e) {
      status = 400;
      out = new byte[0];
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(out);
    }
  }

  /** Answers one action as its request gives it, or null for an action the server doesn't know. */
  public synchronized JSONObject handle(String action, JSONObject req) throws JSONException {
    switch (action) {
    case "profile_login":
    case "profile_update": {
      Player p = players.get(req.getString("id"));
      if (p == null) {
        p = new Player();
        p.uuid = req.getString("uuid");
        JSONObject pouch = req.getJSONObject("pouch");
        p.credits = pouch.getInt("credits");
        p.tapCredits = pouch.getInt("tapCredits");
        p.unlockables = req.getJSONObject("unlockables");
        players.put(req.getString("id"), p);
      } else if (p.uuid.equals(req.getString("uuid"))) {
        merge(p.unlockables, req.getJSONObject("unlockables"));
      }
      if (req.has("alias")) {
        p.alias = req.getString("alias");
      }
      if ("profile_update".equals(action)) {
        return new JSONObject();
      }
      JSONObject player = new JSONObject().put("uuid", p.uuid).put("pouch", pouch(p))
          .put("unlockables", p.unlockables);
      return status(req.getString("id"), p).put("player", player);
    }
    case "profile_synchronize":
      // This device takes the player over.
      if (player(req) == null) {
        return error(3);
      }
      player(req).uuid = req.getString("uuid");
      return new JSONObject();
    case "profile_update_pouch": {
      Player p = player(req);
      if (p == null) {
        return error(3);
      }
      p.credits += req.getJSONObject("pouch").getInt("credits") - req.getJSONObject("old").getInt("credits");
      p.tapCredits = Math.max(p.tapCredits, req.getJSONObject("pouch").getInt("tapCredits"));
      return new JSONObject().put("pouch", pouch(p));
    }
    case "profile_update_adfree":
      if (player(req) == null) {
        return error(3);
      }
      player(req).unlockables.put("adFree", req.getBoolean("adFree"));
      return new JSONObject();
    case "profile_check_challenges_status":
      return player(req) == null ? error(3) : status(req.getString("playerId"), player(req));
    case "challenge_create": {
      Player p = player(req);
      if (p == null) {
        return error(3);
      }
      int stake = req.getInt("stake");
      if (p.credits + p.tapCredits < stake) {
        return error(1);
      }
      p.credits -= stake;
      Challenge c = new Challenge();
      c.id = challenges.size() + 1;
      c.seed = random.nextLong();
      c.contender = req.getString("playerId");
      c.contenderAlias = p.alias;
      c.contestant = req.optString("contestant", null);
      c.contestantAlias = req.optString("contestantAlias", null);
      c.direct = c.contestant != null;
      c.rematch = req.has("rematch");
      c.difficulty = req.getInt("difficulty");
      c.stake = stake;
      challenges.add(c);
      return new JSONObject().put("challenge", json(c)).put("pouch", pouch(p));
    }
    case "challenge_accept": {
      Player p = player(req);
      Challenge c = challenge(req.getLong("challengeId"));
      String id = req.getString("playerId");
      if (p == null) {
        return error(3);
      } else if (c == null || c.contenderResult == null || c.contender.equals(id)
          || c.direct && !c.contestant.equals(id)) {
        return error(2);
      } else if (c.accepted) {
        return error(4);
      } else if (p.credits + p.tapCredits < c.stake) {
        return error(1);
      }
      p.credits -= c.stake;
      c.accepted = true;
      c.contestant = id;
      c.contestantAlias = p.alias;
      return new JSONObject().put("challenge", json(c)).put("pouch", pouch(p));
    }
    case "challenge_open": {
      Challenge c = challenge(req.getLong("id"));
      if (c == null || c.contenderResult != null) {
        return error(2);
      }
      c.contenderResult = req.getInt("result");
      return new JSONObject();
    }
    case "challenge_finish": {
      Challenge c = challenge(req.getLong("id"));
      if (c == null || !c.accepted || c.contestantResult != null) {
        return error(2);
      }
      c.contestantResult = req.getInt("result");
      Player contender = players.get(c.contender);
      int result = Integer.compare(c.contenderResult, c.contestantResult);
      // The contender hears of it on the next login or status check; the contestant's prize comes
      // in this answer, and the client adds it to its pouch.
      contender.untoldPrize = (contender.untoldPrize == null ? 0 : contender.untoldPrize) + result * c.stake;
      contender.credits += (result + 1) * c.stake;
      JSONObject answer = new JSONObject().put("challenge", json(c));
      if (result == 0) {
        players.get(c.contestant).credits += c.stake;
      } else if (result < 0) {
        answer.put("prize", 2 * c.stake);
      }
      return answer;
    }
    case "challenges_list": {
      String id = req.getString("playerId");
      int from = req.has("cursor") ? Integer.parseInt(req.getString("cursor")) : 0;
      JSONArray page = new JSONArray();
      int i = from;
      for (; i < challenges.size() && page.length() < PAGE; i++) {
        Challenge c = challenges.get(i);
        if (c.contenderResult != null && !c.accepted && !c.contender.equals(id)
            && (!c.direct || c.contestant.equals(id))) {
          page.put(json(c));
        }
      }
      JSONObject answer = new JSONObject().put("challenges", page);
      return i < challenges.size() ? answer.put("cursor", String.valueOf(i)) : answer;
    }
    case "challenges_history": {
      String id = req.getString("playerId");
      JSONArray list = new JSONArray();
      for (Challenge c : challenges) {
        if (c.contender.equals(id) || id.equals(c.contestant) && c.contestantResult != null) {
          list.put(json(c));
        }
      }
      return new JSONObject().put("challenges", list);
    }
    default:
      return null;
    }
  }

  private Player player(JSONObject req) throws JSONException {
    return players.get(req.getString("playerId"));
  }

  private Challenge challenge(long id) {
    return id >= 1 && id <= challenges.size() ? challenges.get((int) id - 1) : null;
  }

  private static JSONObject error(int code) throws JSONException {
    return new JSONObject().put("error", new JSONObject().put("code", code));
  }

  private static JSONObject pouch(Player p) throws JSONException {
    return new JSONObject().put("credits", p.credits).put("tapCredits", p.tapCredits);
  }

  private static JSONObject json(Challenge c) throws JSONException {
    return new JSONObject().put("id", c.id).put("seed", c.seed).put("contender", c.contender)
        .put("contenderAlias", c.contenderAlias).putOpt("contestant", c.contestant)
        .putOpt("contestantAlias", c.contestantAlias).put("direct", c.direct).put("rematch", c.rematch)
        .put("difficulty", c.difficulty).put("stake", c.stake).putOpt("contenderResult", c.contenderResult)
        .putOpt("contestantResult", c.contestantResult);
  }

  /** Direct challenges waiting for the player, and the sum won or lost in challenges not yet told. */
  private JSONObject status(String id, Player p) throws JSONException {
    int direct = 0, rematch = 0;
    for (Challenge c : challenges) {
      if (c.direct && id.equals(c.contestant) && !c.accepted && c.contenderResult != null) {
        direct++;
        rematch += c.rematch ? 1 : 0;
      }
    }
    JSONObject answer = new JSONObject().put("directChallengesPending", direct)
        .put("rematchChallengesPending", rematch);
    if (p.untoldPrize != null) {
      answer.put("finishedChallengesPrize", p.untoldPrize).put("pouch", pouch(p));
      p.untoldPrize = null;
    }
    return answer;
  }

  /** Keeps the higher level of each upgrade, and the stages of the device that got further. */
  private static void merge(JSONObject kept, JSONObject sent) throws JSONException {
    JSONArray upgrades = kept.optJSONArray("upgrades"), more = sent.optJSONArray("upgrades");
    if (upgrades == null || more == null) {
      kept.putOpt("upgrades", more);
    } else {
      for (int i = 0; i < more.length(); i++) {
        upgrades.put(i, Math.max(upgrades.optInt(i), more.getInt(i)));
      }
    }
    JSONArray stages = kept.getJSONArray("stages"), theirs = sent.getJSONArray("stages");
    if (theirs.getInt(theirs.length() - 1) > stages.getInt(stages.length() - 1)) {
      kept.put("stages", theirs);
    }
    kept.put("adFree", kept.optBoolean("adFree") || sent.optBoolean("adFree"));
  }
}
