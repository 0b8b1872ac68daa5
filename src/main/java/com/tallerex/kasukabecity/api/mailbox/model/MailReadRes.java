/*
 * Reply to MailRead, carrying the next session id and key bytes; toString lists the key's bytes
 * through Arrays.toString rather than printing the array's identity.
 */
package com.tallerex.kasukabecity.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MailReadRes {
    public byte[] cryptoKey;
    public String sessionId;

    @Override
    public String toString() {
        return "MailReadRes{" +
                "cryptoKey=" + Arrays.toString(cryptoKey) +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
