/*
 * Base for a pane that announces a cleared quest or daily mission with its title and reward. init
 * builds the background, header, title and reward row from the MissionClearModel. It then starts
 * one action timeline: slide down, play a sound, enable taps and call onShow, wait, disable taps,
 * slide back up and close. A tap cancels the rest of the timeline and jumps straight to the slide
 * up. close removes the pane and calls onHide at most once; subclasses supply both callbacks and
 * receive the same model.
 */
package com.tallerex.kasukabecity.scene.mission.clear;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.QuestLogic;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;

public abstract class QuestClearPane extends AbstractComponent {
    /**
     * Pane size; the slide distance used in init and onTap is PANE_HEIGHT + 60 = 360 units.
     */
    public final static float PANE_WIDTH = 380;
    public final static float PANE_HEIGHT = 300;

    private static final float BACK_WIDTH = 360;
    private static final float BACK_HEIGHT = 280;

    private final Array<Disposable> autoDisposables = new Array<Disposable>(false, 16);

    private final RootStage rootStage;
    private final MissionClearModel model;
    /**
     * Guards close so that removal and onHide happen only once.
     */
    private boolean isClosed;

    public QuestClearPane(final RootStage rootStage, final MissionClearModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        this.setSize(PANE_WIDTH, PANE_HEIGHT);
        // Stays untouchable while sliding in, so taps are ignored until the pane has arrived; the
        // timeline enables it later.
        this.setTouchable(Touchable.disabled);
        this.addListener(new ActorGestureListener() {
            @Override
            public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                QuestClearPane.this.onTap();
            }
        });

        // The common atlas must already be loaded, because this calls get without finishLoading.
        final TextureAtlas atlas = this.rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        // Daily missions use the blue background and their own header region.
        String background = "common_minipop";
        if (model.getMode() == MissionClearModel.MissionMode.DAILY_MISSION) {
            background = "common_minipop_blue";
        }

        final AtlasImage back = new AtlasImage(atlas.findRegion(background)) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The shadow is drawn before the image so it sits beneath it, offset 7 right and 7
                // down.
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.625f, 7.0f, -7.0f);
                super.draw(batch, parentAlpha);
            }
        };
        this.addActor(back);
        PositionUtil.setAnchor(back, Align.center, 0, 0);

        String header = "top_quest_clear";
        if (model.getMode() == MissionClearModel.MissionMode.DAILY_MISSION) {
            header = "daily_mission_font_achiev";
        }
        final AtlasImage top_complete = new AtlasImage(atlas.findRegion(header));
        this.addActor(top_complete);
        top_complete.setScale(1);
        PositionUtil.setAnchor(top_complete, Align.center | Align.top, 0, -20);


        final LabelObject title = new LabelObject(LabelObject.FontType.BOLD, 30);
        title.setAlignment(Align.center);
        // A fixed width with wrapping lets long titles break into several lines; the height is
        // checked below.
        title.setWidth(288);
        title.setWrap(true);
        this.addActor(title);
        title.setText(model.getTitle());
        PositionUtil.setAnchor(title, Align.center, 0, 56f / 3f);
        // When the wrapped text is taller than 95, the font shrinks by 95/height; a title 120 high
        // is scaled by about 0.79.
        if (95f < title.getPrefHeight()) {
            title.setFontScale(title.getFontScaleX() * (95f / title.getPrefHeight()));
        }

        switch (model.getRewardMode()) {
            case ITEM: {
                // 報酬タイプに応じてアトラスを追加ロード
                switch (model.getRewardType()) {
                    // Loaded and finished synchronously because the icon built just below needs
                    // the region at once.
                    case 17:
                        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.QUEST_DEFENCE_CHARA);
                        rootStage.assetManager.finishLoading();
                        break;

                    case 19:
                        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.QUEST_SOCIAL_ICON);
                        rootStage.assetManager.finishLoading();
                        break;

                    default:
                        break;
                }

                Actor item;

                // Quest and daily mission rewards map type and id to an icon through different
                // lookups.
                if (model.getMode() == MissionClearModel.MissionMode.QUEST) {
                    item = QuestLogic.rewardTypeToGeneralIcon(rootStage, model.getRewardType(), model.getRewardId());
                } else {
                    item = DailyMissionManager.rewardTypeToGeneralIcon(rootStage, model.getRewardType(), model.getRewardId());
                }

                this.addActor(item);
                // Multiplies the icon's existing scale instead of replacing it.
                item.setScale(item.getScaleX() * 0.8f);
                PositionUtil.setAnchor(item, Align.center, -45, -45);

                LabelObject number = new LabelObject(LabelObject.FontType.BOLD, 40, ColorConstants.TEXT_BASIC, ColorConstants.TEXT_BASIC, LabelObject.BorderType.THIN);
                // The localized template receives the reward count as a string.
                number.setText(LocalizeHolder.INSTANCE.getText("house_text11",
                        String.valueOf(model.getRewardNumber())
                ));
                this.addActor(number);
                PositionUtil.setAnchor(number, Align.center, -10, -45);

                break;
            }

            // The default layout puts XP on the left and shell on the right; each icon and label
            // is hidden when its value is 0 or less.
            case NORMAL: {
                final AtlasImage iconXp = new AtlasImage(atlas.findRegion("common_icon_XP"));
                this.addActor(iconXp);
                iconXp.setScale(iconXp.getScaleX() * 0.8f);
                PositionUtil.setAnchor(iconXp, Align.center, -105, -45);
                iconXp.setVisible(model.getXp() > 0);

                final AtlasImage iconMoney = new AtlasImage(atlas.findRegion("common_icon_money1"));
                this.addActor(iconMoney);
                iconMoney.setScale(iconMoney.getScaleX() * 0.7f);
                PositionUtil.setAnchor(iconMoney, Align.center, 35, -45);
                iconMoney.setVisible(model.getShell() > 0);

                final LabelObject xp = new LabelObject(LabelObject.FontType.BOLD, 40, ColorConstants.TEXT_BASIC, ColorConstants.TEXT_BASIC, LabelObject.BorderType.THIN);
                final LabelObject money = new LabelObject(LabelObject.FontType.BOLD, 40, ColorConstants.TEXT_BASIC, ColorConstants.TEXT_BASIC, LabelObject.BorderType.THIN);
                final String xpStringNumber = Integer.toString(model.getXp());
                final String moneyStringNumber = Integer.toString(model.getShell());

                xp.setText(xpStringNumber);
                final int xpTextWidth = (int) xp.getPrefWidth();

                money.setText(moneyStringNumber);
                final int moneyTextWidth = (int) money.getPrefWidth();

                // Both labels get the same factor so their sizes stay matched, and the wider one
                // is shrunk to 75. With widths 100 and 50 the factor is min(0.75, 1.5) = 0.75 for
                // both.
                if (xpTextWidth > 75 || moneyTextWidth > 75) {
                    float scale = Math.min((float) 75 / (float) xpTextWidth, (float) 75 / (float) moneyTextWidth);

                    xp.setFontScale(xp.getFontScaleX() * scale);
                    money.setFontScale(money.getFontScaleX() * scale);
                }
                this.addActor(xp);
                this.addActor(money);
                PositionUtil.setAnchor(xp, Align.center, -75f, -45f);
                PositionUtil.setAnchor(money, Align.center, 60f, -45f);
                xp.setVisible(model.getXp() > 0);
                money.setVisible(model.getShell() > 0);

                // When only one value is positive, its icon and label move into the centered slot
                // (-45 and -10) that the item layout uses. When both are 0 or less, both pairs
                // stay hidden and only the shell pair is moved.
                if (model.getXp() <= 0) {
                    PositionUtil.setAnchor(iconMoney, Align.center, -45, -45);
                    PositionUtil.setAnchor(money, Align.center, -10f, -45f);
                } else if (model.getShell() <= 0) {
                    PositionUtil.setAnchor(iconXp, Align.center, -45, -45);
                    PositionUtil.setAnchor(xp, Align.center, -10f, -45f);
                }

                break;
            }
        }

        final Runnable seRunnable = new Runnable() {
            public void run() {
                QuestClearPane.this.rootStage.seManager.play("se/success1.mp3");
            }
        };

        // Timeline: slide down 360 in 0.25 s, play the sound, pause 0.1 s, enable taps and call
        // onShow, stay 2.9 s, disable taps, slide up in 0.25 s, then close, about 3.5 s in total.
        // Because taps are enabled in the same step as onShow, a tap always comes after onShow.
        this.addAction(Actions.sequence(
                Actions.moveBy(0, -PANE_HEIGHT - 60, 0.25f),
                Actions.run(seRunnable),
                Actions.delay(0.1f),
                Actions.run(new Runnable() {
                    public void run() {
                        QuestClearPane.this.setTouchable(Touchable.enabled);

                        QuestClearPane.this.onShow(model);
                    }
                }),
                Actions.delay(2.9f),
                Actions.run(new Runnable() {
                    public void run() {
                        // Turning taps off before the exit slide stops onTap from restarting it
                        // partway through.
                        QuestClearPane.this.setTouchable(Touchable.disabled);
                    }
                }),
                Actions.moveBy(0, PANE_HEIGHT + 60, 0.25f),
                Actions.run(new Runnable() {
                    public void run() {
                        QuestClearPane.this.close();
                    }
                })
        ));
    }


    @Override
    public void dispose() {
        super.dispose();

        for (final Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    /**
     * Disables touch first so a second tap does nothing. clearActions then drops what remains of
     * the init timeline, including its own close, before a 0.25 s slide up that ends in close.
     */
    private void onTap() {
        setTouchable(Touchable.disabled);

        clearActions();
        addAction(Actions.sequence(
                Actions.moveBy(0, PANE_HEIGHT + 60, 0.25f),
                Actions.run(new Runnable() {
                    public void run() {
                        QuestClearPane.this.close();
                    }
                })
        ));
    }

    private void close() {
        if (isClosed) {
            return;
        }

        isClosed = true;
        // The pane must still have a parent; it is removed before onHide, so the callback sees it
        // detached.
        getParent().removeActor(this);
        onHide(model);
    }


    /**
     * Called once the pane has slid in and become tappable.
     */
    public abstract void onShow(MissionClearModel model);

    /**
     * Called once, after the pane has been removed, whether it left by timeout or by a tap.
     */
    public abstract void onHide(MissionClearModel model);

}
