/*
 * Lays out the detail panel for the character chosen in the expedition house: background, name,
 * scaled portrait, level text, rarity stars, level-up and limit-up buttons, and bonus and period
 * boards. `init` builds everything inside `outerGroup`, and with a null model it builds only the
 * background. `refresh` swaps the model. If the panel has not yet shown a character, it rebuilds
 * through `init`. A null model hides and detaches the character parts. Otherwise it updates the
 * level text, replaces both boards and may flip each button's state. The buttons open power-up
 * dialogs, or a max-level notice, on `parentScene`, using `charaX` and the board portrait's atlas
 * region.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.RareStarStatus;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionHouseRefreshable;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionCharaModel;
import com.tallerex.kasukabecity.scene.expedition.house.view.PowerUpCharacterDialog;
import com.tallerex.kasukabecity.scene.expedition.house.view.SelectionCharacterScene;

public class SelectedExpeditionCharaBoard extends AbstractComponent implements ExpeditionHouseRefreshable<ExpeditionCharaModel> {
    /**
     * 立ち絵を置くY座標
     */
    private static final float LEFT_CHARA_Y = 250;
    /**
     * Passed as the motion id for the board portrait and for every portrait built for a power-up
     * dialog.
     */
    private static final int WAIT = 6;
    protected LabelObject charaName;
    /**
     * Set by `getCharaImage`; the button clicks read its layer1 region to size the dialog
     * portraits.
     */
    CharaImage charaImage;
    protected CharaBoardButton levelUpButton;
    protected CharaBoardButton limitUpButton;
    private BonusBoardComponent bonus;
    private PeriodBoardComponent period;
    private RareStarStatus rareStarStatus;
    /**
     * `dispose` disposes each element held here.
     */
    private final Array<Disposable> disposeItems;
    /**
     * Null means no character is selected; both `init` and `refresh` branch on it.
     */
    public ExpeditionCharaModel model;

    Group outerGroup;
    private final RootStage rootStage;
    private final SelectionCharacterScene parentScene;
    private LabelObject level;
    /**
     * Fixed at -160 by `characterLayout` and handed to each `PowerUpCharacterDialog`.
     */
    private float charaX;
    private float charaY;

    /**
     * Only stores references; `outerGroup` is created here so that `refresh` can call `remove` on
     * it even before `init` has run.
     */
    public SelectedExpeditionCharaBoard(RootStage rootStage, ExpeditionCharaModel model, SelectionCharacterScene parentScene) {
        disposeItems = new Array<>();
        outerGroup = new Group();

        this.rootStage = rootStage;
        this.model = model;
        this.parentScene = parentScene;
    }

    @Override
    public void init() {
        // `AssetManager.get` throws if this atlas is not loaded yet.
        TextureAtlas collectionAtlas = this.rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

        // Each `init` makes a fresh group; `refresh` removes the previous one before calling
        // `init` again.
        this.outerGroup = new Group();
        TextureAtlas.AtlasRegion RegionDetail = collectionAtlas.findRegion("collection_window_detail1");
        AtlasImage backImage = new AtlasImage(RegionDetail);
        // Sizing the group to the background makes every later `setCenter` and `setAnchor`
        // relative to the panel.
        outerGroup.setSize(backImage.getWidth(), backImage.getHeight());
        outerGroup.addActor(backImage);
        PositionUtil.setCenter(backImage, 0, 0);

        // With no model, `charaName` stays null, so the next `refresh` with a model takes the
        // full-rebuild path.
        if (model == null) {
            addActor(outerGroup);
            PositionUtil.setCenter(outerGroup, 0, 0);
            return;
        }

        charaName = new LabelObject(LabelObject.FontType.BOLD, 40, ColorConstants.ExpeditionHouse.TEXT);
        String charaNameStr = model.getCharaName(rootStage);
        charaName.setText(charaNameStr);
        outerGroup.addActor(charaName);
        // The name is shifted left by 20 units per character, so a 5-character name starts 100
        // left of top-center.
        PositionUtil.setAnchor(charaName, Align.top | Align.center, charaNameStr.length() * -20, -80); // 0 - 文字数 * フォントサイズ

        characterLayout();

        //レベル
        level = new LabelObject(LabelObject.FontType.BOLD, 25);
        String levelString = getLevelText();
        outerGroup.addActor(level);
        level.setText(levelString);
        PositionUtil.setAnchor(level, Align.left, 55, -80);


        rareStarStatus = new RareStarStatus(rootStage, model.rarity);
        rareStarStatus.setScale(0.9f);
        outerGroup.addActor(rareStarStatus);
        PositionUtil.setAnchor(rareStarStatus, Align.left, -20, -110);

        rootStage.assetManager.get("image/expedition.txt", TextureAtlas.class);
        levelUpButton = new CharaBoardButton(rootStage) {
            @Override
            public void init() {
                super.init();

                LabelObject text = new LabelObject(LabelObject.FontType.BOLD, 19);
                text.setText(LocalizeHolder.INSTANCE.getText("house_text18"));
                imageGroup.addActor(text);
                PositionUtil.setCenter(text, -58, 0);
            }

            @Override
            public void onClick() {
                if (model == null) {
                    return;
                }
                // `isMaxLevel` is flipped only by `changeState`; while false, the level dialog
                // opens, and otherwise a notice says the level is capped.
                if (!isMaxLevel) {
                    CharaImage powerUpCharaImage = new CharaImage(rootStage.assetManager, model.chara, WAIT, true);
                    // The dialog portrait is fitted by `adjustScale` to a box one quarter of the
                    // panel's width and 1/3.5 of its height, so an 800×700 panel gives a 200×200
                    // box.
                    float height = outerGroup.getHeight() / 3.5f;
                    float width = outerGroup.getWidth() / 4;
                    TextureAtlas.AtlasRegion image = charaImage.layer1.getAtlasRegion();
                    float level = model.adjustScale(image, height, width);
                    powerUpCharaImage.setScale(level);

                    PowerUpCharacterDialog levelDialog = new PowerUpCharacterDialog(rootStage, parentScene, model, powerUpCharaImage, charaX, PowerUpCharacterDialog.Type.LEVEL, false) {
                        @Override
                        public void onShowAnimationComplete() {
                            super.onShowAnimationComplete();
                        }

                        @Override
                        public void closeScene() {
                            super.closeScene();
                        }
                    };
                    levelDialog.showScene(parentScene);
                } else {
                    ExpeditionHouseCommonDialog dialog = new ExpeditionHouseCommonDialog(rootStage, LocalizeHolder.INSTANCE.getText("house_text61"), LocalizeHolder.INSTANCE.getText("house_text62"), true) {
                        @Override
                        protected void init(Group window) {
                            super.init(window);
                        }

                        @Override
                        public LabelObject crateTitleObject() {
                            return new LabelObject(LabelObject.FontType.BOLD, 28, ColorConstants.ExpeditionHouse.TEXT);
                        }

                        @Override
                        protected void titlePosition(LabelObject titleObject) {
                            // The vertical offset comes to `getOffsetY()` minus 80; the content
                            // below uses `getOffsetY()` minus 190.
                            PositionUtil.setAnchor(titleObject, Align.top, -200, getOffsetY() + 400 - 480);
                        }

                        @Override
                        protected LabelObject crateContentObject() {
                            return new LabelObject(LabelObject.FontType.BOLD, 27, ColorConstants.ExpeditionHouse.TEXT);
                        }

                        @Override
                        protected void contentPosition(LabelObject labelObject) {
                            PositionUtil.setAnchor(labelObject, Align.top, 0, getOffsetY() + 400 - 590);
                        }
                    };
                    dialog.showScene(parentScene);
                }
            }
        };
        outerGroup.addActor(levelUpButton);
        levelUpButton.setScale(1.3f);
        PositionUtil.setAnchor(levelUpButton, Align.bottom | Align.center, -110, 35);
        // `changeState` toggles rather than sets, so the logic call gets the current flag and
        // decides whether a flip is due.
        if(SelectedExpeditionCharaBoardLogic.isArrivedAtMaxLevel(levelUpButton.isMax(), model)){
            levelUpButton.changeState();
        }

        (limitUpButton = new CharaBoardButton(rootStage) {
            @Override
            public void onClick() {
                if (model == null) {
                    return;
                }
                CharaImage powerUpCharaImage = new CharaImage(rootStage.assetManager, model.chara, WAIT, true);
                float height = outerGroup.getHeight() / 3.5f;
                float width =  outerGroup.getWidth() / 4;
                TextureAtlas.AtlasRegion image = charaImage.layer1.getAtlasRegion();
                float level = model.adjustScale(image,height,width);
                powerUpCharaImage.setScale(level);

                PowerUpCharacterDialog limitDialog = new PowerUpCharacterDialog(rootStage, parentScene, model, powerUpCharaImage, charaX, PowerUpCharacterDialog.Type.LIMIT, false) {
                    @Override
                    public void closeScene() {
                        super.closeScene();
                    }
                };
                limitDialog.showScene(parentScene);
            }

            @Override
            public void init() {
                super.init();

                LabelObject text = new LabelObject(LabelObject.FontType.BOLD, 19);
                text.setText(LocalizeHolder.INSTANCE.getText("house_text22"));
                imageGroup.addActor(text);
                PositionUtil.setCenter(text, -48, 0);
            }
        }).setScale(1.3f);
        outerGroup.addActor(limitUpButton);
        PositionUtil.setAnchor(limitUpButton, Align.bottom | Align.center, 110, 35);
        // The same toggle rule applies: `hasLevelUpCapacity` decides from the current flag whether
        // the limit-up button flips.
        if(SelectedExpeditionCharaBoardLogic.hasLevelUpCapacity(limitUpButton.isMax(),model)){
            limitUpButton.changeState();
        }

        bonus = new BonusBoardComponent(rootStage, model.chara.id);
        outerGroup.addActor(bonus);
        // Both boards sit 200 in from the right edge; the bonus board is raised by 20% of the
        // panel height, and the period board below is lowered by 10%.
        PositionUtil.setAnchor(bonus, Align.right, -200, outerGroup.getHeight() * 0.2f);

        period = new PeriodBoardComponent(rootStage, model.chara.id);
        outerGroup.addActor(period);
        PositionUtil.setAnchor(period, Align.right, -200, -outerGroup.getHeight() * 0.1f);

        // The component takes the background's size so its parent can position the whole panel.
        setSize(outerGroup.getWidth(), outerGroup.getHeight());

        addActor(outerGroup);
        PositionUtil.setCenter(outerGroup, 0, 0);
    }

    /**
     * Appends the extra level only when positive: level 10 with exLevel 2 gives Lv 10+2, and
     * exLevel 0 gives Lv 10.
     */
    private String getLevelText(){
        String levelText = "";
        if(model.exLevel > 0){
            levelText = "Lv " + model.level + "+" + model.exLevel;
        }else{
            levelText = "Lv " + model.level;
        }
        return levelText;
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposeItems) {
            disposable.dispose();
        }
    }

    /**
     * Fits the portrait into 270×280 while keeping its proportions. A 540×300 portrait gets 0.5
     * from the width, and the height check keeps min(0.5, 280/300), so it stays at 0.5.
     */
    private void characterLayout() {
        Group chara = getCharaImage(model.chara.id, WAIT);
        charaX = -160;
        charaY = LEFT_CHARA_Y;

        // `getWidth` and `getHeight` return the unscaled size set in `getCharaImage`, so each
        // check compares the full portrait size.
        if (chara.getWidth() > 270) {
            chara.setScale(270 / chara.getWidth());
        }
        if (chara.getHeight() > 280) {
            chara.setScale(Math.min(chara.getScaleX(), 280 / chara.getHeight()));
        }
        outerGroup.addActor(chara);
        PositionUtil.setAnchor(chara, Align.bottom, charaX, charaY);
    }

    private Group getCharaImage(int id, int motionId) {
        charaImage = new CharaImage(rootStage.assetManager, CharaHolder.INSTANCE.findById(id), motionId, true);
        // Touches on the portrait are disabled so it does not take input meant for the panel.
        charaImage.setTouchable(Touchable.disabled);

        Group inner = new Group();
        inner.addActor(charaImage);
        // Negating the region's trim offsets, scaled by the base UI scale, moves the trimmed image
        // so its packed area starts at the group origin.
        float dx = -charaImage.layer1.getAtlasRegion().offsetX * CharaImage.UI32_BASE_SCALE;
        float dy = -charaImage.layer1.getAtlasRegion().offsetY * CharaImage.UI32_BASE_SCALE;
        charaImage.setPosition(dx, dy);

        Group big = new Group();
        float scale = 1.5f;
        inner.setScale(scale);
        big.addActor(inner);
        // The outer group is sized to the packed region times the base scale times 1.5, so layout
        // sees the portrait's drawn size.
        float width = charaImage.layer1.getAtlasRegion().packedWidth * CharaImage.UI32_BASE_SCALE * scale;
        float height = charaImage.layer1.getAtlasRegion().packedHeight * CharaImage.UI32_BASE_SCALE * scale;
        big.setSize(width, height);

        return big;

    }

    @Override
    public void refresh(ExpeditionCharaModel model) {
        this.model = model;
        // A null or hidden name means no character is shown yet, either because `init` ran without
        // a model or because a null refresh hid it; a non-null model then rebuilds everything.
        if (charaName == null || !charaName.isVisible()) {
            if (model != null) {
                outerGroup.remove();
                init();
            }
            return;
        }
        if(model == null){
            // The name and level labels are hidden but kept, so the next non-null refresh sees a
            // hidden name and rebuilds through `init`.
            charaName.setVisible(false);
            charaImage.setVisible(false);
            charaImage.remove();
            level.setVisible(false);
            rareStarStatus.setVisible(false);
            rareStarStatus.remove();
            bonus.setVisible(false);
            outerGroup.removeActor(bonus);
            period.setVisible(false);
            outerGroup.removeActor(period);
            return;
        }
        // Once shown, the name and portrait are not rebuilt here. Only the level text, the buttons
        // and the two boards follow the new model.
        String levelString = getLevelText();
        level.setText(levelString);
        // Both boards build their content once, so each is replaced by a new instance for the new
        // character.
        bonus.setVisible(false);
        outerGroup.removeActor(bonus);
        bonus = new BonusBoardComponent(rootStage, model.chara.id);
        outerGroup.addActor(bonus);
        PositionUtil.setAnchor(bonus, Align.right, -200, outerGroup.getHeight() * 0.2f);

        // Either condition flips the button, so the two checks together decide a single toggle
        // from the current flag.
        if(SelectedExpeditionCharaBoardLogic.isArrivedAtMaxLevel(levelUpButton.isMax(), model)
                || SelectedExpeditionCharaBoardLogic.isUnlockLevelUp(levelUpButton.isMax(), model)){
            levelUpButton.changeState();
        }
        if(SelectedExpeditionCharaBoardLogic.isUnlockLimitUp(limitUpButton.isMax(), model)
                || SelectedExpeditionCharaBoardLogic.hasLevelUpCapacity(limitUpButton.isMax(), model)){
            limitUpButton.changeState();
        }

        period.setVisible(false);
        outerGroup.removeActor(period);
        period = new PeriodBoardComponent(rootStage, model.chara.id);
        outerGroup.addActor(period);
        PositionUtil.setAnchor(period, Align.right, -200, -outerGroup.getHeight() * 0.1f);
    }

    /**
     * Adds a toggled max flag to the small common button and ties it to the button's color and
     * enabled state.
     */
    private static abstract class CharaBoardButton extends CommonSmallButton {
        boolean isMaxLevel = false;

        public CharaBoardButton(RootStage rootStage) {
            super(rootStage);
        }

        /**
         * Halves the RGB channels when becoming max and doubles them when leaving, so 1.0 goes to
         * 0.5 and back to 1.0; alpha is kept, and the button is disabled while max.
         */
        public void changeState() {
            isMaxLevel = !isMaxLevel;
            Color color = image.getColor();
            image.setColor(calculateColor(isMaxLevel,color.r), calculateColor(isMaxLevel, color.g), calculateColor(isMaxLevel, color.b), color.a);
            setEnabled(!isMaxLevel);
        }

        private float calculateColor(boolean isMax, float color){
            if(isMax){
                return color / 2;
            }else{
                return color * 2;
            }
        }

        public boolean isMax(){
            return isMaxLevel;
        }
    }
}
