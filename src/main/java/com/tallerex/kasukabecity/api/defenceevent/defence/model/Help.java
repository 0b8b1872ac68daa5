/*
 * One help record, tied to a battle through battleId, that names the helper by helperCode and
 * records the damage contributed. Extra JSON properties are ignored when reading, and toString
 * prints every field for logs.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Help {
    public long id;
    public String helperCode;
    public long battleId;
    public String code;
    public int damage;

    @Override
    public String toString() {
        return "Help{" +
                "id=" + id +
                ", helperCode='" + helperCode + '\'' +
                ", battleId=" + battleId +
                ", code='" + code + '\'' +
                ", damage=" + damage +
                '}';
    }
}
