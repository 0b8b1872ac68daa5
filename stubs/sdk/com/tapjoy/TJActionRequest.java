// Stand-in for the Tapjoy Android SDK 12 (com.tapjoy): only the members the app calls.
package com.tapjoy;

public interface TJActionRequest {
    String getRequestId();
}
