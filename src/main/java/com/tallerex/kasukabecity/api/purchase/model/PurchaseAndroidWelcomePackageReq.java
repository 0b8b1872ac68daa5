/*
 * Plain JSON request body with public fields; unlike the ruby request it carries no lang.
 */
package com.tallerex.kasukabecity.api.purchase.model;

/**
 * Google Play welcome package purchase: the signed purchase data (order) and its signature.
 */
public class PurchaseAndroidWelcomePackageReq {
    public String code;
    public String clientVersion;
    public String signature;
    public String order;
}
