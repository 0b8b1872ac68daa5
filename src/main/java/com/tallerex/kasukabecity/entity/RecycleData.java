/*
 * Saved recycle point total, read from JSON with unknown fields ignored.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecycleData {
    public int recycle_points;
}
