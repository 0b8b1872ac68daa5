/*
 * Part of the server stand-in (see StubServer): what it offers and sells. Its catalogue holds
 * three ruby products, the welcome package and one gacha of each kind the client shows (furniture,
 * defence characters and expedition characters for rubies, furniture for gacha medals), their
 * items taken from the static data's rows, and no bonus campaign (sales and travel events come
 * from the Schedule). A gacha draw is
 * made from the listed items by weight and answered with one coupon per drawn item; a run of the
 * ruby gachas' multi count adds its medal bonus coupon. Mail is kept per player, and a purchase is
 * granted only for a Google Play purchase record of a product on offer in the PURCHASED state that
 * has a signature and whose purchase token was not granted before, and a welcome package once per
 * player; anything else is refused as an invalid receipt.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stub.server.StubServer.Api;
import stub.server.StubServer.ApiError;
import stub.server.Store.User;

final class ShopApi {
    static final long START = Store.nowSec();
    /** Ruby products: product id and the paid rubies each gives. */
    private static final String[][] RUBIES = {
            {"com.tallerex.kasukabecity.ruby100", "100"},
            {"com.tallerex.kasukabecity.ruby500", "500"},
            {"com.tallerex.kasukabecity.ruby1200", "1200"},
    };
    static final String WELCOME_PACKAGE = "com.tallerex.kasukabecity.welcome_package";
    /** The coupon reason of the welcome package's mails (the client's InfoManager and WelcomePackageManager). */
    private static final int WELCOME_PACKAGE_REASON = 8;
    private static final File STATIC_DATA = new File("src/main/assets/staticdata");
    /** Gacha item types (the client's GachaType ids), each with the present type its coupons carry. */
    static final int ITEM_DECO = 1, ITEM_SEARCH_CHARA = 2, ITEM_DEFENCE_CHARA = 3;
    static final int PRESENT_RUBY = 4, PRESENT_DECO = 6, PRESENT_SEARCH_CHARA = 16, PRESENT_DEFENCE_CHARA = 17,
            PRESENT_GACHA_MEDAL = 23;
    /** Gacha medals a run of a ruby gacha's multi count brings. */
    static final int MULTI_BONUS_MEDALS = 1;
    /**
     * Decorations (shop tabs 1 and 2) the shop does not sell: no price, not always on sale, and no
     * skill (painted decorations carry one).
     */
    private static final int[] GACHA_DECO = ids("shop", row -> row.path("tab_number").asInt() <= 2
            && row.path("price_card").asInt() == 0 && row.path("price_coin").asInt() == 0
            && row.path("always_sell_flag").asInt() == 0 && row.path("skill_type").asInt() == 0);
    /** Defence characters in use that are not handed to every player. */
    private static final int[] GACHA_DEFENCE_CHARA = ids("defence_character",
            row -> row.path("enable_flag").asInt() == 1 && row.path("given_flag").asInt() == 0);
    private static final int[] GACHA_SEARCH_CHARA = ids("search_character", row -> row.path("enable_flag").asInt() == 1);

    private ShopApi() {
    }

    static void register(Map<String, Api> api) {
        api.put("c/event/event", Schedule::event);
        api.put("c/campaign/sale", Schedule::sale);
        api.put("c/campaign/bonus", (u, req) -> {
            ObjectNode res = strings(Store.object().put("id", 0).put("currencyPaid", 0).put("startDate", 0)
                    .put("endDate", 0), "productId", "titleJa", "titleEn", "imgUrlJa", "imgUrlEn", "descriptionJa",
                    "descriptionEn");
            res.putArray("bonusItems");
            res.putObject("bonusItemMap");
            return res;
        });
        api.put("c/gacha/list", (u, req) -> Store.object().set("rouletteList", gachaList()));
        api.put("c/gacha/run", ShopApi::runGacha);
        api.put("c/gacha/medal/run", ShopApi::runGacha);
        api.put("c/gacha/ticket/run", ShopApi::runGacha);
        api.put("c/mailbox/read", ShopApi::readMail);
        api.put("v2/purchase/android/himawari", ShopApi::buyRuby);
        api.put("c/purchase/ios", ShopApi::buyRuby);
        api.put("c/purchase/desktop", ShopApi::buyRuby);
        api.put("c/purchase/welcome_package/android", ShopApi::buyWelcomePackage);
        api.put("c/purchase/welcome_package/ios", ShopApi::buyWelcomePackage);
        api.put("c/purchase/welcome_package/desktop", ShopApi::buyWelcomePackage);
    }

    static ObjectNode strings(ObjectNode node, String... fields) {
        for (String field : fields) {
            node.put(field, "");
        }
        return node;
    }

    static ArrayNode rubyList() {
        ArrayNode list = Store.array();
        for (int i = 0; i < RUBIES.length; i++) {
            list.addObject().put("id", i + 1).put("product_id", RUBIES[i][0])
                    .put("virtual_currency_paid", Integer.parseInt(RUBIES[i][1])).put("virtual_currency_free", 0)
                    .put("image_id", i + 1).put("sale_id", 0).put("orders", i + 1);
        }
        return list;
    }

    /** The ids of a static data table's rows that pass the test. */
    private static int[] ids(String table, java.util.function.Predicate<JsonNode> test) {
        try {
            JsonNode rows = StubServer.JSON.readTree(new File(STATIC_DATA, table + ".json")).get(table);
            return java.util.stream.StreamSupport.stream(rows.spliterator(), false).filter(test)
                    .mapToInt(row -> row.get("id").asInt()).toArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static ArrayNode gachaList() {
        return Store.array().add(gacha("deco-1", "家具ガチャ", "Furniture gacha", ITEM_DECO, GACHA_DECO, 5, 0, 1))
                .add(gacha("defence-chara-1", "キャラガチャ", "Character gacha", ITEM_DEFENCE_CHARA, GACHA_DEFENCE_CHARA, 5, 0, 2))
                .add(gacha("search-chara-1", "たんけんキャラガチャ", "Explorer gacha", ITEM_SEARCH_CHARA, GACHA_SEARCH_CHARA, 5, 0,
                        3))
                .add(gacha("medal-deco-1", "メダル家具ガチャ", "Medal furniture gacha", ITEM_DECO, GACHA_DECO, 0, 1, 4));
    }

    /** A gacha priced in rubies (unit) or, with unit 0, in gacha medals (medalUnit). */
    private static ObjectNode gacha(String id, String titleJa, String titleEn, int itemType, int[] itemIds, int unit,
            int medalUnit, int priority) {
        ObjectNode gacha = strings(Store.object().put("id", id), "messageJa", "messageEn", "clientVersion",
                "remarks", "detailUrlJa", "detailUrlEn");
        gacha.put("titleJa", titleJa).put("titleEn", titleEn);
        // The client compares gacha dates with System.currentTimeMillis(): milliseconds.
        gacha.put("startDate", (START - 86400) * 1000).put("endDate", (START + 365 * 86400L) * 1000);
        gacha.put("itemSet", priority).put("type", 1).put("firstUnit", -1).put("unit", unit).put("priority", priority)
                .put("targetType", 1).put("executedSingle", 0).put("ticket", -1).put("continuityCount", 10)
                .put("medalUnit", medalUnit);
        gacha.put("imgUrlJa", Packs.imageUrl("gacha-" + id)).put("imgUrlEn", Packs.imageUrl("gacha-" + id));
        gacha.putObject("singleBonus").put("type", 0).put("code", 0).put("count", 0);
        gacha.putObject("multiBonus").put("type", unit > 0 ? PRESENT_GACHA_MEDAL : 0).put("code", 0)
                .put("count", unit > 0 ? MULTI_BONUS_MEDALS : 0);
        ObjectNode set = gacha.putObject("itemSets").put("id", String.valueOf(priority)).put("name", id)
                .put("itemType", itemType);
        ArrayNode items = set.putArray("items");
        for (int item : itemIds) {
            items.addObject().put("id", item).put("item", String.valueOf(item)).put("weight", 1);
        }
        return gacha;
    }

    private static ObjectNode runGacha(User user, JsonNode req) throws ApiError {
        JsonNode gacha = null;
        for (JsonNode g : gachaList()) {
            if (g.get("id").asText().equals(req.path("rouletteId").asText())) {
                gacha = g;
            }
        }
        int count = req.path("count").asInt();
        if (gacha == null || count < 1 || count > gacha.get("continuityCount").asInt()) {
            throw new ApiError(400, "400", "no such gacha or count");
        }
        Store.save(user, req);
        JsonNode pool = gacha.get("itemSets").get("items");
        int total = 0;
        for (JsonNode item : pool) {
            total += item.get("weight").asInt();
        }
        int itemType = gacha.get("itemSets").get("itemType").asInt();
        int presentType = itemType == ITEM_DECO ? PRESENT_DECO
                : itemType == ITEM_SEARCH_CHARA ? PRESENT_SEARCH_CHARA : PRESENT_DEFENCE_CHARA;
        String title = gacha.get("titleJa").asText();
        ArrayNode drawn = Store.array();
        ArrayNode coupons = Store.array();
        for (int i = 0; i < count; i++) {
            int pick = Store.RANDOM.nextInt(total);
            for (JsonNode item : pool) {
                pick -= item.get("weight").asInt();
                if (pick < 0) {
                    drawn.add(item);
                    coupons.add(((ObjectNode) mail(user, title, presentType, 1).get("coupon"))
                            .put("presentCode", item.get("item").asText()));
                    break;
                }
            }
        }
        ObjectNode res = Store.object();
        res.set("items", drawn);
        res.set("coupons", coupons);
        JsonNode bonus = gacha.get("multiBonus");
        if (count == gacha.get("continuityCount").asInt() && bonus.get("count").asInt() > 0) {
            res.set("bonusCoupon", mail(user, title, bonus.get("type").asInt(), bonus.get("count").asInt()).get("coupon"));
        }
        res.set("rouletteList", gachaList());
        return res;
    }

    private static ObjectNode readMail(User user, JsonNode req) throws ApiError {
        Set<String> read = new HashSet<>();
        req.path("couponIds").forEach(id -> read.add(id.asText()));
        user.mails.removeIf(mail -> read.contains(mail.path("coupon").path("id").asText()));
        Store.save(user, req);
        return Store.object();
    }

    /** The one welcome package on offer: its items (the client reads the first item's product id). */
    static ArrayNode welcomePackageItems() {
        ArrayNode items = Store.array();
        items.addObject().put("id", 1).put("product_id", WELCOME_PACKAGE).put("present_type", PRESENT_RUBY)
                .put("present_code", "").put("value", 300).put("title_ja", "ようこそパック")
                .put("message_ja", "ルビー300こ").put("title_en", "Welcome pack").put("message_en", "300 rubies");
        return items;
    }

    /**
     * The verified Google Play purchase record of the request for a product that passes the test,
     * or an invalid-receipt error.
     */
    private static JsonNode verify(JsonNode req, java.util.function.Predicate<String> onOffer) throws ApiError {
        try {
            JsonNode order = req.hasNonNull("order") ? StubServer.JSON.readTree(req.get("order").asText()) : null;
            String token = order == null ? "" : order.path("purchaseToken").asText();
            if (order != null && !req.path("signature").asText().isEmpty() && order.path("purchaseState").asInt(-1) == 0
                    && !token.isEmpty() && !Store.PAID.contains(token) && onOffer.test(order.path("productId").asText())) {
                Store.PAID.add(token);
                return order;
            }
        } catch (java.io.IOException e) {
            // not a purchase record
        }
        throw new ApiError(400, "1", "invalid receipt");
    }

    private static int rubies(String productId) {
        for (String[] product : RUBIES) {
            if (product[0].equals(productId)) {
                return Integer.parseInt(product[1]);
            }
        }
        return 0;
    }

    private static ObjectNode buyRuby(User user, JsonNode req) throws ApiError {
        JsonNode order = verify(req, productId -> rubies(productId) > 0);
        int rubies = rubies(order.path("productId").asText());
        user.paidRuby += rubies;
        user.lastCharged = Store.nowSec();
        ObjectNode res = Store.object();
        ObjectNode mail = mail(user, "ruby", PRESENT_RUBY, rubies);
        ((ObjectNode) mail.get("coupon")).put("orderId", order.path("orderId").asText());
        res.set("mail", mail);
        res.putArray("bonusItems");
        return res;
    }

    /**
     * The welcome package, once per player: one mail per item of the package, answered and kept in
     * the player's mailbox (reason 8, the welcome package's) until the client reads it.
     */
    private static ObjectNode buyWelcomePackage(User user, JsonNode req) throws ApiError {
        JsonNode order = verify(req, productId -> WELCOME_PACKAGE.equals(productId)
                && !user.purchasedPackages.contains(productId));
        user.purchasedPackages.add(WELCOME_PACKAGE);
        user.lastCharged = Store.nowSec();
        ObjectNode res = Store.object();
        ArrayNode mails = res.putArray("mails");
        for (JsonNode item : welcomePackageItems()) {
            if (item.get("present_type").asInt() == PRESENT_RUBY) {
                user.paidRuby += item.get("value").asInt();
            }
            ObjectNode mail = mail(user, item.get("title_ja").asText(), item.get("present_type").asInt(),
                    item.get("value").asLong());
            ((ObjectNode) mail.get("coupon")).put("presentCode", item.get("present_code").asText())
                    .put("orderId", order.path("orderId").asText()).put("reasonCode", WELCOME_PACKAGE_REASON);
            mails.add(mail);
            user.mails.add(mail);
        }
        return res;
    }

    static ObjectNode mail(User user, String title, int presentType, long value) {
        ObjectNode mail = Store.object().put("sendDateTime", Store.nowSec()).put("message", title);
        ObjectNode coupon = strings(mail.putObject("coupon"), "messageJa", "messageEn", "reason", "orderId");
        coupon.put("id", user.code + "-" + Store.ids++).put("titleJa", title).put("titleEn", title);
        coupon.put("startDate", Store.nowSec()).put("endDate", 0).put("presentType", presentType)
                .put("presentCode", "").put("reasonCode", 0).put("value", value);
        return mail;
    }
}
