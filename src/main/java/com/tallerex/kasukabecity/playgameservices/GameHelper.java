/*
 * Drives Google Play Games sign-in for one activity. setup must be called exactly once before the
 * other methods. It builds the client with this object as connection callback and with an inline
 * failure handler. onStart and onStop follow the activity lifecycle and connect or disconnect the
 * client. A failure that has a resolution launches the resolution screen, and its outcome comes
 * back through onActivityResult. The connectOnStart flag is the shared state: a declined
 * resolution clears it so later starts stay signed out, and beginUserInitiatedSignIn sets it
 * again.
 */
package com.tallerex.kasukabecity.playgameservices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Play Games sign-in helper after BaseGameUtils' GameHelper, cut down to what the app uses: it
 * builds the GoogleApiClient, connects on start (until the user cancels a sign-in), disconnects on
 * stop, and tells the listener whether sign-in succeeded.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Bit flag tested against clientsToUse in setup.
     */
    public static final int CLIENT_GAMES = 0x01;
    /** Request code of a sign-in resolution, as in BaseGameUtils. */
    static final int RC_RESOLVE = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final Activity activity;
    private final int clientsToUse;
    private GoogleApiClient apiClient;
    private GameHelperListener listener;
    private boolean connectOnStart = true;

    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
        this.clientsToUse = clientsToUse;
    }

    public void setup(GameHelperListener listener) {
        if (apiClient != null) {
            // A non-null apiClient means setup has already built a client.
            throw new IllegalStateException("GameHelper: you cannot call GameHelper.setup() more than once!");
        }
        this.listener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                if (result.hasResolution()) {
                    try {
                        // Returning here keeps the listener from hearing a failure while the
                        // resolution screen is open; the outcome arrives through onActivityResult.
                        result.startResolutionForResult(GameHelper.this.activity, RC_RESOLVE);
                        return;
                    } catch (IntentSender.SendIntentException e) {
                        // Could not start the resolution; report the failure below.
                    }
                }
                notifyListener(false);
            }
        });
        // With no CLIENT_GAMES bit set, the Games API is never added to the client.
        if ((clientsToUse & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        apiClient = builder.build();
    }

    public GoogleApiClient getApiClient() {
        if (apiClient == null) {
            throw new IllegalStateException("No GoogleApiClient. Did you call setup()?");
        }
        return apiClient;
    }

    public void onStart(Activity act) {
        // The call is skipped after the user has declined a resolution, or while the client is
        // already connected.
        if (apiClient != null && connectOnStart && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    public void onStop() {
        // A connection still in progress is also cancelled, so stopping never leaves a connect
        // attempt pending.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
    }

    public boolean isConnecting() {
        return apiClient != null && apiClient.isConnecting();
    }

    public void disconnect() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * apiClient is used without a null check, so setup must already have run. If the client is
     * already connected, success is reported at once and no reconnect happens.
     */
    public void beginUserInitiatedSignIn() {
        if (apiClient.isConnected()) {
            notifyListener(true);
            return;
        }
        connectOnStart = true;
        apiClient.connect();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Results with other request codes are ignored, so the activity can forward every result
        // here.
        if (requestCode != RC_RESOLVE) return;
        if (responseCode == Activity.RESULT_OK) {
            // The connect is retried after the user resolves the problem. Success then arrives
            // through onConnected, and another failure through the failure handler.
            apiClient.connect();
        } else {
            // A cancelled or failed resolution stops the automatic sign-in on later starts.
            connectOnStart = false;
            notifyListener(false);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        notifyListener(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The client reconnects right away, and the listener is not told about the suspension.
        apiClient.connect();
    }

    private void notifyListener(boolean success) {
        // The listener is null until setup runs, and setup may also be given null.
        if (listener == null) return;
        if (success) {
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed();
        }
    }
}
