/*
 * Request code that PlayGameManager uses to open the achievements screen and to recognise its
 * result.
 */
package com.tallerex.kasukabecity.playgameservices;

public class PlayGameConfig {
    public static final int REQUEST_CODE = 7654; //実績画面表示用のRequestCode
    private PlayGameConfig() {}
}
