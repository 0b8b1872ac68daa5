/*
 * Request body for pre-registration; toString logs code, client version and target type but leaves
 * serialCode out.
 */
package com.tallerex.kasukabecity.api.campaign.model;

public class PreRegistrationReq {
    public String code;
    public String clientVersion;
    public int targetType;
    public String serialCode;

    public String toString() {
        return "PreRegistrationReq { code:"+code+" clientVersion:"+clientVersion+" targetType:"+targetType+" }";
    }
}
