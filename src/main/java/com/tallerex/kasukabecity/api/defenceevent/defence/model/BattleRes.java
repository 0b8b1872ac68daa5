/*
 * Response wrapping one Battle plus a processed flag on top of ApiResponse, with unknown JSON
 * properties ignored. toString prints the nested battle through Battle.toString but leaves out the
 * inherited fields.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BattleRes extends ApiResponse {
    public Battle battle;
    public boolean isProcessed;

    @Override
    public String toString() {
        return "BattleRes{" +
                "battle=" + battle +
                ", isProcessed=" + isProcessed +
                '}';
    }
}
