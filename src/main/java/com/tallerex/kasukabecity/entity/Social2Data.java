/*
 * Saved follow state: follow timestamps, a per-day follow counter, lists of new follower ids and
 * recommended ids, and first-time flags. The lists start empty, and expiration_date starts at -1
 * rather than 0.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Social2Data {
    public long last_followed_time;

    public long last_follow_time;

    /**
     * 1日にfollowした数
     */
    public int follow_count_per_day;

    /**
     * new follower.
     */
    public List<String> new_follower_ids = new ArrayList<>();


    public boolean recommended_users_are_updated = false;
    public List<String> recommended_ids = new ArrayList<>();
    public long expiration_date = -1;
    public boolean has_seen_someones_valley = false;
    public boolean has_followed_someone = false;
}
