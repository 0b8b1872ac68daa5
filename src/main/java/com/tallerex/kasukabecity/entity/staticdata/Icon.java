/*
 * Describes one icon row: display order, Japanese name, rarity, description, and an enable flag
 * that IconHolder checks.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Icon implements Comparable<Icon> {
    public int id;
    public int orders;
    public String name_ja;
    public int rarity;
    public String icon_description_ja;
    public int enable_flag;


    @JsonIgnoreProperties
    public String getName(Lang lang) {
        if (lang == Lang.JA) {
            return name_ja;
        }
        return name_ja;
    }

    @JsonIgnoreProperties
    public String getIconDescription(Lang lang) {
        if (lang == Lang.JA) {
            return icon_description_ja;
        }
        return icon_description_ja;
    }


    @Override
    public int compareTo(Icon o) {
        // Sorts by orders rather than id, so an icon with orders 2 comes before one with 5,
        // whatever their ids.
        return this.orders - o.orders;
    }
}
