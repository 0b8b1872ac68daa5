/*
 * Saved ranking event state: an event id that starts empty and a milestone reward counter. Unknown
 * JSON fields are ignored.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingEventData {
    public String event_id = "";
    public int receive_milestone_reward;
}
