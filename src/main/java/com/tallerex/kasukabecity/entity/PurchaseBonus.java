package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Purchase bonus dialog timestamps and ids; same fields as SaleData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseBonus extends SaleData {
}
