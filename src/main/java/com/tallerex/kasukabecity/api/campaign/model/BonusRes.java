/*
 * Response model for a bonus offer, read by Jackson with unknown properties ignored and extending
 * ApiResponse, so it also carries a session id and crypto key. Titles, image URLs and descriptions
 * come in Japanese and English pairs, and the three getters pick one of each pair from a Lang
 * value.
 */
package com.tallerex.kasukabecity.api.campaign.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusRes extends ApiResponse {
    public int id;
    public String productId;
    public String titleJa;
    public String titleEn;
    public int currencyPaid;
    /**
     * Arrays.toString is used for this field in toString so the elements show rather than the
     * array identity; a null array prints as "null".
     */
    public BonusItem[] bonusItems;
    public Map<String, BonusItem[]> bonusItemMap;
    public long startDate;
    public long endDate;
    public String imgUrlJa;
    public String imgUrlEn;
    public String descriptionJa;
    public String descriptionEn;

    /**
     * Only Lang.JA selects the Japanese field and every other Lang value falls back to English; a
     * null lang throws NullPointerException from the enum switch.
     */
    public String getTitle(Lang lang) {
        switch (lang) {
            case JA:
                return titleJa;
            default:
                return titleEn;
        }
    }

    /**
     * Same JA-or-English choice as getTitle, applied to the image URL pair.
     */
    public String getImgUrl(Lang lang) {
        switch (lang) {
            case JA:
                return imgUrlJa;
            default:
                return imgUrlEn;
        }
    }

    /**
     * Same JA-or-English choice as getTitle, applied to the description pair.
     */
    public String getDescription(Lang lang) {
        switch (lang) {
            case JA:
                return descriptionJa;
            default:
                return descriptionEn;
        }
    }

    /**
     * Prints only this class's own fields and does not call super, so the inherited session id and
     * key never appear.
     */
    @Override
    public String toString() {
        return "BonusRes{" +
                "id=" + id +
                ", productId='" + productId + '\'' +
                ", titleJa='" + titleJa + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", currencyPaid=" + currencyPaid +
                ", bonusItems=" + Arrays.toString(bonusItems) +
                ", bonusItemMap=" + bonusItemMap +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", imgUrlJa='" + imgUrlJa + '\'' +
                ", imgUrlEn='" + imgUrlEn + '\'' +
                ", descriptionJa='" + descriptionJa + '\'' +
                ", descriptionEn='" + descriptionEn + '\'' +
                '}';
    }
}
