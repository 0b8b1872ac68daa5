/*
 * Converts quest rewards into InfoData entries for the reward display and builds the matching
 * GeneralIcon. questToInfoData and detailToInfoData fill the same fields, one from static quest
 * data and one from a mission clear model, and both use localized title and note texts. Both
 * translate the quest reward type into the InfoData reward type through the same table, and both
 * throw on any type they do not know.
 */
package com.tallerex.kasukabecity.logic;

import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Quest;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.mission.clear.MissionClearModel;

/**
 * クエスト報酬の変換処理
 */
public class QuestLogic {
    private QuestLogic() {
    }

    public static InfoData questToInfoData(Quest quest) {
        Logger.debug("questToInfoData");
        InfoData data = new InfoData();

        // The numeric quest id is stored as text, and the two localized keys fall back to an empty
        // string.
        data.id = String.valueOf(quest.id);
        data.rewardId = quest.reward_id;
        data.title = LocalizeHolder.INSTANCE.getText("quest_reward_text1", "");
        data.note = LocalizeHolder.INSTANCE.getText("quest_reward_text2", "");
        data.rewardCount = quest.reward_number;

        // Types 1, 3 and 4 are renumbered to 4, 5 and 6, while 16, 17, 19 and 20 pass through
        // unchanged; 19 and 20 are the types that ProfileManager checks for duplicates.
        switch (quest.reward_type) {
            case 1:
                Logger.debug("action card");
                data.rewardType = 4;
                break;
            case 3:
                Logger.debug("item");
                data.rewardType = 5;
                break;
            case 4:
                Logger.debug("deco");
                data.rewardType = 6;
                break;
            case 16:
                Logger.debug("expeditio");
                data.rewardType = 16;
                break;
            case 17:
                Logger.debug("defence");
                data.rewardType = 17;
                break;
            case 19:
                Logger.debug("icon");
                data.rewardType = 19;
                break;
            case 20:
                Logger.debug("nickname");
                data.rewardType = 20;
                break;

            default:
                // An unknown type fails at once instead of returning an entry with an unset reward
                // type.
                throw new IllegalArgumentException("unexpected quest.json's reward_type rewardType = " + quest.reward_type);
        }
        return data;
    }


    /**
     * Uses the same mapping as questToInfoData, read through the model's getters; both tables have
     * to stay in step when a reward type is added.
     */
    public static InfoData detailToInfoData(MissionClearModel model) {
        Logger.debug("questToInfoData");
        Logger.debug("model = " + model);
        InfoData data = new InfoData();

        data.id = String.valueOf(model.getId());
        data.rewardId = model.getRewardId();
        data.title = LocalizeHolder.INSTANCE.getText("quest_reward_text1", "");
        data.note = LocalizeHolder.INSTANCE.getText("quest_reward_text2", "");
        data.rewardCount = model.getRewardNumber();

        switch (model.getRewardType()) {

            case 1:
                Logger.debug("action card");
                data.rewardType = 4;
                break;
            case 3:
                Logger.debug("item");
                data.rewardType = 5;
                break;
            case 4:
                Logger.debug("deco");
                data.rewardType = 6;
                break;
            case 16:
                Logger.debug("expeditio");
                data.rewardType = 16;
                break;
            case 17:
                Logger.debug("defence");
                data.rewardType = 17;
                break;
            case 19:
                Logger.debug("icon");
                data.rewardType = 19;
                break;
            case 20:
                Logger.debug("nickname");
                data.rewardType = 20;
                break;

            default:
                throw new IllegalArgumentException("unexpected quest.json's reward_type rewardType = " + model.getRewardType());
        }
        return data;
    }

    /**
     * 報酬タイプから {@link GeneralIcon} を生成する。
     *
     * @param rootStage   RootStage
     * @param rewardType  報酬タイプ
     * @param rewardCount GeneralIcon に渡す値
     * @return {@link GeneralIcon}
     */
    public static GeneralIcon rewardTypeToGeneralIcon(RootStage rootStage, int rewardType, int rewardCount) {
        GeneralIcon.IconType iconType;
        // Maps the values 1, 3, 4, 16, 17, 19 and 20 to icon types, with 1 giving RUBY and 3
        // giving ITEM; any other value, including the renumbered types 5 and 6, leaves the icon
        // type null.
        switch (rewardType) {
            case 1:
                iconType = GeneralIcon.IconType.RUBY;
                break;
            case 3:
                iconType = GeneralIcon.IconType.ITEM;
                break;
            case 4:
                iconType = GeneralIcon.IconType.DECO;
                break;
            case 16:
                iconType = GeneralIcon.IconType.EXPEDITION;
                break;
            case 20:
                iconType = GeneralIcon.IconType.NICKNAME;
                break;
            case 19:
                iconType = GeneralIcon.IconType.ICON;
                break;
            case 17:
                iconType = GeneralIcon.IconType.DEFENCE;
                break;
            default:
                iconType = null;
        }
        // The count is shown as given, and the remaining constructor arguments are the same for
        // every reward type.
        return new GeneralIcon(rootStage, iconType, rewardCount, 1, true);
    }
}
