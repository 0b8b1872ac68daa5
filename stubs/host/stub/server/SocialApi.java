/*
 * Part of the server stand-in (see StubServer): follows, followers, searches, rankings and
 * gardens, all over the players it knows and their last saves.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Api;
import stub.server.StubServer.ApiError;
import stub.server.Store.User;

final class SocialApi {
    static final int FOLLOWING_LIMIT = 60;
    static final int FOLLOWER_LIMIT = 1000;
    static final int RECOMMEND_COUNT = 10;

    private SocialApi() {
    }

    static void register(Map<String, Api> api) {
        api.put("c/social/rul", SocialApi::recommendUsers);
        api.put("c/social/following", (u, req) -> page(follows(u, false), req));
        api.put("c/social/followers", (u, req) -> page(follows(u, true), req));
        api.put("c/social/followers/filtering", (u, req) -> {
            ArrayNode ids = Store.array();
            req.path("targetIds").forEach(id -> {
                User other = Store.user(id.asText());
                if (other != null && other.following.containsKey(u.code)) {
                    ids.add(other.code);
                }
            });
            return Store.object().set("followerIds", ids);
        });
        api.put("c/social/development_score_ranking", SocialApi::ranking);
        api.put("c/social/search2", (u, req) -> {
            ArrayNode users = Store.array();
            req.path("ids").forEach(id -> {
                User other = Store.user(id.asText());
                if (other != null) {
                    users.addObject().put("code", other.code).put("name", other.name()).put("lv", other.num("lv"))
                            .put("lastLogin", other.lastLogin).put("iconId", other.num("icon_id"))
                            .put("nicknameId", other.num("nickname_id"));
                }
            });
            // A search that finds none of the codes it names means no such user.
            if (users.isEmpty() && !req.path("ids").isEmpty()) {
                throw new ApiError(404, "404", "no such user");
            }
            return Store.object().set("users", users);
        });
        api.put("c/social/follow", SocialApi::follow);
        api.put("c/social/unfollow", (u, req) -> {
            u.following.remove(req.path("targetCode").asText());
            return Store.object();
        });
        api.put("c/social/garden", (u, req) -> {
            User other = Store.userOrFail(req.path("friendCode").asText());
            ObjectNode res = Store.object().put("userData", other.userData).put("tiles", other.tiles)
                    .put("tiles2", other.tiles2);
            res.set("coreData", other.coreData);
            return res;
        });
        api.put("c/social/rgl", SocialApi::recommendGardens);
    }

    /** Players other than user that user does not follow, the most recently seen first. */
    private static List<User> strangers(User user) {
        List<User> list = new ArrayList<>();
        for (User other : Store.USERS.values()) {
            if (other != user && !user.following.containsKey(other.code)) {
                list.add(other);
            }
        }
        list.sort(Comparator.comparingLong((User o) -> o.lastLogin).reversed());
        return list.subList(0, Math.min(RECOMMEND_COUNT, list.size()));
    }

    private static ObjectNode recommendUsers(User user, JsonNode req) {
        ArrayNode codes = Store.array();
        for (User other : strangers(user)) {
            codes.add(other.code);
        }
        ObjectNode res = Store.object().put("enableTime", System.currentTimeMillis() + 86400000L).put("type", 1);
        res.set("codes", codes);
        return res;
    }

    /** Who user follows, or who follows user, as {code, created_at}, the newest first. */
    private static List<ObjectNode> follows(User user, boolean followers) {
        List<ObjectNode> list = new ArrayList<>();
        if (followers) {
            for (User other : Store.USERS.values()) {
                Long at = other.following.get(user.code);
                if (at != null) {
                    list.add(Store.object().put("code", other.code).put("created_at", at));
                }
            }
        } else {
            user.following.forEach((code, at) -> list.add(Store.object().put("code", code).put("created_at", at)));
        }
        list.sort(Comparator.comparingLong((ObjectNode o) -> o.get("created_at").asLong()).reversed());
        return list;
    }

    private static ObjectNode page(List<ObjectNode> list, JsonNode req) {
        int from = Math.min(Math.max(0, req.path("offset").asInt()), list.size());
        int to = Math.min(list.size(), from + Math.max(0, req.path("limit").asInt()));
        return Store.object().set("users", StubServer.JSON.valueToTree(list.subList(from, to)));
    }

    private static ObjectNode ranking(User user, JsonNode req) {
        List<User> circle = new ArrayList<>();
        circle.add(user);
        for (String code : user.following.keySet()) {
            circle.add(Store.user(code));
        }
        circle.sort(Comparator.comparingInt((User o) -> o.num("development_score")).reversed());
        ArrayNode ranking = Store.array();
        for (User u : circle) {
            ranking.addObject().put("code", u.code).put("name", u.name()).put("level", u.num("lv"))
                    .put("iconId", u.num("icon_id")).put("nicknameId", u.num("nickname_id"))
                    .put("developmentScore", u.num("development_score")).put("createdAt", u.createdAt);
        }
        return Store.object().set("ranking", ranking);
    }

    private static ObjectNode follow(User user, JsonNode req) throws ApiError {
        User target = Store.userOrFail(req.path("targetCode").asText());
        if (target == user || user.following.containsKey(target.code)) {
            return Store.object();
        }
        if (user.following.size() >= FOLLOWING_LIMIT) {
            throw new ApiError(400, "20", "following limit");
        }
        if (follows(target, true).size() >= FOLLOWER_LIMIT) {
            throw new ApiError(400, "22", "follower limit");
        }
        user.following.put(target.code, System.currentTimeMillis());
        return Store.object();
    }

    /** Gardens of strangers, in the shape of the server's own tables, zlib-deflated and Base64. */
    private static ObjectNode recommendGardens(User user, JsonNode req) throws ApiError {
        ArrayNode list = Store.array();
        for (User other : strangers(user)) {
            ObjectNode head = Store.object().put("ClientID", other.code).put("Name", other.name())
                    .put("Level", other.num("lv")).put("CustomDecoID", other.num("custom_deco_id"));
            ObjectNode data = Store.object().put("Expansion", other.coreData.path("expansion").toString());
            data.put("SaveData", StubServer.blobText(other.userData)).put("Tiles", StubServer.blobText(other.tiles))
                    .put("Tiles2", StubServer.blobText(other.tiles2));
            list.addObject().put("user", packed(head)).put("userData", packed(data));
        }
        return Store.object().set("recommendList", list);
    }

    private static String packed(JsonNode node) {
        byte[] json = node.toString().getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(StubServer.deflate(json));
    }
}
