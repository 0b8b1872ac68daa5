/*
 * Hands text to other apps through Android's system share chooser, launched from the game's
 * activity; sendMessage is the only method here whose body does anything.
 */
package com.tallerex.kasukabecity;

import android.content.Intent;

import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.SocialManager;

public class SocialManagerImpl implements SocialManager {
    private final AndroidLauncher androidLauncher;
    RootStage rootStage;

    public SocialManagerImpl(RootStage rootStage,AndroidLauncher androidLauncher) {
        this.rootStage = rootStage;
        this.androidLauncher = androidLauncher;
    }

    @Override
    public void sendMail(String title, String message) {

    }

    @Override
    public void postMessageToLine(final String msg) {

    }

    @Override
    public void postMessageToFaceBook(final String msg) {

    }

    @Override
    public void tweet(final String msg) {

    }

    @Override
    // OSにより表示される共有ダイアログに共有したい項目が出てくる
    // 実行端末のインストール状況によってダイアログの内容は変わる
    public void sendMessage(String title, String message) {
        // A plain-text ACTION_SEND intent lets every installed app that accepts text appear in the
        // chooser; title is used only as the chooser's heading, not sent with the message.
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            androidLauncher.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            Logger.debug(e.getMessage());
        }
    }

}
