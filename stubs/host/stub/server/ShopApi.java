/*
 * Part of the server stand-in (see StubServer): what it offers and sells. Its catalogue holds
 * three ruby products and one furniture gacha and no bonus campaign or welcome package (sales
 * and travel events come from the Schedule); gacha draws are made from the listed items by
 * weight, mail is kept per player, and a
 * purchase is granted only for a Google Play purchase record in the PURCHASED state that has a
 * signature and whose purchase token was not granted before; anything else is refused as an
 * invalid receipt.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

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
    /** Furniture ids of the one gacha (item type 1). */
    private static final int[] GACHA_DECO = {5056, 5057, 5058, 5017, 5037, 5007};
    static final int PRESENT_RUBY = 4;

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

    static ArrayNode gachaList() {
        ObjectNode gacha = strings(Store.object().put("id", "deco-1"), "messageJa", "messageEn", "clientVersion",
                "remarks", "detailUrlJa", "detailUrlEn");
        gacha.put("titleJa", "家具ガチャ").put("titleEn", "Furniture gacha");
        // The client compares gacha dates with System.currentTimeMillis(): milliseconds.
        gacha.put("startDate", (START - 86400) * 1000).put("endDate", (START + 365 * 86400L) * 1000);
        gacha.put("itemSet", 1).put("type", 1).put("firstUnit", -1).put("unit", 5).put("priority", 1)
                .put("targetType", 1).put("executedSingle", 0).put("ticket", -1).put("continuityCount", 10)
                .put("medalUnit", 0);
        gacha.put("imgUrlJa", Packs.imageUrl("gacha-deco-1")).put("imgUrlEn", Packs.imageUrl("gacha-deco-1"));
        gacha.putObject("singleBonus").put("type", 0).put("code", 0).put("count", 0);
        gacha.putObject("multiBonus").put("type", 0).put("code", 0).put("count", 0);
        ObjectNode set = gacha.putObject("itemSets").put("id", "1").put("name", "deco").put("itemType", 1);
        ArrayNode items = set.putArray("items");
        for (int id : GACHA_DECO) {
            items.addObject().put("id", id).put("item", String.valueOf(id)).put("weight", 1);
        }
        return Store.array().add(gacha);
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
        ArrayNode drawn = Store.array();
        for (int i = 0; i < count; i++) {
            int pick = Store.RANDOM.nextInt(total);
            for (JsonNode item : pool) {
                pick -= item.get("weight").asInt();
                if (pick < 0) {
                    drawn.add(item);
                    break;
                }
            }
        }
        ObjectNode res = Store.object();
        res.set("items", drawn);
        res.putArray("coupons");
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

    /** The verified Google Play purchase record of the request, or an invalid-receipt error. */
    private static JsonNode verify(JsonNode req) throws ApiError {
        try {
            JsonNode order = req.hasNonNull("order") ? StubServer.JSON.readTree(req.get("order").asText()) : null;
            String token = order == null ? "" : order.path("purchaseToken").asText();
            if (order != null && !req.path("signature").asText().isEmpty() && order.path("purchaseState").asInt(-1) == 0
                    && !token.isEmpty() && !Store.PAID.contains(token) && rubies(order) > 0) {
                Store.PAID.add(token);
                return order;
            }
        } catch (java.io.IOException e) {
            // not a purchase record
        }
        throw new ApiError(400, "1", "invalid receipt");
    }

    private static int rubies(JsonNode order) {
        for (String[] product : RUBIES) {
            if (product[0].equals(order.path("productId").asText())) {
                return Integer.parseInt(product[1]);
            }
        }
        return 0;
    }

    private static ObjectNode buyRuby(User user, JsonNode req) throws ApiError {
        JsonNode order = verify(req);
        int rubies = rubies(order);
        user.paidRuby += rubies;
        user.lastCharged = Store.nowSec();
        ObjectNode res = Store.object();
        ObjectNode mail = mail(user, "ruby", PRESENT_RUBY, rubies);
        ((ObjectNode) mail.get("coupon")).put("orderId", order.path("orderId").asText());
        res.set("mail", mail);
        res.putArray("bonusItems");
        return res;
    }

    /** No welcome package is on offer, so every receipt for one is refused. */
    private static ObjectNode buyWelcomePackage(User user, JsonNode req) throws ApiError {
        throw new ApiError(400, "1", "invalid receipt");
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
