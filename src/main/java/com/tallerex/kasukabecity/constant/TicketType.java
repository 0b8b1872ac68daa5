/*
 * Maps numeric ticket ids to ticket kinds, each paired with the API type it uses. valueOf(int)
 * scans every constant and returns null when no id matches.
 */
package com.tallerex.kasukabecity.constant;

import com.tallerex.kasukabecity.entity.ApiDetail;

public enum TicketType {
    //フリーマーケットガチャチケット
    FREE_MARKET(ApiDetail.Type.ROULETTE_TICKET, 1),
    ;
    private final int id;
    public final ApiDetail.Type api;

    TicketType(ApiDetail.Type api, int id) {
        this.api = api;
        this.id = id;
    }

    public static TicketType valueOf(int id) {
        for (TicketType type : TicketType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

}
