/*
 * Model change reply adding a uuid and an int result to ApiResponse's fields.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelChangeRes extends ApiResponse {
    public String uuid;
    public int result;

    @Override
    public String toString() {
        // uuid is left out of the printed text; only the parent's text and result appear.
        return "ModelChangeRes {" + super.toString()+
                " result:" + result +
                " }";
    }
}
