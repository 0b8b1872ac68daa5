/*
 * Welcome package request carrying only a code.
 */
package com.tallerex.kasukabecity.api.user.model;

/**
 * ウェルカムパッケージ取得
 */
public class WelcomePackageReq {
    public String code;

    @Override
    public String toString() {
        return "WelcomePackageReq{" +
                "code='" + code + '\'' +
                '}';
    }
}
