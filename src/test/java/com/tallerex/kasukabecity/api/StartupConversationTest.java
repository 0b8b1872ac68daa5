/*
 * Walks a new player through start-up against StubServer, using the game's API classes: begin,
 * session, a first login, a save with Update, and a second login. The order is fixed because each
 * step uses values from the one before: begin's code and uuid, and the first login's coreData,
 * userData and tiles2. All calls after begin share one SessionData. run clears result and failure,
 * waits up to 30 seconds for the call's onEnd, and requires that onSuccess recorded a result.
 */
package com.tallerex.kasukabecity.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallerex.kasukabecity.api.user.GameBegin;
import com.tallerex.kasukabecity.api.user.Login;
import com.tallerex.kasukabecity.api.user.SessionBegin;
import com.tallerex.kasukabecity.api.user.Update;
import com.tallerex.kasukabecity.api.user.model.GameBeginReq;
import com.tallerex.kasukabecity.api.user.model.GameBeginRes;
import com.tallerex.kasukabecity.api.user.model.LoginReq;
import com.tallerex.kasukabecity.api.user.model.LoginRes;
import com.tallerex.kasukabecity.api.user.model.SessionBeginReq;
import com.tallerex.kasukabecity.api.user.model.SessionBeginRes;
import com.tallerex.kasukabecity.api.user.model.UpdateReq;
import com.tallerex.kasukabecity.api.user.model.UpdateRes;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.UserData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.logic.ZlibUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/**
 * A new player's start-up conversation with the server stand-in through the game's own API
 * classes over HTTPS: begin, session, login, a save, and a second login that returns the save.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupConversationTest {
    /**
     * Every request path is appended to this base.
     */
    private static final String SERVER = "https://game-api.example/";
    /**
     * Proxy whose methods all return a Boolean that is true only for isConnectedNetwork, so the
     * API classes see the network as up.
     */
    private static final Environment ONLINE = (Environment) Proxy.newProxyInstance(Environment.class.getClassLoader(),
            new Class<?>[]{Environment.class}, (proxy, method, args) -> method.getName().equals("isConnectedNetwork"));

    private final SessionData session = new SessionData();
    private Object result;
    private int failure;

    @Test
    public void newPlayerSavesAndLogsInToTheSave() throws Exception {
        // The server and libGDX's Android networking must be in place before the first call.
        StubServer.start();
        Gdx.net = new AndroidNet(null, new AndroidApplicationConfiguration());

        GameBeginReq beginReq = new GameBeginReq();
        beginReq.userdata = blob(new UserData());
        // Both tile blobs share one serialized grid of 78 by 78 null tiles.
        beginReq.tiles = beginReq.tiles2 = blob(new TileData[78][78]);
        GameBeginRes player = (GameBeginRes) run(new GameBegin(SERVER + "x/user/begin", beginReq) {
            @Override public void onSuccess(GameBeginRes res) { result = res; }
            @Override public void onFailure(int code, byte[] body) { failure = code; }
        });
        // The player code must be exactly six capital letters, for example "QWERTY".
        assertTrue(player.code.matches("[A-Z]{6}"));

        SessionBeginReq sessionReq = new SessionBeginReq();
        sessionReq.code = player.code;
        run(new SessionBegin(SERVER + "x/user/session", sessionReq, session) {
            @Override public void onSuccess(SessionBeginRes res) { super.onSuccess(res); result = res; }
            @Override public void onFailure(int code, byte[] body) { failure = code; }
        });

        LoginRes first = login(player);
        assertEquals(player.code, first.coreData.code);
        // The first login must return the user data blob byte for byte as it was sent on begin.
        assertArrayEquals(beginReq.userdata, first.userData);
        assertEquals(0, first.mailList.length);

        UpdateReq save = new UpdateReq();
        save.code = player.code;
        save.uuid = player.uuid;
        // The first login's coreData object is changed in place, so first.coreData.lv also becomes
        // 7.
        save.coreData = first.coreData;
        save.coreData.lv = 7;
        // One tile set at [3][4] makes the saved grid differ from the all-null grid sent on begin,
        // so the second login can show that the new save is returned.
        TileData[][] tiles = new TileData[78][78];
        tiles[3][4] = new TileData();
        // userData and tiles2 go back unchanged; only lv and tiles differ from what the first
        // login returned.
        save.userData = first.userData;
        save.tiles = blob(tiles);
        save.tiles2 = first.tiles2;
        run(new Update(SERVER + "c/user/update", save, session) {
            @Override public void onSuccess(UpdateRes res) { super.onSuccess(res); result = res; }
            @Override public void onFailure(int code, byte[] body) { failure = code; }
        });

        LoginRes second = login(player);
        assertEquals(7, second.coreData.lv);
        // The tiles must come back as the exact bytes that were saved.
        assertArrayEquals(save.tiles, second.tiles);
        assertTrue(second.lastLogin > 0);
    }

    private LoginRes login(GameBeginRes player) throws InterruptedException {
        LoginReq req = new LoginReq();
        req.code = player.code;
        req.uuid = player.uuid;
        // Lang.JA is the language sent with the login.
        req.lang = Lang.JA;
        return (LoginRes) run(new Login(SERVER + "c/user/login", req, session) {
            @Override public void onSuccess(LoginRes res) { super.onSuccess(res); result = res; }
            @Override public void onFailure(int code, byte[] body) { failure = code; }
        });
    }

    /** Sends the call and waits for it to end; the reply arrives on libGDX's network thread. */
    private Object run(HttpClient call) throws InterruptedException {
        result = null;
        failure = 0;
        CountDownLatch done = new CountDownLatch(1);
        call.setOnEnd(done::countDown);
        call.connect(ONLINE);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // A null result means onSuccess never ran; the message shows the failure code, or 0 if
        // onFailure was not called.
        assertNotNull("failed with " + failure, result);
        return result;
    }

    private static byte[] blob(Object data) throws Exception {
        // Serializes the value to JSON with Jackson and passes the bytes through
        // ZlibUtils.deflate, the same way the saved blobs are built.
        return ZlibUtils.deflate(new ObjectMapper().writeValueAsBytes(data));
    }
}
