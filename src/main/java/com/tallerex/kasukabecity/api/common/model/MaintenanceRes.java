/*
 * Maintenance notice with Japanese and English title and message fields, named to match the JSON
 * keys; createDefault builds one from localized text when none is received.
 */
package com.tallerex.kasukabecity.api.common.model;

import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaintenanceRes {
    public String maintenance_title_ja;
    public String maintenance_message_ja;
    public String maintenance_title_en;
    public String maintenance_message_en;

    /**
     * Each language slot gets the same LocalizeHolder lookup, "system_3" for both titles and
     * "system_4" for both messages, so the ja and en values are identical.
     */
    public static MaintenanceRes createDefault() {
        MaintenanceRes res = new MaintenanceRes();
        res.maintenance_title_ja = LocalizeHolder.INSTANCE.getText("system_3");
        res.maintenance_title_en = LocalizeHolder.INSTANCE.getText("system_3");
        res.maintenance_message_ja = LocalizeHolder.INSTANCE.getText("system_4");
        res.maintenance_message_en = LocalizeHolder.INSTANCE.getText("system_4");
        return res;
    }
}
