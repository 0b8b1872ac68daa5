/*
 * Collection reward record from JSON that pairs a star_number with a reward type, reward id and
 * amount, ordered by ascending id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionData implements Comparable<CollectionData> {
    public int id;
    public int star_number;
    public int reward_type;
    public int reward_id;
    public int reward_number;

    @Override public int compareTo(CollectionData o) {
        return this.id - o.id;
    }
}
