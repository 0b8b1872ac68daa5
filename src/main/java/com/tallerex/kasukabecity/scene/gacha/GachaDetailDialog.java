/*
 * Builds and runs the detail dialog for one gacha, shown on top of the gacha scene. It lays out a
 * background, a title, a horizontal scroll list of the gacha's items, single and multi run buttons
 * with prices, bonuses and a first-sale badge, a period label and a close button. A
 * GachaDetailDialogModel wraps the GachaModel. It decides whether a run is affordable, performs
 * the run and reports back through onSuccessInGacha or onFailureInGacha. A success opens
 * GachaActingDialog, and closing that dialog applies the result and refreshes the prices. In
 * tutorial mode a per-frame action polls story progress to hand out the run cost, point an arrow
 * at the run button and close the scenes.
 */
package com.tallerex.kasukabecity.scene.gacha;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.gacha.model.GachaBonus;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.AtlasImageAnimationComponent;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.FramedWebViewScene;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.InfoBalloon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.component.dialog.ShortDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.GachaDataManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;
import com.tallerex.kasukabecity.scene.farm.tutorial.GachaCharacterScriptListener;
import com.tallerex.kasukabecity.scene.farm.tutorial.GachaDecoScriptListener;
import com.tallerex.kasukabecity.scene.gacha.component.GachaConfirmationDialog;
import com.tallerex.kasukabecity.scene.gacha.component.ItemComponent;
import com.tallerex.kasukabecity.scene.gacha.model.GachaModel;
import com.tallerex.kasukabecity.scene.gacha.model.GachaRunCostType;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaDetailDialogModel;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;

/**
 * Acts as the observer of every ItemComponent for info-balloon requests and clicks. It is also the
 * run callback that the model notifies when a gacha request finishes.
 */
public class GachaDetailDialog extends SceneObject implements ItemComponent.ItemComponentObserver, GachaDetailDialogModel.GachaRunCallback {
    /**
     * Holds every item cell created from the model, in display order. The last entry decides
     * whether extra right padding is needed.
     */
    private final Array<ItemComponent> itemComponents;
    final FarmScene farmScene;
    final GachaScene gachaScene;
    /**
     * Presentation model built in the constructor from the given GachaModel and the root stage.
     * Everything about cost, availability and running goes through it.
     */
    final GachaDetailDialogModel model;
    /**
     * Kept in a field so the tutorial runnable can remove its own forever-action once the story
     * reaches the close step.
     */
    Action tutorialAction;
    private FillRectObject background;
    private CloseButton closeButton;
    private ScrollPaneH scrollPane;
    private Group scrollContent;
    private CommonGachaRunButton runSingleButton;
    private CommonGachaRunButton runMultipleButton;
    private Group discountGroup;
    /**
     * Created lazily on the first info request and then reused for every item by repositioning it.
     */
    private InfoBalloon infoBalloon;

    public GachaDetailDialog(RootStage rootStage, FarmScene farmScene, GachaScene gachaScene, GachaModel model) {
        super(rootStage, false);
        this.farmScene = farmScene;
        this.gachaScene = gachaScene;
        this.model = new GachaDetailDialogModel(model, rootStage);
        this.itemComponents = new Array<>();
    }

    GachaModel getGachaModel() {
        return this.model.getGachaModel();
    }

    @Override
    protected void init(Group parent) {
        // Order matters: initRunButtons must run before anything that uses runSingleButton, and
        // the tutorial branch below relies on the buttons already existing so it can point an
        // arrow at them.
        initBackground();
        initTitle();
        initGachaItemsScrollPane();
        initRunButtons();
        initPeriod();
        initCloseButton();
        GachaModel gachaModel = getGachaModel();
        if (gachaModel.isTutorial) {
            if (gachaModel.gachaType == GachaType.DECO) {
                this.tutorialAction = createGachaDecoTutorialAction();
            } else {
                this.tutorialAction = createGachaCharaTutorialAction();
            }

            // The action is attached to this dialog, so it only ticks while the dialog is on
            // stage.
            this.addAction(tutorialAction);

            // Advances the story once the polling action is in place, so the next progress value
            // is seen by it.
            this.farmScene.storyManager.nextAction();
        }
        // The development note is added only for deco gachas, independent of the tutorial.
        if (getGachaModel().gachaType == GachaType.DECO) {
            initNoteOfDevelopment();
        }
    }

    private void initBackground() {
        TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
        final TextureAtlas gachaAtlas = rootStage.assetManager.get("image/gacha.txt", TextureAtlas.class);
        TextureAtlas gacha32Atlas = rootStage.assetManager.get("image/gacha32.txt", TextureAtlas.class);

        background = new FillRectObject(ColorConstants.GACHA_BG);
        background.setSize(getWidth(), getHeight());
        contentLayer.addActor(background);
        autoDisposables.add(background);


        AtlasImage tiledBgImage = new AtlasImage(shopAtlas.findRegion("shop_back"));
        // Only the X axis is stretched, to the dialog width; the height stays at the region's own
        // size.
        tiledBgImage.setScaleX(getWidth() / tiledBgImage.getWidth());
        contentLayer.addActor(tiledBgImage);
        // Multiplies the existing alpha rather than setting it, so the pattern ends at 5% of
        // whatever alpha it started with.
        tiledBgImage.getColor().a *= 0.05f;
        PositionUtil.setAnchor(tiledBgImage, Align.center, 0, 0);

        AtlasImage topImage = new AtlasImage(gachaAtlas.findRegion("gacha_top_under"));
        AtlasImage bottomImage = new AtlasImage(gachaAtlas.findRegion("gacha_top_under"));
        // One scale, computed from the top strip's width, is shared by both strips so that they
        // match. The bottom copy is flipped before it is anchored to the bottom edge.
        float scale = getWidth() / topImage.getWidth();
        topImage.setScaleX(scale);
        bottomImage.setScaleX(scale);

        bottomImage.setFlip(true);
        bottomImage.setVFlip(true);

        contentLayer.addActor(topImage);
        PositionUtil.setAnchor(topImage, Align.top, 0, 0);

        contentLayer.addActor(bottomImage);
        PositionUtil.setAnchor(bottomImage, Align.bottom, 0, 0);


        TextureAtlas.AtlasRegion region1 = gacha32Atlas.findRegion("gacha_illust_chara1-1-1");
        TextureAtlas.AtlasRegion region2 = gacha32Atlas.findRegion("gacha_illust_chara1-1-2");
        TextureAtlas.AtlasRegion region3 = gacha32Atlas.findRegion("gacha_illust_chara1-1-3");

        // The frame array and the timing array pair up by index. region1 appears twice, and its
        // second appearance carries the long 1.05 value while each other frame gets 0.15, giving a
        // 1.5 cycle in total.
        AtlasImageAnimationComponent atlasImageAnimationComponent = new AtlasImageAnimationComponent(
                new TextureAtlas.AtlasRegion[]{region1, region2, region1, region3},
                new float[]{0.15f, 0.15f, 1.05f, 0.15f});
        atlasImageAnimationComponent.setOrigin(Align.bottomLeft);
        contentLayer.addActor(atlasImageAnimationComponent);
        PositionUtil.setAnchor(atlasImageAnimationComponent, Align.bottomLeft, 30, 0);


        /** ガチャ詳細ボタン 作成 **/
        final String url = this.model.getGachaModel().detailUrl;
        Logger.debug("ガチャ詳細URL:" + url);
        // The detail button is created only for a non-null, non-empty URL. With no URL the
        // bottom-right corner stays empty.
        if (url != null && !url.isEmpty()) {
            String text = LocalizeHolder.INSTANCE.getText("w_gacha_detail");
            CommonSmallButton gachaDetailButton = new CommonSmallButton(rootStage, 2) {
                @Override
                public void onClick() {
                    // Opens the URL in a framed web view shown on top of this dialog, so closing
                    // it returns here.
                    new FramedWebViewScene(rootStage, url).showScene(GachaDetailDialog.this);
                }
            };
            contentLayer.addActor(gachaDetailButton);
            gachaDetailButton.setScale(0.65f);
            PositionUtil.setAnchor(gachaDetailButton, Align.bottomRight, -50, 10);

            LabelObject conceptCaptionLabel = new LabelObject(LabelObject.FontType.BOLD, 24);
            conceptCaptionLabel.setText(text);
            conceptCaptionLabel.setAlignment(Align.center);
            // The caption goes inside the button's imageGroup, so it inherits the button's 0.65
            // scale and moves with its press animation.
            gachaDetailButton.imageGroup.addActor(conceptCaptionLabel);
            PositionUtil.setAnchor(conceptCaptionLabel, Align.center, 0, 0);
        }
    }

    private void initTitle() {
        AtlasImage titleLabel = this.model.createTitleLabel();
        titleLabel.setScale(0.9f);
        contentLayer.addActor(titleLabel);
        PositionUtil.setAnchor(titleLabel, Align.top, 0, -5);
    }

    private void initGachaItemsScrollPane() {
        HorizontalGroup itemImageGroup = new HorizontalGroup();
        // Row height is the game height minus 190, which leaves room for the title above and the
        // run buttons below.
        itemImageGroup.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 190);
        itemImageGroup.space(RootStage.WIDE_SCALE * 80);
        itemImageGroup.padLeft(100).padRight(100);

        for (ItemComponent itemImage : this.model.createItemImages()) {
            itemComponents.add(itemImage);
            // Each cell reports info requests and clicks back to this dialog through
            // onRequestedToShowInfoBalloon and onClick.
            itemImage.setObserver(this);

            itemImageGroup.addActor(itemImage);
            autoDisposables.add(itemImage);
            itemImage.setOrigin(Align.center);
            itemImage.setScale(RootStage.WIDE_SCALE);
        }

        // When the last cell has an info button, its balloon would extend past the row, so the
        // right padding grows to 160 plus the notch offset. An empty list skips the check.
        if (itemComponents.size != 0 && itemComponents.get(itemComponents.size - 1).hasInfoIconButton()) {
            itemImageGroup.padRight(160 + PositionUtil.IPhoneX.getNotchOffset());
        }
        // Fixing the width to the preferred width makes the group span all cells, which gives the
        // scroll content its real length.
        itemImageGroup.setWidth(itemImageGroup.getPrefWidth());
        scrollContent = new Group();
        scrollContent.addActor(itemImageGroup);
        scrollContent.setSize(itemImageGroup.getWidth(), itemImageGroup.getHeight());
        // childrenOnly lets touches on the empty parts of the content fall through, while the item
        // cells still receive theirs.
        scrollContent.setTouchable(Touchable.childrenOnly);

        this.scrollPane = new ScrollPaneH(this.rootStage, this.scrollContent);
        // A short list gets a pane only as wide as its content, which is then centred. A list at
        // least as wide as the screen is clipped to GAME_WIDTH and becomes scrollable.
        float width = Math.min(RootStage.GAME_WIDTH, scrollContent.getWidth());
        float height = scrollContent.getHeight();
        scrollPane.setSize(width, height);
        contentLayer.addActor(scrollPane);
        PositionUtil.setAnchor(scrollPane, Align.center, 0, 0);

        // Arrows are shown only when the pane reached full screen width, that is, when the content
        // may overflow.
        if (scrollPane.getWidth() == RootStage.GAME_WIDTH) {
            this.addScrollPaneArrows();
        }
    }

    private void addScrollPaneArrows() {
        AtlasImage[] arrows = this.scrollPane.getAtlasImageArrows();
        AtlasImage leftArrow = arrows[0];
        AtlasImage rightArrow = arrows[1];
        contentLayer.addActor(leftArrow);
        contentLayer.addActor(rightArrow);
        // The inset adds the notch offset so that neither arrow sits under a notch. The right
        // arrow uses the negated value.
        float padX = 5 + PositionUtil.IPhoneX.getNotchOffset();
        PositionUtil.setAnchor(leftArrow, Align.left, padX, 0);
        PositionUtil.setAnchor(rightArrow, Align.right, -padX, 0);
    }

    private void initRunButtons() {
        HorizontalGroup horizontalGroup = new HorizontalGroup();
        // The negative spacing pulls the two buttons 70 units into each other. The multi button is
        // added first, so it ends up on the left.
        horizontalGroup.space(-70);
        if (this.getGachaModel().isMultipleDiaGacha()) {
            // The multi button shows continuityCount runs at the base unit. Its displayed price
            // comes from calcPrice, not from the model.
            runMultipleButton = new CommonGachaRunButton(rootStage, this.model.getGachaModel().continuityCount, this.model.getGachaModel().unit, this.model.getGachaModel().costType) {
                @Override
                public void onClick() {
                    runMultipleGacha();
                }
            };
            autoDisposables.add(runMultipleButton);
            horizontalGroup.addActor(runMultipleButton);

            if (this.model.getGachaModel().isMultiBonus()) {
                Group group = this.bonusReward(this.model.getGachaModel().multiBonus);
                runMultipleButton.addActor(group);
                // The bonus badge is placed 75 scaled units above the button's centre.
                PositionUtil.setAnchor(group, Align.center, 0, 75 * RootStage.WIDE_SCALE);
            }
        }

        if (this.getGachaModel().isDiaGacha()) {
            // The single button shows one run priced at getNextUnit, which can differ from the
            // base unit, for example while a first-sale price applies. onClick passes the button's
            // own costType to runGacha.
            runSingleButton = new CommonGachaRunButton(rootStage, 1, this.model.getGachaModel().getNextUnit(), this.model.getGachaModel().costType) {
                @Override
                public void onClick() {
                    runGacha(this.costType);
                }
            };
            autoDisposables.add(runSingleButton);
            horizontalGroup.addActor(runSingleButton);

            if (this.model.getGachaModel().isSingleBonus()) {
                Group bonusRewardGroup = this.bonusReward(this.model.getGachaModel().singleBonus);
                runSingleButton.addActor(bonusRewardGroup);
                PositionUtil.setAnchor(bonusRewardGroup, Align.center, 0, 75 * RootStage.WIDE_SCALE);
            }
        }

        // pack sizes the row to its buttons, so the bottom anchor centres the actual pair, or a
        // single button.
        horizontalGroup.pack();
        contentLayer.addActor(horizontalGroup);
        PositionUtil.setAnchor(horizontalGroup, Align.bottom, 0, 10);

        // The discount badge attaches to runSingleButton, so it can only be added after the single
        // button has been built above.
        if (this.model.getGachaModel().canRunByFirstDiscountPrice()) {
            this.initDiscountGroup();
        }
    }

    private void initDiscountGroup() {
        discountGroup = new Group();
        // Touch is disabled so that taps on the badge reach the run button underneath.
        discountGroup.setTouchable(Touchable.disabled);
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage image = new AtlasImage(atlas.findRegion("common_minipop"));
        image.setOrigin(Align.bottomLeft);
        // The pop-up image is squashed unevenly from its bottom-left origin. The group takes the
        // scaled size, so the label's 75% width is measured against the visible badge.
        image.setScale(0.32f, 0.22f);
        discountGroup.addActor(image);
        float width = image.getWidth() * image.getScaleX();
        float height = image.getHeight() * image.getScaleY();
        discountGroup.setSize(width, height);

        LabelObject priceLabel = this.createFirstDiscountLabel();
        priceLabel.setWrap(true);
        priceLabel.pack();
        // Wrapping is on and the width is capped at three quarters of the badge, so long localized
        // text breaks onto more lines instead of overflowing.
        priceLabel.setWidth(discountGroup.getWidth() * 0.75f);
        priceLabel.setAlignment(Align.center);
        discountGroup.addActor(priceLabel);
        discountGroup.setScale(1.5f);
        PositionUtil.setAnchor(priceLabel, Align.center, 0, 0);

        runSingleButton.imageGroup.addActor(discountGroup);
        // The whole group is scaled by 1.5 and anchored to the button's top-right corner, offset
        // 125 right and 35 up.
        PositionUtil.setAnchor(discountGroup, Align.topRight, 125, 35);
    }

    private LabelObject createFirstDiscountLabel() {
        Color labelColor = new Color(0xf204a3ff);
        int discountRate = this.model.getGachaModel().getDiscountPercentageOfFirstSale();
        LabelObject priceLabel;
        // Any rate other than exactly 100 shows the percentage text at size 16. A rate of 100 uses
        // a separate text key at size 18.
        if (discountRate != 100) {
            priceLabel = new LabelObject(LabelObject.FontType.DEFAULT, 16, labelColor);
            priceLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text5", discountRate));
        } else {
            priceLabel = new LabelObject(LabelObject.FontType.DEFAULT, 18, labelColor);
            priceLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text25"));
        }
        return priceLabel;
    }

    private Group bonusReward(GachaBonus bonus) {
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        Group bonusRewardGroup = new Group();
        bonusRewardGroup.setScale(RootStage.WIDE_SCALE);
        AtlasImage wakuImage = new AtlasImage(commonAtlas.findRegion("waku2"));
        wakuImage.setScale(1);
        // The group is sized from the frame image at scale 1, so anchoring the icon and the label
        // is relative to the frame.
        bonusRewardGroup.setSize(wakuImage.getWidth() * wakuImage.getScaleX(), wakuImage.getHeight() * wakuImage.getScaleY());
        bonusRewardGroup.addActor(wakuImage);
        PositionUtil.setAnchor(wakuImage, Align.center, 0, 0);

        GeneralIcon.IconType iconType = null;
        float iconScale = 1.0f;
        // Only bonus type 23 gets an explicit icon type, the gacha medal icon at 0.55 scale. Every
        // other type passes a null icon type with the bonus code.
        if (bonus.type == 23) {
            iconType = TicketMedalType.GACHA_MEDAL.iconType;
            iconScale = 0.55f;
        }
        GeneralIcon itemIcon = new GeneralIcon(this.rootStage, iconType, bonus.code, iconScale, false);
        bonusRewardGroup.addActor(itemIcon);
        PositionUtil.setAnchor(itemIcon, Align.left, 5, 5);

        LabelObject bonusCount = new LabelObject(LabelObject.FontType.BOLD, 26, ColorConstants.TEXT_SHORT);
        bonusCount.setText(LocalizeHolder.INSTANCE.getText("roulette_text41", String.valueOf(bonus.count)));
        bonusRewardGroup.addActor(bonusCount);
        PositionUtil.setAnchor(bonusCount, Align.center, 20, 5);
        bonusCount.setAlignment(Align.center);
        float maxWidth = 140;
        // Long count text is shrunk to fit 140 units. For example, a preferred width of 175 at
        // font scale 1 becomes scale 0.8.
        if (maxWidth < bonusCount.getPrefWidth()) {
            bonusCount.setFontScale(bonusCount.getFontScaleX() * maxWidth / bonusCount.getPrefWidth());
        }
        return bonusRewardGroup;
    }

    /**
     * Called after a run finishes, because the first-sale state and the next single price can
     * change once a run is made.
     */
    void refreshPrice() {
        if (discountGroup != null) {
            // The badge is hidden rather than removed, so a later refresh can show it again.
            discountGroup.setVisible(this.model.getGachaModel().canRunByFirstDiscountPrice());
        }
        // setUnit recomputes the displayed price for the single button from the new unit.
        runSingleButton.setUnit(this.model.getGachaModel().getNextUnit());
    }

    private void initPeriod() {
        LabelObject periodLabel = new LabelObject(LabelObject.FontType.BOLD, 16, ColorConstants.TEXT_BASIC, Color.WHITE, LabelObject.BorderType.LIGHT);
        periodLabel.setText(this.model.createPeriodText());
        periodLabel.setAlignment(Align.center);
        contentLayer.addActor(periodLabel);
        PositionUtil.setAnchor(periodLabel, Align.topRight, -220, -25);
    }

    private void initNoteOfDevelopment() {
        LabelObject conceptCaptionLabel = new LabelObject(LabelObject.FontType.BOLD, 14, ColorConstants.TEXT_BASIC, Color.WHITE, LabelObject.BorderType.LIGHT);
        conceptCaptionLabel.setText(LocalizeHolder.INSTANCE.getText("develop_text1"));
        conceptCaptionLabel.setAlignment(Align.center);
        contentLayer.addActor(conceptCaptionLabel);
        PositionUtil.setAnchor(conceptCaptionLabel, Align.topRight, -184.5f,-57.5f);
    }

    private void initCloseButton() {
        this.closeButton = new CloseButton(this.rootStage) {
            @Override
            public void onClick() {
                // Closing is ignored during the tutorial. The tutorial action closes the dialog
                // itself when the story reaches its close step.
                if (getGachaModel().isTutorial) {
                    return;
                }
                GachaDetailDialog.this.closeScene();

            }
        };
        // Shrinks the close button to three quarters of whatever scale its constructor applied.
        closeButton.setScale(closeButton.getScaleX() * 3 / 4);
        contentLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
        autoDisposables.add(closeButton);
    }

    private Action createGachaDecoTutorialAction() {
        // Actions.run wrapped in forever re-runs this check on every act of the dialog, so story
        // progress is polled continuously while the dialog is shown.
        return Actions.forever(Actions.run(new Runnable() {
            // 1回下記のif内に入って排出させないと、全ての演出を終えて戻ってくるとまた入ってしまう
            private boolean hasShownArrowOnRunButton = false;

            @Override
            public void run() {
                int storyProgress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GACHA_DECO);
                // At the give-cost step, the player receives the run cost and the story advances.
                // Returning early skips the close check in the same tick.
                if (storyProgress == GachaDecoScriptListener.GIVE_ACTION_CARD_PROGRESS) {
                    giveActionCardsForTutorialGacha();
                    farmScene.storyManager.nextAction();
                    return;
                } else if (storyProgress == GachaDecoScriptListener.WAITING_EXECUTE_DECO_GACHA) {
                    if (!hasShownArrowOnRunButton) {
                        showTutorialArrowOnRunSingleButton();
                        hasShownArrowOnRunButton = true;
                    }
                }

                // At the close step, this closes both the detail dialog and the gacha scene, stops
                // polling by removing the stored action, and advances the story.
                if (storyProgress == GachaDecoScriptListener.CLOSE_GACHA_SCENE) {
                    closeScene();
                    gachaScene.closeScene();
                    removeAction(tutorialAction);
                    farmScene.storyManager.nextAction();
                }
            }
        }));
    }

    /**
     * Mirrors the deco tutorial action but reads the character story's progress values. At its
     * close step it closes the scenes and stops polling without calling nextAction.
     */
    private Action createGachaCharaTutorialAction() {
        return Actions.forever(Actions.run(new Runnable() {
            // 1回下記のif内に入って排出させないと、全ての演出を終えて戻ってくるとまた入ってしまう
            private boolean hasShownArrowOnRunButton = false;

            @Override
            public void run() {
                // Progress is read fresh on each tick, so the branches react as soon as the story
                // script changes the value.
                int storyProgress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GACHA_CHARA);

                if (storyProgress == GachaCharacterScriptListener.GIVE_ACTION_CARD_PROGRESS) {
                    giveActionCardsForTutorialGacha();
                    farmScene.storyManager.nextAction();
                    return;
                } else if (storyProgress == GachaCharacterScriptListener.WAITING_EXECUTE_CHARA_GACHA) {
                    if (!hasShownArrowOnRunButton) {
                        showTutorialArrowOnRunSingleButton();
                        hasShownArrowOnRunButton = true;
                    }
                }
                // At the close step, this closes both the detail dialog and the gacha scene and
                // stops polling by removing the stored action.
                if (storyProgress == GachaCharacterScriptListener.CLOSE_GACHA_SCENE) {
                    closeScene();
                    gachaScene.closeScene();
                    removeAction(tutorialAction);
                }
            }
        }));
    }

    void showTutorialArrowOnRunSingleButton() {
        // The story manager creates the arrow and exposes it as currentArrow. The arrow is then
        // raised by its own scaled height above the button's top edge.
        farmScene.storyManager.addArrow(runSingleButton);
        TutorialArrow arrow = farmScene.storyManager.currentArrow;
        PositionUtil.setAnchor(arrow, Align.top, 0, arrow.getHeight() * arrow.getScaleY());
    }

    void giveActionCardsForTutorialGacha() {
        // Grants exactly one single-run unit, tagged as a story cause, so the tutorial run can be
        // afforded. The effect plays at the centre of the screen.
        UserDataManager.addRuby(this.rootStage.gameData, getGachaModel().unit, new ApiCause(ApiCause.CauseType.IN_STORY, ""));
        rootStage.effectLayer.showGetRuby(farmScene, getGachaModel().unit, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 1);
    }

    @Override
    public void onRequestedToShowInfoBalloon(ItemComponent from, Vector2 fromLocation) {
        // The balloon is created once and added to scrollContent, not to the dialog, so it scrolls
        // together with the item it points at.
        if (this.infoBalloon == null) {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            this.infoBalloon = new InfoBalloon(atlas, 0.84f * RootStage.WIDE_SCALE);
            scrollContent.addActor(this.infoBalloon);
            autoDisposables.add(this.infoBalloon);
        }

        // The balloon's user object records which cell it belongs to. A second request from the
        // same cell toggles visibility instead of moving the balloon.
        if (this.infoBalloon.getUserObject() == from) {
            this.infoBalloon.setVisible(!this.infoBalloon.isVisible());
            return;
        }
        this.infoBalloon.setVisible(true);

        // The offset centres the balloon on the tapped point, shifted 45 right and raised by 40
        // scaled units.
        Vector2 offset = new Vector2(fromLocation.x - this.infoBalloon.getWidth() / 2 + 45,
                fromLocation.y + RootStage.WIDE_SCALE * 40);
        // The cell's origin is converted into scrollContent coordinates and the offset added. For
        // example, a cell at x 300 in the content, tapped at local x 60 with a balloon 200 wide,
        // gives 300 + 60 - 100 + 45 = 305.
        Vector2 localToScrollPane = from.localToAscendantCoordinates(scrollContent, new Vector2(0, 0)).add(offset);
        this.infoBalloon.setX(localToScrollPane.x);
        this.infoBalloon.setY(localToScrollPane.y);
        this.infoBalloon.getLabelObject().setText(from.getItemModel().popupText);
        float maxHeight = 100;
        // Text taller than 100 has its font scaled down. For example, a preferred height of 150 at
        // scale 1 becomes about 0.67.
        if (maxHeight < this.infoBalloon.getLabelObject().getPrefHeight()) {
            this.infoBalloon.getLabelObject().setFontScale(this.infoBalloon.getLabelObject().getFontScaleX() * maxHeight / this.infoBalloon.getLabelObject().getPrefHeight());
        }
        this.infoBalloon.setUserObject(from);
    }

    @Override
    public void onClick(ItemComponent from) {
        // A click before any balloon exists has nothing to hide.
        if (this.infoBalloon == null) {
            return;
        }
        this.infoBalloon.setVisible(false);
        // Clearing the owner means the next info request from the same cell shows the balloon
        // rather than toggling it off.
        this.infoBalloon.setUserObject(null);
    }

    void runGacha(GachaRunCostType costType) {
        // A gacha that is no longer being held shows the network error dialog instead of running.
        if (!getGachaModel().isBeingHeld()) {
            new NetworkErrorDialog(rootStage).showScene(GachaDetailDialog.this);
            return;
        }

        if (!this.model.canRunGachaBy(costType)) {
            // The shortfall is the next single-run cost minus what the player holds. For example,
            // a cost of 50 with 30 held gives 20.
            int shortCost = this.model.getNextCostOfGachaRunSingle() - this.model.getGachaModel().costType.cost(this.rootStage.gameData);
            ShortDialog shortDialog = createShortCostDialog(this.model.getGachaModel().costType, shortCost);
            shortDialog.showScene(this);
            return;
        }

        GachaConfirmationDialog gachaConfirmationDialog = new GachaConfirmationDialog(
                this.rootStage, this.model.getNextCostOfGachaRunSingle(), 1, this.getGachaModel().gachaType, this.getGachaModel().costType) {
            @Override
            protected void onClickOKButton() {
                // In the tutorial no loading overlay is shown; the guidance arrow is removed
                // instead. onSuccessInGacha matches this by skipping hideWaitTime for tutorials.
                if (GachaDetailDialog.this.getGachaModel().isTutorial) {
                    GachaDetailDialog.this.farmScene.storyManager.currentArrow.remove();
                } else {
                    rootStage.loadingLayer.showAndInitWaitMode();
                    rootStage.loadingLayer.showNoTips();
                }
                // This closes the confirmation dialog itself, since the call resolves to the
                // anonymous dialog's own method. The detail dialog stays open as the run callback.
                closeScene();
                model.runGacha(farmScene, costType, GachaDetailDialog.this);
            }
        };
        gachaConfirmationDialog.showScene(this);
    }

    private ShortDialog createShortCostDialog(GachaRunCostType costType, int shortCost) {
        // Only the two listed cost types produce a dialog; any other cost type returns null.
        switch (costType) {
            case ACTION_CARD:
                return new ShortRubyDialog(rootStage, farmScene, shortCost){
                    @Override
                    protected void onClick() {
                        // The short dialog is captured so that the purchase scene can close it
                        // when it finishes closing.
                        final ShortRubyDialog closeTarget = this;
                        new PurchaseScene(rootStage, farmScene) {
                            @Override
                            public void onGoToInbox() {
                                super.onGoToInbox();
                                // Going to the inbox closes this detail dialog and hands the inbox
                                // request to the gacha scene.
                                GachaDetailDialog.this.closeScene();
                                gachaScene.onRequiredToOpenInbox();
                            }

                            @Override
                            public void onCloseAnimation() {
                                super.onCloseAnimation();
                                closeTarget.closeScene();
                                // closeSe is cleared after closeScene has been called on the short
                                // dialog.
                                closeTarget.closeSe = null;
                            }
                        }.showScene(this);
                    }
                };
            case GACHA_MEDAL:
                // Medal shortfalls get their own short dialog, with no purchase flow attached
                // here.
                return new ShortGachaMedalDialog(rootStage, farmScene, shortCost);
        }

        return null;
    }

    void runMultipleGacha() {
        if (!getGachaModel().isBeingHeld()) {
            new NetworkErrorDialog(rootStage).showScene(GachaDetailDialog.this);
            return;
        }

        // Same flow as runGacha, but it checks and prices the multi run and passes continuityCount
        // to the confirmation dialog.
        if (!this.model.canMultiplyRunGacha()) {
            int shortCost = this.model.getNextCostOfMultipleGachaRun() - this.model.getGachaModel().costType.cost(this.rootStage.gameData);
            ShortDialog shortDialog = createShortCostDialog(this.model.getGachaModel().costType, shortCost);
            shortDialog.showScene(this);
            return;
        }

        GachaConfirmationDialog gachaConfirmationDialog = new GachaConfirmationDialog(
                this.rootStage, this.model.getNextCostOfMultipleGachaRun(), this.getGachaModel().continuityCount, this.getGachaModel().gachaType, this.getGachaModel().costType) {
            @Override
            protected void onClickOKButton() {
                // Unlike the single run, this always shows the loading overlay, with no tutorial
                // branch.
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();
                closeScene();
                model.runMultipleGacha(farmScene, GachaDetailDialog.this);
            }
        };
        gachaConfirmationDialog.showScene(this);
    }

    @Override
    public void onSuccessInGacha(final Coupon bonusCoupon, final ItemModel[] result) {
        // Blocks until every queued asset has loaded, so the acting dialog can build its visuals
        // right away.
        this.rootStage.assetManager.finishLoading();
        if (getGachaModel().isTutorial) {
            showGachaActingDialog(bonusCoupon, result);
        } else {
            // Outside the tutorial, the loading overlay is first hidden on the game thread, and
            // the acting dialog opens only once hideWaitTime calls back.
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                        @Override
                        public void run() {
                            showGachaActingDialog(bonusCoupon, result);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onFailureInGacha(int failure) {
        // A failed run hides the loading overlay and then closes both the detail dialog and the
        // gacha scene.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        closeGachaScenes();
                    }
                });
            }
        });
    }

    /**
     * Closes this dialog first and then the gacha scene beneath it.
     */
    void closeGachaScenes() {
        closeScene();
        gachaScene.closeScene();
    }

    void showGachaActingDialog(Coupon bonusCoupon, ItemModel... result) {
        // The acting dialog receives the item IDs the player owned before the run, presumably for
        // comparison with the results.
        GachaActingDialog acting = new GachaActingDialog(rootStage, farmScene,
                model.getPossessionItemIdsBeforeRunGacha(), bonusCoupon, result) {
            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                // The main status bar is hidden while the acting dialog is fully shown and
                // restored as it closes. refreshPrice then updates the buttons for the next run.
                farmScene.mainStatus.setVisible(true);
                refreshPrice();
                if (getGachaModel().isTutorial) {
                    farmScene.storyManager.nextAction();
                }
            }

            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                farmScene.mainStatus.setVisible(false);
            }

            @Override
            public void closeScene() {
                super.closeScene();
                // Tutorials skip the server apply step entirely; outside the tutorial the last
                // result is applied under a loading overlay.
                if (getGachaModel().isTutorial) {
                    return;
                }
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();

                GachaDetailDialog.this.model.applyLastGachaRes(farmScene, new GachaDataManager.GachaCallback<Void>() {

                    @Override
                    public void onSuccess(Void data) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int failure, Void data) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If applying the result fails, both the detail dialog and
                                        // the gacha scene are closed once the overlay hides.
                                        closeGachaScenes();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        };
        // Skipping is disabled in the tutorial, so the full sequence plays before the story
        // continues.
        acting.setAllowedToSkipAnimation(!getGachaModel().isTutorial);
        acting.useAnimation = false;
        acting.showScene(this);
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // Plays the gacha's opening voice only once the show animation has finished.
        rootStage.voiceManager.play(getGachaModel().getPlayedVoiceWhenOpened());
    }


    @Override
    protected void onBack() {
        // The back key is ignored during the tutorial, matching the close button.
        if (getGachaModel().isTutorial) {
            return;
        }

        super.onBack();
    }

    /**
     * Has no body; components built here are registered in autoDisposables when created.
     */
    @Override
    protected void dispose() {
    }

    @Override
    public void onRequestToOpenNewScene(SceneObject newScene) {
        // Opens the requested scene on top of this dialog.
        newScene.showScene(this);
    }

    /**
     * A run button that shows a run count, a cost icon and a price. The price is kept in step with
     * the unit through setUnit.
     */
    private abstract static class CommonGachaRunButton extends CommonButton {
        private final int count;
        protected final GachaRunCostType costType;
        private LabelObject priceLabel;
        private LabelObject runCountLabel;
        private int unit;

        /**
         * count is the number of runs a click buys; unit is the per-run cost used by calcPrice.
         */
        public CommonGachaRunButton(RootStage rootStage, int count, int unit, GachaRunCostType costType) {
            super(rootStage);
            this.count = count;
            this.unit = unit;
            this.costType = costType;
        }

        @Override
        public void init() {
            super.init();
            // Scaling from a bottom origin keeps the button's bottom edge fixed, which matches the
            // bottom anchoring of the button row.
            setScale(0.65f);

            setOrigin(Align.bottom);
            runCountLabel = new LabelObject(LabelObject.FontType.BOLD, 26);
            runCountLabel.setText(getCountText());
            runCountLabel.setAlignment(Align.right);
            imageGroup.addActor(runCountLabel);
            // The count label is placed left of centre, the icon slightly right of it and the
            // price further right.
            PositionUtil.setCenter(runCountLabel, -15, 0);

            Group iconGroup = new Group();
            AtlasImage icon = costType.getIconImage(rootStage.assetManager);
            float scale = costType.getRunButtonScale();

            icon.setScale(scale);
            iconGroup.setSize(icon.getWidth() * scale, icon.getHeight() * scale);
            iconGroup.addActor(icon);
            costType.getIconRegion(rootStage.assetManager);
            PositionUtil.setAnchor(icon, Align.center, 0, 0);

            imageGroup.addActor(iconGroup);
            PositionUtil.setCenter(iconGroup, 15, 2);

            priceLabel = new LabelObject(LabelObject.FontType.BOLD, 30);
            // This initial text is overwritten straight away by the setUnit call below.
            priceLabel.setText(String.valueOf(unit * count));
            priceLabel.setAlignment(Align.left);
            imageGroup.addActor(priceLabel);
            PositionUtil.setCenter(priceLabel, 50, 0);

            this.setUnit(unit);
        }

        private String getCountText() {
            return LocalizeHolder.INSTANCE.getText("w_spin", count);
        }

        /**
         * Updates the unit and the displayed price. A computed price of 0 shows the roulette_text9
         * localized text in place of a number.
         */
        public void setUnit(int u) {
            this.unit = u;
            int price = calcPrice();
            if (price == 0) {
                priceLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text9"));
                return;
            }

            priceLabel.setText(String.valueOf(price));
        }

        private int calcPrice() {
            int price;
            // Two or more runs are charged for one run fewer. For example, count 10 with unit 50
            // gives 450, while count 1 with unit 50 gives 50.
            if (count >= 2) {
                price = (count - 1) * this.unit;
            } else {
                price = count * this.unit;
            }
            return price;
        }
    }
}
