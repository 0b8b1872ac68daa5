/*
 * Builds a speech bubble that ignores touches and holds one localized bold prompt line, optionally
 * flipped horizontally or vertically. Everything is created in init from the common atlas, so that
 * atlas must already be loaded when init runs. The component takes the bubble image's size.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class TapPromptingBalloon extends AbstractComponent {

    private final RootStage rootStage;

    private final boolean horizontalFlip;
    private final boolean varticalFrip;

    public TapPromptingBalloon(RootStage rootStage) {
        // A bubble with no flipping.
        this(rootStage, false, false);
    }

    public TapPromptingBalloon(RootStage rootStage, boolean horizontalFlip, boolean varticalFrip) {
        this.rootStage = rootStage;
        this.horizontalFlip = horizontalFlip;
        this.varticalFrip = varticalFrip;
    }

    @Override
    public void init() {
        // With touch disabled, taps fall through to the actors beneath the balloon.
        setTouchable(Touchable.disabled);

        final TextureAtlas atlasCommon = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        AtlasImage imageBubble = new AtlasImage(atlasCommon.findRegion("common_window_info"));
        // The flip flags change only the bubble image; the text label is never flipped.
        imageBubble.setFlip(horizontalFlip);
        imageBubble.setVFlip(varticalFrip);
        addActor(imageBubble);

        this.setSize(imageBubble.getWidth(), imageBubble.getHeight());
        // A bottom origin makes any scaling or rotation pivot on the bubble's bottom edge.
        this.setOrigin(Align.bottom);

        LabelObject title = new LabelObject(LabelObject.FontType.BOLD, 26);
        title.setAlignment(Align.center);
        title.setText(LocalizeHolder.INSTANCE.getText("s_text13"));
        addActor(title);

        PositionUtil.setAnchor(title, Align.center, 0, 10);
    }
}
