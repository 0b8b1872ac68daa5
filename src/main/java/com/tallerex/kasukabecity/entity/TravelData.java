/*
 * Saved travel progress: a destination list with initial capacity 6, a set of explored ids, a
 * total count, and event fields. Those event fields start as an empty id, index -1 and last exec
 * 0. Unknown JSON fields are ignored, including inside each destination.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelData {
    public List<TravelDestinationData> destinations = new ArrayList<>(6);

    public Set<Integer> explored_ids = new HashSet<>();

    public int total_count;

    public String event_id = "";
    public int event_index = -1;
    public long event_last_exec;

    /**
     * One destination: its id, a reward item, a final Integer-to-Integer required map with initial
     * capacity 4, and a next found time.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TravelDestinationData {
        public int id;
        public int rewardItemId;
        public final Map<Integer, Integer> required = new HashMap<>(4);
        public long next_found_time;
    }
}
