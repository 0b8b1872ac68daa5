/*
 * Response to battle creation, adding the new battle's id and a processed flag to the fields
 * inherited from ApiResponse. Its toString prints only these two fields, not the inherited ones.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BattleCreateRes extends ApiResponse {
    public long battleId;
    public boolean isProcessed;

    @Override
    public String toString() {
        return "BattleCreateRes{" +
                "battleId=" + battleId +
                ", isProcessed=" + isProcessed +
                '}';
    }
}
