/*
 * Holds the display data for one cleared mission, built from either a quest or a daily mission so
 * the clear pane can read both the same way. Each constructor fixes the mode and copies or derives
 * the reward fields, and getRewardMode turns the flag into NORMAL or ITEM. Equality, hashing and
 * ordering all use the id alone.
 */
package com.tallerex.kasukabecity.scene.mission.clear;

import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.Quest;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;

import java.text.MessageFormat;

public final class MissionClearModel implements Comparable<MissionClearModel> {
    private final int id;
    private final String title;
    private final String description;
    /**
     * A value of 0 selects the XP/shell layout; any other value selects a single item reward.
     */
    private final int rewardFlag;
    private final int rewardId;
    private final int rewardNumber;
    private final int xp;
    private final int shell;
    /**
     * Set once by each constructor and never changed afterwards.
     */
    private MissionMode mode;

    public final int rewardType;

    public enum RewardMode {
        NORMAL,
        ITEM;
    }

    public enum MissionMode {
        QUEST,
        DAILY_MISSION;
    }

    public MissionClearModel(Quest detail, Lang lang) {
        mode = MissionMode.QUEST;

        this.id = detail.id;
        this.title = detail.getName(lang);
        this.description = detail.getHint(lang);
        this.xp = detail.reward_xp;
        this.shell = detail.reward_shell;
        this.rewardFlag = detail.reward_flag;
        this.rewardId = detail.reward_id;
        this.rewardType = detail.reward_type;
        this.rewardNumber = detail.reward_number;
    }

    public MissionClearModel(DailyMission mission, Lang lang) {
        mode = MissionMode.DAILY_MISSION;

        id = mission.id;
        // MessageFormat fills the required count into the localized name, so a name "Harvest {0}
        // crops" with required_number 5 becomes "Harvest 5 crops".
        title = MessageFormat.format(mission.getName(lang), mission.required_number);
        description = mission.getHint(lang);
        // reward_type 2: XP, 3: shell
        xp = mission.reward_type == 2 ? mission.reward_number : 0;
        // At most one of xp and shell is non-zero here, because one reward_type cannot be both 2
        // and 3; other types leave both at 0.
        shell = mission.reward_type == 3 ? mission.reward_number : 0;
        // Posted rewards get flag 1 and are shown as an item; the rest fall to NORMAL and show
        // only xp or shell.
        rewardFlag = DailyMissionManager.isPost(mission) ? 1 : 0;
        rewardId = mission.reward_id;
        rewardType = mission.reward_type;
        rewardNumber = mission.reward_number;
    }

    public MissionMode getMode() {
        return mode;
    }

    public int getRewardId() {
        return rewardId;
    }

    public int getRewardNumber() {
        return rewardNumber;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Any non-zero flag counts as ITEM; daily missions only ever set 0 or 1.
     */
    public RewardMode getRewardMode() {
        return rewardFlag == 0 ? RewardMode.NORMAL : RewardMode.ITEM;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getDescription() {
        return description;
    }

    public int getXp() {
        return xp;
    }

    public int getShell() {
        return shell;
    }

    @Override
    public int compareTo(MissionClearModel o) {
        if (this.id < o.id) {
            return -1;
        }
        if (this.id == o.id) {
            return 0;
        }
        return 1;
    }

    @Override
    public String toString() {
        return "QuestDetailModel{" +
                "code=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", rewardFlag=" + rewardFlag +
                ", rewardType=" + rewardType +
                ", rewardId=" + rewardId +
                ", rewardNumber=" + rewardNumber +
                ", xp=" + xp +
                ", shell=" + shell +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Mode and reward fields are not compared; id alone decides equality, matching compareTo.
        if (!(o instanceof MissionClearModel)) {
            return false;
        }

        MissionClearModel that = (MissionClearModel) o;

        if (id != that.id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Derived from id only, so objects that are equal under equals share a hash.
        return 267 + id;
    }
}
