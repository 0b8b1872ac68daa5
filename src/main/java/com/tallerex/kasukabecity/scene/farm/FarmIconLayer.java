package com.tallerex.kasukabecity.scene.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.GachaDataManager;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.RankingEventDataManager;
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
 * ranking event on the right, and shop, gacha and defence along the bottom.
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
    public final FarmIconButton rankingEventButton;

    public FarmIconLayer(final RootStage rootStage, final FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(rootStage.getWidth(), rootStage.getHeight());
        setTouchable(Touchable.childrenOnly);
        float notch = PositionUtil.IPhoneX.getNotchOffset();
        TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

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
                return Social2DataManager.getNewFollowersIdsSnapshot(rootStage.gameData).size > 0;
            }
        };
        place(socialButton, Align.topLeft, 60 + notch, -340);
        questButton = add(common.findRegion("top_icon_mission"), Align.topRight, -60 - notch, -140, new Runnable() {
            @Override
            public void run() {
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
        rankingEventButton = add(common.findRegion("top_icon_rankingevent"), Align.topRight, -60 - notch, -340, new Runnable() {
            @Override
            public void run() {
                new RankingEventScene(rootStage, farmScene).showQueue();
            }
        });
    }

    private FarmIconButton add(AtlasRegion region, int align, float x, float y, Runnable action) {
        FarmIconButton button = new FarmIconButton(rootStage, farmScene, region, action);
        place(button, align, x, y);
        return button;
    }

    private void place(FarmIconButton button, int align, float x, float y) {
        addActor(button);
        button.setPosition(align == Align.topLeft || align == Align.bottomLeft ? x : getWidth() + x,
                (align & Align.top) != 0 ? getHeight() + y : y, Align.center);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Level ups and the end of the tutorial unlock buttons while the farm is shown.
        refreshUnlocks();
    }

    /** Shows only the buttons whose feature is unlocked. */
    void refreshUnlocks() {
        boolean afterTutorial = !farmScene.isTutorial();
        socialButton.setVisible(afterTutorial);
        gachaButton.setVisible(afterTutorial);
        defenceButton.setVisible(afterTutorial && DefenceManager.unlockDefence(rootStage.gameData));
        rankingEventButton.setVisible(afterTutorial && rootStage.gameData.sessionData.rankingEventRes != null
                && !RankingEventDataManager.isLocked(rootStage.gameData));
    }

    void refreshBadges() {
        infoButton.showCount(InfoManager.getInfoCount(rootStage.gameData));
        socialButton.updateExclamationBadge();
        gachaButton.updateExclamationBadge();
        defenceButton.updateExclamationBadge();
    }
}
