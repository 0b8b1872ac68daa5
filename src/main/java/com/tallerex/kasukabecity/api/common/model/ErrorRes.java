/*
 * Error body made of a code and a message, read by Jackson ignoring unknown fields; toString
 * labels it ErrRes.
 */
package com.tallerex.kasukabecity.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorRes {
    public String code;
    public String msg;

    public String toString() {
        return "ErrRes{ code:" + code + " msg:" + msg + " }";
    }
}
