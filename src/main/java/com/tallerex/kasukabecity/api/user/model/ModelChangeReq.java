/*
 * Model change request carrying a code, a token and the client version.
 */
package com.tallerex.kasukabecity.api.user.model;

/**
 * モデル変更
 */
public class ModelChangeReq {
    public String code ;
    public String token ;

    public String clientVersion; // バージョン

    @Override
    public String toString() {
        // The token is printed verbatim, so logging this exposes it.
        return "ModelChangeReq{" +
                "code='" + code + '\'' +
                ", token='" + token + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                '}';
    }
}
