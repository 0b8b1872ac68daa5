/*
 * Plain JSON request body naming the product, with no lang and no signature.
 */
package com.tallerex.kasukabecity.api.purchase.model;

/**
 * Desktop welcome package purchase of productId.
 */
public class PurchaseDesktopWelcomePackageReq {
    public String code;
    public String clientVersion;
    public String productId;
}
