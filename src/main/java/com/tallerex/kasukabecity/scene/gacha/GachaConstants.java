/*
 * Fixed ids for the defence character and the decoration earned in the tutorial; the class cannot
 * be instantiated.
 */
package com.tallerex.kasukabecity.scene.gacha;

public class GachaConstants {

    //チュートリアルで仲間になるディフェンスキャラのID
    public static final int EARNED_DEFENCE_CHARA_ID_BY_TUTORIAL = 100104;
    //チュートリアルで獲得できる装飾品のID
    public static final int EARNED_DECO_ID_BY_TUTORIAL = 5056;

    private GachaConstants(){}
}
