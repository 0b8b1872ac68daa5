/*
 * A modal menu window that builds one icon button, with a localized label, for each MenuItem
 * constant and forwards each click to that constant's onClick along with the menu and the farm
 * scene. mainLayer holds the icons and settingLayer holds the settings panel. SETTING fades
 * mainLayer out and runs the settings layer's show action. Closing while the settings layer is
 * visible reverses this instead of closing the window. init loads the MENU texture atlas
 * synchronously and dispose unloads it, so the atlas lookups made in between find loaded data.
 */
package com.tallerex.kasukabecity.scene.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.api.user.model.ModelChangeReq;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.BadgeObject;
import com.tallerex.kasukabecity.component.FramedWebViewScene;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.SquareButton;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.collection.CollectionScene;
import com.tallerex.kasukabecity.scene.collection.layout.CollectionTab;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.transfer.TransferManager;
import com.tallerex.kasukabecity.scene.transfer.issue.TransferScene;

public class MenuScene extends CommonWindow {
    /**
     * Each MenuItem constant overrides this, and the farm scene is passed in so an item can act on
     * the farm behind the menu.
     */
    private interface MenuClickHandler {
        void onClick(MenuScene menuScene, FarmScene farmScene);
    }

    /**
     * Constants are laid out in declaration order, and xAxis and yAxis are offsets from the window
     * center. This gives a top row of four at y 40 (x -220, -75, 75, 220) and a bottom row of
     * three at y -100 (x -145, 0, 145).
     */
    private enum MenuItem implements MenuClickHandler {
        SETTING("pt_option", 18, -220, 40, "image/menu.txt", "menu_icon_option", true) {
            @Override
            public void onClick(MenuScene menuScene, FarmScene farmScene) {
                // The block layer is shown first, and the settings layer's show action only starts
                // after the 0.3 s fade of mainLayer, because both are steps of one sequence.
                menuScene.rootStage.blockLayer.setVisible(true);
                menuScene.mainLayer.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade), menuScene.settingLayer.showAction()));
            }
        },
        NEWS("pt_news", 18, -75, 40, "image/menu.txt", "menu_icon_news", true) {
            @Override
            public void onClick(MenuScene menuScene, FarmScene farmScene) {
                String osName = menuScene.rootStage.environment.getOsName();
                // The news URL depends on the user's code, the session language and the OS name.
                String url = Url.getNewsUrl(menuScene.rootStage.gameData.coreData.code, menuScene.rootStage.gameData.sessionData.lang, osName);
                // The anonymous subclass supplies the voice clip and a header taken from the info
                // atlas, scaled to 0.65 and anchored at top center, shifted by 40% of its height.
                FramedWebViewScene infoScene = new FramedWebViewScene(menuScene.rootStage, url) {
                    @Override
                    protected String getVoiceName() {
                        return "voice/shinchan_1068.mp3";
                    }

                    @Override
                    protected void header(Group layer) {
                        TextureAtlas atlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);
                        AtlasImage headerImage = new AtlasImage(atlas.findRegion("info_font"));
                        headerImage.setScale(0.65f);
                        layer.addActor(headerImage);
                        PositionUtil.setAnchor(headerImage, Align.center | Align.top, 0, headerImage.getHeight() * 0.4f);
                    }
                };
                infoScene.showScene(menuScene);
            }
        },
        COLLECTION("pt_collection", 18, 75, 40, "image/menu.txt", "menu_icon_collection", true) {
            @Override
            public void onClick(MenuScene menuScene, FarmScene farmScene) {
                // Opens on the DEFENCE_CHARA tab. The farm is hidden only once the show animation
                // completes, so it stays visible beneath while the collection appears.
                CollectionScene scene = new CollectionScene(menuScene.rootStage, CollectionTab.Type.DEFENCE_CHARA, farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        farmScene.setVisible(false);
                    }
                };
                // The collection is queued without animation, and clearing closeSe makes the menu
                // close silently.
                scene.useAnimation = false;
                scene.showQueue();
                menuScene.closeSe = null;
                menuScene.closeScene();
            }
        },
        PROFILE("pt_name_change", 18, 220, 40, "image/menu.txt", "menu_icon_name", true) {
            @Override
            public void onClick(MenuScene menuScene, FarmScene farmScene) {
                // The profile editor is queued before the menu closes, so it follows the menu in
                // the popup queue.
                ProfileEditScene scene = new ProfileEditScene(menuScene.rootStage, menuScene.rootStage.gameData);
                scene.showQueue();
                menuScene.closeScene();
            }
        },
        CHANGE_MACHINE("pt_transfer", 18, -145, -100, "image/menu.txt", "menu_icon_modelchange", true) {
            @Override
            public void onClick(MenuScene menuScene, FarmScene farmScene) {
                Logger.debug("機種変更-クリック");
                // Only a tokenStatus of -1 triggers a server check first; any other value opens
                // the transfer scene at once.
                if (menuScene.rootStage.gameData.sessionData.tokenStatus == -1) {
                    // トークンチェックを行う
                    menuScene.rootStage.loadingLayer.showAndInitWaitMode();
                    TransferManager.confirmTokenStatus(menuScene.rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {
                        @Override
                        public void onSuccess(ModelChangeReq request) {
                            // The transfer scene opens only in hideWaitTime's callback, after the
                            // loading wait is dismissed.
                            menuScene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    TransferScene scene = new TransferScene(menuScene.rootStage, menuScene);
                                    scene.showScene(menuScene);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, byte[] errorBody) {
                            menuScene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    // With two or more popups already queued, the menu just
                                    // closes. Otherwise it closes and a network error dialog is
                                    // queued.
                                    if (menuScene.rootStage.popupLayer.getQueueSize() >= 2) {
                                        menuScene.closeScene();
                                        return;
                                    }
                                    NetworkErrorDialog dialog = new NetworkErrorDialog(menuScene.rootStage);
                                    menuScene.closeScene();
                                    dialog.showQueue();

                                }
                            });
                        }
                    });
                } else {
                    TransferScene scene = new TransferScene(menuScene.rootStage, menuScene);
                    scene.showScene(menuScene);
                }
            }
        },
        INFORMATION("pt_tips", 18, 0, -100, "image/menu.txt", "menu_icon_capture", true) {
            @Override
            public void onClick(MenuScene menuScene, FarmScene farmScene) {
                Logger.debug("サポート-クリック");
                // The support page opens outside the game through Gdx.net.openURI, and the menu
                // stays open.
                String url = Url.getSupportUrl(menuScene.rootStage);
                Gdx.net.openURI(url);
            }
        },
        TO_TITLE("pt_back_to_title", 18, 145, -100, "image/menu.txt", "menu_icon_title", true) {
            @Override
            public void onClick(MenuScene menuScene, FarmScene farmScene) {
                // Closes with no animation and no sound. The title fade-out is started only when
                // the popup queue holds at most one entry.
                menuScene.useAnimation = false;
                menuScene.closeSe = null;
                menuScene.closeScene();
                if (menuScene.rootStage.popupLayer.getQueueSize() <= 1) {
                    menuScene.rootStage.goToTitleFadeout();
                }
            }
        };

        /**
         * A localization key that getTitle resolves on each call.
         */
        private final String titleId;
        private final int fontSize;
        private final float xAxis;
        private final float yAxis;
        /**
         * Together with regionName, selects the icon's texture region.
         */
        private final String atlasName;
        private final String regionName;
        private final boolean enable;

        MenuItem(String titleId, int fontSize, float xAxis, float yAxis, String atlasName, String regionName, boolean enable) {
            this.titleId = titleId;
            this.fontSize = fontSize;
            this.xAxis = xAxis;
            this.yAxis = yAxis;
            this.atlasName = atlasName;
            this.regionName = regionName;
            this.enable = enable;
        }

        public String getTitle() {
            return LocalizeHolder.INSTANCE.getText(titleId);
        }
    }

    /**
     * An icon button that draws its atlas region with a drop shadow. It is abstract, so createMenu
     * supplies onClick.
     */
    private abstract class MenuButton extends SquareButton {
        private final TextureAtlas.AtlasRegion region;

        public MenuButton(TextureAtlas.AtlasRegion region) {
            super(MenuScene.this.rootStage);
            this.region = region;
            this.se = "se/dialog1.mp3";
        }

        @Override
        public void init() {
            super.init();
            AtlasImage image = new AtlasImage(region) {
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the icon, so the icon covers it.
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                };
            };
            imageGroup.addActor(image);
            image.setScale(1f);
            PositionUtil.setCenter(image, 0, 0);
        }

        /**
         * バッジを設定する
         */
        public void setBadge(MenuItem item) {
            // A null text means the item gets no badge at all.
            String badgeText = getBadgeText(item);
            if (badgeText == null) {
                return;
            }

            BadgeObject badge = new BadgeObject(rootStage);
            badge.setScale(0.5f);
            imageGroup.addActor(badge);
            // The badge is half scale, at offset (75, -60) from the icon group's center, which
            // puts it at the icon's lower right.
            PositionUtil.setCenter(badge, 75, -60);
            badge.updateText(badgeText);
        }

        private String getBadgeText(MenuItem item) {
            // Only COLLECTION can show a badge. Its count is the number of stars not yet
            // displayed, so a count of 3 gives "3" and 0 gives no badge.
            switch (item) {
                case COLLECTION:
                    // 未表示のコレクションを取得
                    int count = CollectionManager.getTotalStarNotDisplay(rootStage.gameData);
                    if (count > 0) {
                        return Integer.toString(count);
                    }
                    return null;
                default:
                    return null;
            }
        }
    }

    private final Group mainLayer = new Group();
    /**
     * Created in the constructor and added to autoDisposables, which getAutoDisposable exposes
     * within the package.
     */
    private final MenuSettingLayer settingLayer;
    public final FarmScene farmScene;
    /**
     * closeMenuScene restores this image to the menu_font_menu region when it leaves the settings
     * layer.
     */
    AtlasImage title;

    public MenuScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        this.settingLayer = new MenuSettingLayer(rootStage, this);
        autoDisposables.add(settingLayer);
        // Plays as soon as the scene is constructed, before init runs.
        rootStage.voiceManager.play("voice/shinchan_1066.mp3");
    }

    @Override
    protected void init(Group layer) {
        super.init(layer);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.MENU);
        rootStage.assetManager.finishLoading();

        closeButton.se = "se/dialog2.mp3";
        // Both layers share the window's size, so they overlap exactly and can swap by fading.
        mainLayer.setSize(window.getWidth(), window.getHeight());
        settingLayer.setSize(window.getWidth(), window.getHeight());
        window.addActor(mainLayer);
        window.addActor(settingLayer);

        TextureAtlas atlas = rootStage.assetManager.get("image/menu.txt", TextureAtlas.class);
        this.title = new AtlasImage(atlas.findRegion("menu_font_menu"));
        title.setScale(0.65f);
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.center, 0, 165);

        // Each icon group is 128×130 and is anchored at its item's center offset.
        for (MenuItem menuItem : MenuItem.values()) {
            Group menuGroup = createMenu(menuItem);
            mainLayer.addActor(menuGroup);
            PositionUtil.setAnchor(menuGroup, Align.center, menuItem.xAxis, menuItem.yAxis);
        }
    }

    @Override
    public void clickCloseButton() {
        closeMenuScene();
    }

    @Override
    public void dispose() {
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.MENU);
    }

    @Override
    protected void onBack() {
        closeMenuScene();
    }

    /**
     * Builds one cell with the label 20 units below the top and the 0.6-scale button 32 below,
     * whose click forwards to the item's onClick.
     */
    private Group createMenu(final MenuItem item) {
        Group group = new Group();
        group.setSize(128, 130);

        LabelObject name = new LabelObject(LabelObject.FontType.DEFAULT, item.fontSize);
        name.setAlignment(Align.center);
        name.setText(item.getTitle());
        group.addActor(name);
        PositionUtil.setAnchor(name, Align.top, 0, -20);

        TextureAtlas atlas = rootStage.assetManager.get(item.atlasName, TextureAtlas.class);
        MenuButton button = new MenuButton(atlas.findRegion(item.regionName)) {
            @Override
            public void onClick() {
                item.onClick(MenuScene.this, farmScene);
            }
        };
        button.setScale(0.6f);
        group.addActor(button);
        PositionUtil.setAnchor(button, Align.top, 0, -32);

        // The badge is computed once, when the menu is built, so the count does not change while
        // the menu is open.
        button.setBadge(item);

        return group;
    }

    /**
     * Shared by the close button and the back action, so both behave the same.
     */
    private void closeMenuScene() {
        final TextureAtlas menuAtlas = rootStage.assetManager.get("image/menu.txt", TextureAtlas.class);
        if (settingLayer.isVisible()) {
            // The settings layer fades out over 0.3 s and is hidden. Then, on mainLayer, the title
            // region is restored, the layer is shown and it fades in over 0.3 s. The window stays
            // open.
            settingLayer.addAction(Actions.sequence(
                    Actions.fadeOut(0.3f, Interpolation.fade),
                    Actions.hide(),
                    Actions.addAction(Actions.sequence(
                            Actions.run(new Runnable() {
                                public void run() {
                                    title.updateAtlasRegion(menuAtlas.findRegion("menu_font_menu"));
                                }
                            }),
                            Actions.show(),
                            Actions.fadeIn(0.3f, Interpolation.fade)), mainLayer)));
        } else {
            closeScene();
        }
    }

    /**
     * Package-private access to the list that settingLayer was added to in the constructor.
     */
    Array<Disposable> getAutoDisposable() {
        return autoDisposables;
    }
}
