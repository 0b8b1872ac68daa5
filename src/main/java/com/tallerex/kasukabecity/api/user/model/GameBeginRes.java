/*
 * Response carrying a uuid and code, both shown by toString.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Fields in the JSON that this class lacks are skipped rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameBeginRes {
    public String uuid;
    public String code;

    @Override
    public String toString() {
        return "GameBeginRes{ uuid:"+ uuid+ " code:"+ code+ " }";
    }

}
