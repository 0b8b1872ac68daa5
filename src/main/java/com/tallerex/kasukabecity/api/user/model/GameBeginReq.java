/*
 * Request body for starting a game, carrying raw user and tile bytes plus device and version
 * fields with fixed defaults.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.constant.Lang;

public class GameBeginReq {
    public byte[] userdata;
    public byte[] tiles;
    public byte[] tiles2;

    public int os;

    public String osDetail = "Android"; // Deviceの名前
    public Lang lang = Lang.JA; // 言語コード
    public String clientVersion = "1.0.0"; // バージョン

}
