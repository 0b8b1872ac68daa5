/*
 * Character master record read from JSON by Jackson, with unknown properties skipped. It holds
 * names, unlock and movement settings, emotion-icon offsets and dialogue lines. compareTo, equals
 * and hashCode all read only id, so two records with the same id are equal and sort together
 * whatever their other fields hold.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Chara implements Comparable<Chara> {
    public int id; // character_id
    public String name_ja;
    public String name_en;
    public int unlock_type; // character_release_flag
    public int character_orders;
    public int group_character_id;
    public int move_type; // character_action_pattern
    public int[] facility_to_operate; // [item_index]
    public int favorite_room_id; // favorite_room
    public int encounter_rate;   // probability of encountering


    public int shadow; //character_shadow_effect
    public int emo_x_position; // character_emotion_xvalue
    public int emo_y_position; // character_emotion_yvalue

    public String[] talk_slot;
    public String[] talk_develop_1;
    public String[] talk_develop_2;
    public String[] talk_develop_3;


    /**
     * Returns name_ja for Lang.JA and name_en for every other value, null included.
     */
    public String getName(Lang lang) {
        return (lang == Lang.JA) ? name_ja : name_en;
    }

    @Override public int compareTo(Chara o) {
        return this.id - o.id;
    }

    /**
     * Leaves out shadow, the emotion offsets and the talk arrays.
     */
    @Override public String toString() {
        return "Chara{" +
                "id=" + id +
                ", name_ja='" + name_ja + '\'' +
                ", name_en='" + name_en + '\'' +
                ", unlock_type=" + unlock_type +
                ", character_orders=" + character_orders +
                ", group_character_id=" + group_character_id +
                ", move_type=" + move_type +
                ", facility_to_operate=" + Arrays.toString(facility_to_operate) +
                ", favorite_room_id=" + favorite_room_id +
                ", encounter_rate=" + encounter_rate +
                '}';
    }

    /**
     * A non-Chara, null included, is unequal; otherwise records are equal exactly when compareTo
     * gives 0, that is when the ids match.
     */
    @Override public boolean equals(Object o) {
        if(!(o instanceof Chara)) return false;
        return this.compareTo((Chara)o) == 0;
    }

    /**
     * The hash is 553 plus id, e.g. id 7 gives 560, so it agrees with the id-only equals.
     */
    @Override public int hashCode() {
        int hash = 553;
        hash += id;
        return hash;
    }
}
