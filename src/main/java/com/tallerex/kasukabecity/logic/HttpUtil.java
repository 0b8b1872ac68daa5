/*
 * Checks URLs against a fixed allow list of HTTPS hosts, each with an optional required path
 * prefix, and reports network availability from Environment.
 */
package com.tallerex.kasukabecity.logic;

import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PackageType;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP関連のユーティリティクラス
 */
public class HttpUtil {

    private HttpUtil() {
    }

    private static final AllowedUrlSpec[] ALLOWED_HOSTS = {
            new AllowedUrlSpec("assets.studio.example", ""),
            new AllowedUrlSpec("assets-s3.studio.example", ""),
            new AllowedUrlSpec("s3-ap-northeast-1.amazonaws.com", "/studio.example"),
            new AllowedUrlSpec("studio.example", ""),
            new AllowedUrlSpec("s3.studio.example", "")
    };

    /**
     * 指定したURLが正しいか返します。
     */
    public static boolean isValidUrl(final String urlString) {
        try {
            URL url = new URL(urlString);
            // Only protocol, host and path are checked; port and query are ignored.
            return isValidUrl(url.getProtocol(), url.getHost(), url.getPath());
        } catch (MalformedURLException e) {
            Logger.debug("PurchaseBonusManager malformed URL " + urlString, e);
            // A string that cannot be parsed as a URL yields false.
            return false;
        }
    }

    /**
     * 指定したプロトコル、ホスト名、パスが正しいか返します。
     */
    public static boolean isValidUrl(String protocol, String host, String path) {
        // Only "https" is allowed. Every other scheme is rejected before the host is
        // looked at.
        if (!"https".equals(protocol)) {
            return false;
        }
        for (AllowedUrlSpec allowed : ALLOWED_HOSTS) {
            // The first entry with an equal host decides the result, and the comparison is
            // case-sensitive.
            if (allowed.host.equals(host)) {
                return allowed.path.isEmpty() || path.startsWith(allowed.path);
            }
        }
        return false;
    }

    /**
     * ネットワークが接続されているかを調べる。
     *
     * @return ネットワークが接続されている場合は true
     */
    public static boolean isNetworkAvailable(Environment env) {
        if (env == null) {
            Logger.debug("env is null. Cannot check network status.");
            // envが無い場合はデバッグ用パッケージかどうかを返す
            return PackageType.isDebugModePackage();
        }
        // With an Environment present, its own connectivity check decides.
        return env.isConnectedNetwork();
    }

    /**
     * Holds one allowed host and its path prefix; an empty prefix means no path restriction.
     */
    private static class AllowedUrlSpec {
        public AllowedUrlSpec(String host, String path) {
            this.host = host;
            this.path = path;
        }

        private String host;
        private String path;
    }
}
