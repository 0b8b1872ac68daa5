/*
 * Stand-in for the game's own server, which is not part of this project: a plain HTTPS server on
 * 127.0.0.1:443 that speaks the client's protocol (zlib; AES/CFB/NoPadding with the session key
 * and the fixed IV; a new sessionId and cryptoKey on every reply; plain ErrorRes on errors) and
 * answers every endpoint the client calls from what clients sent, kept in memory (see Store).
 * It also serves the downloadable asset packs (Packs), the news page HEAD and event images.
 * The client's https://*.example host names reach it through stubs/host/hosts<N>
 * (-Djdk.net.hosts.file) and trust its certificate through stubs/host/tls.p12
 * (-Djavax.net.ssl.trustStore); both are set in surefire's argLine. Each surefire fork N
 * serves on 127.0.0.N (-Dstub.server.address), the address its hosts file names.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tallerex.kasukabecity.logic.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Key store holding the server's key and, as a trusted entry, its certificate. */
    public static final File TLS_STORE = new File("stubs/host/tls.p12");
    public static final char[] TLS_PASSWORD = "changeit".toCharArray();
    /** The loopback address served on: the one the fork's hosts file names. */
    private static final String ADDRESS = System.getProperty("stub.server.address", "127.0.0.1");

    static final ObjectMapper JSON = new ObjectMapper();

    /** A failed call: answered with this HTTP status and a plain ErrorRes body. */
    static final class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    interface Api {
        ObjectNode call(Store.User user, JsonNode req) throws ApiError;
    }

    interface PlainApi {
        ObjectNode call(JsonNode req) throws ApiError;
    }

    private static final Map<String, Api> API = new HashMap<>();
    private static final Map<String, PlainApi> PLAIN = new HashMap<>();

    private StubServer() {
    }

    /**
     * Starts the server once per JVM. Robolectric loads this class again in each sandbox, so the
     * started mark lives in the system properties, which all class loaders share.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty("stub.server.started") != null) {
                return;
            }
            try {
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(TLS_STORE)) {
                    store.load(in, TLS_PASSWORD);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, TLS_PASSWORD);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                UserApi.register(API, PLAIN);
                ShopApi.register(API);
                SocialApi.register(API);
                BattleApi.register(API);
                RankingApi.register(API);
                server.createContext("/", StubServer::handle);
                server.start();
            } catch (java.net.BindException e) {
                // Another JVM on this machine (a parallel build) may already serve a stand-in there.
                if (!standInAnswers()) {
                    throw new IllegalStateException(ADDRESS + ":443 is taken", e);
                }
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
            System.setProperty("stub.server.started", "true");
        }
    }

    /** The CoreData JSON last stored for the player (login, begin or a save), or null for an unknown code. */
    public static JsonNode savedCoreData(String code) {
        Store.User user = Store.user(code);
        return user == null ? null : user.coreData;
    }

    /** The ranking points the stand-in keeps for the player in the ranking event of that id (0 when none). */
    public static int rankingPoints(String eventId, String code) {
        synchronized (Store.class) {
            return Store.POINTS.getOrDefault(eventId, java.util.Collections.emptyMap()).getOrDefault(code, 0);
        }
    }

    private static boolean standInAnswers() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "https://www.app-portal.example/" + Packs.NEWS + "popup_001.html").openConnection();
            c.setRequestMethod("HEAD");
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (!"POST".equals(ex.getRequestMethod())) {
                Packs.serveRaw(ex, path);
            } else if (PLAIN.containsKey(path)) {
                JsonNode req = JSON.readTree(inflate(ex.getRequestBody().readAllBytes()));
                reply(ex, 200, deflate(JSON.writeValueAsBytes(PLAIN.get(path).call(req))));
            } else if (API.containsKey(path)) {
                handleCrypto(ex, API.get(path));
            } else {
                throw new ApiError(404, "404", "no such api: " + path);
            }
        } catch (ApiError e) {
            ObjectNode err = JSON.createObjectNode().put("code", e.code).put("msg", e.getMessage());
            reply(ex, e.status, JSON.writeValueAsBytes(err));
        } catch (Exception e) {
            e.printStackTrace();
            ObjectNode err = JSON.createObjectNode().put("code", "500").put("msg", String.valueOf(e));
            reply(ex, 500, JSON.writeValueAsBytes(err));
        } finally {
            ex.close();
        }
    }

    /**
     * The body is decrypted with the key of the session named in the header, and the reply is
     * encrypted with that same key although it carries the next session id and key.
     */
    private static void handleCrypto(HttpExchange ex, Api api) throws Exception {
        Store.Session session = Store.session(ex.getRequestHeaders().getFirst("sessionId"));
        if (session == null) {
            throw new ApiError(401, "50", "unknown session");
        }
        byte[] body = CryptoUtil.decryptByAesCfbNoPadding(ex.getRequestBody().readAllBytes(), session.key);
        JsonNode req;
        try {
            req = JSON.readTree(inflate(body));
        } catch (DataFormatException e) {
            throw new ApiError(400, "50", "undecryptable body");
        }
        Store.User user = Store.user(session.code);
        ObjectNode res;
        synchronized (Store.class) {
            res = api.call(user, req);
        }
        Store.Session next = Store.newSession(user.code);
        res.put("sessionId", next.id).put("cryptoKey", next.key);
        byte[] out = CryptoUtil.encryptByAesCfbNoPadding(deflate(JSON.writeValueAsBytes(res)), session.key);
        reply(ex, 200, out);
    }

    static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("truncated zlib data");
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    /** The zlib-deflated UTF-8 text of a blob the client sent, or "null" if it sent none. */
    static String blobText(byte[] blob) throws ApiError {
        if (blob == null) {
            return "null";
        }
        try {
            return new String(inflate(blob), StandardCharsets.UTF_8);
        } catch (DataFormatException e) {
            throw new ApiError(400, "400", "blob is not zlib data");
        }
    }
}
