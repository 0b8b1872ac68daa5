package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tallerex.kasukabecity.constant.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned defence characters, their growth and the team; read and written by DefenceHouseManager.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefenceHouseData {
    /**
     * Five team slots; null is an empty slot. The first team is the starting characters but the
     * first one, whom the defence tutorial (story 9) has the player put in slot 0 before its battle
     * uses the second one's skill.
     */
    public Integer[] select_chara = {null, Constants.INIT_DEFENCE_CHARA_IDS[1], Constants.INIT_DEFENCE_CHARA_IDS[2],
            Constants.INIT_DEFENCE_CHARA_IDS[3], Constants.INIT_DEFENCE_CHARA_IDS[4]};
    /** Chara id to level cap. */
    public Map<Integer, Integer> limit_lv = new HashMap<>();
    /** Owned chara ids in the order they were got. */
    public List<Integer> chara_list = new ArrayList<>();
    /** Chara id to level. */
    public Map<Integer, Integer> chara_lv = new HashMap<>();
    /** Chara id to EX level. */
    public Map<Integer, Integer> chara_ex_lv = new HashMap<>();
    /** Chara id to skill gauge. */
    public Map<Integer, Integer> skill_gage = new HashMap<>();
}
