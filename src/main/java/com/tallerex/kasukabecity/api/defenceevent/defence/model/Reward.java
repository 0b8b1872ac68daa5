/*
 * Holds xp, coin and point amounts for a battle. Unknown JSON properties are skipped, and toString
 * renders all three inside the output of the enclosing objects.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reward {
    public int xp;
    public int coin;
    public int point;

    @Override
    public String toString() {
        return "Reward{" +
                "xp=" + xp +
                ", coin=" + coin +
                ", point=" + point +
                '}';
    }
}
