/*
 * Update request carrying identity, version, core data, raw user and tile bytes, a list of details
 * and event data. Its toString lists these for logging.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.entity.ApiDetail;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.EventData;

import java.util.Arrays;
import java.util.List;

public class UpdateReq {
    public String code ;
    public String uuid;

    public int targetType;
    public String clientVersion;
    public CoreData coreData;
    public byte[] userData;
    public byte[] tiles;

    public byte[] tiles2;

    public List<ApiDetail> details;
    public EventData eventData;

    @Override
    public String toString() {
        // Arrays.toString lists every byte of userData and tiles, so a large tile array makes a
        // long string; tiles2 is not printed.
        return "UpdateReq{" +
                "code='" + code + '\'' +
                ", uuid='" + uuid + '\'' +
                ", targetType=" + targetType +
                ", clientVersion='" + clientVersion + '\'' +
                ", coreData=" + coreData +
                ", userData=" + Arrays.toString(userData) +
                ", tiles=" + Arrays.toString(tiles) +
                ", details=" + details +
                ", eventData=" + eventData +
                '}';
    }
}
