/*
 * Login reply that Jackson fills, skipping unknown fields, with session credentials, core and user
 * data, tiles, resources, mail and timing values. Its toString masks the session id and the key
 * bytes so the result can be logged.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.api.mailbox.model.Mailbox;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginRes {

    public String sessionId;
    public byte[] cryptoKey;
    public CoreData coreData;
    public long lastLogin;
    public long lastCharged;

    public byte[] userData; // ユーザの情報そのまま
    public byte[] tiles; // タイルの状態
    public byte[] tiles2;

    public ResourceJson resourceList; // ルビーなど

    public Mailbox[] mailList;

    public int updateInterval;
    public String minimumVersion;
    public long createdTime; // ユーザー作成時間

    @Override
    public String toString() {
        // Throws NullPointerException if cryptoKey is null; each byte prints as a placeholder.
        String cryptoKeyBuf = "[";
        // For a three-byte key the loop yields "[* * * ]", so only the key length shows.
        for(int i = 0; i < cryptoKey.length; i++) {
            cryptoKeyBuf += "* ";
        }
        cryptoKeyBuf += "]";
        // sessionId shows as "***" when set and as null otherwise; userData is a byte array, so
        // concatenation prints its type and hash, not its contents.
        String bld = "LoginRes{ sessionId:" + (sessionId == null ? null : "***") + " minVer:" + minimumVersion + " coreData:" + coreData + " lastLogin:" + DatetimeUtils.formatDate(lastLogin) + " userData:" + userData + " cryptKey:" + cryptoKeyBuf;
        bld += " tiles:";
        // tiles prints as an array reference too, and tiles2, lastCharged, updateInterval and
        // createdTime are not printed at all.
        bld += tiles;
        bld += " mailList [";
        // A null mailList prints as an empty "[]" block.
        if(mailList != null) {
            for(Mailbox d : mailList) {
                bld += d;
            }
        }
        bld += "] ";
        bld += " resourceList {" + resourceList + "} ";
        bld += " }";
        return bld;
    }
}
