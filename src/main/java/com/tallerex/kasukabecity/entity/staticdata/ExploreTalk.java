/*
 * Describes one line of exploration dialogue: which exploration and talk it belongs to, its place
 * in the sequence, the side it appears on, and its text and voice.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExploreTalk implements Comparable<ExploreTalk> {

    /**
     * Named constants for talk ids and talk positions; a talk id such as INIT_TALK_ID can be
     * passed to ExploreTalkHolder.findByExploreIdAndTalkId.
     */
    public static final int ACTION_CARD_TALK_ID = 99;
    public static final int INIT_TALK_ID = 1;
    public static final int TALK_POSITION_LEFT = 1;
    public static final int TALK_POSITION_RIGHT = 2;

    public int id;
    public int explore_id;
    public int talk_id;
    public int orders;
    public int talk_position;
    public String talk_sentence;
    public String talk_voice;


    public String getTalkSentence(Lang lang) {
        return talk_sentence;
    }

    @Override
    public int compareTo(ExploreTalk o) {
        // Orders rows by ascending id, not by the orders field.
        return this.id - o.id;
    }

    @Override
    public String toString() {
        return "ExploreTalk{" +
                "id=" + id +
                ", explore_id=" + explore_id +
                ", talk_id=" + talk_id +
                ", orders=" + orders +
                ", talk_position=" + talk_position +
                ", talk_sentence='" + talk_sentence + '\'' +
                '}';
    }
}
