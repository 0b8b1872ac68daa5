/*
 * Saved reward video state: the last watch time, a watch count and the reward item id.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardVideoData {
    public long last_watch_time;
    public int watch_count;
    public int reward_item_id;
}
