/*
 * Part of the server stand-in (see StubServer): everything it keeps, in memory only, for the
 * life of the JVM: players, their saved data, follows, mail, battles, helps and ranking points.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    static final SecureRandom RANDOM = new SecureRandom();

    static final class Session {
        final String id;
        final String code;
        final byte[] key;

        Session(String id, String code, byte[] key) {
            this.id = id;
            this.code = code;
            this.key = key;
        }
    }

    static final class User {
        final String code;
        String uuid;
        /** CoreData JSON as last sent by the client. */
        JsonNode coreData;
        /** zlib-deflated JSON blobs as the client sent them. */
        byte[] userData, tiles, tiles2;
        final long createdAt = nowSec();
        long lastLogin;
        long lastCharged;
        int paidRuby;
        /** Transfer code while one is issued. */
        String token;
        /** Codes this player follows, with the time (ms) each follow began. */
        final Map<String, Long> following = new LinkedHashMap<>();
        /** Mailbox JSON objects not yet read. */
        final List<ObjectNode> mails = new ArrayList<>();
        final List<String> purchasedPackages = new ArrayList<>();

        User(String code) {
            this.code = code;
        }

        String name() {
            return text("user_name");
        }

        int num(String field) {
            return coreData.path(field).asInt();
        }

        String text(String field) {
            return coreData.path(field).asText("");
        }
    }

    /** A defence battle; event battles carry their event id and points. */
    static final class Battle {
        final long id = ids++;
        final String code;
        final String eventId;
        final ObjectNode json;

        Battle(String code, String eventId, ObjectNode json) {
            this.code = code;
            this.eventId = eventId;
            this.json = json.put("id", id).put("code", code);
        }

        int state() {
            return json.path("state").asInt();
        }
    }

    /** A help request from a battle's owner to one helper. */
    static final class Help {
        final long id = ids++;
        final Battle battle;
        final String helperCode;
        int damage;
        /** 0 asked, 1 helped, 2 reward received, 3 cancelled. */
        int state;

        Help(Battle battle, String helperCode) {
            this.battle = battle;
            this.helperCode = helperCode;
        }
    }

    static long ids = 1;
    static final Map<String, User> USERS = new LinkedHashMap<>();
    static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    static final List<Battle> BATTLES = new ArrayList<>();
    static final List<Help> HELPS = new ArrayList<>();
    /** Ranking points per event id, then per player code. */
    static final Map<String, Map<String, Integer>> POINTS = new LinkedHashMap<>();
    /** Marks of what players did once per ranking event: "registered|id|code", "received|...". */
    static final java.util.Set<String> MARKS = new java.util.HashSet<>();
    /** Purchase tokens already granted, so a receipt is paid out once. */
    static final java.util.Set<String> PAID = new java.util.HashSet<>();

    private Store() {
    }

    static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    static synchronized User newUser() {
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append((char) ('A' + RANDOM.nextInt(26)));
            }
            code = b.toString();
        } while (USERS.containsKey(code));
        User user = new User(code);
        USERS.put(code, user);
        return user;
    }

    static synchronized User user(String code) {
        return code == null ? null : USERS.get(code);
    }

    static User userOrFail(String code) throws StubServer.ApiError {
        User user = user(code);
        if (user == null) {
            throw new StubServer.ApiError(404, "404", "no such user: " + code);
        }
        return user;
    }

    static Session newSession(String code) {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        byte[] id = new byte[12];
        RANDOM.nextBytes(id);
        Session session = new Session(java.util.HexFormat.of().formatHex(id), code, key);
        SESSIONS.put(session.id, session);
        return session;
    }

    static Session session(String id) {
        return id == null ? null : SESSIONS.get(id);
    }

    /** Stores the save the client sent along with a call, where it sent one. */
    static void save(User user, JsonNode req) throws StubServer.ApiError {
        if (req.hasNonNull("coreData")) {
            if (!user.code.equals(req.get("coreData").path("code").asText())) {
                throw new StubServer.ApiError(400, "400", "coreData of another player");
            }
            user.coreData = req.get("coreData");
        }
        user.userData = blob(req, "userData", user.userData);
        user.tiles = blob(req, "tiles", user.tiles);
        user.tiles2 = blob(req, "tiles2", user.tiles2);
    }

    private static byte[] blob(JsonNode req, String field, byte[] old) throws StubServer.ApiError {
        if (!req.hasNonNull(field)) {
            return old;
        }
        try {
            byte[] blob = req.get(field).binaryValue();
            StubServer.blobText(blob);
            return blob;
        } catch (java.io.IOException e) {
            throw new StubServer.ApiError(400, "400", field + " is not base64");
        }
    }

    static ArrayNode array() {
        return StubServer.JSON.createArrayNode();
    }

    static ObjectNode object() {
        return StubServer.JSON.createObjectNode();
    }
}
