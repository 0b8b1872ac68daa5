/*
 * Token request carrying a code and uuid.
 */
package com.tallerex.kasukabecity.api.user.model;

/**
 * アクセストークン取得
 */
public class TokenReq {
    public String code;
    public String uuid;

    @Override
    public String toString() {
        return "TokenReq { code:"+ code+ " uuid:"+ uuid+ " }";
    }
}
