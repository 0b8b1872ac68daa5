/*
 * Request body carrying a code, a numeric target type and a client version; toString lists all
 * three so the request can be logged.
 */
package com.tallerex.kasukabecity.api.campaign.model;

public class BonusReq {

    public String code;
    public int targetType;
    public String clientVersion;

    @Override
    public String toString() {
        return "BonusReq{" +
                "code='" + code + '\'' +
                ", targetType=" + targetType +
                ", clientVersion='" + clientVersion + '\'' +
                '}';
    }
}
