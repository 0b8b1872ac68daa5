/*
 * Jackson bean of one video's counters; a new instance has zero plays, a zero time and a null
 * version.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Plays of one daily-capped rewarded video.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountLimitedRewardVideoData {
    public int playCount;
    /** Epoch milliseconds of the last reset. */
    public long lastReloadDate;
    /** App version at the last reset; null means never. */
    public String lastReloadVersion;
}
