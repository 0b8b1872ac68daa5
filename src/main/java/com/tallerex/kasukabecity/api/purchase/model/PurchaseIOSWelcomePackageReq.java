/*
 * Plain JSON request body with public fields; unlike the ruby request it carries no lang.
 */
package com.tallerex.kasukabecity.api.purchase.model;

/**
 * App Store welcome package purchase: the transaction and its receipt.
 */
public class PurchaseIOSWelcomePackageReq {
    public String code;
    public String clientVersion;
    public String transactionId;
    public byte[] receiptData;
}
