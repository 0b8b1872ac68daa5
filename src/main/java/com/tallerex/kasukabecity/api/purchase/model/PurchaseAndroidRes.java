/*
 * Response body read from JSON; properties this class does not declare are ignored, and a missing
 * mail or bonusItems leaves that field null.
 */
package com.tallerex.kasukabecity.api.purchase.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.api.mailbox.model.Mailbox;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A verified ruby purchase: the mail carrying the rubies and any campaign bonus items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseAndroidRes extends ApiResponse {
    public Mailbox mail;
    public BonusItem[] bonusItems;
}
