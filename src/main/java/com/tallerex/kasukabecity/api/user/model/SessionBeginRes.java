/*
 * Session start reply with no fields of its own beyond ApiResponse.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionBeginRes extends ApiResponse {
    @Override
    public String toString() {
        // Shows only the parent's text inside the braces.
        return "SessionBeginRes {" + super.toString()+
                " }";
    }
}
