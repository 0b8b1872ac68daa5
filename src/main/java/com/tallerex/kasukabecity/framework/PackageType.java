/*
 * Build-wide constants: API and news base addresses and the debug switch.
 */
package com.tallerex.kasukabecity.framework;

public class PackageType {
    public static final String API_BASE_URL = "https://api.example/";
    public static final String NEW_API_BASE_URL = "https://ext-api.example/";
    public static final String NEWS_URL_BASE = "https://notice.example/notice/%s/%s/%s/index.html";

    /**
     * デバッグモードかどうかを返します。
     */
    public static boolean isDebugModePackage() {
        // Always false here, so Logger.debug never logs.
        return false;
    }

}
