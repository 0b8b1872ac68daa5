/*
 * Wraps a character's standing image (CharaImage pose 6) in a fixed 120x160 component for placing
 * on a door. init scales the image down to fit at most 260 wide and 280 high and anchors it at the
 * bottom. getOffsetY returns the first layer region's offsetY so the door layout can lift the
 * figure.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.house;

import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.expedition.house.model.SelectionCharacterModel;

public class SelectionCharacter extends AbstractComponent {
    public CharaImage chara;
    private static final int CHARA_IMAGE_HEIGHT = 280;
    private static final int CHARA_IMAGE_WIDTH = 260;
    private static final int CHARA_STAND_WIDTH = 120;
    private static final int CHARA_STAND_HEIGHT = 160;
    private static final int STANDING = 6;
    public final SelectionCharacterModel model;

    public SelectionCharacter(RootStage rootStage, SelectionCharacterModel model) {
        setSize(CHARA_STAND_WIDTH, CHARA_STAND_HEIGHT);
        this.model = model;
        chara = new CharaImage(rootStage.assetManager, model.chara, STANDING);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void init() {
        addActor(chara);
        // Only shrinks, never enlarges, and the width check keeps the smaller scale. A 300x350
        // image first gets 280/350 = 0.8, then min(0.8, 260/300 ≈ 0.867) keeps 0.8.
        if (CHARA_IMAGE_HEIGHT < chara.getHeight()) {
            chara.setScale(Math.min(chara.getScaleX(), CHARA_IMAGE_HEIGHT / chara.getHeight()));
        }
        if (CHARA_IMAGE_WIDTH < chara.getWidth()) {
            chara.setScale(Math.min(chara.getScaleX(), CHARA_IMAGE_WIDTH / chara.getWidth()));
        }
        PositionUtil.setAnchor(chara, Align.bottom, 0, 0);
    }

    public float getOffsetY() {
        return chara.layer1.getAtlasRegion().offsetY;
    }
}
