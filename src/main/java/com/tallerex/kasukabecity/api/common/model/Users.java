/*
 * User record returned by the API, holding identity, OS, level and two timestamps; toString prints
 * every field and turns both timestamps into dates through DatetimeUtils.formatDate.
 */
package com.tallerex.kasukabecity.api.common.model;

import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Users {
    public String code;
    public String uuid;
    public String name;
    public String os;
    public int lv;
    public long lastLoginTime;
    public long createdDateTime;

    /**
     * The result begins with a leading space, and the raw long timestamps are shown only in their
     * formatted form.
     */
    public String toString() {
        String ret = " Users { code:" + code;
        ret += " uuid:" + uuid;
        ret += " name:" + name;
        ret += " os:" + os;
        ret += " lv:" + lv;
        ret += " lastLogin:" + DatetimeUtils.formatDate(lastLoginTime);
        ret += " create:" + DatetimeUtils.formatDate(createdDateTime);
        ret += " }";
        return ret;
    }

}
