/*
 * Jackson bean; purchased starts false and both last-show fields start at zero.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * First purchase campaign state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FirstPurchase {
    public boolean purchased;
    public long lastShowDialogInShop;
    public long lastShowDialogInFarm;
}
