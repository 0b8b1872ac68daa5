/*
 * Part of the server stand-in (see StubServer): the plain HTTP it serves besides the API. Asset
 * packs: each folder stubs/host/packs/<asset type name>/ holds a pack's files as the client has
 * them after unpacking; at first request it is zipped and encrypted whole with AES/CFB/NoPadding
 * under a key and IV of 16 ASCII characters, as the client's downloader reads it, and served with
 * its MD5 and size, honouring Range. Also the news page (HEAD with Last-Modified) and event
 * images (a plain coloured PNG per name).
 */
package stub.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.tallerex.kasukabecity.logic.CryptoUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Packs {
    static final File ROOT = new File("stubs/host/packs");
    static final String HOST = "https://assets.studio.example/";
    /** Asset type names by type id (1-based). */
    static final String[] TYPES = {"deco", "chara", "chara_ui", "bgdeco", "social_icon", "raid_chara",
            "raid_charaicon", "deco_custom", "cutin", "raid32", "gacha_curtain32"};
    static final String NEWS = "notice/android/release/web_ja/";
    private static final long NEWS_TIME = System.currentTimeMillis();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static final class Pack {
        final String key = ascii16();
        final String iv = ascii16();
        final byte[] data;
        final String md5;

        Pack(File dir) throws Exception {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> files = Files.walk(dir.toPath())) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    out.putNextEntry(new ZipEntry(dir.toPath().relativize(file).toString()));
                    out.write(Files.readAllBytes(file));
                    out.closeEntry();
                }
            }
            data = CryptoUtil.encryptByAesCfbNoPadding(zip.toByteArray(), key.getBytes(StandardCharsets.US_ASCII),
                    iv.getBytes(StandardCharsets.US_ASCII));
            md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        }
    }

    private static final Map<String, Pack> PACKS = new ConcurrentHashMap<>();

    private Packs() {
    }

    private static String ascii16() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            b.append((char) ('a' + Store.RANDOM.nextInt(26)));
        }
        return b.toString();
    }

    private static Pack pack(String name) {
        return PACKS.computeIfAbsent(name, n -> {
            try {
                return new Pack(new File(ROOT, n));
            } catch (Exception e) {
                throw new IllegalStateException("cannot pack " + n, e);
            }
        });
    }

    static String imageUrl(String name) {
        return HOST + "img/" + name + ".png";
    }

    /** Every pack the stand-in has: one per asset type folder that holds files. */
    static ArrayNode list(String clientVersion, int resolutionType) {
        ArrayNode list = Store.array();
        for (int i = 0; i < TYPES.length; i++) {
            String[] files = new File(ROOT, TYPES[i]).list();
            if (files == null || files.length == 0) {
                continue;
            }
            Pack pack = pack(TYPES[i]);
            list.addObject().put("fileName", TYPES[i]).put("clientVersion", clientVersion).put("assetVersion", 1)
                    .put("assetType", i + 1).put("resolutionType", resolutionType)
                    .put("url", HOST + "packs/" + TYPES[i] + ".dat").put("secretKey", pack.key).put("iv", pack.iv)
                    .put("hash", pack.md5).put("fileSize", pack.data.length);
        }
        return list;
    }

    static void serveRaw(HttpExchange ex, String path) throws IOException {
        boolean head = "HEAD".equals(ex.getRequestMethod());
        byte[] body;
        if (path.startsWith("packs/") && path.endsWith(".dat")
                && List.of(TYPES).contains(path.substring(6, path.length() - 4))) {
            body = pack(path.substring(6, path.length() - 4)).data;
        } else if (path.startsWith(NEWS) && path.endsWith(".html")) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().set("Last-Modified", format.format(new Date(NEWS_TIME)));
            body = "<html><body><p>News</p></body></html>".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("img/") && path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(path.hashCode() & 0xffffff);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            body = png.toByteArray();
        } else {
            StubServer.reply(ex, 404, new byte[0]);
            return;
        }
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                StubServer.reply(ex, 416, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = java.util.Arrays.copyOfRange(body, from, to + 1);
            status = 206;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            StubServer.reply(ex, status, body);
        }
    }
}
