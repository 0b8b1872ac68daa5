/*
 * Base class for a free-market tab button. It wraps a CommonButton whose clicks go to the
 * subclass's onClick, and init fills the button's image group with the tab's icon and name.
 * disable moves the shadow to the origin, brings it forward and blocks touches; enable restores
 * the saved shadow offset, sends the shadow to the back and allows touches again. disable uses
 * buttonLabel, which is only created in init, so init must run first. setBlink builds a pulsing
 * overlay the first time it is called and afterwards only shows or hides it.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.tab;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.shop.freemarket.FreeMarketScene;

public abstract class FreeMarketTabButton extends AbstractComponent {

    private final RootStage rootStage;
    private final CommonButton button;
    protected final FreeMarketScene.FreeMarketTab tab;
    private AtlasImage blinkImage;
    private final float originShadowX;
    private final float originShadowY;
    private LabelObject buttonLabel;

    public FreeMarketTabButton(RootStage rootStage, FreeMarketScene.FreeMarketTab tab) {
        this.rootStage = rootStage;
        this.tab = tab;

        // Click handling is delegated to this component's abstract onClick, so each subclass
        // supplies what its tab does.
        this.button = new CommonButton(this.rootStage) {
            @Override
            public void onClick() {
                FreeMarketTabButton.this.onClick();
            }
        };
        addActor(this.button);
        // With the origin at the bottom-left, the button's scale grows from that corner. The
        // component then takes the scaled size: for example, a button 200 wide at scale 0.8 makes
        // this component 160 wide.
        button.setOrigin(Align.bottomLeft);
        this.setSize(button.getWidth() * button.getScaleX(), button.getHeight() * button.getScaleY());

        // The shadow's starting offset is saved because disable overwrites it with (0, 0) and
        // enable puts it back.
        this.originShadowX = button.shadow.getX();
        this.originShadowY = button.shadow.getY();
    }

    @Override
    public void init() {
        AssetManager assetManager = rootStage.assetManager;
        // AssetManager.get throws if this atlas is not already loaded, so it must be loaded before
        // init runs.
        TextureAtlas recycleAtlas = assetManager.get("image/recycle.txt", TextureAtlas.class);

        AtlasImage buttonIcon = new AtlasImage(recycleAtlas.findRegion(tab.iconRegionName));
        button.imageGroup.addActor(buttonIcon);
        PositionUtil.setAnchor(buttonIcon, Align.left, 30, 0);

        buttonLabel = new LabelObject(LabelObject.FontType.BOLD, 33);
        buttonLabel.setText(tab.tabName);
        buttonLabel.pack();
        button.imageGroup.addActor(buttonLabel);
        // The label is offset from centre by (iconWidth + 30) / 2 − 20. For example, an icon 50
        // wide places the label 20 units right of centre.
        PositionUtil.setAnchor(buttonLabel, Align.center, (buttonIcon.getWidth() + 30) / 2 - 20, 0);
    }

    @Override
    public void dispose() {
        super.dispose();
        button.dispose();
    }

    public void disable() {
        button.shadow.setPosition(0, 0);
        // An index at or above the parent's child count is clamped to the last slot, so the shadow
        // is drawn last among the button's children.
        button.shadow.setZIndex(button.getChildren().size);
        buttonLabel.setZIndex(button.getChildren().size);
        setTouchable(Touchable.disabled);
    }

    public void enable() {
        button.shadow.setPosition(originShadowX, originShadowY);
        button.shadow.setZIndex(0);
        setTouchable(Touchable.enabled);
    }

    public void setBlink(boolean blink) {
        if (blinkImage == null) {
            setupBlinkImage();
        }
        blinkImage.setVisible(blink);
    }

    private void setupBlinkImage() {
        AssetManager assetManager = rootStage.assetManager;
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        // The overlay draws with the single-colour shader and then sets the shader back to null.
        // Without that reset, every actor drawn afterwards in the same batch would also use it.
        blinkImage = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setShader(ShaderProgramHolder.getSingleColorShader());
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }
        };
        // The overlay copies the image group's scale and the button's origin so it lines up with
        // the scaled button frame.
        blinkImage.setScale(button.imageGroup.getScaleX(), button.imageGroup.getScaleY());
        blinkImage.setOrigin(button.getOriginX(), button.getOriginY());
        blinkImage.setPosition(button.getX(), button.getY());
        blinkImage.setColor(Color.WHITE);
        // Alpha fades to 0.85 and then to 0.1, each step taking 0.5 s, so one full pulse lasts 1 s
        // and it repeats until the overlay is removed.
        blinkImage.addAction(Actions.forever(Actions.sequence(
                Actions.alpha(0.85f, 0.5f, Interpolation.fade),
                Actions.alpha(0.1f, 0.5f, Interpolation.fade))));
        button.imageGroup.addActor(blinkImage);
        PositionUtil.setAnchor(blinkImage, Align.center, 0, 0);
    }

    protected abstract void onClick();

}
