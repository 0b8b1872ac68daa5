/*
 * Takes the arrow region from the common atlas, which must already be loaded in the asset manager,
 * and wraps it in a group. The image bobs up 20 units and back down over 0.8 seconds, repeating
 * forever. The centred origin lets callers rotate the arrow about its middle.
 */
package com.tallerex.kasukabecity.scene.farm;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * Bobbing tutorial pointer. Unrotated it points down at a target below it; callers rotate it for
 * other sides. Its size is the image size, and it never takes touches.
 */
public class TutorialArrow extends Group {

    public TutorialArrow(RootStage rootStage) {
        // Convenience constructor that uses the stage's asset manager.
        this(rootStage.assetManager);
    }

    public TutorialArrow(AssetManager assetManager) {
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage image = new AtlasImage(atlas.findRegion("tutori_icon_arrow"));
        setSize(image.getWidth(), image.getHeight());
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
        addActor(image);
        // The image bobs inside the group, so the group's own position stays where callers put it.
        image.addAction(Actions.forever(Actions.sequence(
                Actions.moveTo(0, 20f, 0.4f, Interpolation.sineOut),
                Actions.moveTo(0, 0, 0.4f, Interpolation.sineIn))));
    }
}
