/*
 * Declares a single no-argument callback, onGoToInbox, that implementers supply.
 */
package com.tallerex.kasukabecity.scene.purchase;

/**
 * 購入画面からお知らせ一覧画面に遷移したときの戻るボタンの動作を差し替える
 */
public interface InboxInterceptor {
    void onGoToInbox();
}
