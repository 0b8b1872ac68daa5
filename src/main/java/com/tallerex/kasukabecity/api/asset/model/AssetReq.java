/*
 * Request body for the asset-list call; toString prints clientVersion and resolutionType but not
 * code.
 */
package com.tallerex.kasukabecity.api.asset.model;

public class AssetReq {
    public int resolutionType;
    public String clientVersion;

    public String code;

    @Override
    public String toString() {
        return "AssetReq{" +
                "clientVersion='" + clientVersion + '\'' +
                ", resolutionType=" + resolutionType +
                '}';
    }
}
