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
            // Masking with 0xFF prints bytes as 0 to 255, so (byte)-1 shows as 255.
            ret += (cryptoKey[i] & 0xFF) + " ";
        }
        ret += "]";
        ret += " sessionId:" + sessionId;
        return ret;
    }
}
