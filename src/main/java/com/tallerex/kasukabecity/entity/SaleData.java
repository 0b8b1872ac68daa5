/*
 * Saved record of when and which sale dialog was last shown, tracked separately for the shop and
 * the farm.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleData {
    public long lastShowDialogInShop;
    public long lastShowDialogInFarm;
    public int lastShowIdInShop;
    public int lastShowIdInFarm;
}
