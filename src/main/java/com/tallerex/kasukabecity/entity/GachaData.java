/*
 * Set of gacha id strings, so recording an id already seen leaves the set unchanged.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

/**
 * Gacha ids the player has already seen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GachaData {
    public Set<String> known_gachas = new HashSet<>();
}
