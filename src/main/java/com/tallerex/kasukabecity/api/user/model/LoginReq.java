/*
 * Login request holding identity, client and device details; every field is public and set by the
 * caller.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.constant.Lang;

/**
 * ログイン
 */
public class LoginReq {
    public String code ;
    public String uuid ;

    public int targetType ;
    public String clientVersion; // バージョン
    public String osDetail; // Deviceの名前
    public Lang lang ;
    /**
     * Stays 0 unless the caller sets the device clock reading.
     */
    public long deviceTime = 0;

    @Override
    public String toString() {
        // Prints code and uuid as they are, with no masking, so anything logged from this shows
        // both.
        return "LoginReq{" +
                "code='" + code + '\'' +
                ", uuid='" + uuid + '\'' +
                ", targetType=" + targetType +
                ", clientVersion='" + clientVersion + '\'' +
                ", osDetail='" + osDetail + '\'' +
                ", lang=" + lang +
                ", deviceTime=" + deviceTime +
                '}';
    }
}
