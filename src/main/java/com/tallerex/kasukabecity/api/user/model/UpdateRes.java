/*
 * Update reply giving a new session id and crypto key, mail and the minimum version; unknown JSON
 * fields are skipped.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.api.mailbox.model.Mailbox;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateRes {
    public String sessionId;
    public byte[] cryptoKey;
    public Mailbox[] mailList;
    public String minimumVersion;

    @Override
    public String toString() {
        // A null cryptoKey throws NullPointerException here; each byte prints as a placeholder.
        String cryptoKeyBuf = "[";
        for(int i = 0; i < cryptoKey.length; i++) {
            cryptoKeyBuf += "* ";
        }
        cryptoKeyBuf += "]";
        // sessionId is masked as "***" when set; the key shows only its length, e.g. two bytes as
        // "[* * ]".
        String bld = "UpdateRes{ sessionId:" + (sessionId == null ? null : "***") + " minVer:" + minimumVersion + " cryptKey:" + cryptoKeyBuf;
        bld += " mailList [";
        // A null mailList leaves just "[] }" at the end.
        if(mailList != null) {
            for(Mailbox d : mailList) {
                bld += d;
            }
        }
        bld += "] }";
        return bld;
    }
}
