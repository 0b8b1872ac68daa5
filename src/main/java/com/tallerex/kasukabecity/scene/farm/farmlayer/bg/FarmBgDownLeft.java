/*
 * Builds the expedition house actor once and leaves its visibility to refresh, which compares
 * story progress with the area-2 release step. If the atlas or region is missing, an empty Actor
 * sized from the deco data is used instead, so the tap area and the arrow position still exist. A
 * tap walks up the parents to find the FarmLayer and, only when one is found, hides the tutorial
 * arrow and opens the house handler. The inner Tutorial places its arrow inside this group, above
 * an actor's top centre.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer.bg;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.FarmBgDeco;
import com.tallerex.kasukabecity.entity.FarmBgDecoHolder;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionHouseEventHandler;
import com.tallerex.kasukabecity.scene.expedition.house.tutorial.ExpeditionHouseTutorialStatus;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;

/**
 * Lower-left block of the scenery, outside the tile grid: the expedition house (background deco
 * 1, BGDECO region "expedition_house", tileSize * 40 high). It appears once story 13 has opened
 * its area; on the own farm a tap opens the house.
 */
public class FarmBgDownLeft extends Group {
    /**
     * Farm point (bottom centre) of the house: just beyond the outer edge of expansion area 2, so it
     * comes into view where story 13 scrolls when that area opens.
     */
    private static final float HOUSE_X = 3990f;
    private static final float HOUSE_Y = 2000f;

    private final RootStage rootStage;
    public final Actor expeditionImage;
    public final Tutorial tutorial = new Tutorial();

    public FarmBgDownLeft(RootStage rootStage, TextureAtlas bgDeco) {
        this.rootStage = rootStage;
        setTouchable(Touchable.childrenOnly);
        // Background deco 1 is used only for the fallback size.
        FarmBgDeco house = FarmBgDecoHolder.INSTANCE.findById(1);
        // A null atlas or a missing region leads to the empty-actor branch.
        TextureAtlas.AtlasRegion region = bgDeco == null ? null : bgDeco.findRegion("expedition_house");
        if (region != null) {
            expeditionImage = new AtlasImage(region);
        } else {
            expeditionImage = new Actor();
            // tileSize * 40 per side: a tileSize of 3 gives 120 by 120.
            expeditionImage.setSize(house.tileSize * 40, house.tileSize * 40);
        }
        // Bottom centre on the farm point, the same anchor the decos use.
        expeditionImage.setPosition(HOUSE_X, HOUSE_Y, Align.bottom);
        // AtlasImage takes no touches by default; the house opens on a tap.
        expeditionImage.setTouchable(Touchable.enabled);
        expeditionImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Without a FarmLayer ancestor, a tap does nothing.
                FarmLayer farmLayer = findFarmLayer();
                if (farmLayer != null) {
                    // The arrow is removed before the house opens.
                    tutorial.hideArrowOnDeco();
                    ExpeditionHouseEventHandler.show(FarmBgDownLeft.this.rootStage, farmLayer.farmScene, farmLayer);
                }
            }
        });
        addActor(expeditionImage);
    }

    public void refresh(GameData gameData) {
        // Hidden while there is no user data; shown from the area-2 release step of the
        // expedition-house story onwards.
        expeditionImage.setVisible(gameData.userData != null
                && UserDataManager.getStoryProgress(gameData, StoryId.EXPEDITION_HOUSE) >= ExpeditionHouseTutorialStatus.RELEASE_AREA_2);
    }

    private FarmLayer findFarmLayer() {
        // Climbs one parent at a time, so the farm layer may sit any number of groups above.
        for (Group p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof FarmLayer) {
                return (FarmLayer) p;
            }
        }
        return null;
    }

    /** The story-13 arrow pointing at a background deco. */
    public class Tutorial {
        private TutorialArrow arrow;

        /**
         * Removes any previous arrow first, so at most one exists.
         */
        public void showArrowOnDeco(Actor deco) {
            hideArrowOnDeco();
            arrow = new TutorialArrow(rootStage.assetManager);
            addActor(arrow);
            // The actor's x and y are read in its parent's space. The arrow therefore lines up
            // only when that parent shares this group's coordinates, as expeditionImage does.
            arrow.setPosition(deco.getX(Align.center), deco.getY(Align.top), Align.bottom);
        }

        public void hideArrowOnDeco() {
            if (arrow != null) {
                arrow.remove();
                arrow = null;
            }
        }
    }
}
