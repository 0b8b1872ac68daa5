/*
 * Request with a uuid and code for ruby information.
 */
package com.tallerex.kasukabecity.api.user.model;

/**
 * ルビー課金情報
 */
public class RubyInfoReq {
    public String uuid;
    public String code;

    @Override
    public String toString() {
        return "RubyInfoReq { code:"+ code+ " uuid:"+ uuid+ " }";
    }
}
