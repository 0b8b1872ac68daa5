/*
 * Builds a framed event window from its own atlas, with a close button on a separate overlay
 * layer, and plays sounds when the scene opens and closes. The constructor queues the atlas set,
 * init blocks until it is loaded and then builds the frame and the button, and dispose unloads the
 * set. The close button calls clickCloseButton, which closes the scene unless a subclass overrides
 * it. hideCloseButton and showCloseButton toggle the whole overlay layer.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;

public class LimiteveIncentiveBaseWindow extends SceneObject {
    public static final float SCALE_WINDOW_NOMAL = 0.9f;

    // メインウィンドウ
    public final Group window = new Group();

    /**
     * These are public, so a caller can change either sound before showScene or closeScene plays
     * it.
     */
    public String openSe = "se/dialog1.mp3";
    public String closeSe = "se/dialog2.mp3";

    protected CloseButton closeButton;

    /**
     * The close button lives on its own layer, the same size as the window but offset by (10, 10),
     * so it can be hidden without touching the window's contents.
     */
    private final Group closeButtonLayer = new Group();

    public LimiteveIncentiveBaseWindow(RootStage rootStage) {
        super(rootStage);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.COMMON_EVENT_DEFENCE_POP);
    }

    @Override
    protected void init(Group layer) {
        // Blocks until the set queued in the constructor is loaded, because get throws for an
        // asset that has not finished loading.
        rootStage.assetManager.finishLoading();
        final TextureAtlas atlas = rootStage.assetManager.get("image/limiteve_incentive_base.txt", TextureAtlas.class);

        AtlasImage dialog = new AtlasImage(atlas.findRegion("limiteve_incentive_base"));
        dialog.setScale(dialog.getScaleX() * 1.125f);
        window.setSize(dialog.getWidth() * dialog.getScaleX(), dialog.getHeight() * dialog.getScaleY());
        layer.addActor(window);
        PositionUtil.setCenter(window, 0, -35);

        closeButtonLayer.setSize(dialog.getWidth() * dialog.getScaleX(), dialog.getHeight() * dialog.getScaleY());
        layer.addActor(closeButtonLayer);
        PositionUtil.setCenter(closeButtonLayer, 10, 10);
        // With childrenOnly, the layer's empty area ignores touches, which then pass to the window
        // underneath, while the close button still receives its own.
        closeButtonLayer.setTouchable(Touchable.childrenOnly);
        window.addActor(dialog);
        PositionUtil.setCenter(dialog, 0, 0);

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                LimiteveIncentiveBaseWindow.this.clickCloseButton();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.7f);
        closeButtonLayer.addActor(closeButton);
        // Inset from the layer's top-right corner, after the button has been scaled to 70%.
        PositionUtil.setAnchor(closeButton, Align.topRight, -20, -50);
    }

    protected void hideCloseButton() {
        closeButtonLayer.setVisible(false);
    }

    protected void showCloseButton() {
        closeButtonLayer.setVisible(true);
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.COMMON_EVENT_DEFENCE_POP);
    }

    @Override
    public void showScene(Group layer) {
        super.showScene(layer);
        rootStage.seManager.play(openSe);
    }

    @Override
    public void closeScene() {
        super.closeScene();
        rootStage.seManager.play(closeSe);
    }

    public void clickCloseButton() {
        closeScene();
    }
}
