// Stand-in for the Google Play store behind the Billing Library (no part of the real library).
// Every product the app asks about (by a non-empty id) is listed, at the price a test set or DEFAULT_PRICE.
// A purchase is unpaid (the flow reports USER_CANCELED) unless a test called completeNextPurchase();
// a completed purchase stays owned until it is consumed. Answers arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {
    public static final String DEFAULT_PRICE = "¥120";

    private static final Map<String, String> prices = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean completeNext;
    private static int orders;

    private StandInStore() {
    }

    /** Lists productId at formattedPrice (e.g. "¥490"). */
    public static synchronized void setPrice(String productId, String formattedPrice) {
        prices.put(productId, formattedPrice);
    }

    /** The next billing flow completes as paid (one purchase only). */
    public static synchronized void completeNextPurchase() {
        completeNext = true;
    }

    public static synchronized void reset() {
        prices.clear();
        owned.clear();
        completeNext = false;
    }

    private static synchronized String priceOf(String productId) {
        String price = prices.get(productId);
        return price != null ? price : DEFAULT_PRICE;
    }

    private static synchronized Purchase pay(String packageName, String productId) {
        if (!completeNext) {
            return null;
        }
        completeNext = false;
        orders++;
        String token = "standin-token-" + orders + "-" + System.nanoTime();
        String json = "{\"orderId\":\"GPA.0000-0000-0000-" + String.format("%05d", orders) + "\",\"packageName\":\""
                + packageName + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"quantity\":1,\"acknowledged\":false}";
        // This is only the JSON in Base64, not a signature by Google Play's key, so it cannot be
        // verified against the app's Play public key.
        String signature = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Purchase purchase = new Purchase(productId, token, signature, json, Purchase.PurchaseState.PURCHASED);
        owned.add(purchase);
        return purchase;
    }

    private static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    private static synchronized boolean consume(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(purchaseToken)) {
                owned.remove(i);
                return true;
            }
        }
        return false;
    }

    static final class Client extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String packageName;
        private final PurchasesUpdatedListener listener;

        Client(String packageName, PurchasesUpdatedListener listener) {
            this.packageName = packageName;
            this.listener = listener;
        }

        @Override
        public void startConnection(final BillingClientStateListener stateListener) {
            // Always reports OK and never calls onBillingServiceDisconnected, while a real
            // connection can fail or drop later.
            main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
            final List<ProductDetails> list = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                // An empty id names no product in the store.
                if (!product.productId.isEmpty()) list.add(new ProductDetails(product.productId, priceOf(product.productId)));
            }
            main.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(list)));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Only the first product is bought, and activity is never used; the real call opens
            // Google Play's purchase screen on it.
            String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
            final Purchase purchase = pay(packageName, productId);
            main.post(() -> {
                if (purchase == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
                }
            });
            return new BillingResult(BillingResponseCode.OK);
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
            // The product type in params is ignored, so every owned purchase is returned.
            final List<Purchase> purchases = ownedPurchases();
            main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
        }

        @Override
        public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
            final int code = consume(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            main.post(() -> l.onConsumeResponse(new BillingResult(code), params.purchaseToken));
        }
    }
}
