/*
 * Jackson bean of the server-held player record, with a no-arg constructor for binding, a copy
 * constructor for snapshots, a tutorial test and a short log string. The copy shares strings,
 * which are immutable, but builds new expansion and warehouse collections. Later edits to the live
 * object therefore do not reach a snapshot that is being written out.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Player data the server keeps: level, currencies, tutorial step and warehouse. A new instance
 * is a new player at level 1 before the tutorial.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoreData {
    /** Player id */
    public String code;
    public String user_name;
    public int lv = 1;
    public int xp;
    public int ruby;
    public int shell;
    public int gacha_medal;
    public int roulette_ticket;
    /** Below 100 while the tutorial runs. */
    public int tutorial_progress;
    /** 0 means the default icon. */
    public int icon_id;
    /** 0 means the default nickname. */
    public int nickname_id;
    public int custom_deco_id;
    public int development_score;
    /** Epoch milliseconds of the device. */
    public long device_time;
    /** Unlocked expansion ids. */
    public Set<Integer> expansion = new HashSet<>();
    /** Item id to count. */
    public Map<Integer, Integer> warehouse = new HashMap<>();

    /**
     * Must be written out because the copy constructor removes the implicit one, and Jackson
     * creates instances through it.
     */
    public CoreData() {
    }

    /**
     * Snapshot for a request that is serialised later on another thread; the collections are
     * copied.
     */
    public CoreData(CoreData src) {
        code = src.code;
        user_name = src.user_name;
        lv = src.lv;
        xp = src.xp;
        ruby = src.ruby;
        shell = src.shell;
        gacha_medal = src.gacha_medal;
        roulette_ticket = src.roulette_ticket;
        tutorial_progress = src.tutorial_progress;
        icon_id = src.icon_id;
        nickname_id = src.nickname_id;
        custom_deco_id = src.custom_deco_id;
        development_score = src.development_score;
        device_time = src.device_time;
        // These copies are shallow, but the Integer keys and values are immutable, so the copy is
        // fully independent.
        expansion = new HashSet<>(src.expansion);
        warehouse = new HashMap<>(src.warehouse);
    }

    /**
     * Without this, Jackson would also write the getter out as an inTutorial property.
     */
    @JsonIgnore
    public boolean isInTutorial() {
        // For example, 99 is still in the tutorial and 100 is finished; any value above 100 also
        // counts as finished.
        return tutorial_progress < 100;
    }

    @Override
    public String toString() {
        // Leaves out the name, the other currencies and the collections.
        return "CoreData{code=" + code + ", lv=" + lv + ", xp=" + xp + ", ruby=" + ruby
                + ", shell=" + shell + ", tutorial_progress=" + tutorial_progress + "}";
    }
}
