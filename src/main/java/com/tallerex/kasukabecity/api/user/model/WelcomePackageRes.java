/*
 * Welcome package reply listing item entries and purchased package names on top of ApiResponse's
 * fields.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.entity.remotedata.WelcomePackage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WelcomePackageRes extends ApiResponse {

    /**
     * This WelcomePackage is the remotedata entity type, not the api request class of the same
     * name.
     */
    public WelcomePackage[] welcomePackageItems;
    public String[] purchasedPackages;

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing array; the parent's text is not included.
        return "WelcomePackageRes{" +
                "welcomePackageItems=" + Arrays.toString(welcomePackageItems) +
                ", purchasedPackages=" + Arrays.toString(purchasedPackages) +
                '}';
    }
}
