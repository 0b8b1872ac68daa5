package com.tallerex.kasukabecity.api.common.model;

/**
 * Each response hands back the next session id and crypto key for the client to store.
 */
public class ApiResponse {
    public byte[] cryptoKey;
    public String sessionId;

    @Override
    public String toString() {
        String ret = "[";
        for (int i = 0; i < cryptoKey.length; i++) {
            // Each byte is shown as a placeholder so that only the key length is visible.
            ret += "* ";
        }
        ret += "]";
        ret += " sessionId:" + (sessionId == null ? null : "***");
        return ret;
    }
}
