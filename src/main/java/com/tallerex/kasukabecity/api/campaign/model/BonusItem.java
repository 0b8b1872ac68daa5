/*
 * Plain data holder for one bonus entry, a present type, code and value, filled by Jackson with
 * unknown JSON properties skipped and printed field by field for logs.
 */
package com.tallerex.kasukabecity.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusItem {
    public int presentType;
    public String presentCode;
    public int value;

    @Override
    public String toString() {
        return "BonusItem{" +
                "presentType=" + presentType +
                ", presentCode='" + presentCode + '\'' +
                ", value=" + value +
                '}';
    }
}
