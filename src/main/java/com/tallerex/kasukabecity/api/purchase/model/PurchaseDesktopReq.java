/*
 * Plain JSON request body; no signature is sent, only the product id.
 */
package com.tallerex.kasukabecity.api.purchase.model;

import com.tallerex.kasukabecity.constant.Lang;

/**
 * Desktop ruby purchase of productId.
 */
public class PurchaseDesktopReq {
    public String code;
    public Lang lang;
    public String clientVersion;
    public String productId;
}
