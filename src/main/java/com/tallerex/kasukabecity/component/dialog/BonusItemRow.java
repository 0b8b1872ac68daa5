/*
 * Contract for one reward entry. BonusDialog reads only the entry count, the first entry's reward
 * count and its icon actor.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * 報酬受け取りダイアログにセットされる報酬項目
 */
public interface BonusItemRow {
    int getId();

    int getInfoRewardType();

    String getBonusTitle();

    String getBonusNote();

    int getRewardCount();

    Actor getIconImage(RootStage rootStage);
}
