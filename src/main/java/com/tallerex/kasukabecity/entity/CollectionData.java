/*
 * Jackson bean whose sets and maps start empty, not null. A save that lacks one of these keys
 * still yields an empty collection ready for add and put, and unknown keys are skipped.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The player's collection (picture book) progress.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionData {
    /** Shop ids of decos ever owned. */
    public Set<Integer> deco_flag = new HashSet<>();
    public Set<Integer> limited_deco_flag = new HashSet<>();
    public Map<Integer, Integer> award_progress = new HashMap<>();
    /** Award id to cleared rank 1..3. */
    public Map<Integer, Integer> award_clear_status = new HashMap<>();
    /** 1 sent to info, 2 received. */
    public Map<Integer, Integer> collection_status = new HashMap<>();
    /** STAR_DISPLAY_* key to shown stars. */
    public Map<Integer, Integer> star_display = new HashMap<>();
}
