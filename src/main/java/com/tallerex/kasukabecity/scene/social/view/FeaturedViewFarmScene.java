/*
 * Shows the farms of a fixed set of users whose full GameData is already in hand, so no server
 * fetch is needed. The constructor derives the code list that the base scene pages through, and
 * showFarm reads the entry at the same index.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.QuestManager;

public class FeaturedViewFarmScene extends ViewFarmScene {
    /**
     * Holds the same users in the same order as the code list given to the base class, so
     * currentIndex addresses both.
     */
    Array<GameData> userDataArray = new Array<GameData>();

    public FeaturedViewFarmScene(RootStage rootStage, Array<GameData> userDataArray) {
        super(rootStage, createFriendList(userDataArray), null);
        this.userDataArray.addAll(userDataArray);
    }

    @Override
    protected void init(Group currentGroup) {
        super.init(currentGroup);
        // The farm and the quest progress are skipped when no users were given, which leaves the
        // scene empty.
        if (this.friendList.size > 0) {
            this.showFarm();

            QuestManager.progressQuestType30(this.rootStage.gameData);
        }
    }

    @Override
    public void showFarm() {
        GameData data = this.userDataArray.get(this.currentIndex);
        farmLayer.showUserData(data);
        currentData = data;
    }

    private static Array<String> createFriendList(Array<GameData> list) {
        Array<String> ret = new Array<String>(list.size);
        for (GameData data : list) {
            ret.add(data.coreData.code);
        }
        return ret;
    }
}
