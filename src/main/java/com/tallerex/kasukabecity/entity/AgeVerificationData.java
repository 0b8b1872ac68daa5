/*
 * Jackson binds the three answer flags by field name and skips unknown keys; any flag the JSON
 * leaves out stays false.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answers of the purchase age check; all false means not yet asked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgeVerificationData {
    public boolean over20;
    public boolean under20;
    public boolean has_permission;
}
