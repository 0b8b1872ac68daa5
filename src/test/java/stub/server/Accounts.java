/*
 * Snapshots one user's record from Store under a name and later writes it back into the same
 * Store.User object, so a player saved at a level can be reset between tests. keep copies the
 * user's own fields together with the battles, event points and marks that Store keeps in shared
 * collections under the user's code. restore clears what the user has in those collections now and
 * puts the kept entries back. Both hold the Store.class lock while they touch Store.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

/**
 * Test helper: what the server stand-in keeps of one player (the account and its saved data, mail,
 * battles, ranking points and marks), kept under a name and put back. A player the tests keep at a
 * level starts from the same state at each use, whichever tests played it before (the game takes its
 * data from the server at login).
 */
public final class Accounts {
    /**
     * Keyed by the name given to keep; keeping under the same name again replaces the earlier
     * snapshot.
     */
    private static final Map<String, Accounts> KEPT = new HashMap<>();

    private final Store.User user;
    private final JsonNode coreData;
    private final byte[] userData, tiles, tiles2;
    private final long lastLogin, lastCharged;
    private final int paidRuby;
    private final String token;
    private final Map<String, Long> following;
    private final List<ObjectNode> mails = new ArrayList<>();
    private final List<String> purchasedPackages;
    private final Map<Store.Battle, ObjectNode> battles = new LinkedHashMap<>();
    private final Map<String, Integer> points = new HashMap<>();
    private final Set<String> marks = new HashSet<>();

    private Accounts(Store.User u) {
        user = u;
        // The JSON is deep-copied so that later changes to the user's node do not reach the
        // snapshot; the byte arrays below are held as the same arrays.
        coreData = u.coreData.deepCopy();
        userData = u.userData;
        tiles = u.tiles;
        tiles2 = u.tiles2;
        lastLogin = u.lastLogin;
        lastCharged = u.lastCharged;
        paidRuby = u.paidRuby;
        token = u.token;
        following = new LinkedHashMap<>(u.following);
        for (ObjectNode mail : u.mails) mails.add(mail.deepCopy());
        purchasedPackages = new ArrayList<>(u.purchasedPackages);
        // The Battle object itself is kept with a copy of its JSON, so putBack can refill that
        // same object.
        for (Store.Battle b : Store.BATTLES) if (b.code.equals(u.code)) battles.put(b, b.json.deepCopy());
        for (Map.Entry<String, Map<String, Integer>> e : Store.POINTS.entrySet()) {
            // Only events in which the user had points are recorded.
            if (e.getValue().containsKey(u.code)) points.put(e.getKey(), e.getValue().get(u.code));
        }
        // A mark belongs to the user when it ends with "|" and the user's code.
        for (String mark : Store.MARKS) if (mark.endsWith("|" + u.code)) marks.add(mark);
    }

    /** Keeps what the server holds of the player of that code under the name. */
    public static void keep(String name, String code) {
        synchronized (Store.class) {
            KEPT.put(name, new Accounts(Store.user(code)));
        }
    }

    /** Puts back what was kept under the name, when something was. */
    public static void restore(String name) {
        Accounts kept = KEPT.get(name);
        // A name that was never kept leaves the store as it is.
        if (kept == null) return;
        synchronized (Store.class) {
            kept.putBack();
        }
    }

    private void putBack() {
        // Copied again so that the snapshot survives further play and can be restored more than
        // once.
        user.coreData = coreData.deepCopy();
        user.userData = userData;
        user.tiles = tiles;
        user.tiles2 = tiles2;
        user.lastLogin = lastLogin;
        user.lastCharged = lastCharged;
        user.paidRuby = paidRuby;
        user.token = token;
        // Cleared and refilled, so the user keeps its own map and list objects.
        user.following.clear();
        user.following.putAll(following);
        user.mails.clear();
        for (ObjectNode mail : mails) user.mails.add(mail.deepCopy());
        user.purchasedPackages.clear();
        user.purchasedPackages.addAll(purchasedPackages);
        // Every battle of the user goes, including those created after keep; the kept ones are
        // then refilled in place and appended in their original order.
        Store.BATTLES.removeIf(b -> b.code.equals(user.code));
        for (Map.Entry<Store.Battle, ObjectNode> b : battles.entrySet()) {
            b.getKey().json.removeAll();
            b.getKey().json.setAll(b.getValue().deepCopy());
            Store.BATTLES.add(b.getKey());
        }
        // Removed from every event first, so points earned after keep in events the user had no
        // entry for are dropped too.
        for (Map<String, Integer> event : Store.POINTS.values()) event.remove(user.code);
        for (Map.Entry<String, Integer> e : points.entrySet()) Store.POINTS.get(e.getKey()).put(user.code, e.getValue());
        Store.MARKS.removeIf(mark -> mark.endsWith("|" + user.code));
        Store.MARKS.addAll(marks);
    }
}
