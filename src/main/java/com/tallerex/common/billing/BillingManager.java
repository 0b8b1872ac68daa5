/*
 * Builds a map from product id to the formatted one-time price, using a list of Play Billing
 * product details filtered by the requested ids, and reports it through a QueryCallback. The
 * constructor keeps nothing, so each call depends only on its arguments.
 */
package com.tallerex.common.billing;

import com.android.billingclient.api.ProductDetails;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.IapManagerImpl;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.iap.QueryCallback;

import java.util.List;

/**
 * Turns the store's product details into the display prices the game shows, keyed by product id.
 */
public class BillingManager {

    /** Takes the stage and manager that IapManagerImpl hands over; the price lookup needs neither. */
    public BillingManager(RootStage rootStage, IapManagerImpl iapManager) {
    }

    /**
     * Answers exactly one of the callback's methods: onResult with the price of every requested
     * product the store knows, or onFailure when it knows none of them. Any thread is fine.
     */
    public void queryAllProductsUseProductDetails(Array<String> productIds, List<ProductDetails> productDetailsList, QueryCallback callback) {
        // Holds only ids that are in productIds and have a non-null one-time offer price; if the
        // list repeats an id, the later price overwrites the earlier one.
        ObjectMap<String, String> prices = new ObjectMap<>();
        try {
            if (productDetailsList != null) {
                for (ProductDetails details : productDetailsList) {
                    // Passing false to contains compares with equals rather than identity, so ids
                    // held in different string instances still match; null entries are skipped.
                    if (details == null || !productIds.contains(details.getProductId(), false)) continue;
                    ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                    if (offer != null && offer.getFormattedPrice() != null) {
                        prices.put(details.getProductId(), offer.getFormattedPrice());
                    }
                }
            }
        } catch (RuntimeException e) {
            // A runtime error part way through throws away the prices already read, so the
            // callback gets a failure rather than a partial list.
            Logger.debug("BillingManager: reading product details failed", e);
            prices.clear();
        }
        // Example: three ids are requested and the store returns details with a price for one of
        // them, giving onResult with one entry; a null or empty list, or no matching id, gives
        // onFailure.
        if (prices.size == 0) {
            callback.onFailure();
        } else {
            callback.onResult(prices);
        }
    }
}
