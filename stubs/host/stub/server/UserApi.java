/*
 * Part of the server stand-in (see StubServer): new players, sessions, login and saves, assets,
 * the ruby balance and transfer codes that move an account to another device.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tallerex.kasukabecity.entity.CoreData;

import java.util.Map;
import java.util.UUID;

import stub.server.StubServer.Api;
import stub.server.StubServer.ApiError;
import stub.server.StubServer.PlainApi;
import stub.server.Store.User;

final class UserApi {
    /** Seconds between the client's automatic saves. */
    static final int UPDATE_INTERVAL = 60;
    static final String MINIMUM_VERSION = "1.0.0";
    /** Free rubies a new player starts with (the tutorial's first outing buys its missing item). */
    static final int STARTING_RUBY = 10;

    private UserApi() {
    }

    static void register(Map<String, Api> api, Map<String, PlainApi> plain) {
        plain.put("x/user/begin", UserApi::begin);
        plain.put("x/user/session", UserApi::session);
        api.put("c/user/login", UserApi::login);
        api.put("c/user/update", UserApi::update);
        api.put("c/user/assets", (u, req) -> Store.object().set("assetList",
                Packs.list(req.path("clientVersion").asText(), req.path("resolutionType").asInt())));
        api.put("c/user/ruby", UserApi::ruby);
        api.put("c/user/welcome_package", (u, req) -> {
            ObjectNode res = Store.object();
            res.set("welcomePackageItems", ShopApi.welcomePackageItems());
            res.set("purchasedPackages", StubServer.JSON.valueToTree(u.purchasedPackages));
            return res;
        });
        api.put("c/user/token", UserApi::token);
        api.put("c/user/mchange", UserApi::modelChange);
        api.put("c/user/mc_complete", (u, req) -> modelChangeRes(u.uuid, 0));
        api.put("c/user/mc_confirm", (u, req) -> modelChangeRes("", u.token != null ? 1 : 2));
        api.put("c/user/mc_cancel", (u, req) -> {
            u.token = null;
            return modelChangeRes("", 2);
        });
    }

    /** A new player: the uploaded first save is kept, and a code and uuid are handed out. */
    private static ObjectNode begin(JsonNode req) throws ApiError {
        synchronized (Store.class) {
            User user = Store.newUser();
            user.uuid = UUID.randomUUID().toString();
            CoreData coreData = new CoreData();
            coreData.code = user.code;
            coreData.ruby = STARTING_RUBY;
            user.coreData = StubServer.JSON.valueToTree(coreData);
            ObjectNode save = Store.object();
            save.set("userData", req.get("userdata"));
            save.set("tiles", req.get("tiles"));
            save.set("tiles2", req.get("tiles2"));
            Store.save(user, save);
            return Store.object().put("uuid", user.uuid).put("code", user.code);
        }
    }

    private static ObjectNode session(JsonNode req) throws ApiError {
        User user = Store.userOrFail(req.path("code").asText());
        Store.Session session = Store.newSession(user.code);
        return Store.object().put("sessionId", session.id).put("cryptoKey", session.key);
    }

    private static void checkDevice(User user, JsonNode req) throws ApiError {
        if (!user.code.equals(req.path("code").asText()) || !user.uuid.equals(req.path("uuid").asText())) {
            throw new ApiError(403, "403", "this device does not hold the account");
        }
    }

    private static ObjectNode login(User user, JsonNode req) throws ApiError {
        checkDevice(user, req);
        ObjectNode res = Store.object();
        res.set("coreData", user.coreData);
        // The time of this login, which the client takes as the server's "now".
        user.lastLogin = Store.nowSec();
        res.put("lastLogin", user.lastLogin).put("lastCharged", user.lastCharged);
        res.put("userData", user.userData).put("tiles", user.tiles).put("tiles2", user.tiles2);
        res.putObject("resourceList").set("rubyList", ShopApi.rubyList());
        res.set("mailList", StubServer.JSON.valueToTree(user.mails));
        res.put("updateInterval", UPDATE_INTERVAL).put("minimumVersion", MINIMUM_VERSION);
        res.put("createdTime", user.createdAt);
        return res;
    }

    private static ObjectNode update(User user, JsonNode req) throws ApiError {
        checkDevice(user, req);
        Store.save(user, req);
        ObjectNode res = Store.object();
        res.set("mailList", StubServer.JSON.valueToTree(user.mails));
        return res.put("minimumVersion", MINIMUM_VERSION);
    }

    /** Paid rubies are those bought and not yet spent; spending takes free rubies first. */
    private static ObjectNode ruby(User user, JsonNode req) {
        int total = user.num("ruby");
        int paid = Math.min(user.paidRuby, total);
        return Store.object().put("purchase", paid).put("free", total - paid);
    }

    private static ObjectNode token(User user, JsonNode req) throws ApiError {
        checkDevice(user, req);
        // Nine digits: the transfer code input accepts exactly nine (TransferCodeInputScene).
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            token.append((char) ('0' + Store.RANDOM.nextInt(10)));
        }
        user.token = token.toString();
        return Store.object().put("token", user.token);
    }

    /**
     * Run from the new device's session: with the account's code and transfer code it gets the
     * account under a new uuid, so the old device no longer logs in.
     */
    private static ObjectNode modelChange(User device, JsonNode req) {
        User account = Store.user(req.path("code").asText());
        if (account == null || account.token == null || !account.token.equals(req.path("token").asText())) {
            return modelChangeRes("", 9);
        }
        account.token = null;
        account.uuid = UUID.randomUUID().toString();
        return modelChangeRes(account.uuid, 0);
    }

    private static ObjectNode modelChangeRes(String uuid, int result) {
        return Store.object().put("uuid", uuid).put("result", result);
    }
}
