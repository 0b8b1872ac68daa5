// Stand-in for Google Play Games services v1 (com.google.android.gms, GoogleApiClient API): only the members the app calls.
// The result is already there when the stand-in hands it out, so the callback runs at once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        // The time and unit are ignored; the real call reports a timeout when the result is not
        // ready in time.
        callback.onResult(result);
    }
}
