/*
 * Plain request body with public fields for JSON; code, lang and clientVersion accompany the
 * signed order and its signature.
 */
package com.tallerex.kasukabecity.api.purchase.model;

import com.tallerex.kasukabecity.constant.Lang;

/**
 * Google Play ruby purchase: the signed purchase data (order) and its signature, for the server to verify.
 */
public class PurchaseAndroidReq {
    public String code;
    public Lang lang;
    public String clientVersion;
    public String signature;
    public String order;
}
