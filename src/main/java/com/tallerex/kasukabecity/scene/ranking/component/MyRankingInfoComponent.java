/*
 * Builds a fixed row summarizing the current player's standing from RankingEventModel: a
 * background window, a rank label, a point icon with the point count and a localized suffix, and
 * the player name. Every actor is created and placed once in the constructor and nothing here
 * updates them later, so a changed rank or score needs a new instance.
 */
package com.tallerex.kasukabecity.scene.ranking.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.RankingEventPointIcon;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;

public class MyRankingInfoComponent extends Group {

    public MyRankingInfoComponent(RootStage rootStage, RankingEventModel rankingEventModel) {
        TextureAtlas textureAtlas = rootStage.assetManager.get("image/event.txt");

        AtlasImage windowBackImage = new AtlasImage(textureAtlas.findRegion("event_window_user1"));
        addActor(windowBackImage);
        windowBackImage.setScale(0.9f);

        // setScale does not change getWidth, so the group takes the background's scaled size by
        // hand, and later anchors are relative to the visible 0.9-scaled window.
        setSize(windowBackImage.getWidth() * 0.9f, windowBackImage.getHeight() * 0.9f);
        PositionUtil.setCenter(windowBackImage, 0, 0);

        //ランキングラベル
        LabelObject rankingLabel = new LabelObject(LabelObject.FontType.BOLD, 23, Color.WHITE);
        {
            int rank = rankingEventModel.getMyRank();
            String rankText;
            // Shows "---" when rank is zero or negative, when the player has not joined the event,
            // or while the status is INFO or TOTALLING; e.g. rank 12 during TOTALLING still shows
            // "---".
            if(rank <= 0 || rankingEventModel.hasNotParticipatedInEvent() || (rankingEventModel.eventStatus == RankingEventStatus.INFO || rankingEventModel.eventStatus == RankingEventStatus.TOTALLING)) {
                rankText = "---";
            } else {
                rankText = String.valueOf(rank);
            }
            rankingLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event03", rankText));
        }

        // Packing before anchoring gives the label its text size, which both setAnchor and the
        // right-edge check below depend on.
        rankingLabel.pack();
        addActor(rankingLabel);
        PositionUtil.setAnchor(rankingLabel, Align.center, -252f, 0f);

        // Keeps a long rank text from running past x = 122 toward the point area: e.g. x 60 and
        // width 80 end at 140, so x becomes 42 and the label ends exactly at 122.
        if(rankingLabel.getX()+rankingLabel.getWidth() > 122) {
            rankingLabel.setX(122 - rankingLabel.getWidth());
        }

        //ランキングポイントグループ
        {
            RankingEventPointIcon component = new RankingEventPointIcon(rootStage);
            addActor(component);
            // Shrinks the icon uniformly to at most 40.25 wide; a 70-wide icon gets scale 0.575,
            // and a narrower one keeps scale 1.
            if(component.getWidth() > 40.25f) {
                component.setScale(40.25f /component.getWidth());
            }
            PositionUtil.setAnchor(component, Align.center, -161, 0);
        }
        {
            HorizontalGroup horizontalGroup = new HorizontalGroup();
            // Negative spacing pulls the suffix label 5 units over the end of the number.
            horizontalGroup.space(-5);

            LabelObject rankingPointLabel1 = new LabelObject(LabelObject.FontType.BOLD, 23);
            LabelObject rankingPointLabel2 = new LabelObject(LabelObject.FontType.BOLD, 22);
            rankingPointLabel1.setText(String.valueOf(rankingEventModel.getMyRankingPoint()));
            rankingPointLabel2.setText(LocalizeHolder.INSTANCE.getText("ranking_event18", ""));

            rankingPointLabel1.pack();
            rankingPointLabel2.pack();

            horizontalGroup.addActor(rankingPointLabel1);
            horizontalGroup.addActor(rankingPointLabel2);
            // Sizing the group to its two packed labels lets the anchor at -81 use their combined
            // width.
            horizontalGroup.pack();

            addActor(horizontalGroup);
            PositionUtil.setAnchor(horizontalGroup, Align.center, -81, 0);
        }

        //プレイヤー名ラベル
        LabelObject playerNameLabel = new LabelObject(LabelObject.FontType.BOLD, 23);
        playerNameLabel.setText(rankingEventModel.getPlayerName());
        playerNameLabel.pack();
        addActor(playerNameLabel);
        PositionUtil.setAnchor(playerNameLabel, Align.left, 390f, 0f);
    }

}
