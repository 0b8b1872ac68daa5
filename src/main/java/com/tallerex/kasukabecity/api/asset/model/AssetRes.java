/*
 * Response of the asset-list call: the ApiResponse fields plus an array of AssetInfo entries, with
 * unknown JSON properties ignored; toString prints each entry through Arrays.toString.
 */
package com.tallerex.kasukabecity.api.asset.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetRes extends ApiResponse {
    public AssetInfo[] assetList;

    @Override
    public String toString() {
        return "AssetRes{" +
                "assetList=" + Arrays.toString(assetList) +
                '}';
    }
}
