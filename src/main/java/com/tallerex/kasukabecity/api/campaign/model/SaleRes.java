/*
 * Sale response with an id, a list of product ids and start and end values, plus the session
 * fields inherited from ApiResponse.
 */
package com.tallerex.kasukabecity.api.campaign.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleRes extends ApiResponse {
    public int saleId;
    /**
     * Printed with Arrays.toString so ids are readable; a null list prints as "null".
     */
    public String[] productIdList;
    public long startDate;
    public long endDate;

    /**
     * Covers only this class's fields, so the inherited session data is not printed.
     */
    @Override
    public String toString() {
        return "SaleRes{" +
                "saleId=" + saleId +
                ", productIdList=" + Arrays.toString(productIdList) +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
    }
}
