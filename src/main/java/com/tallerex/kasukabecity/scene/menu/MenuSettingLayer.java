/*
 * Builds and reveals the menu's settings panel: on/off toggles for BGM, sound effects, voice and
 * two kinds of notification, two window frames, and a bottom row with a credits button plus, under
 * a Japan locale, a ruby button. The layer starts hidden and fully transparent, and the menu scene
 * reveals it through the action from showAction. The first step of that action builds every widget
 * once through initLazy, guarded by ready. Each toggle is a SettingButton seeded from the saved
 * setting_data flag. A click flips the button's own enable flag, repaints it, then hands the new
 * value and rootStage.saveDataManager to MenuSettingModel.
 */
package com.tallerex.kasukabecity.scene.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.credit.CreditScene;
import com.tallerex.kasukabecity.scene.menu.model.MenuSettingModel;
import com.tallerex.kasukabecity.scene.ruby.RubyConfirmationScene;

import java.util.Locale;

class MenuSettingLayer extends AbstractComponent {
    private MenuScene scene;
    private final RootStage rootStage;
    private final MenuSettingModel model;
    /**
     * Stays false until initLazy's last step, so the widgets are built on the first show only and
     * not stacked again on later shows.
     */
    private boolean ready = false;

    MenuSettingLayer(RootStage rootStage, MenuScene scene) {
        this.rootStage = rootStage;
        this.scene = scene;
        // Alpha zero together with setVisible(false) means the fadeIn in showAction always starts
        // from fully transparent.
        setColor(new Color(1f, 1f, 1f, 0f));
        setVisible(false);
        model = new MenuSettingModel(rootStage.gameData);
    }

    @Override
    public void init() {

    }

    @Override
    public void dispose() {
        super.dispose();
        // The click handlers and showAction all reach through scene, so none of them may run after
        // dispose.
        scene = null;
    }

    /**
     * The returned action adds a sequence to this layer. The sequence swaps the title image,
     * builds the widgets if needed and plays a voice line, then shows the layer and fades it in
     * over 0.3 seconds. rootStage.blockLayer is hidden only as the last step, after the fade ends.
     */
    Action showAction() {
        // The atlas is fetched when showAction is called, not when the action runs, so
        // "image/menu.txt" must already be loaded by then; AssetManager.get throws for an asset
        // that is not loaded.
        final TextureAtlas atlas = rootStage.assetManager.get("image/menu.txt", TextureAtlas.class);
        return Actions.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        scene.title.updateAtlasRegion(atlas.findRegion("menu_font_option"));
                        if (!ready) {
                            initLazy();
                        }
                        scene.rootStage.voiceManager.play("voice/shinchan_1067.mp3");
                    }
                }),
                Actions.show(),
                Actions.fadeIn(0.3f, Interpolation.fade),
                Actions.addAction(Actions.hide(), rootStage.blockLayer)
        ), this);

    }

    /**
     * Every size and scale below derives from getWidth(), so the layer must have its final width
     * before the first show. Scene2d draws children in the order they are added, so each window
     * frame sits above the groups added before it.
     */
    private void initLazy() {
        // BGM Group
        Group bgmGroup = new Group();
        addActor(bgmGroup);
        // The three audio groups sit 200 units apart on one row (x -300, -100, 100 from the
        // centre, 95 up). Each label is anchored at its group's left edge and the button follows
        // it, 80 units over for BGM and 60 for the other two.
        PositionUtil.setAnchor(bgmGroup, Align.center, -300, 95);
        LabelObject bgmLabel = new LabelObject(LabelObject.FontType.BOLD, 20);
        bgmLabel.setText(LocalizeHolder.INSTANCE.getText("op_text1", "") + "…");
        bgmGroup.addActor(bgmLabel);
        PositionUtil.setAnchor(bgmLabel, Align.left, 0, 0);
        // super.onClick runs first, so enable already holds the new value. For example, a saved
        // bgm of true starts the button on, and one click passes false to updateBgm. Only BGM also
        // passes bgmManager and the farm icon layer's mode.
        SettingButton bgmButton = new SettingButton(rootStage.gameData.localSaveData.setting_data.bgm) {
            @Override
            public void onClick() {
                super.onClick();
                model.updateBgm(enable, rootStage.saveDataManager, rootStage.bgmManager, scene.farmScene.iconLayer.getMode());
            }
        };
        bgmGroup.addActor(bgmButton);
        PositionUtil.setAnchor(bgmButton, Align.left, 80, 0);

        // SE Group
        Group seGroup = new Group();
        addActor(seGroup);
        PositionUtil.setAnchor(seGroup, Align.center, -100, 95);
        LabelObject seLabel = new LabelObject(LabelObject.FontType.BOLD, 20);
        seLabel.setText(LocalizeHolder.INSTANCE.getText("op_text2", "") + "…");
        seGroup.addActor(seLabel);
        PositionUtil.setAnchor(seLabel, Align.left, 0, 0);
        SettingButton seButton = new SettingButton(rootStage.gameData.localSaveData.setting_data.se) {
            @Override
            public void onClick() {
                super.onClick();
                model.updateSe(enable, rootStage.saveDataManager);
            }
        };
        seGroup.addActor(seButton);
        PositionUtil.setAnchor(seButton, Align.left, 60, 0);

        // voice Group
        Group voiceGroup = new Group();
        addActor(voiceGroup);
        PositionUtil.setAnchor(voiceGroup, Align.center, 100, 95);
        LabelObject voiceLabel = new LabelObject(LabelObject.FontType.BOLD, 20);
        voiceLabel.setText(LocalizeHolder.INSTANCE.getText("op_text21", "") + "…");
        voiceGroup.addActor(voiceLabel);
        PositionUtil.setAnchor(voiceLabel, Align.left, 0, 0);
        SettingButton voiceButton = new SettingButton(rootStage.gameData.localSaveData.setting_data.voice) {
            @Override
            public void onClick() {
                super.onClick();
                model.updateVoice(enable, rootStage.saveDataManager);
            }
        };
        voiceGroup.addActor(voiceButton);
        PositionUtil.setAnchor(voiceButton, Align.left, 60, 0);

        // ウィンドウ
        TextureAtlas atlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
        AtlasImage topWindow = new AtlasImage(atlas.findRegion("product_window_infomation3"));
        // Scales the frame so its width is the layer width less 100; a 900-wide layer with a
        // 400-wide region gives a scale of 2.0 and an 800-wide frame.
        topWindow.setScale((getWidth() - 100) / topWindow.getWidth());
        addActor(topWindow);
        PositionUtil.setAnchor(topWindow, Align.center, 0, 50);

        // 設定通知
        Group settingsGroup = new Group();
        addActor(settingsGroup);
        // The 160-high, full-width group would otherwise take taps anywhere in its bounds. With
        // childrenOnly, only its children, the two toggles, receive touches.
        settingsGroup.setTouchable(Touchable.childrenOnly);
        settingsGroup.setSize(getWidth(), 160);
        PositionUtil.setCenter(settingsGroup, 0, -32);
        LabelObject settingLabel = new LabelObject(LabelObject.FontType.BOLD, 20);
        settingLabel.setAlignment(Align.top);
        settingLabel.setText(LocalizeHolder.INSTANCE.getText("op_text3", ""));
        settingsGroup.addActor(settingLabel);
        PositionUtil.setAnchor(settingLabel, Align.top, 0, 0);

        // 完了通知
        Group finishGroup = new Group();
        // Each notification row is 340 wide and 0 high, with its button 220 units in from the left
        // edge. The rows hang 60 and 130 units below the group's top, under the heading label.
        finishGroup.setSize(340, 0);
        settingsGroup.addActor(finishGroup);
        PositionUtil.setAnchor(finishGroup, Align.top, -90, -60);
        LabelObject finishLabel = new LabelObject(LabelObject.FontType.BOLD, 20);
        finishLabel.setText(LocalizeHolder.INSTANCE.getText("op_text4", "") + "…");
        finishGroup.addActor(finishLabel);
        PositionUtil.setAnchor(finishLabel, Align.left, 0, 0);
        SettingButton finishButton = new SettingButton(rootStage.gameData.localSaveData.setting_data.finish_notification) {
            @Override
            public void onClick() {
                super.onClick();
                model.updateFinishNotification(enable, rootStage.saveDataManager);
            }
        };

        finishGroup.addActor(finishButton);
        PositionUtil.setAnchor(finishButton, Align.left, 220, 0);

        // 開始通知
        Group startGroup = new Group();
        // Unlike finishGroup, this row is added before it is sized, but in both cases setSize
        // comes before setAnchor, so the anchor uses the final size.
        settingsGroup.addActor(startGroup);
        startGroup.setSize(340, 0);
        PositionUtil.setAnchor(startGroup, Align.top, -90, -130);
        LabelObject startLabel = new LabelObject(LabelObject.FontType.BOLD, 20);
        startLabel.setText(LocalizeHolder.INSTANCE.getText("op_text22", "") + "…");
        startGroup.addActor(startLabel);
        PositionUtil.setAnchor(startLabel, Align.left, 0, 0);
        SettingButton startButton = new SettingButton(rootStage.gameData.localSaveData.setting_data.start_notification) {
            @Override
            public void onClick() {
                super.onClick();
                model.updateStartNotification(enable, rootStage.saveDataManager);
            }
        };
        startGroup.addActor(startButton);
        PositionUtil.setAnchor(startButton, Align.left, 220, 0);

        // ウィンドウ
        TextureAtlas atlas2 = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
        AtlasImage bottomWindow = new AtlasImage(atlas2.findRegion("product_window_infomation3"));
        bottomWindow.setScale((getWidth() - 100) / bottomWindow.getWidth());
        addActor(bottomWindow);
        PositionUtil.setAnchor(bottomWindow, Align.center, 0, -130);


        // The buttons are kept in left-to-right order for the layout loop at the end.
        // Locale.equals compares language, country and variant, so only an exact Japan locale adds
        // the ruby button.
        Array<CommonButton> buttons = new Array<>(true, 3, CommonButton.class);
        if (rootStage.environment.getLocale().equals(Locale.JAPAN)) {
            CommonButton rubyButton = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    // This local variable hides the scene field, so the outer layer's scene is
                    // reached explicitly. The ruby confirmation is shown over this layer.
                    RubyConfirmationScene scene = new RubyConfirmationScene(rootStage, MenuSettingLayer.this.scene);
                    scene.showScene(MenuSettingLayer.this);
                }
            };
            rubyButton.image.setScale(1.2f, 1.1f);
            rubyButton.shadow.setScale(1.2f, 1.1f);
            buttons.add(rubyButton);
            addActor(rubyButton);

            LabelObject rubyLabel = new LabelObject(LabelObject.FontType.BOLD, 28);
            rubyLabel.setAlignment(Align.center);
            rubyLabel.setText(LocalizeHolder.INSTANCE.getText("op_text6", ""));
            rubyButton.imageGroup.addActor(rubyLabel);
            PositionUtil.setCenter(rubyLabel, -2, 0);
        }

        //クレジット
        CommonButton creditButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // The farm scene is hidden once the credits finish animating in, and both it and
                // its main status are restored when the credits start closing.
                CreditScene cs = new CreditScene(rootStage) {

                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        MenuSettingLayer.this.scene.farmScene.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        MenuSettingLayer.this.scene.farmScene.setVisible(true);
                        MenuSettingLayer.this.scene.farmScene.mainStatus.setVisible(true);
                    }
                };
                // The main status is hidden before the credits begin to show, while the farm scene
                // itself stays visible until the show animation completes.
                MenuSettingLayer.this.scene.farmScene.mainStatus.setVisible(false);
                cs.showScene(MenuSettingLayer.this.scene);
            }
        };
        creditButton.image.setScale(1.1f, 1.1f);
        creditButton.shadow.setScale(1.1f, 1.1f);
        buttons.add(creditButton);
        addActor(creditButton);

        LabelObject creditLabel = new LabelObject(LabelObject.FontType.BOLD, 28);
        creditLabel.setAlignment(Align.center);
        creditLabel.setText(LocalizeHolder.INSTANCE.getText("op_text7", ""));
        creditButton.imageGroup.addActor(creditLabel);
        PositionUtil.setCenter(creditLabel, 0, 0);

        //並び替え
        for (int i = 0; i < buttons.size; i++) {
            CommonButton btn = buttons.get(i);
            btn.setDefaultScale(1.25f);
            btn.touchArea.setScale(1.3f);
            PositionUtil.setAnchor(btn,
                    Align.bottom,
                    (i - buttons.size / 2 + (1 - buttons.size % 2) * 0.5f) * 220,
                    40);
        }
        // Set only after every widget exists, so showAction calls initLazy on the first show only.
        ready = true;
    }

    /**
     * Toggle that shows either the on label or the off label over one image. enable is protected
     * so the anonymous subclasses above can read the value after a flip.
     */
    private class SettingButton extends CommonSmallButton {
        private LabelObject offText;
        private LabelObject onText;
        protected boolean enable;

        public SettingButton(boolean enable) {
            super(MenuSettingLayer.this.rootStage);
            setScale(1f);
            this.enable = enable;
        }

        @Override
        public void init() {
            super.init();
            image.setScale(0.65f);
            shadow.setScale(0.65f);
            touchArea.setScale(1f,0.65f);
            imageGroup.setSize(image.getWidth()*image.getScaleX(), image.getHeight()*image.getScaleY());
            setSize(imageGroup.getWidth(), imageGroup.getHeight());
            PositionUtil.setCenter(image, 0, 0);
            PositionUtil.setCenter(shadow, 5, -5);
            PositionUtil.setCenter(imageGroup, 0, 0);
            PositionUtil.setCenter(touchArea, 0, 0);
            onText = new LabelObject(LabelObject.FontType.BOLD, 24);
            onText.setAlignment(Align.center);
            onText.setText(LocalizeHolder.INSTANCE.getText("op_text19"));
            imageGroup.addActor(onText);
            PositionUtil.setCenter(onText, 0, 0);
            offText = new LabelObject(LabelObject.FontType.BOLD, 24);
            offText.setAlignment(Align.center);
            offText.setText(LocalizeHolder.INSTANCE.getText("op_text20"));
            imageGroup.addActor(offText);
            PositionUtil.setCenter(offText, 0, 0);
            refresh();
        }

        @Override
        public void onClick() {
            // Subclasses call this first, then read enable, so the flip must come before their
            // model update.
            enable = !enable;
            refresh();
        }

        private void refresh() {
            // An enabled button shows a white image with the on label, a disabled one a light-grey
            // image with the off label. Both labels sit at the same centre point, so only their
            // visibility tells them apart.
            Color imageColor = enable ? Color.WHITE : Color.LIGHT_GRAY;
            Color textColor = ColorConstants.TEXT_BASIC;
            image.setColor(imageColor);
            onText.setVisible(enable);
            onText.setColor(textColor);
            offText.setVisible(!enable);
            offText.setColor(textColor);
        }
    }
}
