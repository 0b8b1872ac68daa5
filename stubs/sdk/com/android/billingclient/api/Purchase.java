// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api): only the members the app calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final String signature;
    private final String originalJson;
    private final int purchaseState;

    Purchase(String productId, String purchaseToken, String signature, String originalJson, int purchaseState) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.originalJson = originalJson;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
