/*
 * Two sets of custom decoration ids saved as JSON. Both start empty rather than null, and a
 * repeated id is stored only once.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReformData {
    public Set<Integer> known_custom_deco = new HashSet<>();
    public Set<Integer> custom_deco = new HashSet<>();
}
