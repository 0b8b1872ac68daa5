/*
 * Purchase receipt for either store. The type field picks TYPE_ANDROID (0) or TYPE_IOS (1).
 * Android receipts carry a signature, while iOS ones carry raw receiptData bytes. toString prints
 * every field and writes receiptData out byte by byte, or as null when it is unset.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipt {
    /**
     * These two values are the only receipt types defined here.
     */
    public static final int TYPE_ANDROID = 0;
    public static final int TYPE_IOS = 1;

    public int type;
    public String productId;
    public String signature; // google
    public String order;
    public String transactionId;
    public byte[] receiptData; // apple

    @Override
    public String toString() {
        return "Receipt{" +
                "type=" + type +
                ", productId='" + productId + '\'' +
                ", signature='" + signature + '\'' +
                ", order='" + order + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", receiptData=" + Arrays.toString(receiptData) +
                '}';
    }
}
