/*
 * Ruby counts reply, split into purchased and free amounts.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RubyInfoRes  extends ApiResponse {
    public int purchase; // 課金購入済みのルビー数
    public int free;         // フリールビー数

    @Override
    public String toString() {
        // Unlike the other ApiResponse subclasses here, this does not include super.toString().
        return "RubyInfoRes{" +
                "purchase=" + purchase +
                ", free=" + free +
                '}';
    }
}
