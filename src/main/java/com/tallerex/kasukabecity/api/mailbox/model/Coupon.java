/*
 * Holds one coupon as decoded from JSON, with unknown properties ignored, and picks its title or
 * message by language. Identity rests on id alone: equals and hashCode ignore every other field,
 * so two copies of a coupon with the same id collapse into one entry in a HashSet or as a HashMap
 * key.
 */
package com.tallerex.kasukabecity.api.mailbox.model;

import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon {
    public String id;
    public String titleJa;
    public String messageJa;
    public String titleEn;
    public String messageEn;
    public long startDate;
    public long endDate;
    public int presentType;
    public String presentCode;
    public int reasonCode;
    public String reason;
    public long value;
    public String orderId;

    @Override
    public int hashCode() {
        // With a null id the hash stays 7; otherwise it is 23 * 7 + id.hashCode(), that is 161
        // plus the string's hash.
        int result = 7;
        if (id != null) {
            result = 23 * result + id.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (getClass() != o.getClass()) return false;
        Coupon rhs = (Coupon) o;
        // A coupon whose id is null equals only itself, through the identity check above.
        return id != null && id.equals(rhs.id);
    }

    @Override
    public String toString() {
        return "Coupon { titleJa:" + titleJa +
                " messageJa:" + messageJa +
                " titleEn:" + titleEn +
                " messageEn:" + messageEn +
                " startDate:" + DatetimeUtils.formatDate(startDate) +
                " endDate:" + DatetimeUtils.formatDate(endDate) +
                " presentType:" + presentType +
                " presentCode:" + presentCode +
                " reasonCode:" + reasonCode +
                " reason:" + reason +
                " value:" + value +
                " }";
    }

    public String getTitle(Lang lang) {
        // A null lang throws NullPointerException at the switch, and any Lang constant other than
        // JA or EN falls through to the English text below.
        switch (lang) {
            case JA:
                return titleJa;
            case EN:
                return titleEn;
        }
        return titleEn;
    }

    public String getMessage(Lang lang) {
        switch (lang) {
            case JA:
                return messageJa;
            case EN:
                return messageEn;
        }
        return messageEn;
    }
}
