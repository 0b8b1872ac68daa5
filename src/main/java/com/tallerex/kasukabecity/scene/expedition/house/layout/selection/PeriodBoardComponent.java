/*
 * Fills a board showing a character's expedition bonus interval and, while that character's group
 * is in use, a remaining-time readout. The header shows a localized title, and the content shows
 * the interval read from `ExpeditionLogic` in hours and/or minutes. A repeating one-second action
 * on this component re-reads the remaining time and writes it into `limitText`, which is created
 * in the content layout before that action first fires. Whether the remaining-time group shows is
 * decided once, when the content is laid out.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;

public class PeriodBoardComponent extends AbstractBoardComponent {
    private final int charaId;
    private LabelObject limitText;
    /**
     * `charaId` selects the character for every `ExpeditionLogic` query made here.
     */
    public PeriodBoardComponent(RootStage rootStage, int charaId) {
        super(rootStage, Type.PERIOD);
        this.charaId = charaId;
    }

    @Override
    void onBoardHeaderLayout(Group parent) {
        LocalizeHolder localizeHolder = LocalizeHolder.INSTANCE;
        String title = localizeHolder.getText("w_open_period");
        LabelObject text = new LabelObject(LabelObject.FontType.BOLD, 22, Color.WHITE);
        text.setText(title);
        parent.addActor(text);
        PositionUtil.setAnchor(text, Align.top, -25, 50);
    }

    @Override
    void onBoardLayout(AtlasImage board) {
        PositionUtil.setCenter(board, 0, 0);
    }

    @Override
    void onBoardContentLayout(Group parent) {
        // Index 0 is used as hours and index 1 as minutes in the text built below.
        int[] time = ExpeditionLogic.getBonusInterval(rootStage.gameData, charaId);

        LabelObject content = new LabelObject(LabelObject.FontType.BOLD, 22,
                ColorConstants.ExpeditionHouse.TEXT, ColorConstants.ExpeditionHouse.TEXT, LabelObject.BorderType.THIN);

        String hour = LocalizeHolder.INSTANCE.getText("w_hr");
        String contentText;

        LocalizeHolder localHolder = LocalizeHolder.INSTANCE;
        // Minutes are shown only when nonzero, and hours only when nonzero or alone: {0,30} gives
        // 30 plus the minute word, {2,15} gives 2 hours 15 minutes, and {3,0} gives 3 plus the
        // hour word.
        if (time[1] != 0) {
            String min = localHolder.getText("w_min");
            if (time[0] == 0) {
                contentText = localHolder.getText("house_text13", time[1] + min);
            } else {
                contentText = localHolder.getText("house_text13", time[0] + hour + time[1] + min);
            }
            content.setText(contentText);
        } else {
            contentText = localHolder.getText("house_text13", time[0] + hour);
            content.setText(contentText);
        }
        parent.addActor(content);
        // The label moves left by 9 units per character of the final text, so a 20-character
        // string is centered 180 left of the board center.
        PositionUtil.setCenter(content, -contentText.length() * 9, 10);

        // 残り期間
        Group remainingPeriod = new Group();
        // Matching the parent's size lets `setCenter` place the children relative to the board's
        // own center.
        remainingPeriod.setSize(parent.getWidth(), parent.getHeight());

        LabelObject title = new LabelObject(LabelObject.FontType.BOLD, 21,
                ColorConstants.ExpeditionHouse.TEXT, ColorConstants.ExpeditionHouse.TEXT, LabelObject.BorderType.THIN);
        title.setText(LocalizeHolder.INSTANCE.getText("house_text15"));
        remainingPeriod.addActor(title);
        PositionUtil.setCenter(title, -140, -30);

        limitText = new LabelObject(LabelObject.FontType.BOLD, 21,
                ColorConstants.TEXT_SHORT, ColorConstants.TEXT_SHORT, LabelObject.BorderType.THIN);
        // The text is set once here so the label is filled before the first timed refresh one
        // second later.
        String restTimeOfReward = ExpeditionLogic.getRestTimeOfReward(rootStage.gameData, charaId);
        limitText.setText(restTimeOfReward);
        remainingPeriod.addActor(limitText);
        PositionUtil.setCenter(limitText, 38, -30);

		/* 定期的に更新する */
        addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                String restTimeOfReward = ExpeditionLogic.getRestTimeOfReward(rootStage.gameData, charaId);
                limitText.setText(restTimeOfReward);
            }
        }))));

        parent.addActor(remainingPeriod);
        // Visibility is set once at layout time; a later change in the group's use shows up only
        // when the board is rebuilt.
        remainingPeriod.setVisible(ExpeditionLogic.isGroupUsed(rootStage.gameData, charaId));
    }
}
