/*
 * Builds the dialog for spending items either to raise an expedition character's level or to raise
 * its level cap, picked by Type. init lays out the character, the from/to labels and three
 * PowerUpButton instances, and each button sends its item id, cost and clicks back to this class.
 * A click goes through onClickPowerUp, which checks stock and limits through PowerUpValidator and
 * then opens a confirm dialog. After a confirmed power-up, onCompleteDialog rebuilds model from
 * game data and shows a completion dialog. Closing that dialog calls refresh, which redraws this
 * window and the parent scene.
 */
package com.tallerex.kasukabecity.scene.expedition.house.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Predicate;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonCollectionWindow;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchLv;
import com.tallerex.kasukabecity.entity.staticdata.SearchLvHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionHouseRefreshable;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionSoundDelegate;
import com.tallerex.kasukabecity.scene.expedition.house.layout.powerup.PowerUpButton;
import com.tallerex.kasukabecity.scene.expedition.house.layout.powerup.PowerUpConfirmDialog;
import com.tallerex.kasukabecity.scene.expedition.house.layout.selection.BonusBoardComponent;
import com.tallerex.kasukabecity.scene.expedition.house.layout.selection.ItemShortageDialog;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionCharaModel;
import com.tallerex.kasukabecity.scene.expedition.house.model.SelectionCharacterModel;

public class PowerUpCharacterDialog extends CommonCollectionWindow implements ExpeditionHouseRefreshable<TextureAtlas> {

    /**
     * Scene that every child dialog is shown over through showScene; refresh also passes it the
     * updated model.
     */
    private final SelectionCharacterScene parent;
    /**
     * Not final: onCompleteDialog replaces it with a freshly built model after each power-up, so
     * refresh and the validators read the updated level and limit.
     */
    private ExpeditionCharaModel model;
    /**
     * Character image from the caller. The layout methods add it to this window and position it,
     * and the completion dialog's closeScene adds it back.
     */
    CharaImage charaImage;
    /**
     * Bonus board shown only for LEVEL. refresh swaps it for a new instance and registers each new
     * one in autoDisposables, so replaced boards are also disposed with the dialog.
     */
    private BonusBoardComponent bonus;
    /**
     * Horizontal offset for the character image in the LEVEL layout, used as charaX - 40 both at
     * init and when the image is re-anchored after a power-up.
     */
    private final float charaX;

    /**
     * Level labels exist only for LEVEL dialogs. refresh touches them only in the LEVEL branch,
     * because they stay null for LIMIT.
     */
    private LabelObject levelFrom;
    private LabelObject levelTo;

    /**
     * Cap labels exist only for LIMIT dialogs; like the level labels, they are null for the other
     * type.
     */
    private LabelObject limitLoFrom;
    private LabelObject limitLoTo;
    private final Type type;

    /**
     * Amount added to the title and content y offsets in a mini window. For example, the title
     * offset -60 becomes -45.
     */
    protected static final float OFFSETY_MINI = 15f;
    protected LabelObject title;
    protected LabelObject content;
    /**
     * Built once in the constructor and started in init, so the title and content labels appear
     * 0.4s and 0.41s after the window is initialised.
     */
    private final Action showTextAction;

    /**
     * Buttons for item slots 1 to 3 of the current SearchLv row. adjustButtonPosition lays out
     * only those whose active flag is set.
     */
    private PowerUpButton button1;
    private PowerUpButton button2;
    private PowerUpButton button3;

    /**
     * Only stores arguments and builds the delayed text action. Actors are created later in init,
     * which needs the window from the superclass.
     */
    public PowerUpCharacterDialog(RootStage rootStage, SelectionCharacterScene charaInfo, ExpeditionCharaModel model, CharaImage charaImage, float charaX, Type type, boolean isMiniWindow) {
        super(rootStage, isMiniWindow);
        this.parent = charaInfo;
        this.model = model;
        this.charaImage = charaImage;
        this.charaX = charaX;
        // The title text is fixed at construction from the type and is captured by the delayed
        // runnable below.
        String titleText = (type == Type.LEVEL) ? LocalizeHolder.INSTANCE.getText("house_text19") : LocalizeHolder.INSTANCE.getText("house_text23");
        showTextAction = Actions.parallel(Actions.delay(0.4f, Actions.run(new Runnable() {
            @Override
            public void run() {
                showTitle(titleText);
            }
        })), (Actions.delay(0.41f, Actions.run(new Runnable() {
            @Override
            public void run() {
                showContent("");
            }
        }))));
        this.type = type;
    }

    @Override
    protected void init(Group group) {
        super.init(group);

        // The action is added before layout, but its runnables fire only after their delays, by
        // which time the window holds the rest of the layout.
        addAction(showTextAction);

        // The window takes 80% of the stage in each dimension. For example, a 1280x720 stage gives
        // 1024x576.
        setSize(rootStage.getWidth() * 0.8f, rootStage.getHeight() * 0.8f);

        switch (type) {
            case LEVEL:
                levelUpLayout();
                break;
            case LIMIT:
                limitUpLayout();
                break;
        }

        TextureAtlas.AtlasRegion baseRegion = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("LvUP_window_base", -1);
        AtlasImage baseImage = new AtlasImage(baseRegion);
        window.addActor(baseImage);
        // Scales the base plate by 45/70, about 0.643, and anchors it 30 units above the window's
        // bottom edge.
        baseImage.setScale(45f / 70f);
        PositionUtil.setAnchor(baseImage, Align.bottom, 0, 30f);


        // Row for the character's current rarity and level, captured by all three buttons for
        // their initial layout and click handling.
        final SearchLv searchLv = SearchLvHolder.INSTANCE.findByRarityAndLv(model.rarity, model.level);

        TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

        (button1 = new PowerUpButton(rootStage, 1) {
            @Override
            public void init() {
                super.init();
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        levelUpButtonLayout(itemAtlas, searchLv);
                        break;
                    case LIMIT:
                        limitUpButtonLayout(itemAtlas, searchLv);
                        break;
                }
            }

            @Override
            protected int getItemId(SearchLv searchLv, int buttonIndex) {
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        return PowerUpCharacterDialog.this.getLevelupItemIdByOrderNumber(searchLv, buttonIndex);
                    case LIMIT:
                        return PowerUpCharacterDialog.this.getLimitupItemIdByOrderNumber(searchLv, buttonIndex);
                    default:
                        return 0;
                }
            }

            @Override
            protected int getCost(SearchLv searchLv, int buttonIndex) {
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        return PowerUpCharacterDialog.this.getLevelupItemCostByOrderNumber(searchLv, buttonIndex);
                    case LIMIT:
                        return PowerUpCharacterDialog.this.getLimitupItemCostByOrderNumber(searchLv, buttonIndex);
                    default:
                        return 0;
                }
            }

            @Override
            public void onClick() {
                PowerUpCharacterDialog.this.onClickPowerUp(this, itemAtlas, searchLv);
            }
        }).setScale(1f);
        // Each button is added to autoDisposables so that dispose() releases it with the dialog.
        window.addActor(button1);
        autoDisposables.add(button1);

        (button2 = new PowerUpButton(rootStage, 2) {
            @Override
            public void init() {
                super.init();
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        levelUpButtonLayout(itemAtlas, searchLv);
                        break;
                    case LIMIT:
                        limitUpButtonLayout(itemAtlas, searchLv);
                        break;
                }
            }

            @Override
            protected int getItemId(SearchLv searchLv, int buttonIndex) {
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        return PowerUpCharacterDialog.this.getLevelupItemIdByOrderNumber(searchLv, buttonIndex);
                    case LIMIT:
                        return PowerUpCharacterDialog.this.getLimitupItemIdByOrderNumber(searchLv, buttonIndex);
                    default:
                        return 0;
                }
            }

            @Override
            protected int getCost(SearchLv searchLv, int buttonIndex) {
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        return PowerUpCharacterDialog.this.getLevelupItemCostByOrderNumber(searchLv, buttonIndex);
                    case LIMIT:
                        return PowerUpCharacterDialog.this.getLimitupItemCostByOrderNumber(searchLv, buttonIndex);
                    default:
                        return 0;
                }
            }

            @Override
            public void onClick() {
                PowerUpCharacterDialog.this.onClickPowerUp(this, itemAtlas, searchLv);
            }
        }).setScale(1f);
        window.addActor(button2);
        autoDisposables.add(button2);

        (button3 = new PowerUpButton(rootStage, 3) {
            @Override
            public void init() {
                super.init();
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        levelUpButtonLayout(itemAtlas, searchLv);
                        break;
                    case LIMIT:
                        limitUpButtonLayout(itemAtlas, searchLv);
                        break;
                }
            }

            @Override
            protected int getItemId(SearchLv searchLv, int buttonIndex) {
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        return PowerUpCharacterDialog.this.getLevelupItemIdByOrderNumber(searchLv, buttonIndex);
                    case LIMIT:
                        return PowerUpCharacterDialog.this.getLimitupItemIdByOrderNumber(searchLv, buttonIndex);
                    default:
                        return 0;
                }
            }

            @Override
            protected int getCost(SearchLv searchLv, int buttonIndex) {
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        return PowerUpCharacterDialog.this.getLevelupItemCostByOrderNumber(searchLv, buttonIndex);
                    case LIMIT:
                        return PowerUpCharacterDialog.this.getLimitupItemCostByOrderNumber(searchLv, buttonIndex);
                    default:
                        return 0;
                }
            }

            @Override
            public void onClick() {
                PowerUpCharacterDialog.this.onClickPowerUp(this, itemAtlas, searchLv);
            }
        }).setScale(1f);
        window.addActor(button3);
        autoDisposables.add(button3);

        // Called after all three buttons exist, because it reads their active flags to choose the
        // layout.
        adjustButtonPosition();
    }

    /**
     * Centres the active buttons along the bottom. One button sits at x 0, two sit at -100 and
     * +100, and three sit at the bottom-left, bottom and bottom-right anchors inset by 100. With
     * no active button, nothing is repositioned.
     */
    private void adjustButtonPosition() {
        Array<PowerUpButton> buttons = new Array<>(3);
        for (PowerUpButton button : Array.with(button1, button2, button3).select(new Predicate<PowerUpButton>() {
            @Override
            public boolean evaluate(PowerUpButton button) {
                return button.active;
            }
        })) {
            buttons.add(button);
        }
        boolean active1 = buttons.size == 1;
        boolean active2 = buttons.size == 2;
        boolean active3 = buttons.size == 3;
        if (active1) {
            PositionUtil.setAnchor(buttons.first(), Align.bottom, 0, 40);
        } else if (active2) {
            PositionUtil.setAnchor(buttons.get(0), Align.bottom, -100, 40);
            PositionUtil.setAnchor(buttons.get(1), Align.bottom, 100, 40);
        } else if (active3) {
            // With three active buttons the filtered list matches button1..3 in order, so the
            // fields are used directly.
            PositionUtil.setAnchor(button1, Align.bottomLeft, 100, 40);
            PositionUtil.setAnchor(button2, Align.bottom, 0, 40);
            PositionUtil.setAnchor(button3, Align.bottomRight, -100, 40);
        }
    }

    @Override
    public void refresh(TextureAtlas itemAtlas) {
        switch (type) {
            case LEVEL:
                SearchLv searchLv = SearchLvHolder.INSTANCE.findByRarityAndLv(model.rarity, model.level);

                String levelText = LocalizeHolder.INSTANCE.getText("house_text20", model.level);
                levelFrom.setText(levelText);
                // Shows the next level. For example, level 7 shows "7" in the from text and "8"
                // here.
                levelTo.setText(String.valueOf(model.level + 1));

                // The old board is hidden and taken off the window before a new one is built, so
                // the new board shows the bonus for the updated level.
                bonus.setVisible(false);
                window.removeActor(bonus);
                bonus = new BonusBoardComponent(rootStage, model.chara.id, true);
                window.addActor(bonus);
                PositionUtil.setCenter(bonus, 120, 20);
                autoDisposables.add(bonus);

                button1.levelUpButtonLayout(itemAtlas, searchLv);
                button2.levelUpButtonLayout(itemAtlas, searchLv);
                button3.levelUpButtonLayout(itemAtlas, searchLv);
                break;
            case LIMIT:
                SearchLv searchLv2 = SearchLvHolder.INSTANCE.findByRarityAndLv(model.rarity, model.level);

                String limitText = LocalizeHolder.INSTANCE.getText("house_text24", model.limitLevel);

                limitLoFrom.setText(limitText);
                // Previews the cap 5 above the current one. For example, a cap of 10 shows 15.
                limitLoTo.setText(String.valueOf(model.limitLevel + 5));

                button1.limitUpButtonLayout(itemAtlas, searchLv2);
                button2.limitUpButtonLayout(itemAtlas, searchLv2);
                button3.limitUpButtonLayout(itemAtlas, searchLv2);
                break;
        }
        adjustButtonPosition();
        // Pushes the rebuilt model to the parent scene so its view matches this dialog.
        parent.refresh(model);
    }

    /**
     * LEVEL layout: the character sits 200 above the bottom edge, with the current-level text and
     * the next level in the highlight colour side by side 120 above centre, and the bonus board
     * below them.
     */
    private void levelUpLayout() {
        window.addActor(charaImage);
        PositionUtil.setAnchor(charaImage, Align.bottom, charaX - 40f, 200f);

        levelFrom = new LabelObject(LabelObject.FontType.DEFAULT, 50);
        String levelText = LocalizeHolder.INSTANCE.getText("house_text20", model.level, "");
        levelFrom.setText(levelText);
        levelTo = new LabelObject(LabelObject.FontType.DEFAULT, 50);
        levelTo.setText(String.valueOf(model.level + 1));
        levelTo.setColor(ColorConstants.ExpeditionHouse.NEXT_LEVEL);
        window.addActor(levelFrom);
        window.addActor(levelTo);
        PositionUtil.setCenter(levelFrom, 0, 120);
        PositionUtil.setCenter(levelTo, 250, 120);

        bonus = new BonusBoardComponent(rootStage, model.chara.id, true);
        window.addActor(bonus);
        PositionUtil.setCenter(bonus, 120, 20);
        autoDisposables.add(bonus);

    }

    /**
     * Maps slot 1 to 3 to the row's level-up item id and returns -1 for any other slot. The three
     * lookups below work the same way for cap-raise item ids and for both kinds of cost.
     */
    private int getLevelupItemIdByOrderNumber(SearchLv searchLv, int order) {
        switch (order) {
            case 1:
                return searchLv.lvup_item_id1;
            case 2:
                return searchLv.lvup_item_id2;
            case 3:
                return searchLv.lvup_item_id3;
            default:
                return -1;
        }
    }

    private int getLimitupItemIdByOrderNumber(SearchLv searchLv, int order) {
        switch (order) {
            case 1:
                return searchLv.maxup_item_id1;
            case 2:
                return searchLv.maxup_item_id2;
            case 3:
                return searchLv.maxup_item_id3;
            default:
                return -1;
        }
    }

    private int getLevelupItemCostByOrderNumber(SearchLv searchLv, int order) {
        switch (order) {
            case 1:
                return searchLv.lvup_item_cost1;
            case 2:
                return searchLv.lvup_item_cost2;
            case 3:
                return searchLv.lvup_item_cost3;
            default:
                return -1;
        }
    }

    private int getLimitupItemCostByOrderNumber(SearchLv searchLv, int order) {
        switch (order) {
            case 1:
                return searchLv.maxup_item_cost1;
            case 2:
                return searchLv.maxup_item_cost2;
            case 3:
                return searchLv.maxup_item_cost3;
            default:
                return -1;
        }
    }

    /**
     * First checks that the warehouse holds at least the button's cost. For LEVEL, it shows a
     * message if the level already equals the cap, otherwise a confirm dialog whose callback
     * raises the level. For LIMIT, it shows a message if the cap is at the maximum or still above
     * the level, otherwise it confirms a cap raise. Without enough stock, it shows a shortage
     * dialog with the needed and owned counts.
     */
    private void onClickPowerUp(PowerUpButton buttonInfo, final TextureAtlas itemAtlas, final SearchLv searchLv) {
        // The item id comes from the row for the model's present level, not from the row captured
        // in init, so it follows any power-up made since the dialog opened.
        final SearchLv currentLv = SearchLvHolder.INSTANCE.findByRarityAndLv(model.rarity, model.level);
        final int itemId = (type == Type.LEVEL) ? getLevelupItemIdByOrderNumber(currentLv, buttonInfo.buttonIndex) : getLimitupItemIdByOrderNumber(currentLv, buttonInfo.buttonIndex);

        // The cost is the button's displayed value. For example, stock 3 against cost 5 gives
        // false and leads to the shortage branch.
        if (PowerUpValidator.validateItemShortage(rootStage, itemId, buttonInfo.cost.value)) {
            if (type == Type.LEVEL) {
                // True only when the level equals the cap. For example, level 10 with cap 10 shows
                // the message, while level 9 with cap 10 goes on to confirm.
                if (PowerUpValidator.validateLevelLimit(rootStage, model.chara.id)) {
                    new ItemShortageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("house_text62"), true).showScene(parent);
                } else {
                    final String confirmMessage = LocalizeHolder.INSTANCE.getText("house_text65");
                    new PowerUpConfirmDialog(rootStage, "", confirmMessage, true, itemId, buttonInfo.shortageItemImage, buttonInfo.cost.value, this.type, new PowerUpConfirmDialog.ClickCallback() {
                        @Override
                        public void onLevelup(PowerUpConfirmDialog confirm) {
                            // Game data changes only inside the confirm callback, so cancelling
                            // the confirm dialog leaves the character unchanged.
                            ExpeditionLogic.incrementLevel(PowerUpCharacterDialog.this.rootStage.gameData, PowerUpCharacterDialog.this.model.chara.id, itemId);
                            PowerUpCharacterDialog.this.onCompleteDialog(itemAtlas, searchLv, itemId, confirm);
                        }
                    }).showScene(parent);
                }
            } else {
                // The cap can be raised only when it is below the maximum and the level has caught
                // up to it. For example, level 10 with cap 10 passes if the maximum is above 10,
                // while level 8 with cap 10 is refused.
                if (PowerUpValidator.validateUnlockLimit(rootStage, model.chara.id) || PowerUpValidator.validateEnableLimitUp(rootStage, model.chara.id)) {
                    new ItemShortageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("house_text63"), true).showScene(parent);
                } else {
                    final String unlockMessage = LocalizeHolder.INSTANCE.getText("house_text69");
                    new PowerUpConfirmDialog(rootStage, "", unlockMessage, true, itemId, buttonInfo.shortageItemImage, buttonInfo.cost.value, this.type, new PowerUpConfirmDialog.ClickCallback() {
                        @Override
                        public void onLevelup(PowerUpConfirmDialog confirm) {
                            ExpeditionLogic.unlockLevel(PowerUpCharacterDialog.this.rootStage.gameData, PowerUpCharacterDialog.this.model.chara.id, itemId);
                            PowerUpCharacterDialog.this.onCompleteDialog(itemAtlas, searchLv, itemId, confirm);
                        }
                    }).showScene(parent);
                }
            }
        } else {
            new ItemShortageDialog(rootStage, LocalizeHolder.INSTANCE.getText("house_text67"), "", true, buttonInfo.shortageItemImage, buttonInfo.cost.value,
                    buttonInfo.count.value).showScene(parent);
        }
    }

    /**
     * Runs after the game data change. It rebuilds model from the static character data plus the
     * current level, extended level, cap and reward interval from game data, then opens the
     * completion dialog and plays the matching sound at once rather than when the dialog closes.
     */
    private void onCompleteDialog(final TextureAtlas itemAtlas, SearchLv searchLv, int itemId, final PowerUpConfirmDialog confirm) {
        // Rebuild the model from the current game data so the updated values are shown
        final SearchCharacter character = SearchCharacterHolder.INSTANCE.findById(model.chara.id);
        model = new ExpeditionCharaModel(character.id,
                CharaHolder.INSTANCE.findById(character.id),
                character,
                new SelectionCharacterModel.Reward(character.reward_num,
                        character.reward_type,
                        character.reward_up_rate,
                        ExpeditionLogic.getRewardInterval(rootStage.gameData, character.id)),
                new SelectionCharacterModel.Bonus(character.bonus_up_rate,
                        character.bonus_item_rate,
                        character.bonus_item_id1,
                        character.bonus_item_id2,
                        character.bonus_item_id3,
                        character.bonus_item_id4),
                character.rarity,
                ExpeditionLogic.getCurrentLevel(rootStage.gameData, character.id),
                ExpeditionLogic.getCurrentExLevel(rootStage.gameData, character.id),
                ExpeditionLogic.getLimitLevel(rootStage.gameData, character.id)
        );

        // The image's position is saved before the completion dialog opens, so the LIMIT branch of
        // closeScene can put it back where it was.
        final float x = charaImage.getX();
        final float y = charaImage.getY();

        CharaImage completeImage = new CharaImage(rootStage.assetManager, model.chara, 6, true);
        // The completion image is built with the rebuilt model's character and given the same
        // scale as the image on this window.
        completeImage.setScale(charaImage.getScaleX());
        new PowerUpCompleteDialog(rootStage, model, completeImage, type, false) {
            @Override
            public void closeScene() {
                super.closeScene();
                // charaImage is re-added to this window here. For the LEVEL type it is anchored
                // again as in the first layout. For the LIMIT
                // type its previous x and y are restored.
                PowerUpCharacterDialog.this.window.addActor(PowerUpCharacterDialog.this.charaImage);
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        PositionUtil.setAnchor(PowerUpCharacterDialog.this.charaImage, Align.bottom, PowerUpCharacterDialog.this.charaX - 40f, 200f);
                        break;
                    case LIMIT:
                        PowerUpCharacterDialog.this.charaImage.setPosition(x, y);
                        break;
                }
                // Refreshes only after the image is back, then closes the confirm dialog that
                // stayed open under the completion dialog.
                PowerUpCharacterDialog.this.refresh(itemAtlas);
                confirm.closeScene();
                switch (PowerUpCharacterDialog.this.type) {
                    case LEVEL:
                        // If no further step is possible, this dialog closes too. For example, a
                        // level-up from 9 to 10 under a cap of 10 makes validateLevelLimit true.
                        if (PowerUpValidator.validateLevelLimit(rootStage, PowerUpCharacterDialog.this.model.chara.id)) {
                            PowerUpCharacterDialog.this.closeScene();
                        }
                        break;
                    case LIMIT:
                        if (PowerUpValidator.validateUnlockLimit(rootStage, PowerUpCharacterDialog.this.model.chara.id) || PowerUpValidator.validateEnableLimitUp(rootStage, PowerUpCharacterDialog.this.model.chara.id)) {
                            PowerUpCharacterDialog.this.closeScene();
                        }
                        break;
                }
            }
        }.showScene(parent);

        switch (type) {
            case LEVEL:
                ExpeditionSoundDelegate.onLevelUp(rootStage.seManager);
                break;
            case LIMIT:
                ExpeditionSoundDelegate.onLimitUp(rootStage.seManager);
                break;
        }
    }

    /**
     * LIMIT layout: the character is anchored at centre-bottom, at a height of window height / 2.5
     * (a 576-high window gives about 230). Below it are the current-cap text and the next cap in
     * bold.
     */
    private void limitUpLayout() {
        window.addActor(charaImage);
        PositionUtil.setAnchor(charaImage, Align.center | Align.bottom, 0, window.getHeight() / 2.5f);

        limitLoFrom = new LabelObject(LabelObject.FontType.BOLD, 40);
        String limitText = LocalizeHolder.INSTANCE.getText("house_text24", model.limitLevel);
        limitLoFrom.setText(limitText);
        window.addActor(limitLoFrom);

        limitLoTo = new LabelObject(LabelObject.FontType.BOLD, 40);
        limitLoTo.setColor(ColorConstants.ExpeditionHouse.NEXT_LEVEL);
        limitLoTo.setText(String.valueOf(model.limitLevel + 5));
        window.addActor(limitLoTo);
        PositionUtil.setCenter(limitLoFrom, -200, -70);
        PositionUtil.setCenter(limitLoTo, 100, -70);

    }

    /**
     * Starts fully transparent and fades in over 0.3s, so it appears only when showTextAction
     * fires.
     */
    protected void showTitle(String titleText) {
        title = new LabelObject(LabelObject.FontType.DEFAULT, 30);
        title.setText(titleText);
        title.getColor().a = 0;
        window.addActor(title);

        float offsetY = (isMiniWindow) ? OFFSETY_MINI : 0;
        PositionUtil.setAnchor(title, Align.top, -240, -60f + offsetY);

        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        title.setText(titleText);
    }

    /**
     * Same fade-in as the title, placed 60 units lower. The constructor passes an empty string, so
     * the label starts blank.
     */
    protected void showContent(String contentText) {
        content = new LabelObject(LabelObject.FontType.DEFAULT, 27);

        float offsetY = (isMiniWindow) ? OFFSETY_MINI : 0;
        content.setText(contentText);
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.top, -240, -120f + offsetY);

        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    protected void dispose() {
        super.dispose();
        for (Disposable autoDisposable : autoDisposables) {
            autoDisposable.dispose();
        }
    }

    /**
     * LEVEL spends items to raise the current level and shows a bonus board. LIMIT spends items to
     * raise the level cap.
     */
    public enum Type {
        LEVEL,
        LIMIT
    }

    /**
     * Static checks that read live game data at call time, so the same check gives a new answer
     * after a power-up. The private constructor keeps the class from being instantiated.
     */
    static class PowerUpValidator {

        private PowerUpValidator() {
        }

        /**
         * True when the stock covers the cost. An equal amount passes; for example, 5 in stock
         * with cost 5 gives true.
         */
        static boolean validateItemShortage(RootStage rootStage, int itemId, int cost) {
            int warehouse = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
            return warehouse >= cost;
        }

        /**
         * True once the cap has reached or passed the maximum level, which blocks any further cap
         * raise.
         */
        static boolean validateUnlockLimit(RootStage rootStage, int charaId) {
            int limitLevel = ExpeditionLogic.getLimitLevel(rootStage.gameData, charaId);
            return limitLevel >= ExpeditionLogic.getMaxLevel();
        }

        /**
         * True while the cap is above the current level. In the LIMIT flow this blocks a cap raise
         * until the level reaches the cap.
         */
        static boolean validateEnableLimitUp(RootStage rootStage, int charaId) {
            int limitLevel = ExpeditionLogic.getLimitLevel(rootStage.gameData, charaId);
            int level = ExpeditionLogic.getCurrentLevel(rootStage.gameData, charaId);
            return (limitLevel > level);
        }

        /**
         * Uses exact equality only, so a level below the cap gives false and allows a level-up.
         */
        static boolean validateLevelLimit(RootStage rootStage, int charaId) {
            int lv = ExpeditionLogic.getCurrentLevel(rootStage.gameData, charaId);
            int lvLimit = ExpeditionLogic.getLimitLevel(rootStage.gameData, charaId);
            return lv == lvLimit;
        }

    }

}
