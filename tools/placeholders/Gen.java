// Writes the placeholder runtime files the game loads: plain atlases (one small page each) holding every
// region name the code looks up (manifest.txt, from scan.py) or builds from static data
// (src/main/assets/staticdata), plain textures, the two fonts (copies of Debian's VL Gothic), silent MP3s,
// minimal SpriteStudio JSON, and the downloaded packs under stubs/host/packs. Run from the repo root:
//   python3 tools/placeholders/scan.py && java tools/placeholders/Gen.java
import java.awt.*;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class Gen {
    /**
     * Both paths are relative, so every read and write resolves against the working directory;
     * this is why the run must start at the repository root.
     */
    static final Path ASSETS = Path.of("src/main/assets"), PACKS = Path.of("stubs/host/packs");
    /**
     * Loaded in main to draw region labels, and copied byte for byte to both font file names under
     * ASSETS.
     */
    static final String VL = "/usr/share/fonts/truetype/vlgothic/VL-Gothic-Regular.ttf";
    /** Field of TextureAtlasConstants set from a download -> asset type name. */
    static final Map<String, String> PACK = Map.of("DECO", "deco", "CHARA", "chara", "CHARA_UI", "chara_ui",
            "BGDECO", "bgdeco", "SOCIAL_ICON", "social_icon", "RAID_CHARA", "raid_chara", "RAID_CHARA_ICON",
            "raid_charaicon", "CUT_IN", "cutin", "RAID32", "raid32", "GACHA_CURTAIN32", "gacha_curtain32");
    /**
     * Maps an atlas key to its region names, and each name to its indices; -1 marks a region with
     * no index line. A key is either an asset path starting with image/ or a field name such as
     * DECO. Tree maps and sets keep regions sorted, so page layout and colours come out the same
     * on every run.
     */
    static final Map<String, Map<String, TreeSet<Integer>>> atlases = new TreeMap<>();
    /**
     * Maps a field name to the literal asset paths listed for it; a path holding %d is a template
     * that is filled per custom row and never written directly.
     */
    static final Map<String, List<String>> variants = new HashMap<>();
    /**
     * Asset paths of standalone files; the extension picks what main writes for each, and the set
     * drops duplicates between the manifest and the static data.
     */
    static final Set<String> files = new TreeSet<>();
    /**
     * Both are set once in main before anything is drawn or written, and every label and MP3
     * shares them.
     */
    static Font font;
    static byte[] silence;

    /**
     * Order matters: names from the manifest and from static data must all be collected before the
     * variant merge copies them into fields, and the clean-up must run before any writing, or
     * fresh files would be deleted.
     */
    public static void main(String[] args) throws Exception {
        // Set before the first AWT use, so fonts and images work without a display.
        System.setProperty("java.awt.headless", "true");
        // A missing font file throws here, before the clean-up, so earlier output is left
        // untouched.
        font = Font.createFont(Font.TRUETYPE_FONT, new File(VL));
        // Each non-comment line holds a head, which is the text before the first colon, and then a
        // list of words separated by spaces.
        for (String line : Files.readAllLines(Path.of("tools/placeholders/manifest.txt"))) {
            if (line.startsWith("#")) continue;
            // A line with no colon makes indexOf return -1, and substring then throws.
            String head = line.substring(0, line.indexOf(':')), rest = line.substring(head.length() + 1).trim();
            // Splitting an empty string would yield one empty word, hence the explicit empty list.
            List<String> words = rest.isEmpty() ? List.of() : Arrays.asList(rest.split(" "));
            // There are three kinds of head: files; variants <field>, where substring(9) turns
            // variants CHARA into CHARA; and anything else, whose first six characters are dropped
            // to leave the atlas key.
            if (head.equals("files")) files.addAll(words);
            else if (head.startsWith("variants ")) variants.put(head.substring(9), words);
            else for (String w : words) {
                // A word is either name or name#list. Without # the region gets index -1, and
                // name#1,3 gives indices 1 and 3.
                String[] nw = w.split("#");
                if (nw.length == 1) add(head.substring(6), nw[0], -1);
                else for (String i : nw[1].split(",")) {
                    // An entry of * expands to indices 0 to 20, which is 21 regions; destroyed#*
                    // also gets 120 to 960 in steps of 120, 29 regions in all.
                    if (i.equals("*")) for (int k = 0; k <= 20; k++) add(head.substring(6), nw[0], k);
                    if (i.equals("*") && nw[0].equals("destroyed")) for (int k = 1; k <= 8; k++) add(head.substring(6), nw[0], 120 * k); // DecoImage: 120 x size
                    // Any other entry must be an integer or parseInt throws; a list that mixes *
                    // and numbers adds both sets of indices.
                    if (!i.equals("*")) add(head.substring(6), nw[0], Integer.parseInt(i));
                }
            }
        }
        // Runs after the manifest so both sources fill the same sets. It also runs before the
        // variant merge, so names it files under image/ paths still reach their fields.
        fromStaticData();
        // Start clean, so files no longer named go away; staticdata/, localize/, docs/ and the packs README stay.
        for (Path d : new Path[] {ASSETS.resolve("image"), ASSETS.resolve("se"), ASSETS.resolve("voice"), ASSETS.resolve("bgm"),
                ASSETS.resolve("spritestudio"), PACKS}) {
            // The exists check lets a first run pass, and the try closes the walk's open directory
            // handles.
            if (Files.exists(d)) try (var w = Files.walk(d)) {
                // Reverse order visits children before their folder, so each folder is already
                // empty when it is deleted; a README below the top level would keep its folder
                // non-empty and make Files.delete throw. The cast to Iterable allows a for-each
                // loop, because the IOException from Files.delete cannot leave a lambda.
                for (Path f : (Iterable<Path>) w.sorted(Comparator.reverseOrder())::iterator)
                    if (!f.equals(d) && !f.getFileName().toString().equals("README")) Files.delete(f);
            }
        }
        // Both names get the same font bytes; ASSETS itself is not cleaned, hence
        // REPLACE_EXISTING.
        for (String f : new String[] {"rounded-mplus-1c-bold.ttf", "rounded-mplus-1c-heavy.ttf"})
            Files.copy(Path.of(VL), ASSETS.resolve(f), StandardCopyOption.REPLACE_EXISTING);
        // Built once and shared by every .mp3 written below.
        silence = silentMp3();
        // A literal path that is one of a field's variants is that field.
        for (Map.Entry<String, List<String>> v : variants.entrySet())
            for (String p : v.getValue()) if (atlases.containsKey(p)) atlases.get(p).forEach((n, i) -> i.forEach(x -> add(v.getKey(), n, x)));
        // Records the image atlases already written, so the files loop does not overwrite them
        // with a one-region atlas.
        Set<String> written = new HashSet<>();
        for (Map.Entry<String, Map<String, TreeSet<Integer>>> e : atlases.entrySet()) {
            String k = e.getKey();
            // A literal image path listed as some field's variant is skipped here, because its
            // names were merged into that field, which then writes the path with the union of
            // names. For example, if CHARA lists image/a.txt, that file gets every CHARA name as
            // well as its own.
            if (k.startsWith("image/") && variants.values().stream().anyMatch(l -> l.contains(k))) continue;
            // An image key writes to its own path. A field writes to each of its variant paths, or
            // to none if it has no variants line.
            List<String> paths = k.startsWith("image/") ? List.of(k) : variants.getOrDefault(k, List.of());
            // Paths containing %d are templates, filled only for custom rows further down.
            for (String p : paths) if (!p.contains("%d")) { atlas(ASSETS.resolve(p), e.getValue()); written.add(p); }
            // Download fields also get a pack copy; for example, DECO goes to
            // stubs/host/packs/deco/deco.txt with its png beside it.
            if (PACK.containsKey(k)) atlas(PACKS.resolve(PACK.get(k)).resolve(PACK.get(k) + ".txt"), e.getValue());
        }
        // Every pack exists even when nothing names its field: RAID_CHARA_ICON, for example, gets
        // a single region raid_chara_icon in raid_charaicon/raid_charaicon.txt.
        for (String k : PACK.keySet()) if (!atlases.containsKey(k)) atlas(PACKS.resolve(PACK.get(k)).resolve(PACK.get(k) + ".txt"), names(k.toLowerCase()));
        Path dc = PACKS.resolve("deco_custom");
        // The base deco_custom atlas holds only a region named deco_custom.
        atlas(dc.resolve("deco_custom.txt"), names("deco_custom"));
        // Thumbnails come from the custom rows via CUSTOM_THUMB, or a single thumb region when
        // there are no such rows.
        atlas(dc.resolve("deco_custom_thumb.txt"), atlases.getOrDefault("CUSTOM_THUMB", names("thumb")));
        // Writes one atlas per custom row, holding custom<id> plus every name in layer1 to layer4;
        // for example, id 3 gives deco_custom-3.txt.
        for (Map<String, Object> r : rows("custom")) {
            Map<String, TreeSet<Integer>> n = names("custom" + s(r, "id"));
            // n must be mutable, which names() ensures by returning a fresh TreeMap.
            for (int l = 1; l <= 4; l++) for (String x : strs(r, "layer" + l)) n.put(x, new TreeSet<>(Set.of(-1)));
            atlas(dc.resolve("deco_custom-" + s(r, "id") + ".txt"), n);
            // Each CUSTOM_HOUSE_IMAGE template gets the row's id through %d; an id that is missing
            // or not an integer makes parseInt throw.
            for (String p : variants.getOrDefault("CUSTOM_HOUSE_IMAGE", List.of())) atlas(ASSETS.resolve(String.format(p, Integer.parseInt(s(r, "id")))), n);
        }
        // Standalone files come last, and written keeps them from replacing atlases already
        // produced above.
        for (String f : files) {
            Path p = ASSETS.resolve(f);
            // A .txt that was not already written gets a one-region atlas named after the file's
            // base. A .jpg image is 128x96 and any other image is 96x96 PNG data whatever its
            // extension; for example, image/logo.png becomes a 96x96 image labelled logo.
            if (f.endsWith(".txt")) { if (!written.contains(f)) atlas(p, names(base(f))); }
            else if (f.endsWith(".mp3")) write(p, silence);
            else if (f.endsWith(".json")) spriteStudio(p);
            else image(p, f.endsWith(".jpg") ? 128 : 96, 96, base(f));
        }
    }

    /**
     * Creates the atlas and region entries on demand; the index set drops repeats, so adding the
     * same name twice is harmless.
     */
    static void add(String atlas, String name, int index) {
        atlases.computeIfAbsent(atlas, k -> new TreeMap<>()).computeIfAbsent(name, k -> new TreeSet<>()).add(index);
    }

    /**
     * Gives each name only index -1, in a fresh TreeMap that callers may add to.
     */
    static Map<String, TreeSet<Integer>> names(String... n) {
        Map<String, TreeSet<Integer>> m = new TreeMap<>();
        for (String x : n) m.put(x, new TreeSet<>(Set.of(-1)));
        return m;
    }

    /** The names and files the code builds from static data rows. */
    static void fromStaticData() {
        // Every table is read through rows(), which yields nothing for a missing file, so absent
        // static data only means fewer names. Items get an icon and three crop stages; id 5, for
        // example, gives item5 and item5-crop1 to item5-crop3.
        for (Map<String, Object> r : rows("item")) {
            add("image/item.txt", "item" + s(r, "id"), -1);
            for (int c = 1; c <= 3; c++) add("DECO", "item" + s(r, "id") + "-crop" + c, -1);
        }
        // Shop id 12, for example, gives 12, 12_f, 12-1-1 and 12-2-1.
        for (Map<String, Object> r : rows("shop"))
            for (String f : new String[] {"%s", "%s_f", "%s-1-1", "%s-2-1"}) add("DECO", String.format(f, s(r, "id")), -1);
        // Each field may hold either a list or a single string. Names are lower-cased before .png
        // is stripped, so Foo.PNG becomes foo.
        for (Map<String, Object> r : rows("function_deco"))
            for (String f : new String[] {"default_asset_file1", "default_asset_file2", "type3_default_asset_file", "disabled_file"})
                for (String x : r.get(f) instanceof List ? strs(r, f) : notEmpty(s(r, f)) ? List.of(s(r, f)) : List.<String>of())
                    add("DECO", x.toLowerCase().replace(".png", ""), -1);
        // Reads every field whose key contains layer. An entry starting with c is a character
        // frame, so c12-3 becomes 12-3 in CHARA and CHARA_UI; any other entry is a deco name.
        for (Map<String, Object> r : rows("animation_link"))
            for (Map.Entry<String, Object> e : r.entrySet())
                if (e.getKey().contains("layer")) for (String x : strs(r, e.getKey())) {
                    if (x.startsWith("c")) { add("CHARA", x.substring(1), -1); add("CHARA_UI", x.substring(1), -1); }
                    else add("DECO", x, -1);
                }
        // Adds the layer1 frames and, when animation_type exceeds 1, the same frames shifted by
        // the type; a missing type counts as 0. For example, character 5, animation 2, type 3 with
        // layer1 entries 1 and 2 gives 5-2-1, 5-2-4, 5-2-2 and 5-2-5. A non-integer layer1 entry
        // throws. Animation ids 1, 4, 6 and 602 also go into both login bonus atlases.
        for (Map<String, Object> r : rows("animation_chara")) {
            int type = Integer.parseInt(s(r, "animation_type", "0"));
            for (String f : strs(r, "layer1")) for (int t : type > 1 ? new int[] {0, type} : new int[] {0}) {
                String n = s(r, "character_id") + "-" + s(r, "animation_id") + "-" + (Integer.parseInt(f) + t);
                add("CHARA", n, -1); add("CHARA_UI", n, -1);
                if (List.of("1", "4", "6", "602").contains(s(r, "animation_id"))) { add("image/login_bonus.txt", n, -1); add("image/login_bonus32.txt", n, -1); }
            }
        }
        // Defence character 7 gives d-7 and d-7_large in RAID_CHARA, d-7 in the raid_chara32
        // atlas, and its icon and fire icon.
        for (Map<String, Object> r : rows("defence_character")) {
            String id = s(r, "id");
            add("RAID_CHARA", "d-" + id, -1); add("RAID_CHARA", "d-" + id + "_large", -1);
            add("image/raid_chara32/raid_chara32.txt", "d-" + id, -1);
            add("RAID_CHARA_ICON", "d_charaicon-" + id, -1); add("CUT_IN", "d_fireicon-" + id, -1);
        }
        // Added without any row, so CUT_IN always holds this region.
        add("CUT_IN", "d_fireicon-empty", -1);
        for (Map<String, Object> r : rows("boss")) add("image/boss_ui.txt", s(r, "id") + "_ui", -1);
        for (Map<String, Object> r : rows("icon")) add("SOCIAL_ICON", "icon" + s(r, "id"), -1);
        for (Map<String, Object> r : rows("custom")) add("CUSTOM_THUMB", "thumb" + s(r, "id"), -1);
        for (Map<String, Object> r : rows("award")) add("image/award.txt", "award-icon" + s(r, "id"), -1);
        // Explore ids are zero-padded to two digits for stamps, so 3 gives stamp_stamp03 while 123
        // stays stamp_stamp123; a missing type gives explore_illust_back0.
        for (Map<String, Object> r : rows("explore")) {
            add("image/explore_chara/explore_chara.txt", "explore_chara-" + s(r, "id"), -1);
            add("image/travel32.txt", "explore_chara_kao" + s(r, "id"), -1);
            add("image/travel.txt", "explore_illust_back" + s(r, "type", "0"), -1);
            add("MISSION", String.format("stamp_stamp%02d", Integer.parseInt(s(r, "id"))), -1);
        }
        // Ids above 6 share shellcard-6; id 9, for example, maps to it.
        for (Map<String, Object> r : rows("shell")) add("image/money.txt", "shellcard-" + Math.min(Integer.parseInt(s(r, "id")), 6), -1);
        // set_asset values of one to three digits get the farm-cell size and diamond shape in
        // size() and draw().
        for (Map<String, Object> r : rows("expansion_map")) add("BGDECO", s(r, "set_asset"), -1);
        // Runs from 0 to 12 inclusive, giving 13 of each name.
        for (int i = 0; i <= 12; i++) {
            add("image/money.txt", "goldcard-" + i, -1); add("image/paint.txt", "paint_making_anim" + i, -1);
            add("image/social.txt", "social_develop_label" + i, -1); add("image/social.txt", "social_develop_bg" + i, -1);
        }
        add("MISSION", "stamp_calender1", -1); add("MISSION", "stamp_calender2", -1);
        // Collects help images per target id, talk character images, and voices with .wav renamed
        // to .mp3.
        for (Map<String, Object> r : rows("story_script")) {
            for (String x : strs(r, "image_file")) add("image/help/help-" + s(r, "target_id") + ".txt", x.toLowerCase().replace(".png", ""), -1);
            if (notEmpty(s(r, "character_asset"))) files.add("image/talk_chara32/talkchara-" + s(r, "character_asset") + ".png");
            if (notEmpty(s(r, "talk_voice"))) files.add("voice/" + s(r, "talk_voice").replace(".wav", ".mp3"));
            // A talk sound loses its .mp3 or .wav and is written under both se/ and bgm/; hit.wav,
            // for example, gives se/hit.mp3 and bgm/hit.mp3.
            if (notEmpty(s(r, "talk_sound"))) {
                String k = s(r, "talk_sound").replace(".mp3", "").replace(".wav", "");
                files.add("se/" + k + ".mp3"); files.add("bgm/" + k + ".mp3");
            }
        }
        for (Map<String, Object> r : rows("explore_talk"))
            if (notEmpty(s(r, "talk_voice"))) files.add("voice/" + s(r, "talk_voice").replace(".wav", ".mp3"));
        // The image name is used as it stands, so its extension decides what the files loop
        // writes.
        for (Map<String, Object> r : rows("boss_hit")) if (notEmpty(s(r, "image"))) files.add("image/boss/" + s(r, "image"));
        for (Map<String, Object> r : rows("defence_skill")) {
            // An asset of 0 is skipped like an empty one. Asset 3, for example, gives
            // spritestudio/effect/skill/skill_3/skill_3.json, and spriteStudio() adds its png
            // beside it.
            String a = s(r, "skill_effect_asset");
            if (notEmpty(a) && !a.equals("0")) files.add("spritestudio/effect/skill/skill_" + a + "/skill_" + a + ".json");
        }
    }

    /**
     * Missing fields reach here as null from s().
     */
    static boolean notEmpty(String s) { return s != null && !s.isEmpty(); }

    /**
     * Returns the file name up to its first dot, so a/b.c.txt gives b. A name with no dot makes
     * substring throw.
     */
    static String base(String path) {
        String n = Path.of(path).getFileName().toString();
        return n.substring(0, n.indexOf('.'));
    }

    /** An atlas with its page "<name>.png" next to it; each region a shape in its own colour. */
    static void atlas(Path txt, Map<String, TreeSet<Integer>> regions) throws IOException {
        // Makes one entry per name and index, so name#0,1 yields two regions with the same name,
        // told apart by their index lines.
        List<String[]> list = new ArrayList<>();
        for (Map.Entry<String, TreeSet<Integer>> e : regions.entrySet())
            for (int i : e.getValue()) list.add(new String[] {e.getKey(), String.valueOf(i)});
        // Pages start 256 wide, or 512 when there are more than 60 regions; x and y start at 1 to
        // leave a 1 px margin.
        int width = list.size() > 60 ? 512 : 256, x = 1, y = 1, rowH = 0;
        for (String[] r : list) width = Math.max(width, size(r[0]).width + 2); // a page holds its widest region
        int[][] rects = new int[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            Dimension d = size(list.get(i)[0]);
            // Shelf packing: when a region plus its 1 px gap would pass the page edge, a new row
            // starts just below the tallest region of the current row. For example, 64x28 regions
            // on a 256-wide page sit at x 1, 66 and 131, and then 196+64+1 > 256 wraps the next
            // one to y 30.
            if (x + d.width + 1 > width) { x = 1; y += rowH + 1; rowH = 0; }
            rects[i] = new int[] {x, y, d.width, d.height};
            x += d.width + 1; rowH = Math.max(rowH, d.height);
        }
        // Height is y+rowH+1 rounded up to a multiple of 4, so y 30 and rowH 28 give 60. With no
        // regions the page is 256x4 and the .txt lists none.
        int height = (y + rowH + 4) / 4 * 4;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // The page is named after the .txt's base and written beside it.
        String page = base(txt.toString()) + ".png";
        // Writes a header of page file, size and filter, then for each region its name, its bounds
        // and, if it is indexed, an index line.
        StringBuilder b = new StringBuilder(page + "\nsize:" + width + "," + height + "\nfilter:Linear,Linear\n");
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i)[0];
            int index = Integer.parseInt(list.get(i)[1]);
            int[] r = rects[i];
            draw(g, name, index, r[0], r[1], r[2], r[3]);
            b.append(name).append("\nbounds:").append(r[0]).append(',').append(r[1]).append(',').append(r[2]).append(',').append(r[3]).append('\n');
            if (index != -1) b.append("index:").append(index).append('\n');
        }
        g.dispose();
        // write creates the folder first, so ImageIO can then put the page beside the .txt.
        write(txt, b.toString().getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(txt.getParent());
        ImageIO.write(img, "png", txt.resolveSibling(page).toFile());
    }

    /**
     * Does a case-insensitive substring test against each comma-separated word, so tab also
     * matches table, and gacha_table is sized as a button.
     */
    static boolean kind(String name, String words) {
        for (String w : words.split(",")) if (name.toLowerCase().contains(w)) return true;
        return false;
    }

    /**
     * The first match wins, with specific names tested before word kinds. For example,
     * shop_icon_bg is 24x24, because icon is tested before bg.
     */
    static Dimension size(String name) {
        if (name.matches("\\d{1,3}")) return new Dimension(84, 42); // background deco by set_asset: one farm cell
        if (name.matches("top_icon_(menu|info|social|mission|travel|shop|gacha|defence|rankingevent)"))
            return new Dimension(240, 240); // farm HUD buttons (drawn at half size): their badge stays in a corner
        if (name.equals("expedition_house")) return new Dimension(240, 240); // FarmBgDownLeft: background deco 1, tileSize 6 x 40 high
        if (name.equals("social_base")) return new Dimension(1024, 224); // social panel, scaled to the game width; tabs stand on it at y 220
        if (name.equals("social_tab") || name.equals("social_tab_gray")) return new Dimension(116, 120); // unselected tabs sink 34 behind the panel
        if (name.equals("0sale_pop_welcomepack")) return new Dimension(800, 560); // WelcomePackageAnnounceDialog's background (its atlas's first region), as common_pop
        if (name.matches("keep_icon_(silo|souko)|top_icon_movie")) return new Dimension(96, 96); // farm HUD icons (drawn at half size), x0.55-0.95 in dialogs and buttons
        if (name.equals("top_cm_pop")) return new Dimension(800, 560); // RewardedVideoDialog (x0.63): message, rewards, count and button apart
        if (name.equals("common_pop")) return new Dimension(800, 560); // CommonWindow (x0.9, mini x0.75), announcements: rows, buttons, close button apart
        if (name.matches("sale_banner_(ruby|firstcamp|itemback)_bg2?(_ja)?")) return new Dimension(800, 560); // sale/purchase announcements (x0.9) as common_pop: content, shop button and close apart
        if (name.equals("sale_window_base")) return new Dimension(300, 24); // sale count-down strip: clear of the shop button and check box (x0.5 at +160,-140 first purchase)
        if (name.equals("common_button_plus")) return new Dimension(200, 200); // round button at x0.3 (ItemSellDialog +/-, 60 px), x0.18 in the shop
        if (name.equals("login_bonus_pop")) return new Dimension(720, 500); // LoginBonusDialog (x1.125): day cells at x 0..700, y 150..280, text at centre +240
        if (name.equals("collection_window_detail1")) return new Dimension(480, 606); // selected-character board: scaled to the expedition grid's three rows (202 high), x0.6 in the collections
        if (name.equals("expeditionhouse_font_favorite")) return new Dimension(520, 80); // character choice title (x0.7, from 148 left of centre): story 13's arrow stands a quarter along it, over the grid's first cell
        if (name.equals("mission_window")) return new Dimension(480, 270); // missions window (x1.575, x1.08): holds the 700 x 410 tab content below the tabs (centre +220), close button at its corner
        if (name.equals("gacha_top")) return new Dimension(360, 390); // GachaComponent's image: the 510-high card less its 120 info strip, tapped at the card's centre
        if (name.equals("common_button_halfsquare2")) return new Dimension(200, 80); // CommonButton: gacha run buttons overlap by 70
        // From here on, sizes depend only on words in the name, and anything unmatched is 32x32.
        if (kind(name, "button,tab")) return new Dimension(64, 28);
        if (kind(name, "font,text,word,title_,_title,logo,copyright,_tap,label")) return new Dimension(64, 18);
        if (kind(name, "icon,star,mark,number")) return new Dimension(24, 24);
        if (kind(name, "window,pop,base,bg,back,sheet,board,banner,frame,waku,illust,top,under,table,curtain,_large"))
            return new Dimension(48, 40);
        if (kind(name, "bar,line,meter,gauge")) return new Dimension(48, 8);
        return new Dimension(32, 32);
    }

    /** Colour from the name without its state suffix; the state (index, gray, off, select) shifts it. */
    static void draw(Graphics2D g, String name, int index, int x, int y, int w, int h) {
        // Repeatedly strips trailing state suffixes and numbers: shop_button_gray becomes
        // shop_button, and item12-crop2 becomes item12-crop.
        String stem = name.replaceAll("(_gray|_off|_on|_select(ed)?|_f|_large|[-_]?\\d+)+$", "");
        // A name made only of numbers, such as the chara frame 12-3-1, strips to nothing and is
        // keyed on its first part, 12#, so all frames of one character share a base hue.
        if (stem.isEmpty()) stem = name.replaceAll("[-_].*", "") + "#"; // chara frames and deco by id
        // The low 16 bits of the hash give a hue in [0,1), so a colour depends only on the name,
        // never on the run.
        float hue = (stem.hashCode() & 0xffff) / 65536f, sat = 0.65f, bri = 0.85f;
        if (kind(name, "gray,_off")) sat = 0.1f;
        if (kind(name, "select")) bri = 1f;
        // Suffixed or indexed names shift the hue by less than a quarter turn; getHSBColor uses
        // only the fractional part, so hues past 1 wrap around.
        if (!stem.equals(name) || index >= 0) hue += ((name + index).hashCode() & 0xff) / 1024f;
        // Brightness drops 0.12 for each step of index mod 4: index 6 gives 0.85-0.24 = 0.61,
        // while index 4 is not darkened.
        if (index > 0) bri -= 0.12f * (index % 4);
        Color c = Color.getHSBColor(hue, sat, bri);
        g.setColor(c);
        // Farm cells (names of one to three digits) are diamonds, icons, stars and marks are
        // ellipses, and everything else is a rounded rectangle, rounder for buttons and tabs.
        Shape s = name.matches("\\d{1,3}") ? new Polygon(new int[] {x, x + w / 2, x + w, x + w / 2}, new int[] {y + h / 2, y, y + h / 2, y + h}, 4)
                : kind(name, "icon,star,mark") ? new java.awt.geom.Ellipse2D.Float(x, y, w, h)
                : new RoundRectangle2D.Float(x, y, w, h, kind(name, "button,tab") ? 12 : 4, kind(name, "button,tab") ? 12 : 4);
        g.fill(s);
        g.setColor(c.darker().darker());
        // Diamonds are outlined as they are drawn; every other shape gets a rounded rectangle
        // inset by half a pixel, so the 1 px stroke stays inside the region.
        g.draw(s instanceof Polygon ? s : new RoundRectangle2D.Float(x + 0.5f, y + 0.5f, w - 1, h - 1, 4, 4));
        // Only regions at least 64 wide get a label, so the 24 px icons never do.
        if (w >= 64) {
            // Drops a state suffix, then everything up to a button, font, text, word, title, tab
            // or label prefix, then everything up to the last underscore; shop_button_buy_gray,
            // for example, gives buy.
            String word = name.replaceAll("(_gray|_off|_on|_select(ed)?)$", "")
                    .replaceAll("^.*(button|font|text|word|title|tab|label)_", "").replaceAll("^.*_", "");
            // A name ending in an underscore leaves nothing after these steps, so the whole name
            // is used.
            if (word.isEmpty()) word = name;
            g.setFont(font.deriveFont(Font.PLAIN, h > 20 ? 14f : 12f));
            // The loop below trims the word from its end until it fits with 4 px to spare, always
            // keeping at least one character.
            FontMetrics m = g.getFontMetrics();
            while (m.stringWidth(word) > w - 4 && word.length() > 1) word = word.substring(0, word.length() - 1);
            // Centres the word horizontally, and places the baseline so the text sits at the
            // region's vertical middle.
            int tx = x + (w - m.stringWidth(word)) / 2, ty = y + (h + m.getAscent() - m.getDescent()) / 2;
            g.setColor(Color.BLACK);
            // A black copy drawn 1 px down and right, under the white text, keeps the label
            // readable on any hue.
            g.drawString(word, tx + 1, ty + 1);
            g.setColor(Color.WHITE);
            g.drawString(word, tx, ty);
        }
    }

    /** A plain texture (logo, background, talk character) with its name written on it. */
    static void image(Path p, int w, int h, String word) throws IOException {
        // Uses RGB without alpha, so the same image can also be written as JPEG.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((word.hashCode() & 0xffff) / 65536f, 0.4f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.setFont(font.deriveFont(Font.PLAIN, 11f));
        // Long names keep only their last 20 characters, drawn from x 3 with the baseline at half
        // height.
        g.drawString(word.length() > 20 ? word.substring(word.length() - 20) : word, 3, h / 2);
        g.dispose();
        Files.createDirectories(p.getParent());
        // The format follows the extension: .jpg gives JPEG, and anything else gives PNG.
        ImageIO.write(img, p.toString().endsWith(".jpg") ? "jpg" : "png", p.toFile());
    }

    /** One animation (SsJsonData shape): a square that grows and fades over 8 frames at 30 fps. */
    static void spriteStudio(Path p) throws IOException {
        String b = base(p.toString());
        StringBuilder ssa = new StringBuilder();
        for (int f = 0; f < 8; f++) {
            // Frame f scales by 0.5+f/8 and has alpha 1-f/10, so frame 0 has scale 0.5 and alpha
            // 1, and frame 7 has scale 1.375 and alpha 0.3.
            float s = 0.5f + f / 8f, a = 1f - f / 10f;
            // The scale fills two slots and the alpha one; every other number is fixed.
            ssa.append(f == 0 ? "" : ",").append("[[0,0,0,0,32,32,0,0,0,").append(s).append(',').append(s)
                    .append(",16,16,0,0,").append(a).append(",0]]");
        }
        // Describes a single part, root, on a 64x64 canvas, with one image named after the file's
        // base.
        write(p, ("[{\"name\":\"" + b + "\",\"images\":[\"" + b + ".png\"],\"animation\":{\"fps\":30,"
                + "\"CanvasWidth\":64,\"CanvasHeight\":64,\"MarginWidth\":0,\"MarginHeight\":0,"
                + "\"parts\":[\"root\"],\"ssa\":[" + ssa + "]}}]\n").getBytes(StandardCharsets.UTF_8));
        // Writes the animation's texture, a 32x32 PNG beside the JSON.
        image(p.resolveSibling(b + ".png"), 32, 32, b);
    }

    /** 8 MPEG-1 Layer III frames (0.2 s) (44.1 kHz, 32 kbit/s, mono) whose side info and main data are zero: silence. */
    static byte[] silentMp3() {
        // Frame length is 144 x bitrate / sample rate, and 4608000 / 44100 gives 104 after integer
        // division, so eight frames make 832 bytes.
        int len = 144 * 32000 / 44100;
        byte[] out = new byte[len * 8];
        for (int f = 0; f < 8; f++) {
            // Every frame begins with the same four header bytes, and everything after them stays
            // zero.
            out[f * len] = (byte) 0xFF; out[f * len + 1] = (byte) 0xFB;
            out[f * len + 2] = (byte) 0x10; out[f * len + 3] = (byte) 0xC4;
        }
        return out;
    }

    static void write(Path p, byte[] b) throws IOException {
        // Creates the parent folders first, so callers never have to.
        Files.createDirectories(p.getParent());
        Files.write(p, b);
    }

    // --- static data: a small JSON reader (numbers are kept as text) ---
    static String js;
    /**
     * Parse state shared by value() and reset by rows() for each table, so only one parse can be
     * in progress at a time.
     */
    static int pos;

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(String table) {
        // Expects staticdata/<table>.json to hold an object whose key of the same name lists the
        // rows, such as item.json with item:[...]; a missing file or key gives no rows.
        Path p = ASSETS.resolve("staticdata/" + table + ".json");
        if (!Files.exists(p)) return List.of();
        try {
            js = Files.readString(p);
            pos = 0;
            Object rows = ((Map<String, Object>) value()).get(table);
            return rows == null ? List.of() : (List<Map<String, Object>>) rows;
        } catch (IOException e) {
            // Wrapped as an unchecked exception, so fromStaticData and its loops need not declare
            // IOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Values come back as text, since the parser keeps numbers as strings; a list field prints
     * through its toString, and a missing or null field gives null.
     */
    static String s(Map<String, Object> r, String f) {
        Object v = r.get(f);
        return v == null ? null : v.toString();
    }

    /**
     * The default applies only to a missing or null field, not to an empty string.
     */
    static String s(Map<String, Object> r, String f, String d) {
        String v = s(r, f);
        return v == null ? d : v;
    }

    /**
     * A field that is not a list, including a missing one, gives an empty list; null and empty
     * entries are skipped.
     */
    static List<String> strs(Map<String, Object> r, String f) {
        List<String> l = new ArrayList<>();
        if (r.get(f) instanceof List) for (Object o : (List<?>) r.get(f)) if (o != null && !o.toString().isEmpty()) l.add(o.toString());
        return l;
    }

    /**
     * Parses by recursive descent starting at pos and leaves pos just past the value; input that
     * ends early makes charAt throw.
     */
    static Object value() {
        while (Character.isWhitespace(js.charAt(pos))) pos++;
        char c = js.charAt(pos);
        if (c == '{' || c == '[') {
            // Objects and arrays share one loop, and only the matching collection is filled and
            // returned.
            boolean obj = c == '{';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            pos++;
            while (true) {
                while (Character.isWhitespace(js.charAt(pos)) || js.charAt(pos) == ',') pos++;
                // Commas are skipped like whitespace, so [1,,2] reads as two elements; the closing
                // bracket must match the opening one.
                if (js.charAt(pos) == (obj ? '}' : ']')) { pos++; return obj ? m : l; }
                if (!obj) { l.add(value()); continue; }
                // Keys are read through value(), so they must be quoted strings or the cast
                // throws; the scan then skips ahead to the colon.
                String k = (String) value();
                while (js.charAt(pos) != ':') pos++;
                pos++;
                // A repeated key replaces the earlier value, keeping the earlier key's position in
                // the map.
                m.put(k, value());
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (pos++; js.charAt(pos) != '"'; pos++) {
                char d = js.charAt(pos);
                if (d != '\\') { b.append(d); continue; }
                d = js.charAt(++pos);
                // A u escape turns the next four hex digits into one char. The escapes n, t, r, b
                // and f become control characters, and any other escaped character, such as a
                // quote or a backslash, is kept as it is.
                if (d == 'u') { b.append((char) Integer.parseInt(js.substring(pos + 1, pos + 5), 16)); pos += 4; }
                else b.append(d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d);
            }
            // Skips the closing quote.
            pos++;
            return b.toString();
        }
        // A bare token runs to a delimiter or the end of input and stays text: 12 stays the string
        // 12 and true stays true, while only null becomes Java null.
        int start = pos;
        while (pos < js.length() && ",}] \n\r\t".indexOf(js.charAt(pos)) < 0) pos++;
        String t = js.substring(start, pos);
        return t.equals("null") ? null : t;
    }
}
