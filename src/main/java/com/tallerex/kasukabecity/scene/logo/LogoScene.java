/*
 * Shows a white full-screen backdrop with the logo centered on it, and after a 0.3 second delay
 * calls ResourceManager.afterLogo and arms the onFinish callback. From then on, act passes that
 * callback to ResourceManager.waitAssets on every frame. The callback creates a hidden
 * LoadingLayer on the root stage and starts the fade layer's title transition. The swichingScene
 * flag, shared across calls, limits that switch to one run. dispose unloads the logo texture and
 * the splash sounds.
 */
package com.tallerex.kasukabecity.scene.logo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LoadingLayer;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.title.TitleSoundManager;

/**
 * ロゴのロードとタイトルのロードを行う
 */
public class LogoScene extends SceneObject {
    /**
     * Set on the first run of onFinish, so later runs return at once and no second loading layer
     * or transition is created.
     */
    private boolean swichingScene;
    /**
     * Stays null until the delayed action fires, and act treats null as "not ready yet".
     */
    private Runnable onFinish;

    public LogoScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(Group layer) {
        FillRectObject rect = new FillRectObject(Color.WHITE);
        layer.addActor(rect);
        rect.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        PositionUtil.setAnchor(rect, Align.center, 0, 0);

        Texture texture = rootStage.assetManager.get("logo.png", Texture.class);
        // Linear filtering for both minification and magnification smooths the logo when it is
        // drawn scaled.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image image = new Image(texture);
        layer.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        // This delayed action runs from the scene's own action queue, so it only advances because
        // act calls super.act.
        addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
                ResourceManager.INSTANCE.afterLogo();
                onFinish = new Runnable() {
                    @Override
                    public void run() {
                        if (swichingScene) {
                            return;
                        }
                        swichingScene = true;
                        // The loading layer is stored on rootStage, where other scenes such as the
                        // menu later reach it.
                        rootStage.loadingLayer = new LoadingLayer(rootStage);
                        rootStage.addActor(rootStage.loadingLayer);
                        rootStage.loadingLayer.setVisible(false);
                        goToTitleScene();
                    }
                };
            }
        })));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (onFinish == null) {
            return;
        }
        // Called on every frame once the callback is armed, which is why the callback itself needs
        // the swichingScene guard.
        ResourceManager.INSTANCE.waitAssets(onFinish);
    }

    @Override
    protected void dispose() {
        rootStage.assetManager.unload("logo.png");
        TitleSoundManager.onUnloadSplash(rootStage.assetManager);
    }

    @Override
    public void onBack() {
    }

    private void goToTitleScene() {
        rootStage.fadeLayer.goToTitleScene(rootStage);
    }
}
