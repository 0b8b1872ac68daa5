/*
 * Response body read from JSON; undeclared properties are ignored, and a reply without mails
 * leaves the array null.
 */
package com.tallerex.kasukabecity.api.purchase.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.api.mailbox.model.Mailbox;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A verified welcome package purchase: one mail per item of the package.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseWelcomePackageRes extends ApiResponse {
    public Mailbox[] mails;
}
