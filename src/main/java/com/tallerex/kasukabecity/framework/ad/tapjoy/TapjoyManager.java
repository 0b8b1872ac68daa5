/*
 * Declares operations to initialize an offer-wall service, set its user, and request or show
 * offers. OffersCallback reports ready, appear, disappear and error events, and OffersErrorType
 * types the errors.
 */
package com.tallerex.kasukabecity.framework.ad.tapjoy;

public interface TapjoyManager {

    public interface OffersCallback {
        void onReady();

        void onAppear();

        void onDisappear();

        void onError(OffersErrorType error);
    }

    enum OffersErrorType {
        Unknown,
        AdTrackingLimited,
    }

    void initialize();

    void requestShowOffers();

    void setUserID();

    void showOffers(OffersCallback callback);
}
