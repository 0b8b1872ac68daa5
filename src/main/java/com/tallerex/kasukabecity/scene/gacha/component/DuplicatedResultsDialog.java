/*
 * Shows each item a gacha draw duplicated next to the item it was converted into. The drawn items
 * form a matrix on the left, a flipped arrow sits in the middle, and the reward item icons form a
 * matrix on the right, all over a scaled popup with a message and an OK button. The constructor
 * may queue an extra atlas set, init waits on the asset manager before building the matrices, and
 * dispose unloads the same set. Subclasses decide what OK does through onClickedOkButton.
 */
package com.tallerex.kasukabecity.scene.gacha.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.gacha.GachaLogic;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaPresentationLogic;

public abstract class DuplicatedResultsDialog extends AbstractComponent {
    private final RootStage rootStage;
    private final Array<ItemModel> items;
    private final ResourceManager.TextureAtlasSet atlasSet;

    public DuplicatedResultsDialog(RootStage rootStage, Array<ItemModel> items) {
        this.rootStage = rootStage;
        this.items = items;
        // The set depends only on the first item's type, so every item is treated as that gacha
        // type. An empty list loads nothing.
        atlasSet = getAtlasSet(items);
        if (atlasSet != null) {
            ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);
        }
    }

    private static ResourceManager.TextureAtlasSet getAtlasSet(Array<ItemModel> items) {
        return items.size == 0 ? null : items.get(0).type == GachaType.DEFENCE_CHARA ?
                ResourceManager.TextureAtlasSet.GACHA_DUPLICATE_DEFENCE :
                null;
    }

    @Override
    public void init() {
        // The width spans the whole stage and the height keeps its current value. contents is
        // centered inside this at the end of init.
        setSize(rootStage.getWidth(), getHeight());
        setOrigin(Align.center);

        final Group contents = new Group();
        TextureAtlas commonPopAtlas = rootStage.assetManager.get("image/common_pop.txt", TextureAtlas.class);
        AtlasImage backGround = new AtlasImage(commonPopAtlas.findRegion("common_pop"));
        backGround.setScale(1.3f);
        contents.addActor(backGround);
        // contents takes the background's size at 1.3× scale. The quarter-width offsets and the
        // button anchor below are measured against that size.
        contents.setSize(backGround.getWidth() * backGround.getScaleX(), backGround.getHeight() * backGround.getScaleY());
        contents.setOrigin(Align.center);
        PositionUtil.setAnchor(backGround, Align.center, 0, 0);
        LabelObject duplicatedItemHasChangedLabel = new LabelObject(LabelObject.FontType.BOLD, 38, Color.WHITE, ColorConstants.TEXT_BASIC);
        duplicatedItemHasChangedLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text18"));
        duplicatedItemHasChangedLabel.setSize(contents.getWidth()*0.85f, duplicatedItemHasChangedLabel.getPrefHeight());
        duplicatedItemHasChangedLabel.setWrap(true);
        duplicatedItemHasChangedLabel.setAlignment(Align.center);
        contents.addActor(duplicatedItemHasChangedLabel);
        PositionUtil.setAnchor(duplicatedItemHasChangedLabel, Align.top, 0, -80);

        // Blocks until all queued loads finish, including any atlas set queued in the constructor,
        // before regions are read for the matrices.
        rootStage.assetManager.finishLoading();
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        Actor transformTargetItemMatrix = createTransformTargetItemMatrix();
        Actor transformedItemMatrix = createTransformedItemMatrix();
        AtlasImage arrow = new AtlasImage(commonAtlas.findRegion("common_icon_scroll"));
        arrow.setFlip(true);
        contents.addActor(transformTargetItemMatrix);
        contents.addActor(arrow);
        contents.addActor(transformedItemMatrix);
        PositionUtil.setAnchor(transformTargetItemMatrix, Align.center, -contents.getWidth()/4, -50);
        PositionUtil.setAnchor(arrow, Align.center, 0, -50);
        PositionUtil.setAnchor(transformedItemMatrix, Align.center, +contents.getWidth()/4, -45);

        // Expedition targets are laid out six to a row. The left matrix is then fitted within 40%
        // of the popup width and 37.5% of its height.
        if (items.get(0).type == GachaType.EXPEDITION_CHARA) {
            adjustScale(transformTargetItemMatrix, contents.getWidth() * 0.4f, contents.getHeight() * 0.375f);
        }

        CommonSmallButton okButton = new CommonSmallButton(rootStage, -1) {
            @Override
            public void init() {
                super.init();
                LabelObject ok = new LabelObject(LabelObject.FontType.DEFAULT, 33);
                ok.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""));
                ok.setAlignment(Align.center);
                ok.setSize(this.getWidth(), ok.getPrefHeight());
                imageGroup.addActor(ok);
                PositionUtil.setCenter(ok, 0, 0);
            }

            @Override
            public void onClick() {
                // The button does nothing beyond calling the subclass hook.
                DuplicatedResultsDialog.this.onClickedOkButton();
            }
        };
        contents.addActor(okButton);
        // The scale is multiplied rather than set, so any scale the button gave itself is kept.
        okButton.setScale(okButton.getScaleX() * 1.2f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 40);

        contents.setScale(0.91f);
        addActor(contents);
        PositionUtil.setAnchor(contents, Align.center, 0, 0);
    }

    private Actor createTransformTargetItemMatrix() {
        final int rowPerElements = getRowPerElements(true);
        return GachaPresentationLogic.createGachaItemMatrix((ItemModel[]) items.toArray(ItemModel.class), rowPerElements, rootStage.assetManager);
    }

    private Actor createTransformedItemMatrix() {
        TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        Actor[] transformedItemImages = new Actor[items.size];
        for (int i = 0; i < items.size; i++) {

            // Each drawn item maps to the id of the item it converts into. Its icon is the region
            // "item" plus that id, and the icons stay in the same order as the drawn items.
            Item transformedItem = ItemHolder.INSTANCE.findById(GachaLogic.getItemIdOfDuplicationReward(items.get(i)));
            transformedItemImages[i] = new AtlasImage(itemAtlas.findRegion("item" + transformedItem.id));
        }

        int rowPerElements = getRowPerElements(false);

        return GachaPresentationLogic.createMatrix(transformedItemImages, rowPerElements);
    }

    /**
     * Returns the count passed to the matrix builders as rowPerElements. Expedition targets always
     * use 6. Otherwise an even size uses half the size with a floor of 2 (2 → 2, 4 → 2, 8 → 4),
     * and an odd size uses 3. It reads items.get(0), so at least one item is required.
     */
    private int getRowPerElements(boolean isTransformTarget) {
        GachaType type = items.get(0).type;
        return isTransformTarget && type == GachaType.EXPEDITION_CHARA ? 6 : items.size % 2 == 0 ? Math.max(2, items.size / 2) : 3;
    }

    /**
     * Fits by height first, then rescales by width if the result is still wider than maxWidth.
     * Example: a 300×200 matrix fitted into 240×150 gets 0.75 from the height, is 225 wide, and so
     * keeps 0.75.
     */
    private static void adjustScale(Actor matrix, float maxWidth, float maxHeight) {
        matrix.setScale(maxHeight / matrix.getHeight());
        if (matrix.getWidth() * matrix.getScaleX() > maxWidth) {
            matrix.setScale(maxWidth / matrix.getWidth());
        }
    }

    protected abstract void onClickedOkButton();

    @Override
    public void dispose() {
        // Unloads only the set the constructor loaded, so loads and unloads stay paired.
        super.dispose();
        if (atlasSet != null) {
            ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
        }
    }
}
