/*
 * Loads the localized string table for one language once, then formats its entries on request.
 * load picks ja.json for Lang.JA and en.json otherwise, and copies each top-level JSON field into
 * a key-to-text map. getText looks a key up and fills its placeholders with MessageFormat.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

public class LocalizeHolder {
    public static LocalizeHolder INSTANCE = new LocalizeHolder();
    private ObjectMap<String, String> map = new ObjectMap<String, String>();
    private RootStage rootStage;
    private boolean isLoaded = false;

    private LocalizeHolder() {

    }

    public void load(RootStage rootStage, Lang lang) throws IOException {
        // Only the first call loads, so later calls with another language keep the first table.
        if (isLoaded) return;
        isLoaded = true;
        this.rootStage = rootStage;


        String langName;
        switch (lang) {
            case JA:
                langName = "ja";
                break;
            default:
                langName = "en";
        }

        Logger.debug("static data loading ... " + langName + ".json");
        String text = Gdx.files.internal("localize/" + langName + ".json").readString("UTF-8");
        ObjectMapper mapper = new ObjectMapper();
        Iterator<Map.Entry<String, JsonNode>> iterator = mapper.readTree(text).fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> field = iterator.next();
            // Single quotes are doubled because MessageFormat treats a single quote as a quote
            // mark: "Don't {0}" is stored as "Don''t {0}" and formats with "go" to "Don't go".
            map.put(field.getKey(), field.getValue().asText().replace("'", "''"));
        }

        Logger.debug("  done / rows count=" + map.size);
    }

    public String getText(String key, Object... args) {
        String result = map.get(key);
        if (result == null) {
            Logger.debug("not found : localize key=" + key);
            // A missing key is logged and yields an empty string rather than null, so callers can
            // display the result directly.
            return "";
        }
        return MessageFormat.format(result, args);
    }

}
