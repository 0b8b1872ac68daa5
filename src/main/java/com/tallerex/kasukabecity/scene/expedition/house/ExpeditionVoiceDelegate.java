package com.tallerex.kasukabecity.scene.expedition.house;

/** 遠征ハウスのボイス制御 */
public interface ExpeditionVoiceDelegate {

    /** TOP画面を表示する時に呼び出してください */
    void onShowExpeditionScene();

    /** ふれあい画面を表示する時に呼び出して下さい */
    void onShowFavoriteScene();

    /** キャラクターがレベルアップした時に呼び出して下さい */
    void onLevelupCharacter();

    /** キャラクターがリミットアップした時に呼び出して下さい */
    void onLimitupCharacter();

}
