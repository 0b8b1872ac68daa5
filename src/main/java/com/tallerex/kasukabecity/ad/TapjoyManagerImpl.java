/*
 * Connects the game to the Tapjoy SDK, tags the player with their code and level, and shows the
 * offer wall placement. showOffers creates a fresh OffersListener per request, which turns
 * placement events into OffersCallback calls and posts showContent to the UI thread when content
 * is ready. Offers may be impossible to show because the SDK is not connected, the request fails
 * or no content is available. In each case the callback gets onAppear, onDisappear and onError in
 * that order, so the game follows one sequence for display and failure.
 */
package com.tallerex.kasukabecity.ad;

import android.app.Activity;

import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PackageType;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ad.tapjoy.TapjoyManager;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyManagerImpl implements TapjoyManager {
    private final RootStage rootStage;
    private final Activity activity;

    public TapjoyManagerImpl(RootStage rootStage, Activity activity) {
        this.rootStage = rootStage;
        this.activity = activity;
    }

    @Override
    public void initialize() {
        // No connect flags are set; the outcome of the asynchronous connection only reaches the
        // listener, which logs it.
        Hashtable<String, String> connectFlags = new Hashtable<>();

        TJConnectListener connectListener = new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                Logger.debug("Tapjoy connect success");
            }

            @Override
            public void onConnectFailure() {
                Logger.debug("Tapjoy connect failure");
            }
        };
        Tapjoy.setDebugEnabled(PackageType.isDebugModePackage());
        // A false return means connect could not even start, which is logged; success or failure
        // of the connection itself arrives later through connectListener.
        if(!Tapjoy.connect(activity, "YOUR_TAPJOY_SDK_KEY", connectFlags, connectListener)) {
            Logger.debug("Tapjoy: connect false");
        }
    }

    @Override
    public void setUserID() {
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                // Called before the connection finishes, this only logs, and nothing retries that
                // call.
                if (!Tapjoy.isConnected()) {
                    Logger.debug("Tapjoy SDK must finish connecting before setting user ID.");
                    return;
                }
                Tapjoy.setUserID(rootStage.gameData.coreData.code);
                Tapjoy.setUserLevel(rootStage.gameData.coreData.lv);
            }
        });
    }

    @Override
    public void showOffers(final TapjoyManager.OffersCallback callback) {
        // Without a connection no request is made; the caller's thread gets the same appear,
        // disappear, error sequence used for failures.
        if(!Tapjoy.isConnected()) {
            Logger.debug("Tapjoy: showOffers isConnected false");
            //STUB
            callback.onAppear();
            callback.onDisappear();
            callback.onError(OffersErrorType.Unknown);
            return;
        }
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                // A new listener per request binds this call's callback to the placement's events.
                TJPlacement placement = Tapjoy.getPlacement("SHOW_OFFERS", new OffersListener(callback));
                placement.requestContent();
            }
        });
    }

    @Override
    public void requestShowOffers() {
    }

    private class OffersListener implements TJPlacementListener {
        private OffersCallback callback;

        OffersListener(OffersCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            Logger.debug("OffersListener#onRequestSuccess " + placement.getName());
            // Available content is shown from onContentReady, so only the no-content case is
            // handled here.
            if (placement.isContentAvailable()) {
                return;
            }
            Logger.debug("Offers is not available.");
            callback.onAppear();
            callback.onDisappear();
            callback.onError(OffersErrorType.Unknown);
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            Logger.debug("OffersListener#onRequestFailure " + placement.getName() + " code:" + error.code + " " + error.message);
            callback.onAppear();
            callback.onDisappear();
            callback.onError(OffersErrorType.Unknown);
        }

        @Override
        public void onContentReady(final TJPlacement placement) {
            Logger.debug("OffersListener#onContentReady " + placement.getName());
            rootStage.environment.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // showContent is posted to the UI thread, so onReady below can run before the
                    // content is actually shown.
                    placement.showContent();
                }
            });
            callback.onReady();
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            Logger.debug("OffersListener#onContentShow " + placement.getName());
            callback.onAppear();
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            Logger.debug("OffersListener#onContentDismiss " + placement.getName());
            callback.onDisappear();
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest actionRequest, String s) {
            // Purchase, reward and click events are only logged; no callback is invoked for them.
            Logger.debug("OffersListener#onPurchaseRequest " + placement.getName() + " request:" + actionRequest.getRequestId() + " " + s);
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest actionRequest, String s, int i) {
            Logger.debug("OffersListener#onRewardRequest " + placement.getName() + " request:" + actionRequest.getRequestId() + " " + s + " " + i);
        }

        @Override
        public void onClick(TJPlacement placement) {
            Logger.debug("OffersListener#onClick " + placement.getName());
        }
    }
}
