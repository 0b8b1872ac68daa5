/*
 * Part of the server stand-in (see StubServer): the schedule of sales, travel events and ranking
 * (defence) events, read from stubs/host/schedule.json. Its times are seconds from the moment the
 * stand-in started, so the schedule stays in force around any run; each call answers with the
 * entry whose window holds the time of the request, or with "none" when no entry does.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import stub.server.Store.User;

final class Schedule {
    static final File FILE = new File("stubs/host/schedule.json");
    /** The schedule's time zero: when the stand-in started. */
    static final long START = Store.nowSec();
    private static final JsonNode DATA = read();

    private Schedule() {
    }

    private static JsonNode read() {
        try {
            return StubServer.JSON.readTree(FILE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The entry of the list whose window [fromField, toField] holds now, or null. */
    private static JsonNode inForce(String list, String fromField, String toField, long now) {
        for (JsonNode entry : DATA.path(list)) {
            if (START + entry.path(fromField).asLong() <= now && now <= START + entry.path(toField).asLong()) {
                return entry;
            }
        }
        return null;
    }

    private static ObjectNode copy(JsonNode entry, ObjectNode res, String... fields) {
        for (String field : fields) {
            res.set(field, entry.path(field).deepCopy());
        }
        return res;
    }

    /** c/campaign/sale: the sale in force; saleId 0 and no dates when there is none. */
    static ObjectNode sale(User user, JsonNode req) {
        JsonNode sale = inForce("sales", "from", "to", Store.nowSec());
        ObjectNode res = Store.object().put("saleId", 0).put("startDate", 0).put("endDate", 0);
        res.putArray("productIdList");
        if (sale != null) {
            copy(sale, res, "saleId", "productIdList");
            res.put("startDate", START + sale.path("from").asLong()).put("endDate", START + sale.path("to").asLong());
        }
        return res;
    }

    /** c/event/event: the travel event in force; id "" when there is none. */
    static ObjectNode event(User user, JsonNode req) {
        JsonNode event = inForce("events", "from", "to", Store.nowSec());
        ObjectNode res = ShopApi.strings(Store.object().put("id", "").put("startDate", 0).put("endDate", 0), "titleJa",
                "descriptionJa", "titleEn", "descriptionEn", "imgUrlJa", "imgUrlEn", "characterIds",
                "clientVersion", "optionalData");
        res.putArray("goalList");
        res.putArray("coopGoalList");
        if (event != null) {
            copy(event, res, "id", "type", "scaleFactor", "frequency", "probability", "amount", "gageCount",
                    "characterIds", "titleJa", "titleEn", "descriptionJa", "descriptionEn", "goalList", "coopGoalList");
            res.put("startDate", START + event.path("from").asLong()).put("endDate", START + event.path("to").asLong());
            String img = Packs.imageUrl(event.path("image").asText());
            res.put("imgUrlJa", img).put("imgUrlEn", img).put("targetType", req.path("targetType").asInt())
                    .put("clientVersion", req.path("clientVersion").asText());
        }
        return res;
    }

    /** The ranking event from its announcement to the end of its results, or null. */
    static JsonNode rankingEvent(long now) {
        return inForce("rankingEvents", "announce", "resultTo", now);
    }

    /** c/event_defense/ranking/event: the ranking event in force, with the player's registration. */
    static ObjectNode rankingEvent(User user, JsonNode req) {
        JsonNode event = rankingEvent(Store.nowSec());
        ObjectNode res = ShopApi.strings(Store.object(), "id", "titleJa", "titleEn", "bgUrlJa", "bgUrlEn", "iconUrlJa",
                "iconUrlEn", "bossBgUrlJa", "bossBgUrlEn");
        String[][] dates = {{"announceDate", "announce"}, {"startDate", "from"}, {"endDate", "to"},
                {"resultStartDate", "resultFrom"}, {"resultEndDate", "resultTo"}};
        for (String[] date : dates) {
            res.put(date[0], event == null ? 0 : START + event.path(date[1]).asLong());
        }
        res.put("bossId", 0).put("onDurationSec", 0).put("registered", false);
        for (String rewards : new String[]{"rankingRewards", "pointRewards", "battleCountRewards", "helpCountRewards"}) {
            res.putArray(rewards);
        }
        if (event != null) {
            copy(event, res, "id", "titleJa", "titleEn", "bossId", "onDurationSec", "rankingRewards", "pointRewards",
                    "battleCountRewards", "helpCountRewards");
            for (String[] img : new String[][]{{"bgUrl", ""}, {"iconUrl", "-icon"}, {"bossBgUrl", "-boss"}}) {
                String url = Packs.imageUrl(event.path("image").asText() + img[1]);
                res.put(img[0] + "Ja", url).put(img[0] + "En", url);
            }
            res.put("registered", Store.MARKS.contains("registered|" + event.path("id").asText() + "|" + user.code));
        }
        return res;
    }

    /** Whether the ranking event of that id is running (between its start and end) now. */
    static boolean running(String id) {
        JsonNode event = inForce("rankingEvents", "from", "to", Store.nowSec());
        return event != null && event.path("id").asText().equals(id);
    }

    /** The ranking event of that id as scheduled, or a missing node. */
    static JsonNode rankingEventById(String id) {
        for (JsonNode entry : DATA.path("rankingEvents")) {
            if (entry.path("id").asText().equals(id)) {
                return entry;
            }
        }
        return StubServer.JSON.missingNode();
    }
}
