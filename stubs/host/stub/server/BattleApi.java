/*
 * Part of the server stand-in (see StubServer): defence battles and help requests, both the
 * everyday ones (c/battle/defense) and those of a defence event (c/event_defense/defense), from
 * the bosses, damage and points the clients report. Battle state: 0 running, 1 defeated,
 * 2 ran out of time.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Api;
import stub.server.StubServer.ApiError;
import stub.server.Store.Battle;
import stub.server.Store.Help;
import stub.server.Store.User;

final class BattleApi {
    private final boolean event;

    private BattleApi(boolean event) {
        this.event = event;
    }

    static void register(Map<String, Api> api) {
        new BattleApi(false).register(api, "c/battle/defense");
        new BattleApi(true).register(api, "c/event_defense/defense");
    }

    private void register(Map<String, Api> api, String base) {
        api.put(base, (u, req) -> processed(Store.object().set("battle", current(u, eventId(req)))));
        api.put(base + "/create", this::create);
        api.put(base + "/update", this::update);
        api.put(base + "/help", this::requestHelp);
        api.put(base + "/help/availables", (u, req) -> helpers(ownBattle(u, req, req.path("battleId").asLong())));
        api.put(base + "/help/cancel", (u, req) -> {
            ownHelp(u, req).state = 3;
            return Store.object();
        });
        api.put(base + "/help/requests", this::requests);
        api.put(base + "/help/process", this::process);
        api.put(base + "/help/receive", this::receive);
    }

    private String eventId(JsonNode req) {
        return event ? req.path("defenceEventId").asText() : "";
    }

    private ObjectNode processed(ObjectNode res) {
        return event ? res.put("isProcessed", true) : res;
    }

    /** Ends a running battle whose time is up. */
    private static void expire(Battle battle) {
        if (battle.state() == 0 && Store.nowSec() > battle.json.path("reachedAt").asLong()) {
            battle.json.put("state", 2);
        }
    }

    /** The player's running battle, or one that just ran out; else an empty battle with id 0. */
    private ObjectNode current(User user, String eventId) {
        for (int i = Store.BATTLES.size() - 1; i >= 0; i--) {
            Battle b = Store.BATTLES.get(i);
            if (b.code.equals(user.code) && b.eventId.equals(eventId) && b.state() == 0) {
                expire(b);
                return b.json;
            }
        }
        ObjectNode none = Store.object().put("id", 0).put("code", user.code).put("clientVersion", "").put("bossId", 0)
                .put("bossLv", 0).put("hp", 0).put("maxHp", 0).put("reachedAt", 0).put("state", 0).put("createdAt", 0);
        none.putObject("reward").put("xp", 0).put("coin", 0).put(event ? "point" : "itemId", 0);
        return none;
    }

    private ObjectNode create(User user, JsonNode req) {
        ObjectNode json = Store.object().put("clientVersion", req.path("clientVersion").asText())
                .put("bossId", req.path("bossId").asInt()).put("bossLv", req.path("bossLv").asInt())
                .put("hp", req.path("bossHp").asInt()).put("maxHp", req.path("bossHp").asInt())
                .put("reachedAt", req.path("reachedAt").asLong()).put("state", 0).put("createdAt", Store.nowSec());
        json.set("reward", req.path("reward"));
        Battle battle = new Battle(user.code, eventId(req), json);
        Store.BATTLES.add(battle);
        return processed(Store.object().put("battleId", battle.id));
    }

    private Battle ownBattle(User user, JsonNode req, long id) throws ApiError {
        for (Battle b : Store.BATTLES) {
            if (b.id == id && b.code.equals(user.code) && b.eventId.equals(eventId(req))) {
                return b;
            }
        }
        throw new ApiError(404, "404", "no such battle");
    }

    private static void hit(Battle battle, int damage) {
        int hp = Math.max(0, battle.json.path("hp").asInt() - Math.max(0, damage));
        battle.json.put("hp", hp);
        if (hp == 0) {
            battle.json.put("state", 1);
        }
    }

    private void addPoints(User user, JsonNode req) {
        if (event && req.path("point").asInt() > 0) {
            Store.POINTS.computeIfAbsent(eventId(req), k -> new java.util.LinkedHashMap<>())
                    .merge(user.code, req.path("point").asInt(), Integer::sum);
        }
    }

    private ObjectNode update(User user, JsonNode req) throws ApiError {
        Battle battle = ownBattle(user, req, req.path("battleId").asLong());
        expire(battle);
        if (battle.state() == 0) {
            hit(battle, req.path("damage").asInt());
            // The event's points go to the player who defeats the boss.
            if (battle.state() == 1) {
                addPoints(user, req);
            }
        }
        Store.save(user, req);
        return processed(Store.object().set("battle", battle.json));
    }

    private List<Help> helpsOf(Battle battle) {
        List<Help> list = new ArrayList<>();
        for (Help h : Store.HELPS) {
            if (h.battle == battle && h.state != 3) {
                list.add(h);
            }
        }
        return list;
    }

    private ObjectNode helpJson(Help h) {
        return Store.object().put("id", h.id).put("helperCode", h.helperCode).put("battleId", h.battle.id)
                .put("code", h.battle.code).put("damage", h.damage);
    }

    private ObjectNode helpers(Battle battle) {
        ArrayNode helpers = Store.array();
        for (Help h : helpsOf(battle)) {
            User helper = Store.user(h.helperCode);
            ObjectNode json = helpers.addObject();
            json.set("help", helpJson(h));
            json.put("name", helper.name()).put("level", helper.num("lv")).put("nicknameId", helper.num("nickname_id"))
                    .put(event ? "iconId" : "iconId2", helper.num("icon_id")).put("state", h.state);
            if (!event) {
                json.put("title", "");
            }
        }
        return Store.object().set("helpers", helpers);
    }

    /** Asks every player who follows the owner and has not been asked for this battle yet. */
    private ObjectNode requestHelp(User user, JsonNode req) throws ApiError {
        Battle battle = ownBattle(user, req, req.path("battleId").asLong());
        List<String> asked = new ArrayList<>();
        for (Help h : helpsOf(battle)) {
            asked.add(h.helperCode);
        }
        if (battle.state() == 0) {
            for (User follower : Store.USERS.values()) {
                if (follower.following.containsKey(user.code) && !asked.contains(follower.code)) {
                    Store.HELPS.add(new Help(battle, follower.code));
                }
            }
        }
        return helpers(battle);
    }

    private Help ownHelp(User user, JsonNode req) throws ApiError {
        for (Help h : Store.HELPS) {
            if (h.id == req.path("helpId").asLong() && h.battle.eventId.equals(eventId(req))
                    && (h.battle.code.equals(user.code) || h.helperCode.equals(user.code))) {
                return h;
            }
        }
        throw new ApiError(404, "404", "no such help");
    }

    /** The battle owner and every helper who did damage, the most damage first, at most ten. */
    private List<ObjectNode> top10(Battle battle) {
        List<ObjectNode> list = new ArrayList<>();
        int helped = 0;
        for (Help h : helpsOf(battle)) {
            helped += h.damage;
            if (h.damage > 0) {
                list.add(Store.object().put("code", h.helperCode).put("damage", h.damage));
            }
        }
        int done = battle.json.path("maxHp").asInt() - battle.json.path("hp").asInt();
        list.add(Store.object().put("code", battle.code).put("damage", Math.max(0, done - helped)));
        list.sort(Comparator.comparingInt((ObjectNode o) -> o.get("damage").asInt()).reversed());
        return list.subList(0, Math.min(10, list.size()));
    }

    private ObjectNode requests(User user, JsonNode req) {
        ArrayNode battles = Store.array();
        ArrayNode contributions = Store.array();
        for (Help h : Store.HELPS) {
            if (!h.helperCode.equals(user.code) || !h.battle.eventId.equals(eventId(req))) {
                continue;
            }
            expire(h.battle);
            if (h.state == 0 && h.battle.state() == 0) {
                ObjectNode json = h.battle.json.deepCopy().put("helpId", h.id).put("damage", h.damage)
                        .put("name", Store.user(h.battle.code).name());
                battles.add(json);
            } else if (h.state == 1 && h.battle.state() == 1) {
                List<ObjectNode> top = top10(h.battle);
                int rank = 0;
                while (rank < top.size() && !top.get(rank).get("code").asText().equals(user.code)) {
                    rank++;
                }
                ObjectNode json = contributions.addObject().put("id", h.id).put("helperCode", user.code)
                        .put("code", h.battle.code).put("rank", rank + 1).put("bossId", h.battle.json.path("bossId").asInt())
                        .put("bossLv", h.battle.json.path("bossLv").asInt());
                json.set("reward", h.battle.json.path("reward"));
                json.set("top10", StubServer.JSON.valueToTree(top));
            }
        }
        ObjectNode res = Store.object();
        res.set("helpBattles", battles);
        res.set("contributions", contributions);
        return res;
    }

    /** The helper's attack: resultCode 0 when it hit a running battle, 1 when it was too late. */
    private ObjectNode process(User user, JsonNode req) throws ApiError {
        Help help = ownHelp(user, req);
        expire(help.battle);
        if (!help.helperCode.equals(user.code) || help.state != 0 || help.battle.state() != 0) {
            return Store.object().put("resultCode", 1);
        }
        help.damage += Math.max(0, req.path("damage").asInt());
        help.state = 1;
        hit(help.battle, req.path("damage").asInt());
        return Store.object().put("resultCode", 0);
    }

    private ObjectNode receive(User user, JsonNode req) throws ApiError {
        Help help = ownHelp(user, req);
        if (!help.helperCode.equals(user.code) || help.state != 1) {
            throw new ApiError(400, "400", "nothing to receive");
        }
        help.state = 2;
        addPoints(user, req);
        Store.save(user, req);
        User owner = Store.user(help.battle.code);
        ObjectNode names = Store.object();
        for (ObjectNode c : top10(help.battle)) {
            names.put(c.get("code").asText(), Store.user(c.get("code").asText()).name());
        }
        ObjectNode res = Store.object().put("name", owner.name()).put("level", owner.num("lv"))
                .put("nicknameId", owner.num("nickname_id")).put(event ? "iconId" : "iconId2", owner.num("icon_id"))
                .put("state", help.battle.state());
        if (!event) {
            res.put("title", "");
        }
        res.set("top10NameMap", names);
        return processed(res);
    }
}
