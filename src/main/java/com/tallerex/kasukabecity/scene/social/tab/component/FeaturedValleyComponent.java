/*
 * Shows a tappable image that opens the featured-valley farm scene. A primary-button tap plays a
 * sound and uses sessionData.featuredValleyCache when it is set. Otherwise it shows a wait blocker
 * and fetches the data through Social2DataManager; on success it stores the result in the cache on
 * the game thread, hides the blocker and opens the scene. On failure it hides the blocker and
 * shows a network error dialog. While the scene is shown the main status layer is hidden, and
 * subclasses get hooks for both animation events.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LoadingLayer;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.view.FeaturedViewFarmScene;

public class FeaturedValleyComponent extends AbstractComponent {

    final RootStage rootStage;
    AtlasImage image;

    public FeaturedValleyComponent(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        // The atlas has to be loaded in the asset manager already; AssetManager.get throws if it
        // is not.
        TextureAtlas atlas = rootStage.assetManager.get("image/social32.txt", TextureAtlas.class);
        image = new AtlasImage(atlas.findRegion("social_recommend")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the image so the image is painted over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.2f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        // A bottom-left origin makes the scale set in sizeChanged grow from that corner, keeping
        // the image anchored there.
        image.setOrigin(Align.bottomLeft);
        image.setTouchable(Touchable.enabled);
        addActor(image);

        image.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only button 0, the primary button, triggers the action; any other button is
                // ignored.
                if (button > 0) return;
                onTap();
            }
        });
    }

    void onTap() {
        rootStage.seManager.play("se/ok.mp3");
        final Array<GameData> userDataArray = rootStage.gameData.sessionData.featuredValleyCache;
        // A non-null cache, even an empty array, skips the network; nothing here clears it, so
        // later taps keep reusing it.
        if (userDataArray != null) {
            showFeaturedViewFarmScene(userDataArray);
            return;
        }
        showWaitBlocker();
        Social2DataManager.fetchFeaturedValley(rootStage, new Social2DataManager.SocialCallback<Array<GameData>>() {
            @Override
            public void onSuccess(final Array<GameData> userDataArray) {
                // The cache is written before the loader hides, so a tap after this point finds it
                // set.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.featuredValleyCache = userDataArray;
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                showFeaturedViewFarmScene(userDataArray);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Array<GameData> data) {
                // Like onSuccess, the UI work is moved onto the game thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure leaves the cache null, so the next tap fetches again.
                        hideWaitBlocker(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDialog();
                            }
                        });
                    }
                });
            }
        });
    }

    void showErrorDialog() {
        // エラーダイアログ
        new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
    }

    /**
     * ウェイトブロッカー表示
     */
    void showWaitBlocker() {
        LoadingLayer ll = rootStage.loadingLayer;
        ll.showAndInitWaitMode();
        ll.showNoTips();
    }

    /**
     * ウェイトブロッカー非表示
     *
     * @param onHide 非表示になった後に実行する処理
     */
    void hideWaitBlocker(final Runnable onHide) {
        LoadingLayer ll = rootStage.loadingLayer;
        ll.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                // onHide may be null, and then only the hide happens.
                if (onHide != null) onHide.run();
            }
        });
    }

    void showFeaturedViewFarmScene(final Array<GameData> userDataArray) {
        new FeaturedViewFarmScene(rootStage, userDataArray) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                // The status layer is hidden only once the show animation finishes, and
                // onCloseAnimation makes it visible again.
                rootStage.mainStatusLayer.setVisible(false);
                FeaturedValleyComponent.this.onShowValleyAnimationComplete();
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                rootStage.mainStatusLayer.setVisible(true);
                FeaturedValleyComponent.this.onCloseValleyAnimation();
            }
        }.showScene(rootStage.popupLayer);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The smaller ratio keeps the whole image inside the component; for example a 200x100
        // component and a 100x100 image give s1 = 2 and s2 = 1, so the scale is 1.
        float s1 = getWidth() / image.getWidth();
        float s2 = getHeight() / image.getHeight();
        image.setScale(Math.min(s1, s2));
    }

    /**
     * Empty hooks that subclasses override to react when the scene closes or has finished showing.
     */
    protected void onCloseValleyAnimation() {
        // NOP
    }

    protected void onShowValleyAnimationComplete() {
        // NOP
    }

}
