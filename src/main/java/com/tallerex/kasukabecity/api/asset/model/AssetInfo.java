/*
 * One entry of the asset list returned by the server, filled in by Jackson. Unknown JSON
 * properties are ignored, so extra fields from the server do not make parsing fail. Each entry
 * carries its download url, file size, hash, key and iv, and toString prints every one of its ten
 * fields.
 */
package com.tallerex.kasukabecity.api.asset.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetInfo {
    public String fileName;
    public String clientVersion;
    public int assetVersion;
    public int assetType;
    public int resolutionType;
    public String url;
    public String secretKey;
    public String iv;
    public String hash;
    public long fileSize;

    @Override
    public String toString() {
        return "AssetInfo{" +
                "fileName='" + fileName + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", assetVersion=" + assetVersion +
                ", assetType=" + assetType +
                ", resolutionType=" + resolutionType +
                ", url='" + url + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", iv='" + iv + '\'' +
                ", hash='" + hash + '\'' +
                ", fileSize=" + fileSize +
                '}';
    }
}
