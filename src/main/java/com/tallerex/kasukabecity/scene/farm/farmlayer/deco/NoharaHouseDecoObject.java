/*
 * Nohara house deco that swaps its image by custom id, plays the reform animation and opens the
 * house menu on tap. reformEffect chains actions on this actor in order: a vertical squash to
 * zero, then the image swap and a sparkle in decoFront, then a spring back and a pause, then the
 * caller's callback. The swap happens while the house has zero height, so the old and new image
 * are never seen changing. onTap checks the tutorial and level gate before building the menu
 * scene, and that scene hides and shows the farm scene around its open and close animations.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer.deco;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.deco.NoharaHouseDecoImage;
import com.tallerex.kasukabecity.component.effect.KiraKiraEffectObject;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.custom.CustomScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;

/**
 * The Nohara house (shop 10201) on the own farm. Its image follows the reform chosen in
 * coreData.custom_deco_id; a tap opens the house menu (CustomScene) once it is unlocked.
 */
public class NoharaHouseDecoObject extends DecoObject {
    /**
     * Shop id of the house deco.
     */
    public static final int SHOP_ID = 10201;

    public NoharaHouseDecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
    }

    /**
     * Casts decoImage, so this object must be built with a NoharaHouseDecoImage or the call throws
     * ClassCastException.
     */
    public void setCustomId(int customId) {
        ((NoharaHouseDecoImage) decoImage).setCustomId(customId);
    }

    /**
     * Reform effect: the house shrinks away, comes back with the new custom_deco_id and a sparkle,
     * then onShown runs (the caller shows the result dialog).
     */
    public void reformEffect(final GameData gameData, final Runnable onShown) {
        // Origin at bottom centre so the Y scale collapses the house onto its base rather than
        // toward its middle.
        setOrigin(getWidth() / 2f, 0);
        addAction(Actions.sequence(
                Actions.scaleTo(1f, 0f, 0.3f, Interpolation.pow2In),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Read inside the run step rather than when reformEffect is called, so the
                        // id saved by that moment is the one shown.
                        setCustomId(gameData.coreData.custom_deco_id);
                        KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
                        kira.init();
                        decoFront.addActor(kira);
                        // Centred on the origin of decoFront, which moves with this deco.
                        PositionUtil.setCenter(kira, 0, 0);
                        // The sparkle removes itself after two seconds, outlasting the remaining
                        // 0.4 s scale and 0.5 s pause of the sequence.
                        kira.addAction(Actions.delay(2f, Actions.removeActor()));
                    }
                }),
                Actions.scaleTo(1f, 1f, 0.4f, Interpolation.swingOut),
                Actions.delay(0.5f),
                Actions.run(onShown)));
    }

    @Override
    protected void onTap() {
        super.onTap();
        // Both gates only stop the menu; super.onTap has already run. For example, with
        // custom_unlock_lv 5 a level 4 player gets the base tap behaviour and no menu.
        if (farmLayer.farmScene.isTutorial() || rootStage.gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().custom_unlock_lv) {
            return;
        }
        new CustomScene(rootStage, farmLayer.farmScene) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                // Hidden only once the menu has fully shown, so the farm stays visible behind the
                // opening animation.
                farmLayer.farmScene.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                // Shown again as soon as closing starts, so the farm is there while the menu
                // animates away.
                farmLayer.farmScene.setVisible(true);
            }
        }.showQueue();
    }
}
