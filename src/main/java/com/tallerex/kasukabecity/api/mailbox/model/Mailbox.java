/*
 * Holds one mailbox entry with its send time, message and optional coupon. Entries are equal
 * exactly when their coupons are equal, so only the coupon id decides.
 */
package com.tallerex.kasukabecity.api.mailbox.model;

import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Mailbox {
    public long sendDateTime;
    public String message;
    public Coupon coupon;

    @Override
    public int hashCode() {
        int result = 7;
        if (coupon != null) {
            // For a coupon with id "a" this gives 11 * 7 + 161 + "a".hashCode(), so 238 + 97 =
            // 335; without a coupon the hash stays 7.
            result = 11 * result + coupon.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (getClass() != o.getClass()) return false;
        Mailbox rhs = (Mailbox) o;
        return coupon != null && coupon.equals(rhs.coupon);
    }

    @Override
    public String toString() {
        return "Mailbox {" +
                " message:" + message +
                " startDate:" + DatetimeUtils.formatDate(sendDateTime) +
                " " + coupon +
                " }";
    }
}
