/*
 * Wraps one searchable character's static data together with the game state to answer display
 * questions for the collection view: id, rarity, localized name and description, and whether the
 * player has acquired it. Ownership is checked through ExpeditionLogic on each call, so results
 * follow the current game data. Models sort by ascending character id.
 */
package com.tallerex.kasukabecity.scene.collection.component.expeditionchara;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;

public class ExpeditionCharaModel implements Comparable<ExpeditionCharaModel> {
    private final SearchCharacter chara;
    private final GameData gameData;

    public ExpeditionCharaModel(SearchCharacter chara, GameData gameData) {
        this.chara = chara;
        this.gameData = gameData;
    }

    public int getId() {
        return chara.id;
    }

    public int getRarity() {
        return chara.rarity;
    }

    /**
     * Looks up the full Chara by id to get its localized name; unowned characters get the
     * localized text under key co_text7 instead.
     */
    public String getName() {
        Chara tmpchara = CharaHolder.INSTANCE.findById(chara.id);
        if (isOwned()) {
            return tmpchara.getName(gameData.sessionData.lang);
        } else {
            return LocalizeHolder.INSTANCE.getText("co_text7");
        }
    }

    public String getDescription() {
        return chara.getDescription(gameData.sessionData.lang);

    }

    public boolean isOwned() {
        return ExpeditionLogic.isAcquiredChara(gameData, chara.id);
    }

    @Override
    public int compareTo(ExpeditionCharaModel model) {
        return  (chara.id - model.chara.id);
    }
}
