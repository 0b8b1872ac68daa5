// Stand-in for Google Play Games services v1 (com.google.android.gms, GoogleApiClient API): only the members the app calls.
package com.google.android.gms.common.api;

public final class Api {
    public Api() {
    }
}
