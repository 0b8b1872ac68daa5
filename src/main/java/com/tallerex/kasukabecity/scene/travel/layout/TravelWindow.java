/*
 * Builds a framed destination panel for the travel scene with two swappable content groups: a
 * placeholder prompt (initGroup) and a per-destination detail view (detailGroup). init() must run
 * first, because it loads the four texture atlases that every later builder reads and creates the
 * frame and both groups. Each update() swaps in the given window model, empties detailGroup and
 * rebuilds it from the destination model: title, character art, required items with owned counts,
 * rewards, and execute, cancel and help buttons. Execute and cancel clicks are passed to the two
 * abstract callbacks, so a subclass decides what starting or cancelling a trip does.
 */
package com.tallerex.kasukabecity.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.ItemInformationBalloon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.dialog.ShortItemDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.travel.TravelScene;
import com.tallerex.kasukabecity.scene.travel.logic.TravelLogic;
import com.tallerex.kasukabecity.scene.travel.model.TravelDestinationModel;
import com.tallerex.kasukabecity.scene.travel.model.TravelWindowModel;

/**
 * Window size is 500x350 before scaling; both content groups are 425x320 and sit at (75, 15) from
 * the bottom-left, leaving a left margin inside the frame.
 */
public abstract class TravelWindow extends AbstractComponent {

    private static final int WIDTH = 500;
    private static final int HEIGHT = 350;
    private static final int CONTENTS_X = 75;
    private static final int CONTENTS_Y = 15;
    private static final int CONTENTS_HEIGHT = 320;
    private static final int CONTENTS_WIDTH = 425;
    /**
     * Width of one item cell; required items and reward cells are laid out left to right in steps
     * of this value.
     */
    private static final int ITEM_WIDTH = 50;
    private static final int ITEM_HEIGHT = 70;

    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final TravelScene travelScene;
    /**
     * Read when the required-item row and the short-item dialog are built, so update() stores the
     * incoming model before building anything.
     */
    private TravelWindowModel model;
    /**
     * Both groups share the same size and anchor and sit on top of each other; showInit() and
     * update() toggle their visibility so only one shows at a time.
     */
    public final Group initGroup = new Group();
    public final Group detailGroup = new Group();

    /**
     * Null until init() runs; any builder called earlier would fail on these atlases.
     */
    private TextureAtlas travelAtlas;
    private TextureAtlas exploreCharaAtlas;
    private TextureAtlas commonAtlas;
    private TextureAtlas itemAtlas;

    public TravelWindow(RootStage rootStage, FarmScene farmScene, TravelScene travelScene,
            TravelWindowModel model) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.travelScene = travelScene;
        this.model = model;
    }

    @Override
    public void init() {
        setSize(WIDTH, HEIGHT);
        // The whole window, frame and contents alike, is scaled by 1.2 times the wide-screen
        // factor.
        setScale(RootStage.WIDE_SCALE * 1.2f);

        travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
        exploreCharaAtlas = rootStage.assetManager.get(TextureAtlasConstants.EXPLORE_CHARA,
                TextureAtlas.class);
        commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

        AtlasImage waku = new AtlasImage(travelAtlas.findRegion("explore_waku"));
        // Fits the frame image to the 500-unit window width, e.g. a 1000-wide region gives scale
        // 0.5, and the title font image reuses the same factor.
        float scale = getWidth() / waku.getWidth();
        waku.setScale(scale);
        addActor(waku);
        PositionUtil.setCenter(waku, 0, 0);

        initGroup.setSize(CONTENTS_WIDTH, CONTENTS_HEIGHT);
        AtlasImage font = new AtlasImage(travelAtlas.findRegion("explore_font"));
        font.setScale(scale);
        initGroup.addActor(font);
        PositionUtil.setCenter(font, 0, 30);

        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 18);
        label.setOrigin(Align.center);
        label.setText(LocalizeHolder.INSTANCE.getText("ep_text4"));
        label.pack();
        initGroup.addActor(label);
        PositionUtil.setCenter(label, 0, -20);

        addActor(initGroup);

        // Anchored only after being added, since the anchor is computed against the parent window.
        PositionUtil.setAnchor(initGroup, Align.bottomLeft, CONTENTS_X, CONTENTS_Y);

        detailGroup.setSize(CONTENTS_WIDTH, CONTENTS_HEIGHT);
        addActor(detailGroup);

        PositionUtil.setAnchor(detailGroup, Align.bottomLeft, CONTENTS_X, CONTENTS_Y);
    }

    /**
     * Hides any built destination details and shows the prompt; the detail actors stay in the
     * group until the next update() clears them.
     */
    public void showInit() {
        detailGroup.setVisible(false);
        initGroup.setVisible(true);
    }

    /**
     * Can be called many times: clear() drops the previous destination's actors first, so the
     * detail view never stacks old and new widgets. The model must be stored before
     * createRequireItems reads this.model.required.
     */
    public void update(TravelWindowModel model, TravelDestinationModel destModel) {
        this.model = model;
        initGroup.setVisible(false);
        detailGroup.clear();
        detailGroup.setVisible(true);
        LabelObject titleLabel = this.createTitle(destModel);
        detailGroup.addActor(titleLabel);
        PositionUtil.setAnchor(titleLabel, Align.top, 0, -25);

        AtlasImage chara = this.createChara(destModel);
        detailGroup.addActor(chara);
        PositionUtil.setAnchor(chara, Align.bottomRight, -15, 25);

        Group requiredItemsGroup = this.createRequireItems(destModel);
        // The required-item, divider and reward rows share a 0.8 scale and the left offset 30,
        // stacked at y 50, 10 and -30.
        requiredItemsGroup.setScale(0.8f);
        detailGroup.addActor(requiredItemsGroup);
        PositionUtil.setAnchor(requiredItemsGroup, Align.left, 30, 50);

        AtlasImage line = this.createLine(travelAtlas);
        line.setScale(0.8f);
        detailGroup.addActor(line);
        PositionUtil.setAnchor(line, Align.left, 30, 10);

        Group rewardGroup = this.createReward(destModel);
        rewardGroup.setScale(0.8f);
        detailGroup.addActor(rewardGroup);
        PositionUtil.setAnchor(rewardGroup, Align.left, 30,
                -30);

        AbstractButton executeButton = this.createExecuteButton(destModel);
        executeButton.setScale(0.66f);
        detailGroup.addActor(executeButton);
        // The two buttons sit on one baseline 40 units up, execute 115 units left of cancel, both
        // at 0.66 scale.
        PositionUtil.setAnchor(executeButton, Align.bottom, -115, 40);

        AbstractButton cancelButton = this.createCancelButton(destModel);
        cancelButton.setScale(0.66f);
        detailGroup.addActor(cancelButton);
        PositionUtil.setAnchor(cancelButton, Align.bottom, 0, 40);

        QuestionButton q = new QuestionButton(travelScene, QuestionButton.PageType.EXPLORE);
        detailGroup.addActor(q);
        PositionUtil.setAnchor(q, Align.topLeft, 10, -13);
    }

    /**
     * The destination name is passed as the argument of the localized ep_text6 template; pack()
     * sizes the label to its text so the top anchor in update() uses the real width.
     */
    private LabelObject createTitle(TravelDestinationModel model) {
        LabelObject titleLabel = new LabelObject(LabelObject.FontType.DEFAULT, 18,
                Color.WHITE, ColorConstants.TEXT_BASIC);
        titleLabel.setAlignment(Align.center);
        String name = model.getExploreName();
        titleLabel.setText(LocalizeHolder.INSTANCE.getText("ep_text6", name));
        titleLabel.pack();
        return titleLabel;
    }

    /**
     * The character region is chosen by explore id, e.g. id 3 gives "explore_chara-3".
     */
    private AtlasImage createChara(TravelDestinationModel model) {
        String regionName = String.format("explore_chara-%d", model.getExploreId());
        AtlasImage chara = new AtlasImage(exploreCharaAtlas.findRegion(regionName));
        // Scales the art to 85% of the content height: a 400-tall region gives 320 / 400 * 0.85 =
        // 0.68, so it is drawn 272 tall.
        float scale = (CONTENTS_HEIGHT / chara.getHeight()) * 0.85f;
        chara.setScale(scale);
        return chara;
    }

    /**
     * Builds a 300x70 row: a background note with a white caption, then one cell per required
     * entry of the stored window model; the destination argument itself is not read here.
     */
    private Group createRequireItems(TravelDestinationModel model) {
        Group requiredItemsGroup = new Group();
        requiredItemsGroup.setSize(300, ITEM_HEIGHT);

        AtlasImage requiredNote = new AtlasImage(travelAtlas.findRegion("explore_over"));
        requiredItemsGroup.addActor(requiredNote);
        requiredNote.setScale(0.85f);
        PositionUtil.setAnchor(requiredNote, Align.left, 0, 0);

        LabelObject requiredLabel = new LabelObject(LabelObject.FontType.BOLD, 13);
        requiredLabel.setColor(Color.WHITE);
        requiredLabel.setText(LocalizeHolder.INSTANCE.getText("ep_text27", ""));
        requiredLabel.pack();
        requiredItemsGroup.addActor(requiredLabel);
        PositionUtil.setAnchor(requiredLabel, Align.left, 5, 0);

        Group requiredGroup = new Group();

        // Cells are placed at i * 50 inside an inner group that is itself offset 75 to the right,
        // so the third entry (i = 2) starts at 175 from the row's left edge.
        for (int i = 0; i < this.model.required.size; i++) {
            TravelWindowModel.RequiredItemModel requiredModel = this.model.required.get(i);
            int itemId = requiredModel.item.id;
            int requiredNo = requiredModel.required;
            // Owned count comes from the warehouse in the current game data, so the row reflects
            // stock at the moment update() runs.
            int no = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
            Group group = createItem(itemId, requiredNo, no);
            requiredGroup.addActor(group);
            PositionUtil.setAnchor(group, Align.left, i * ITEM_WIDTH, 0);
        }
        requiredItemsGroup.addActor(requiredGroup);
        PositionUtil.setAnchor(requiredGroup, Align.left, 75, 0);

        return requiredItemsGroup;
    }

    /**
     * Builds one 50x70 cell: the item icon scaled to 50 wide at the top and a "have/required"
     * count line at the bottom, plus a press-and-hold listener that shows item details.
     */
    private Group createItem(int itemId, int requiredCount, int haveCount) {
        Group itemGroup = new Group();
        itemGroup.setSize(ITEM_WIDTH, ITEM_HEIGHT);
        AtlasImage itemImage = new AtlasImage(itemAtlas.findRegion("item" + itemId));
        itemImage.setScale((float) ITEM_WIDTH / itemImage.getWidth());
        itemGroup.addActor(itemImage);
        itemGroup.addListener(new ActorGestureListener() {
            // Holds the balloon from the latest touchDown so touchUp can close it; null until the
            // first press.
            ItemInformationBalloon balloon;

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                float balloonScale = RootStage.WIDE_SCALE * 0.65f;
                balloon = new ItemInformationBalloon(rootStage, balloonScale);
                // The balloon is added to the scene's content layer rather than to this window, so
                // it is drawn outside the window's own scaling.
                travelScene.contentLayer.addActor(balloon);

                // Show the balloon below the touched item
                float balloonY = itemGroup.getY() - ITEM_HEIGHT;
                if (RootStage.isWideScreen()) {
                    // On wide screens the balloon is dropped a further 47 / WIDE_SCALE units, e.g.
                    // 23.5 if the factor were 2.
                    balloonY -= 1.0f / RootStage.WIDE_SCALE * 47;
                }
                Vector2 pos = new Vector2(itemGroup.getX()
                                + (float) ITEM_WIDTH / 2 - 2.5f,
                        balloonY);
                // Converted to stage coordinates because the balloon's parent is the content
                // layer, not this cell's parent.
                Vector2 balloonPos = itemGroup.getParent().localToStageCoordinates(pos);
                Item item = ItemHolder.INSTANCE.findById(itemId);
                balloon.show(balloonPos.x, balloonPos.y, item);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Guards a touchUp that arrives before any touchDown has created a balloon.
                if (balloon != null) {
                    balloon.close();
                    balloon.remove();
                }

            }
        });
        PositionUtil.setAnchor(itemImage, Align.top, 0, 0);

        LabelObject haveCountLabel = new LabelObject(LabelObject.FontType.BOLD, 16);
        // The owned count uses the normal text colour when stock meets the requirement, e.g. 5/5,
        // and the shortage colour for 3/5.
        if (haveCount >= requiredCount) {
            haveCountLabel.setColor(ColorConstants.TEXT_BASIC);
        } else {
            haveCountLabel.setColor(ColorConstants.TEXT_SHORT);
        }
        haveCountLabel.setText(String.valueOf(haveCount));
        haveCountLabel.pack();
        itemGroup.addActor(haveCountLabel);

        LabelObject slashLabel = new LabelObject(LabelObject.FontType.BOLD, 16);
        slashLabel.setText("/");
        slashLabel.pack();
        itemGroup.addActor(slashLabel);

        LabelObject requiredCountLabel = new LabelObject(LabelObject.FontType.BOLD, 16);
        requiredCountLabel.setText(String.valueOf(requiredCount));
        requiredCountLabel.pack();
        itemGroup.addActor(requiredCountLabel);

        // Centres the slash at the bottom and pushes the counts out by half the combined widths:
        // with slash 6, have 10 and required 14 wide, have shifts -8 and required +10, so each
        // sits just beside the slash.
        PositionUtil.setAnchor(haveCountLabel, Align.bottom,
                -(slashLabel.getWidth() + haveCountLabel.getWidth()) / 2, 0);
        PositionUtil.setAnchor(slashLabel, Align.bottom, 0, 0);
        PositionUtil.setAnchor(requiredCountLabel, Align.bottom,
                (slashLabel.getWidth() + requiredCountLabel.getWidth()) / 2, 0);
        return itemGroup;
    }

    private AtlasImage createLine(TextureAtlas travelAtlas) {
        return new AtlasImage(travelAtlas.findRegion("explore_line"));
    }

    /**
     * Builds a 300x70 row: a caption note, then 50-wide cells for money, XP, the reward item and,
     * if shown, the paint item, each with its amount under the icon.
     */
    private Group createReward(TravelDestinationModel model) {
        Group rewardGroup = new Group();
        rewardGroup.setSize(300, ITEM_HEIGHT);

        AtlasImage rewardNote = new AtlasImage(travelAtlas.findRegion("explore_get"));
        rewardNote.setScale(0.85f);
        rewardGroup.addActor(rewardNote);
        PositionUtil.setAnchor(rewardNote, Align.left, 0, 0);

        LabelObject rewardLabel = new LabelObject(LabelObject.FontType.DEFAULT, 13);
        rewardLabel.setColor(Color.WHITE);
        rewardLabel.setText(LocalizeHolder.INSTANCE.getText("ep_text26", ""));
        rewardLabel.pack();
        rewardLabel.setAlignment(Align.center);
        rewardGroup.addActor(rewardLabel);
        PositionUtil.setAnchor(rewardLabel, Align.left, 10, 0);

        // The first cell starts 15 past the note's width and x then grows by 50 per cell; with a
        // 200-wide note: money at 215, XP at 265, item at 315, paint at 365.
        float x = rewardNote.getWidth() + 15;

        Group moneyGroup = new Group();
        moneyGroup.setSize(ITEM_WIDTH, ITEM_HEIGHT);
        AtlasImage money = new AtlasImage(commonAtlas.findRegion("common_icon_money1"));
        money.setScale((float) ITEM_WIDTH / money.getWidth());
        moneyGroup.addActor(money);
        PositionUtil.setAnchor(money, Align.top, 0, 0);
        LabelObject moneyLabel = new LabelObject(LabelObject.FontType.BOLD, 16);
        moneyLabel.setText(String.valueOf(model.getReward1()));
        moneyLabel.pack();
        moneyGroup.addActor(moneyLabel);
        PositionUtil.setAnchor(moneyLabel, Align.bottom, 0, 0);
        rewardGroup.addActor(moneyGroup);
        PositionUtil.setAnchor(moneyGroup, Align.left, x, 0);
        x += moneyGroup.getWidth();

        Group xpGroup = new Group();
        xpGroup.setSize(ITEM_WIDTH, ITEM_HEIGHT);
        AtlasImage XP = new AtlasImage(commonAtlas.findRegion("common_icon_XP"));
        XP.setScale((float) ITEM_WIDTH / XP.getWidth());
        xpGroup.addActor(XP);
        PositionUtil.setAnchor(XP, Align.top, 0, 0);
        LabelObject xpLabel = new LabelObject(LabelObject.FontType.BOLD, 16);
        xpLabel.setText(String.valueOf(model.getReward2()));
        xpLabel.pack();
        xpGroup.addActor(xpLabel);
        PositionUtil.setAnchor(xpLabel, Align.bottom, 0, 0);
        rewardGroup.addActor(xpGroup);
        PositionUtil.setAnchor(xpGroup, Align.left, x, 0);
        x += xpGroup.getWidth();

        Group rewardItemGroup = new Group();
        rewardItemGroup.setSize(ITEM_WIDTH, ITEM_HEIGHT);
        int rewardItemId = model.getRewardItemId();
        AtlasImage rewardItem = new AtlasImage(itemAtlas.findRegion("item" + rewardItemId));
        rewardItem.setScale((float) ITEM_WIDTH / rewardItem.getWidth());
        rewardItemGroup.addActor(rewardItem);
        PositionUtil.setAnchor(rewardItem, Align.top, 0, 0);
        LabelObject rewardItemLabel = new LabelObject(LabelObject.FontType.BOLD, 16);
        rewardItemLabel.setText(String.valueOf(model.getRewardItemCount()));
        rewardItemLabel.pack();
        rewardItemGroup.addActor(rewardItemLabel);
        PositionUtil.setAnchor(rewardItemLabel, Align.bottom, 0, 0);
        rewardGroup.addActor(rewardItemGroup);
        PositionUtil.setAnchor(rewardItemGroup, Align.left, x, 0);
        x += rewardItemGroup.getWidth();

        int paintCount = model.getPaintItemCount();
        // The paint cell is added only when its count is positive and the player's level unlocks
        // paint; otherwise the row ends after the reward item.
        if (shouldShowPaintItem(paintCount)) {
            Group paintItemGroup = new Group();
            paintItemGroup.setSize(ITEM_WIDTH, ITEM_HEIGHT);
            int paintItemId = model.getPaintItemId();
            AtlasImage paintItem = new AtlasImage(itemAtlas.findRegion("item" + paintItemId));
            paintItem.setScale((float) ITEM_WIDTH / paintItem.getWidth());
            paintItemGroup.addActor(paintItem);
            PositionUtil.setAnchor(paintItem, Align.top, 0, 0);
            LabelObject paintItemLabel = new LabelObject(LabelObject.FontType.BOLD, 16);
            paintItemLabel.setText(String.valueOf(paintCount));
            paintItemLabel.pack();
            paintItemGroup.addActor(paintItemLabel);
            PositionUtil.setAnchor(paintItemLabel, Align.bottom, 0, 0);
            rewardGroup.addActor(paintItemGroup);
            PositionUtil.setAnchor(paintItemGroup, Align.left, x, 0);
            x += paintItemGroup.getWidth();
        }

        return rewardGroup;
    }

    private boolean shouldShowPaintItem(int paintCount) {
        // Short-circuits on a zero or negative count, so the level check runs only when there is
        // paint to show.
        return paintCount > 0 && TravelLogic.isPaintUnlocked(rootStage.gameData.coreData.lv);
    }

    /**
     * Builds the execute button. Clicking starts the trip directly if nothing is short, otherwise
     * opens a dialog to cover the shortage, and in the tutorial also drives the guide arrow.
     */
    private AbstractButton createExecuteButton(TravelDestinationModel destModel) {
        AbstractButton executeButton = new CommonSmallButton(rootStage) {

            @Override
            public void init() {
                super.init();

                LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 24);
                label.setText(LocalizeHolder.INSTANCE.getText("ep_text2"));
                label.pack();
                imageGroup.addActor(label);
                PositionUtil.setCenter(label, 0, 0);

            }

            @Override
            public void onClick() {
                IntIntMap shortItems = model.getShortItems();
                // An empty short-item map means every requirement is met: the adventure sound is
                // set before the callback, and no dialog is shown.
                if (shortItems.size <= 0) {
                    se = "se/adventure.mp3";
                    onClickExecuteButton(destModel);
                } else {
                    showShortItemDialog(shortItems, destModel);
                }
                // Checked after either branch, so at tutorial step 35 the arrow goes away even if
                // the dialog path was taken.
                if (farmScene.isTutorial() &&
                        rootStage.gameData.coreData.tutorial_progress == 35) {
                    farmScene.storyManager.removeArrow();
                }
            }
        };
        // Only a grey tint; the button stays clickable and onClick decides the path from the
        // short-item map.
        if (!destModel.canExecute()) {
            executeButton.image.setColor(Color.LIGHT_GRAY);
        }

        // At tutorial step 33, adds a helper group 10 units smaller than the button, centred on
        // it, as the arrow's target.
        if (farmScene.isTutorial() &&
                rootStage.gameData.coreData.tutorial_progress == 33) {
            Group group = new Group();
            // Disabled so the helper group does not take touches meant for the button underneath.
            group.setTouchable(Touchable.disabled);
            group.setSize(executeButton.getWidth() - 10, executeButton.getHeight() - 10);
            executeButton.addActor(group);
            PositionUtil.setCenter(group, 0, 0);

            farmScene.storyManager.addArrow(group);
            // The arrow is centred 160 units above the target and the group is turned 90 degrees.
            PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 160);
            group.setRotation(90);
        }
        return executeButton;
    }

    /**
     * Opens a dialog listing the missing items, tagged with an EXPLORE cause carrying
     * "explore_id=" plus the model's explore id; once the player pays, the trip starts exactly as
     * on a direct click.
     */
    private void showShortItemDialog(IntIntMap shortItems, TravelDestinationModel destModel) {
        final ApiCause cause = new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + model.explore.id);
        String text = LocalizeHolder.INSTANCE.getText("ep_text5");
        ShortItemDialog dialog = new ShortItemDialog(rootStage, farmScene, text, shortItems, cause) {
            @Override
            protected void afterPaid() {
                super.afterPaid();
                // The sound is played here through the sound manager, since the button's own click
                // sound has already fired.
                rootStage.seManager.play("se/adventure.mp3");
                onClickExecuteButton(destModel);
            }

            @Override
            public void clickCloseButton() {
                super.clickCloseButton();
                // Closing without paying shows the farm scene's main status display again.
                farmScene.mainStatus.setVisible(true);
            }

            @Override
            public void onCloseAnimation() {
            }
        };
        dialog.showScene(travelScene);
    }

    /**
     * Builds the cancel button, which passes the destination to onClickCancelButton; during the
     * tutorial it is hidden so the trip cannot be cancelled.
     */
    private AbstractButton createCancelButton(TravelDestinationModel destModel) {
        AbstractButton cancelButton = new CommonSmallButton(rootStage) {

            @Override
            public void init() {
                super.init();
                // The click sound is set in init(), so it applies to every click of this button.
                se = "se/hold.mp3";
                LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 24);
                label.setText(LocalizeHolder.INSTANCE.getText("ep_text3"));
                label.pack();
                imageGroup.addActor(label);
                PositionUtil.setCenter(label, 0, 0);
                if (farmScene.isTutorial()) {
                    this.setVisible(false);
                }
            }

            @Override
            public void onClick() {
                onClickCancelButton(destModel);
            }
        };

        return cancelButton;
    }

    /**
     * Called when cancel is clicked, with the destination model from the last update().
     */
    public abstract void onClickCancelButton(TravelDestinationModel destModel);

    /**
     * Called to start the trip: directly when nothing is short, or after the short-item dialog
     * reports payment.
     */
    public abstract void onClickExecuteButton(TravelDestinationModel destModel);
}
