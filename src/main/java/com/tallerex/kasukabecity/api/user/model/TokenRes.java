/*
 * Token reply adding a token string to ApiResponse's fields.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenRes  extends ApiResponse {
    public String token;

    @Override
    public String toString() {
        // Prints the token in full after the parent's text.
        return "TokenRes {"+ super.toString()+ " token:"+ token+ " }";
    }
}
