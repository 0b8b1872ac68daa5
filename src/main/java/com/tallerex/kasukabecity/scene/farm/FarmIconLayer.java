/*
 * Creates every farm HUD button over the full stage area and binds each one to a Runnable that
 * opens its scene or dialog through showQueue. Buttons are anchored to screen corners, with
 * offsets moved inward by the notch offset. Buttons with a badge rule are anonymous FarmIconButton
 * subclasses that override hasNews. Every frame, act reapplies visibility and the silo and
 * warehouse counters; badges change only when refreshBadges is called. The constructor also resets
 * or prepares the rewarded video state before the movie button exists.
 */
package com.tallerex.kasukabecity.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ad.RewardedVideoDialog;
import com.tallerex.kasukabecity.framework.ad.RewardedVideoManager;
import com.tallerex.kasukabecity.logic.GachaDataManager;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.RankingEventDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.logic.WarehouseManager.WarehouseType;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.gacha.GachaScene;
import com.tallerex.kasukabecity.scene.info.InfoScene;
import com.tallerex.kasukabecity.scene.menu.MenuScene;
import com.tallerex.kasukabecity.scene.mission.MissionScene;
import com.tallerex.kasukabecity.scene.ranking.RankingEventScene;
import com.tallerex.kasukabecity.scene.shop.ShopScene;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2Scene;
import com.tallerex.kasukabecity.scene.travel.TravelScene;

/**
 * The farm's normal button set: menu, mail and social on the left, missions, travel and the
 * rewarded video and ranking event on the right, the silo and warehouse with their counters bottom
 * left, and shop, gacha and defence bottom right.
 */
public class FarmIconLayer extends Group {
    private final RootStage rootStage;
    private final FarmScene farmScene;

    public final FarmIconButton menuButton;
    public final FarmIconButton infoButton;
    public final FarmIconButton socialButton;
    public final FarmIconButton questButton;
    public final FarmIconButton travelButton;
    public final FarmIconButton shopButton;
    public final FarmIconButton gachaButton;
    public final FarmIconButton defenceButton;
    public final FarmIconButton movieButton;
    public final FarmIconButton siloButton;
    public final FarmIconButton warehouseButton;
    /** The silo's and warehouse's display counters against their capacity. */
    public final LabelObject siloCount;
    public final LabelObject warehouseCount;
    public final FarmIconButton rankingEventButton;

    public FarmIconLayer(final RootStage rootStage, final FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(rootStage.getWidth(), rootStage.getHeight());
        // childrenOnly lets touches on empty parts of this full-screen layer fall through to the
        // farm beneath while the buttons still get theirs.
        setTouchable(Touchable.childrenOnly);
        // Added on the left and subtracted on the right, the notch offset pushes both columns
        // inward by the same amount.
        float notch = PositionUtil.IPhoneX.getNotchOffset();
        TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        // The left column sits at x = 60 + notch and steps down by 100 from -140; place turns the
        // negative y into getHeight() + y.
        menuButton = add(common.findRegion("top_icon_menu"), Align.topLeft, 60 + notch, -140, new Runnable() {
            @Override
            public void run() {
                new MenuScene(rootStage, farmScene).showQueue();
            }
        });
        infoButton = add(common.findRegion("top_icon_info"), Align.topLeft, 60 + notch, -240, new Runnable() {
            @Override
            public void run() {
                new InfoScene(rootStage, farmScene).showQueue();
            }
        });
        socialButton = new FarmIconButton(rootStage, farmScene, common.findRegion("top_icon_social"), new Runnable() {
            @Override
            public void run() {
                new Social2Scene(rootStage, farmScene).showQueue();
            }
        }) {
            @Override
            protected boolean hasNews() {
                // The badge shows when the snapshot of new follower ids is non-empty.
                return Social2DataManager.getNewFollowersIdsSnapshot(rootStage.gameData).size > 0;
            }
        };
        // Subclassed buttons are built directly and only positioned with place, since add would
        // construct a plain FarmIconButton.
        place(socialButton, Align.topLeft, 60 + notch, -340);
        questButton = add(common.findRegion("top_icon_mission"), Align.topRight, -60 - notch, -140, new Runnable() {
            @Override
            public void run() {
                // The field is read when the action runs, long after the constructor assigned it,
                // so the blink is stopped before the mission scene opens.
                questButton.setBlink(false);
                new MissionScene(rootStage, farmScene).showQueue();
            }
        });
        travelButton = add(common.findRegion("top_icon_travel"), Align.topRight, -60 - notch, -240, new Runnable() {
            @Override
            public void run() {
                new TravelScene(rootStage, farmScene).showQueue();
            }
        });
        shopButton = add(common.findRegion("top_icon_shop"), Align.bottomRight, -70 - notch, 70, new Runnable() {
            @Override
            public void run() {
                // The farm is hidden once the shop is fully shown and shown again as the shop
                // starts closing, so it is not drawn under the shop.
                new ShopScene(rootStage, farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        farmScene.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        farmScene.setVisible(true);
                    }
                }.showQueue();
            }
        });
        gachaButton = new FarmIconButton(rootStage, farmScene, common.findRegion("top_icon_gacha"), new Runnable() {
            @Override
            public void run() {
                new GachaScene(rootStage, farmScene).showQueue();
            }
        }) {
            @Override
            protected boolean hasNews() {
                return GachaDataManager.existsNewGacha(rootStage.gameData);
            }
        };
        // The bottom-right row steps 120 inward: shop at -70, gacha at -190, defence at -310.
        place(gachaButton, Align.bottomRight, -190 - notch, 70);
        defenceButton = new FarmIconButton(rootStage, farmScene, common.findRegion("top_icon_defence"), new Runnable() {
            @Override
            public void run() {
                farmScene.openBossSelectScene();
            }
        }) {
            @Override
            protected boolean hasNews() {
                return DefenceManager.unConfirmedBoss(rootStage.gameData);
            }
        };
        place(defenceButton, Align.bottomRight, -310 - notch, 70);
        // A new day gives the day's videos back; the next video's reward item is drawn before the first one.
        if (RewardedVideoManager.isDateChanged(rootStage.gameData, rootStage.environment.getTimeZone(), System.currentTimeMillis())) {
            RewardedVideoManager.reset(rootStage.gameData);
        }
        if (RewardedVideoManager.isFirstWatch(rootStage.gameData)) {
            RewardedVideoManager.calcRewardItem(rootStage.gameData);
        }
        movieButton = add(common.findRegion("top_icon_movie"), Align.topRight, -60 - notch, -340, new Runnable() {
            @Override
            public void run() {
                new RewardedVideoDialog(rootStage, farmScene).showQueue();
            }
        });
        // The fourth right-column button continues the 100 step at -440.
        rankingEventButton = add(common.findRegion("top_icon_rankingevent"), Align.topRight, -60 - notch, -440, new Runnable() {
            @Override
            public void run() {
                new RankingEventScene(rootStage, farmScene).showQueue();
            }
        });
        // The silo at 70 and the warehouse at 190 from the left edge mirror the 120 spacing of the
        // bottom-right row.
        siloButton = addWarehouse(common, WarehouseType.CROP, 70 + notch);
        siloCount = addCount(siloButton);
        warehouseButton = addWarehouse(common, WarehouseType.PRODUCT, 190 + notch);
        warehouseCount = addCount(warehouseButton);
    }

    private FarmIconButton addWarehouse(TextureAtlas common, final WarehouseType type, float x) {
        // The type is captured, so a click opens the warehouse that matches the icon.
        return add(common.findRegion(type.getIconRegionName()), Align.bottomLeft, x, 70, new Runnable() {
            @Override
            public void run() {
                farmScene.farmLayer.openWarehouse(type);
            }
        });
    }

    private LabelObject addCount(FarmIconButton button) {
        // Bold size-40 white text with a light border in the basic text colour.
        LabelObject count = new LabelObject(LabelObject.FontType.BOLD, 40, Color.WHITE, ColorConstants.TEXT_BASIC, LabelObject.BorderType.LIGHT);
        count.setAlignment(Align.center);
        button.addActor(count);
        // The counter sits 30 below the button's bottom anchor, under the icon.
        PositionUtil.setAnchor(count, Align.bottom, 0, -30);
        return count;
    }

    private FarmIconButton add(AtlasRegion region, int align, float x, float y, Runnable action) {
        FarmIconButton button = new FarmIconButton(rootStage, farmScene, region, action);
        place(button, align, x, y);
        return button;
    }

    private void place(FarmIconButton button, int align, float x, float y) {
        addActor(button);
        // Only topLeft and bottomLeft count x from the left edge; any other align, such as
        // topRight, adds x to the width, so x must be negative there. The y test uses the top bit,
        // so both top corners count down from the top, and the given point is the button's centre.
        // Example: travel at topRight with (-60, -240) and notch 0 on a 1280x720 layer centres at
        // (1220, 480).
        button.setPosition(align == Align.topLeft || align == Align.bottomLeft ? x : getWidth() + x,
                (align & Align.top) != 0 ? getHeight() + y : y, Align.center);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Level ups and the end of the tutorial unlock buttons while the farm is shown.
        refreshUnlocks();
        // Counters are rebuilt every frame, after the unlock pass.
        refreshCounts();
    }

    /** Harvests, sales and expansions change the counters while the farm is shown. */
    void refreshCounts() {
        // Shows each display counter against the limit for its type, e.g. "35/50"; the limit is
        // read fresh each frame, so an expansion shows at once.
        siloCount.setText(rootStage.gameData.sessionData.displaySilo + "/" + WarehouseManager.currentLimit(rootStage.gameData, WarehouseType.CROP));
        warehouseCount.setText(rootStage.gameData.sessionData.displayWarehouse + "/" + WarehouseManager.currentLimit(rootStage.gameData, WarehouseType.PRODUCT));
    }

    /** Shows only the buttons whose feature is unlocked. */
    void refreshUnlocks() {
        // Social and gacha need only the end of the tutorial; defence, movie and ranking also need
        // their own unlock, and ranking also needs event data loaded in the session.
        boolean afterTutorial = !farmScene.isTutorial();
        socialButton.setVisible(afterTutorial);
        gachaButton.setVisible(afterTutorial);
        defenceButton.setVisible(afterTutorial && DefenceManager.unlockDefence(rootStage.gameData));
        movieButton.setVisible(afterTutorial && RewardedVideoManager.isAvailableOnTheMain(rootStage));
        rankingEventButton.setVisible(afterTutorial && rootStage.gameData.sessionData.rankingEventRes != null
                && !RankingEventDataManager.isLocked(rootStage.gameData));
    }

    /**
     * Info shows a number and the other three show the "!" from their hasNews overrides; the
     * remaining buttons get no badge here.
     */
    void refreshBadges() {
        infoButton.showCount(InfoManager.getInfoCount(rootStage.gameData));
        socialButton.updateExclamationBadge();
        gachaButton.updateExclamationBadge();
        defenceButton.updateExclamationBadge();
    }
}
