/*
 * Builds a ticket icon that ignores touches and shows a signed count beside it. The count is white
 * text over a black copy offset 3 units right and 3 down, which forms a shadow. The constructor
 * only stores the stage and count and sets a 0.66 scale around the center. init creates the actors
 * from the common atlas, so that atlas must already be loaded. Detaching the component from its
 * parent runs dispose.
 */
package com.tallerex.kasukabecity.component.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;

public class FlyingRouletteTicketImage extends AbstractComponent {
    AtlasImage image;
    LabelObject countText;
    LabelObject countShadow;
    private final RootStage rootStage;
    private final int count;

    public FlyingRouletteTicketImage(RootStage rootStage, int count) {
        this.rootStage = rootStage;
        this.count = count;
        setOrigin(Align.center);
        setScale(0.66f);
        // Touches pass through the icon to the actors under it.
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(Group parent) {
        // A null parent means the actor is being detached, so dispose runs before the parent link
        // is cleared.
        if (parent == null) {
            dispose();
        }
        super.setParent(parent);
    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
        final TextureAtlas.AtlasRegion region = atlas.findRegion("common_icon_ticket");
        image = new AtlasImage(region);
        addActor(image);
        image.setPosition(-4, 0, Align.center);

        countText = new LabelObject(LabelObject.FontType.DEFAULT, 35, Color.WHITE);
        countText.setScale(1.5f);
        countShadow = new LabelObject(LabelObject.FontType.DEFAULT, 35);
        countShadow.setScale(1.5f);
        String countval;
        // Counts of zero or more get an explicit plus, so 5 becomes "+5" and 0 becomes "+0".
        // Negative counts keep their own sign from toString, so -2 stays "-2".
        if (count < 0) {
            countval = Integer.toString(count);
        } else {
            countval = "+" + count;
        }
        countText.setAlignment(Align.left);
        countShadow.setAlignment(Align.left);
        countText.setText(countval);
        countShadow.setText(countval);
        countShadow.setColor(0, 0, 0, 1);

        // The shadow is added first so the white text draws on top of it.
        addActor(countShadow);
        addActor(countText);
        // packedWidth is an int, so halving it truncates. A width of 85 gives 42, which puts the
        // text's left edge at 46.
        countText.setPosition(region.packedWidth / 2 + 4, -30, Align.left);
        countShadow.setPosition(region.packedWidth / 2 + 4 + 3, -33, Align.left);
    }

    @Override
    public void dispose() {
        if (countText != null) {
            Logger.debug("rouletteTicket dispose");
        }
    }
}
