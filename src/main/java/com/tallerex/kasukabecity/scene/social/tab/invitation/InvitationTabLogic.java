/*
 * Handles the invitation tab's actions for InvitationTab and its two platform layouts.
 * copyInviteCode puts the player's code on the system clipboard and shows a confirmation dialog on
 * the popup layer. Each share method first advances quest type 31 through QuestManager, then
 * builds a localized message that contains the player's code, and finally hands it to the social
 * manager obtained from rootStage.environment.
 */
package com.tallerex.kasukabecity.scene.social.tab.invitation;

import com.badlogic.gdx.Gdx;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.QuestManager;

class InvitationTabLogic {
    private final RootStage rootStage;

    InvitationTabLogic(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    void copyInviteCode() {
        Logger.debug("copy button onClick");
        //copy to clipboard
        Gdx.app.getClipboard().setContents(rootStage.gameData.coreData.code);
        //dialog
        String dialogTitle = LocalizeHolder.INSTANCE.getText("s_code_text12");
        String dialogText = LocalizeHolder.INSTANCE.getText("s_code_text13");
        // onOk is empty, so confirming adds nothing beyond MessageDialog's own behaviour.
        new MessageDialog(rootStage, dialogTitle, dialogText, true) {
            @Override public void onOk() {
            }
        }.showScene(rootStage.popupLayer);
    }

    void chooseSnsForAndroid() {
        // Quest progress is recorded on the tap itself, before and independently of the share call
        // that follows.
        QuestManager.progressQuestType31(rootStage.gameData);
        String title = LocalizeHolder.INSTANCE.getText("s_code_text14");
        // This is the only share path that sends both a title and a message; the iOS paths send a
        // message alone, plus a subject for mail. Here the code is converted with String.valueOf
        // before formatting.
        String message = LocalizeHolder.INSTANCE.getText("s_code_text11", String.valueOf(rootStage.gameData.coreData.code));
        rootStage.environment.getSocialManager().sendMessage(title, message);
    }

    void chooseMailForIos() {
        Logger.debug("chooseMailForIos");
        QuestManager.progressQuestType31(rootStage.gameData);

        String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
        // Mail needs a subject as well as a body. The subject text is fetched with an empty format
        // argument.
        String subject = LocalizeHolder.INSTANCE.getText("s_code_text10", "");
        Logger.debug(String.format("subject=%s, message=%s", subject, message));
        rootStage.environment.getSocialManager().sendMail(subject, message);
    }

    void chooseFacebookForIos() {
        Logger.debug("chooseFacebookForIos");
        // The same order as the other share methods: quest progress first, then building the
        // message, then posting.
        QuestManager.progressQuestType31(rootStage.gameData);

        String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
        Logger.debug(String.format("message=%s", message));
        rootStage.environment.getSocialManager().postMessageToFaceBook(message);
    }

    void chooseTwitterForIos() {
        Logger.debug("chooseTwitterForIos");
        QuestManager.progressQuestType31(rootStage.gameData);

        String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
        Logger.debug(String.format("message=%s", message));
        rootStage.environment.getSocialManager().tweet(message);
    }

    void chooseLineForIos() {
        Logger.debug("chooseLineForIos");
        // As with Facebook and Twitter, only the localized message body is passed to the platform
        // call.
        QuestManager.progressQuestType31(rootStage.gameData);

        String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
        Logger.debug(String.format("message=%s", message));
        rootStage.environment.getSocialManager().postMessageToLine(message);
    }
}
