/*
 * Jackson bean of owned icon and nickname ids; as these are sets, adding an id already owned
 * changes nothing.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

/**
 * Icons and nicknames the player owns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileData {
    public Set<Integer> icon_data = new HashSet<>();
    public Set<Integer> nickname_data = new HashSet<>();
}
