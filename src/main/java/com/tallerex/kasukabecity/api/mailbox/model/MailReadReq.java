/*
 * Request body for MailRead, turned into JSON in its constructor; it bundles client identifiers
 * and state as public fields along with a list of coupon id strings.
 */
package com.tallerex.kasukabecity.api.mailbox.model;

import com.tallerex.kasukabecity.entity.ApiDetail;
import com.tallerex.kasukabecity.entity.CoreData;

import java.util.List;

public class MailReadReq {
    public int targetType;
    public String uuid;
    public String code;
    public String clientVersion;
    public byte[] userData;
    public CoreData coreData;
    public byte[] tiles;
    public byte[] tiles2;
    public List<ApiDetail> details;
    public List<String> couponIds;
}
