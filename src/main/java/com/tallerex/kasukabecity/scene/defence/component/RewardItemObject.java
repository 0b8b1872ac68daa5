/*
 * Builds a fixed reward panel for a defence battle as a scene2d group: a window background, a
 * heading whose text depends on the defence type, an optional "need item" line, and a row of XP
 * and coin amounts with optional item and event-point entries beneath. Everything is assembled
 * once in the constructor from the RewardItem fields, and nothing is updated afterwards. Each
 * child is placed with PositionUtil.setAnchor using Align.center and pixel offsets. The needItem
 * flag only has an effect for the HELP and HELP_EVENT types.
 */
package com.tallerex.kasukabecity.scene.defence.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.model.DefenceParameter;

public class RewardItemObject extends Group {
    public RewardItemObject(RootStage rootStage, DefenceParameter.RewardItem item, DefenceManager.DefenceType type, boolean needItem) {
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage windowImage = new AtlasImage(commonAtlas.findRegion("raid_window_requireditem"));
        windowImage.setScale(0.7f);
        addActor(windowImage);
        PositionUtil.setAnchor(windowImage, Align.center, 0, 0);

        LabelObject label1 = new LabelObject(LabelObject.FontType.DEFAULT, 16, Color.WHITE);
        addActor(label1);
        PositionUtil.setAnchor(label1, Align.center, 0, 0);
        label1.setText(LocalizeHolder.INSTANCE.getText("df_text36"));
        label1.setAlignment(Align.center);
        // label1 and label2 share the same anchor, and their visibility conditions cannot both be
        // true, so at most one heading shows; a type outside these four shows neither.
        label1.setVisible(type == DefenceManager.DefenceType.DEFENCE || type == DefenceManager.DefenceType.EVENT);

        LabelObject label2 = new LabelObject(LabelObject.FontType.DEFAULT, 16, Color.WHITE);
        addActor(label2);
        PositionUtil.setAnchor(label2, Align.center, 0, 0);
        label2.setText(LocalizeHolder.INSTANCE.getText("df_text44"));
        label2.setAlignment(Align.center);
        label2.setVisible(type == DefenceManager.DefenceType.HELP || type == DefenceManager.DefenceType.HELP_EVENT);

        // isItem does two jobs: it shows needItemLabel at -27, and it pushes rewardGroup down to
        // -52 instead of -30 so the reward row clears that line.
        final boolean isItem = (type == DefenceManager.DefenceType.HELP || type == DefenceManager.DefenceType.HELP_EVENT) && needItem;
        LabelObject needItemLabel = new LabelObject(LabelObject.FontType.BOLD, 16, ColorConstants.TEXT_SHORT);
        addActor(needItemLabel);
        PositionUtil.setAnchor(needItemLabel, Align.center, 0, -27);
        needItemLabel.setText(LocalizeHolder.INSTANCE.getText("df_text62"));
        needItemLabel.setAlignment(Align.center);
        needItemLabel.setVisible(isItem);

        Group rewardGroup = new Group();
        addActor(rewardGroup);
        if (isItem) {
            PositionUtil.setAnchor(rewardGroup, Align.center, -80, -52);
        } else {
            PositionUtil.setAnchor(rewardGroup, Align.center, -80, -30);
        }

        AtlasImage img1 = new AtlasImage(commonAtlas.findRegion("common_icon_XP"));
        img1.setScale(0.35f);
        rewardGroup.addActor(img1);
        PositionUtil.setAnchor(img1, Align.center, 0, 0);

        LabelObject labelXp = new LabelObject(LabelObject.FontType.BOLD, 18);
        rewardGroup.addActor(labelXp);
        PositionUtil.setAnchor(labelXp, Align.center, 15, 0);
        labelXp.setText(String.valueOf(item.rewardXp));
        // Shrinks the font so the label's preferred width fits 60 units, keeping any existing
        // scale; e.g. prefWidth 90 at scale 1 gives 1 * 60 / 90 ≈ 0.667. The same limit is reused
        // for the coin label.
        float maxWidth1 = 60;
        if (maxWidth1 < labelXp.getPrefWidth()) {
            labelXp.setFontScale(labelXp.getFontScaleX() * maxWidth1 / labelXp.getPrefWidth());
        }

        AtlasImage img2 = new AtlasImage(commonAtlas.findRegion("common_icon_money1"));
        img2.setScale(0.35f);
        rewardGroup.addActor(img2);
        PositionUtil.setAnchor(img2, Align.center, 90, 0);

        LabelObject labelCoin = new LabelObject(LabelObject.FontType.BOLD, 18);
        rewardGroup.addActor(labelCoin);
        PositionUtil.setAnchor(labelCoin, Align.center, 105, 0);
        labelCoin.setText(String.valueOf(item.rewardCoin));
        if (maxWidth1 < labelCoin.getPrefWidth()) {
            labelCoin.setFontScale(labelCoin.getFontScaleX() * maxWidth1 / labelCoin.getPrefWidth());
        }

        // The item entry is added only for a positive count; zero or a negative count leaves it
        // out entirely.
        if (0 < item.rewardItemNum) {

            LabelObject rewardItemLabel = new LabelObject(LabelObject.FontType.BOLD, 16);
            rewardGroup.addActor(rewardItemLabel);
            PositionUtil.setAnchor(rewardItemLabel, Align.center, 20, -27);
            // A rate of exactly 1000 selects df_text6, and any other rate selects df_text5.
            rewardItemLabel
                    .setText(item.rewardItemRate == 1000 ? LocalizeHolder.INSTANCE.getText("df_text6") : LocalizeHolder.INSTANCE.getText("df_text5"));

            GeneralIcon ic = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, item.rewardItemId, 0.45f, false);
            rewardGroup.addActor(ic);
            PositionUtil.setAnchor(ic, Align.center, 105, -25);

            LabelObject itemLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
            rewardGroup.addActor(itemLabel);
            PositionUtil.setAnchor(itemLabel, Align.center, 125, -27);
            itemLabel.setText(String.valueOf(item.rewardItemNum));
        }

        // The event-point entry uses the same vertical offsets as the item entry (-25 for the
        // icon, -27 for the text) but sits at the left (x 0 and 15 versus 105 and 125), so both
        // can share one line.
        if (0 < item.rewardEventPoint) {

            Actor ic = DefenceManager.getEventPointIcon(rootStage);
            ic.setScale(0.35f);
            rewardGroup.addActor(ic);
            PositionUtil.setAnchor(ic, Align.center, 0, -25);

            LabelObject itemLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
            rewardGroup.addActor(itemLabel);
            PositionUtil.setAnchor(itemLabel, Align.center, 15, -27);
            itemLabel.setText(String.valueOf(item.rewardEventPoint));
        }
    }

}
