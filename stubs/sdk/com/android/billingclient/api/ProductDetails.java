// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api): only the members the app calls.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        // The offer token is built from the id here; the real one comes from Google Play.
        this.offer = new OneTimePurchaseOfferDetails(formattedPrice, "offer-" + productId);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', type='inapp', " + offer + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String offerToken;

        OneTimePurchaseOfferDetails(String formattedPrice, String offerToken) {
            this.formattedPrice = formattedPrice;
            this.offerToken = offerToken;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getOfferToken() {
            return offerToken;
        }

        @Override
        public String toString() {
            return "OneTimePurchaseOfferDetails{formattedPrice='" + formattedPrice + "', offerToken='" + offerToken + "'}";
        }
    }
}
