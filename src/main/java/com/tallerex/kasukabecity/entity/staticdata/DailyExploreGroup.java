/*
 * Daily explore group record from JSON, a title and detail URL that DailyExplore rows point to
 * through group_id, ordered by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyExploreGroup implements Comparable<DailyExploreGroup> {
    public int id;
    public String title_ja; // 日本語のタイトル
    public String detail_url; // 詳細URL

    @JsonIgnoreProperties()
    public String getTitle(Lang lang) {
        return (lang == Lang.JA) ? title_ja : title_ja;
    }

    @JsonIgnoreProperties()
    public String getDetailUrl(Lang lang) {
        return (lang == Lang.JA) ? detail_url : detail_url;
    }

    @Override public int compareTo(DailyExploreGroup o) {
        return this.id - o.id;
    }


}
