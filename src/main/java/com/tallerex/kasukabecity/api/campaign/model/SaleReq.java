/*
 * Request body with a code and a numeric target type, printed by toString for logging.
 */
package com.tallerex.kasukabecity.api.campaign.model;

public class SaleReq {

    public String code;
    public int targetType;

    @Override
    public String toString() {
        return "SaleReq{" +
                "code='" + code + '\'' +
                ", targetType=" + targetType +
                '}';
    }
}
