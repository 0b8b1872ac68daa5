/*
 * Fills the BONUS board for one character with a reward-type icon, the reward count and a row of
 * bonus item images. In normal mode it shows the current reward count and the items unlocked at
 * the current level. In dialog mode it shows the next level's count in its own colour, the items
 * unlocked at the next level, and a new marker on items ExpeditionLogic reports as new. Every
 * value is read from ExpeditionLogic, SearchCharacterHolder and the game data when the base init
 * calls these hooks.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Predicate;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;

public class BonusBoardComponent extends AbstractBoardComponent {


    private final int charaId;
    /**
     * Chooses between the next-level preview (true) and the current-state view (false) in every
     * hook that reads it.
     */
    private final boolean isDialog;

    /**
     * Defaults to the current-state view.
     */
    public BonusBoardComponent(RootStage rootStage, int charaId) {
        super(rootStage, Type.BONUS);
        this.charaId = charaId;
        this.isDialog = false;
    }

    public BonusBoardComponent(RootStage rootStage, int charaId, boolean isDialog) {
        super(rootStage, Type.BONUS);
        this.charaId = charaId;
        this.isDialog = isDialog;
    }

    @Override
    void onBoardHeaderLayout(Group boardGroup) {
        String bonus = LocalizeHolder.INSTANCE.getText("house_text7");
        LabelObject labelObject = new LabelObject(LabelObject.FontType.BOLD, 22, Color.WHITE);
        labelObject.setText(bonus);
        labelObject.setColor(Color.WHITE);
        boardGroup.addActor(labelObject);
        // The header text sits 60 left of centre and 45 above the group's top.
        PositionUtil.setAnchor(labelObject, Align.top, -60, 45);
    }

    @Override
    void onBoardLayout(AtlasImage board) {
        // The background is shifted 20 down so the header above stays inside its frame.
        PositionUtil.setCenter(board, 0, -20);
    }

    @Override
    void onBoardContentLayout(Group boardGroup) {
        TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        /**  icon表示 */
        AtlasImage icon = null;
        // reward_type 1 selects the XP icon at 0.7 scale and 2 the money icon at 0.6 scale.
        switch (((SearchCharacter) SearchCharacterHolder.INSTANCE.findById(charaId)).reward_type) {
            case 1: {
                icon = new AtlasImage(textureAtlas.findRegion("common_icon_XP"));
                boardGroup.addActor(icon);
                icon.setScale(0.7f);
                break;
            }
            case 2: {
                icon = new AtlasImage(textureAtlas.findRegion("common_icon_money1"));
                boardGroup.addActor(icon);
                icon.setScale(0.6f);
                break;
            }
            default:
                break;
        }
        // Shifts the icon left by half its unscaled width, and 30 more in dialog mode.
        float size2 = -icon.getWidth() / 2;
        LabelObject labelObject;
        if (isDialog) {
            size2 -= 30;
            PositionUtil.setAnchor(icon, Align.center | Align.top, size2, 30);
        } else {
            PositionUtil.setAnchor(icon, Align.center | Align.top, size2, 30);
        }

        // Reward counts for the current level and the next one; if level 3 gives 10 and level 4
        // gives 12, normal mode shows house_text11 with 10 and dialog mode shows 12.
        int bonusCurrent = ExpeditionLogic.getNormalRewardCount(charaId, ExpeditionLogic.getCurrentLevel(rootStage.gameData, charaId));
        int bonusNext = ExpeditionLogic.getNormalRewardCount(charaId, ExpeditionLogic.getCurrentLevel(rootStage.gameData, charaId) + 1);
        String upper = LocalizeHolder.INSTANCE.getText("house_text11", bonusCurrent);
        // The dialog text takes the current count and an empty second argument; the next count is
        // drawn as a separate label 75 right of the top anchor in the NEXT_LEVEL colour.
        String next = LocalizeHolder.INSTANCE.getText("house_text12", bonusCurrent, "");

        //レベル表示
        if (isDialog) {
            LabelObject bonusNow = new LabelObject(LabelObject.FontType.BOLD, 30, ColorConstants.ExpeditionHouse.TEXT);
            LabelObject bonusLabel = new LabelObject(LabelObject.FontType.BOLD, 30, ColorConstants.ExpeditionHouse.NEXT_LEVEL);
            bonusLabel.setText(String.valueOf(bonusNext));

            bonusNow.setText(next);
            boardGroup.addActor(bonusNow);
            boardGroup.addActor(bonusLabel);
            PositionUtil.setAnchor(bonusLabel, Align.top, 75, 0);
            PositionUtil.setAnchor(bonusNow, Align.top, -40, 0);
        } else {
            labelObject = new LabelObject(LabelObject.FontType.BOLD, 30, ColorConstants.ExpeditionHouse.TEXT);
            labelObject.setText(upper);
            boardGroup.addActor(labelObject);
            PositionUtil.setAnchor(labelObject, Align.center | Align.top, 0, 0);
        }

        //通常ごらくボーナス
        labelObject = new LabelObject(LabelObject.FontType.BOLD, 25, ColorConstants.ExpeditionHouse.TEXT);
        labelObject.setText(LocalizeHolder.INSTANCE.getText("house_text10"));
        boardGroup.addActor(labelObject);
        PositionUtil.setAnchor(labelObject, Align.top, -138, -70);

        //　ボーナスアイテム表示
        Group bonusItem = new Group();
        // Keeps the character's bonus item ids that are unlocked at the next level in dialog mode,
        // or at the current level otherwise; both flags are computed for each id, but only one is
        // returned.
        Iterable<Integer> bonusItemIds = ExpeditionLogic.getBonusItemIds(charaId).select(new Predicate<Integer>() {
            @Override
            public boolean evaluate(Integer bonusItemId) {
                //このキャラクターのこのレベルでの報酬を取得
                boolean levelUpFlag = !ExpeditionLogic.isBonusItemLocked(rootStage.gameData, charaId, bonusItemId, ExpeditionLogic.getCurrentLevel(rootStage.gameData, charaId) + 1);
                boolean currentFlag = !ExpeditionLogic.isBonusItemLocked(rootStage.gameData, charaId, bonusItemId, ExpeditionLogic.getCurrentLevel(rootStage.gameData, charaId));
                return isDialog ? levelUpFlag : currentFlag;
            }
        });
        // Copied into an Array so the loop can use each item's index and the total count for
        // spacing.
        Array<Integer> integers = new Array<>();
        for (Integer val : bonusItemIds) {
            integers.add(val);
        }
        TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        Logger.debug("charaId = " + charaId);
        for (int i = 0; i < integers.size; i++) {
            int id = integers.get(i);
            // A zero id is skipped but keeps its slot index, so the items after it keep their
            // spacing.
            if (id == 0) continue;
            AtlasImage atlasImage = new AtlasImage(itemAtlas.findRegion("item" + id));
            atlasImage.setScale(0.9f);

            // Only the first slot sets the group size, using that item's unscaled width times four
            // and its height.
            if (i == 0) {
                bonusItem.setSize(atlasImage.getWidth() * 4, atlasImage.getHeight());      //グループとしては４つ分の幅を確保する
            }
            // Slots start 130 apart, then each shifts left by width/9 per extra item; three items
            // 100 wide make the group 400, giving a shift of about 88.9 and offsets of -88.9, 41.1
            // and 171.1.
            float x = 0 + 130 * i;
            PositionUtil.setAnchor(atlasImage, Align.top, x, 0);
            bonusItem.addActor(atlasImage);

            boolean isNew = ExpeditionLogic.isBonusItemNew(rootStage.gameData, charaId, id);
            x -= bonusItem.getWidth() / 9.0f * (integers.size - 1);
            PositionUtil.setAnchor(atlasImage, Align.center | Align.top, x, 0);
            // The new marker appears only in dialog mode, at the item's offset and lowered by the
            // item height less 40.
            if (isDialog && isNew) {
                TextureAtlas commonTextures = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
                AtlasImage newIcon = new AtlasImage(commonTextures.findRegion("common_icon_new"));
                bonusItem.addActor(newIcon);
                PositionUtil.setAnchor(newIcon, Align.top, x, -atlasImage.getHeight() + 40);
            }

        }
        // The whole row is drawn at 40% scale, anchored 55 right of centre and 40 below the top of
        // the board group.
        bonusItem.setScale(0.4f);
        boardGroup.addActor(bonusItem);
        PositionUtil.setAnchor(bonusItem, Align.center | Align.top, 55, -40);
    }
}
