/*
 * Holds the display data for one quest row, copied from a static Quest record, with its name and
 * hint already resolved for one language. QuestDetail reads it through getters, and getRewardMode
 * turns the raw reward flag into a RewardMode. Equality, hashing and ordering all depend only on
 * the quest id, so two models of the same quest compare equal whatever their language or finished
 * state.
 */
package com.tallerex.kasukabecity.scene.mission.quest;

import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.staticdata.Quest;
import com.tallerex.kasukabecity.framework.RootStage;

final public class QuestDetailModel implements Comparable<QuestDetailModel>{

    final private int id;
    final private String title;
    final private String description;
    final private boolean finished;
    final private int xp;
    final private int shell;
    final private int rewardFlag;
    final private int rewardId;
    final private int rewardType;
    final private int rewardNumber;
    final private int iconCode;

    /**
     * Title and hint are resolved in the given language once, at construction; showing another
     * language needs a new model.
     */
    public QuestDetailModel(Quest quest, Lang lang, boolean finished) {
        this.id = quest.id;
        this.title = quest.getName(lang);
        this.description = quest.getHint(lang);
        this.finished = finished;
        this.xp = quest.reward_xp;
        this.shell = quest.reward_shell;
        this.rewardFlag = quest.reward_flag;
        this.rewardId = quest.reward_id;
        this.rewardType=quest.reward_type;
        this.rewardNumber=quest.reward_number;
        this.iconCode=quest.icon_code;
    }

    /**
     * Uses the session's current language and always marks the quest as not finished.
     */
    public static QuestDetailModel create(RootStage rootStage,Quest quest){
        Lang lang = rootStage.gameData.sessionData.lang;
        return new QuestDetailModel(quest,lang,false);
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
     * Only a flag of 0 means NORMAL (XP and shell); any other value, including a negative one,
     * gives ITEM.
     */
    public RewardMode getRewardMode() {
        if(rewardFlag==0){
            return RewardMode.NORMAL;
        }else {
            return RewardMode.ITEM;
        }
    }

    public int getIconCode() {
        return iconCode;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getXp() {
        return xp;
    }

    public int getShell() {
        return shell;
    }

    @Override
    public int compareTo(QuestDetailModel o) {
        if(id<o.id){
            return -1;
        }else if(id==o.id){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public String toString() {
        return "QuestDetailModel{" +
                "code=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", finished=" + finished +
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
        if (this == o) return true;
        if (!(o instanceof QuestDetailModel)) return false;
        QuestDetailModel that = (QuestDetailModel) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Depends only on id, in line with equals; id 5 hashes to 272.
        return 267 + id;
    }

    public enum RewardMode {
        NORMAL,ITEM;
    }
}
