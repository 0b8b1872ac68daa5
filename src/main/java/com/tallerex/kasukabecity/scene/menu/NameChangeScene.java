/*
 * Asks the player for a new user name through the platform's text input dialog, prefilled with the
 * current name, and stores a cleaned copy. Blank input reopens the dialog. Other input is cut to
 * NAME_CHAR_LIMIT characters and stripped of listed characters, then saved into
 * coreData.user_name. Finally it requests a save, advances quest progress and closes the scene.
 * Cancelling closes the scene and leaves the name unchanged.
 */
package com.tallerex.kasukabecity.scene.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.QuestManager;

public class NameChangeScene extends SceneObject {
    private int NAME_CHAR_LIMIT = 8;

    public NameChangeScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(Group group) {
        final String title = LocalizeHolder.INSTANCE.getText("menu1text2");
        final String defaultName = rootStage.gameData.coreData.user_name;
        final Input.TextInputListener inputListener = new Input.TextInputListener() {
            @Override
            public void input(String rawInput) {
                rootStage.seManager.play("se/ok.mp3");
                // Input that is empty or whitespace only reopens the dialog with the same title
                // and default, passing this same listener.
                if (rawInput.trim().length() == 0) {
                    Gdx.input.getTextInput(this, title, defaultName, "");
                    return;
                }
                // The cut comes before the stripping, so the stored name can be shorter than the
                // limit: "ab#cdefghij" becomes "ab#cdefg", then "abcdefg" with 7 characters. Input
                // made only of listed characters passes the blank check and is stored as an empty
                // string.
                if (rawInput.length() > NAME_CHAR_LIMIT) {
                    rawInput = rawInput.substring(0, NAME_CHAR_LIMIT);
                }
                rawInput = trimInvalidCharaFromName(rawInput);
                rootStage.gameData.coreData.user_name = rawInput;
                Logger.debug("name = " + rawInput);
                rootStage.gameData.sessionData.requestSave();
                QuestManager.progressQuestType4(rootStage.gameData);
                closeScene();
            }

            @Override
            public void canceled() {
                rootStage.seManager.play("se/ok.mp3");
                Logger.debug("name cancel");
                closeScene();
            }
        };
        Gdx.input.getTextInput(inputListener, title, defaultName, "");
    }

    /**
     * 不正文字を削除してくれるメソッド
     */
    public static String trimInvalidCharaFromName(String name) {
        // Copies each character of name in order, skipping any that appears in the literal set
        // below. The set is scanned in full for each input character.
        StringBuilder sb = new StringBuilder(20);
        for (char c : name.toCharArray()) {
            boolean isSame = false;
            for (char i : "+/<>:{}[]#%^*=_\\|~$\"'&\u00e5\u00c5,;?@".toCharArray()) {
                if (c == i) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) sb.append(c);
        }
        return sb.toString();
    }

    @Override
    protected void onBack() {
        super.onBack();
    }

    @Override
    protected void dispose() {
    }
}
