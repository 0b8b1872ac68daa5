/*
 * Jackson bean of one present box entry. Its two time fields are epoch seconds, unlike the
 * millisecond fields in most sibling beans. Multiply them by 1000 before comparing with
 * System.currentTimeMillis().
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the info (present) box, with its reward.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoData {
    /** Entry kind, e.g. 0 quest, 2 collection, 5 remote coupon. */
    public int type;
    public String id;
    public String title;
    public String note;
    public int rewardType;
    public int rewardId;
    public int rewardCount;
    /** Epoch seconds. */
    public long createDateTime;
    /** Epoch seconds; 0 means no limit. */
    public long limitDateTime;
    public int reasonCode;
    public String orderId;
}
