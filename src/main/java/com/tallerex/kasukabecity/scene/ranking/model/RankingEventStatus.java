/*
 * Ranking event phases, chosen from the event timestamps by calcEventStatus.
 */
package com.tallerex.kasukabecity.scene.ranking.model;

public enum RankingEventStatus {
    INFO,
    EVENT,
    TOTALLING,
    RESULT,
    ;
}
