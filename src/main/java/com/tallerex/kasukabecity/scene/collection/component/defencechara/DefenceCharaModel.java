/*
 * Adapts one static defence-character record to what the collection screen shows. The name and
 * descriptive text are localised to the session language, and the attack and defence lines are
 * shown at the configured final level limit. Ownership is checked against the game data on every
 * call, so the result reflects the current state and is not cached. Models sort by ascending
 * character id.
 */
package com.tallerex.kasukabecity.scene.collection.component.defencechara;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;

public class DefenceCharaModel implements Comparable<DefenceCharaModel>{
    private final DefenceCharacter chara;
    private final GameData gameData;
    public DefenceCharaModel(DefenceCharacter chara, GameData gameData) {
        this.chara = chara;
        this.gameData = gameData;
    }

    public int getId() {
        return chara.id;
    }
    /**
     * Unowned characters return a localised placeholder instead of their real name.
     */
    public String getName() {
        if (isOwned()) {
            return chara.getName(gameData.sessionData.lang);
        } else {
            return LocalizeHolder.INSTANCE.getText("co_text7");
        }
    }
    /**
     * Builds a line of localised label, localised colon and the attack value at the level given by
     * defence_last_lv_limit.
     */
    public String getMaxAP() {
        StringBuilder builder = new StringBuilder();
        builder.append(LocalizeHolder.INSTANCE.getText("ch_status3"));
        builder.append(LocalizeHolder.INSTANCE.getText("w_colon"));
        Setting setting = SettingHolder.INSTANCE.getSetting();
        builder.append(String.valueOf(DefenceHouseManager.getAp(chara.id, setting.defence_last_lv_limit)));
        return builder.toString();
    }
    /**
     * Same as getMaxAP, using the defence label and value.
     */
    public String getMaxKP() {
        StringBuilder builder = new StringBuilder();
        builder.append(LocalizeHolder.INSTANCE.getText("ch_status5"));
        builder.append(LocalizeHolder.INSTANCE.getText("w_colon"));
        Setting setting = SettingHolder.INSTANCE.getSetting();
        builder.append(String.valueOf(DefenceHouseManager.getKp(chara.id, setting.defence_last_lv_limit)));
        return builder.toString();
    }
    public String getDescription() {
        return chara.getDescription(gameData.sessionData.lang);
    }

    public boolean isOwned() {
        return DefenceHouseManager.isAlreadyOwnedChara(gameData, chara.id);
    }

    @Override
    public int compareTo(DefenceCharaModel model) {
        // Negative when this id is smaller than the other id, so sorting puts lower ids first.
        return chara.id - model.chara.id;
    }
}
