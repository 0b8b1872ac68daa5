/*
 * Part of the server stand-in (see StubServer): the ranking of defence events, from the points
 * clients reported in event battles and helps (Store.POINTS) and the event battles and helps
 * themselves. The ranking event in force and its rewards come from the Schedule; a player
 * registers only while it runs.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Api;
import stub.server.Store.User;

final class RankingApi {
    private static final String BASE = "c/event_defense/ranking/";
    private static final int[] BORDERS = {1, 10, 100, 1000};

    private RankingApi() {
    }

    static void register(Map<String, Api> api) {
        api.put(BASE + "event", Schedule::rankingEvent);
        api.put(BASE + "user/progress", (u, req) -> userRank(u, req));
        api.put(BASE + "user/result", (u, req) -> userRank(u, req).put("received", marked("ranking", u, req)));
        for (String phase : new String[]{"progress", "results"}) {
            api.put(BASE + "all/" + phase, (u, req) -> rankers(req, null));
            api.put(BASE + "friends/" + phase, (u, req) -> rankers(req, u));
            api.put(BASE + "border/" + phase, RankingApi::borders);
        }
        api.put(BASE + "title/progress", RankingApi::titles);
        api.put(BASE + "title/results", (u, req) -> titles(u, req).put("battleCountReceived", marked("title1", u, req))
                .put("helpCountReceived", marked("title2", u, req)));
        api.put(BASE + "user/receive/ranking", (u, req) -> receive("ranking", u, req));
        api.put(BASE + "user/receive/title", (u, req) -> receive("title" + req.path("type").asInt(), u, req));
        api.put(BASE + "register", RankingApi::register);
    }

    /** Registers the player while the event runs; isProcessed false tells it is over. */
    private static ObjectNode register(User user, JsonNode req) {
        boolean running = Schedule.running(req.path("id").asText());
        if (running) {
            Store.MARKS.add(mark("registered", user, req));
        }
        return Store.object().put("isProcessed", running);
    }

    private static String mark(String what, User user, JsonNode req) {
        return what + "|" + req.path("id").asText() + "|" + user.code;
    }

    private static boolean marked(String what, User user, JsonNode req) {
        return Store.MARKS.contains(mark(what, user, req));
    }

    /**
     * Rewards of the event's table for the player's standing, once: the ranking rewards of the
     * smallest border at or above the player's rank, or a title's rewards when the player holds it.
     */
    private static ObjectNode receive(String what, User user, JsonNode req) {
        ObjectNode res = Store.object();
        ArrayNode coupons = res.putArray("coupons");
        if (!Store.MARKS.add(mark(what, user, req))) {
            return res;
        }
        JsonNode event = Schedule.rankingEventById(req.path("id").asText());
        JsonNode table;
        int border;
        if (what.equals("ranking")) {
            table = event.path("rankingRewards");
            int rank = userRank(user, req).get("rank").asInt();
            border = Integer.MAX_VALUE;
            for (JsonNode r : table) {
                if (rank > 0 && rank <= r.path("border").asInt()) {
                    border = Math.min(border, r.path("border").asInt());
                }
            }
        } else {
            boolean battles = what.equals("title1");
            table = event.path(battles ? "battleCountRewards" : "helpCountRewards");
            border = titles(user, req).path(battles ? "battleCountTopUser" : "helpCountTopUser").path("code")
                    .asText().equals(user.code) ? 1 : 0;
        }
        for (JsonNode r : table) {
            if (r.path("border").asInt() == border) {
                ObjectNode mail = ShopApi.mail(user, event.path("titleJa").asText(), r.path("presentType").asInt(),
                        r.path("value").asLong());
                coupons.add(((ObjectNode) mail.get("coupon")).put("presentCode", r.path("presentCode").asText()));
            }
        }
        return res;
    }

    /** Players with points in the event, the most points first; within friends if circle is set. */
    private static List<Map.Entry<String, Integer>> standings(JsonNode req, User circle) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : Store.POINTS.getOrDefault(req.path("id").asText(), Collections.emptyMap()).entrySet()) {
            if (circle == null || circle.code.equals(e.getKey()) || circle.following.containsKey(e.getKey())) {
                list.add(e);
            }
        }
        list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        return list;
    }

    private static ObjectNode userRank(User user, JsonNode req) {
        List<Map.Entry<String, Integer>> list = standings(req, null);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey().equals(user.code)) {
                return Store.object().put("rank", i + 1).put("point", list.get(i).getValue());
            }
        }
        return Store.object().put("rank", 0).put("point", 0);
    }

    private static ObjectNode ranker(int rank, Map.Entry<String, Integer> e) {
        User u = Store.user(e.getKey());
        return Store.object().put("rank", rank).put("code", u.code).put("name", u.name()).put("level", u.num("lv"))
                .put("iconId", u.num("icon_id")).put("nicknameId", u.num("nickname_id")).put("point", e.getValue());
    }

    private static ObjectNode rankers(JsonNode req, User circle) {
        List<Map.Entry<String, Integer>> list = standings(req, circle);
        ArrayNode rankers = Store.array();
        for (int i = 0; i < Math.min(100, list.size()); i++) {
            rankers.add(ranker(i + 1, list.get(i)));
        }
        return Store.object().set("rankers", rankers);
    }

    private static ObjectNode borders(User user, JsonNode req) {
        List<Map.Entry<String, Integer>> list = standings(req, null);
        ArrayNode borders = Store.array();
        for (int border : BORDERS) {
            if (border <= list.size()) {
                borders.add(ranker(border, list.get(border - 1)).put("border", border));
            }
        }
        return Store.object().set("borderRankers", borders);
    }

    /** Most event bosses defeated and most helps given in the event, with the player's own counts. */
    private static ObjectNode titles(User user, JsonNode req) {
        String id = req.path("id").asText();
        Map<String, Integer> battles = new HashMap<>();
        for (Store.Battle b : Store.BATTLES) {
            if (b.eventId.equals(id) && b.state() == 1) {
                battles.merge(b.code, 1, Integer::sum);
            }
        }
        Map<String, Integer> helps = new HashMap<>();
        for (Store.Help h : Store.HELPS) {
            if (h.battle.eventId.equals(id) && (h.state == 1 || h.state == 2)) {
                helps.merge(h.helperCode, 1, Integer::sum);
            }
        }
        ObjectNode res = Store.object().put("battleCountScore", battles.getOrDefault(user.code, 0))
                .put("helpCountScore", helps.getOrDefault(user.code, 0));
        res.set("battleCountTopUser", top(battles));
        res.set("helpCountTopUser", top(helps));
        return res;
    }

    private static ObjectNode top(Map<String, Integer> counts) {
        String best = null;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (best == null || e.getValue() > counts.get(best)) {
                best = e.getKey();
            }
        }
        if (best == null) {
            return Store.object().put("code", "").put("name", "").put("level", 0).put("iconId", 0)
                    .put("nicknameId", 0).put("score", 0);
        }
        User u = Store.user(best);
        return Store.object().put("code", u.code).put("name", u.name()).put("level", u.num("lv"))
                .put("iconId", u.num("icon_id")).put("nicknameId", u.num("nickname_id")).put("score", counts.get(best));
    }
}
