/*
 * Plain JSON request body with public fields; the receipt is carried as raw bytes next to its
 * transaction id.
 */
package com.tallerex.kasukabecity.api.purchase.model;

import com.tallerex.kasukabecity.constant.Lang;

/**
 * App Store ruby purchase: the transaction and its receipt, for the server to verify.
 */
public class PurchaseIOSReq {
    public String code;
    public Lang lang;
    public String clientVersion;
    public String transactionId;
    public byte[] receiptData;
}
