package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Last login; 0 means never.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginData {
    /** Epoch seconds. */
    public long last_login;
    /** yyyyMMdd. */
    public int last_login_date;
}
