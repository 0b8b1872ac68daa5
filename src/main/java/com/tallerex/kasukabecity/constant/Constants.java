/*
 * Holds fixed ids and limits as static finals in a class that cannot be instantiated. The int
 * arrays are public and mutable, so code must only read them; a write would reach every user.
 */
package com.tallerex.kasukabecity.constant;

import java.nio.charset.StandardCharsets;

/**
 * Fixed game values; there are no instances.
 */
public class Constants {
    /** Highest player level; level-up stops here and shop rows above it are hidden. */
    public static final int MAX_LV = 100;

    /** Levels at which the player is asked for a review. */
    public static final int[] REVIEW_REQUEST_LEVEL = {10, 20, 30};

    /** Farm characters every player has (the family and Shiro). */
    public static final int[] INIT_CHARA_IDS = {200101, 200201, 200301, 200401, 200501};

    /** Defence characters given at game begin, one for each team slot. */
    public static final int[] INIT_DEFENCE_CHARA_IDS = {100101, 100201, 100301, 100401, 100501};

    /** AES-128 key of the local save file (16 bytes). */
    public static final byte[] LOCAL_SAVE_KEY = "KasukabeLocalSv1".getBytes(StandardCharsets.UTF_8);

    /**
     * Keys of UserData.count_limited_reward_video_datas; they are saved, so they never change.
     */
    public static class CountLimitedRewardVideoKey {
        /**
         * Each key needs its own number; giving a new key a number already in use would make it
         * read and write another video's saved counts.
         */
        public static final int TICKET_TRADE_UPDATE_KEY = 1;
        public static final int TRAVEL_RELOAD_DEST_KEY = 2;
        public static final int CHARGE_SKILL_GAGE_KEY = 3;
        public static final int DEFENCE_CHANGE_REQ_ITEM_KEY = 4;
        public static final int HATAKE_SKIP_TIME_KEY = 5;

        private CountLimitedRewardVideoKey() {
        }
    }

    /**
     * Private, so the class only holds constants.
     */
    private Constants() {
    }
}
