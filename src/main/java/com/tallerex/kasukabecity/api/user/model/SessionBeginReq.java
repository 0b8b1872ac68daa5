/*
 * Session start request carrying only a code.
 */
package com.tallerex.kasukabecity.api.user.model;

/**
 * ログイン
 */
public class SessionBeginReq {
    public String code;

    @Override
    public String toString() {
        return "SessionBeginReq { code:"+ code+ " }";
    }
}
