/*
 * Builds a social search tab with several parts: a header with a share button, the player's own
 * code, an input field that opens a text prompt, a search button, and, after a successful search,
 * a user card that may carry a pulsing tutorial balloon. SearchTabLogic handles the clicks and
 * calls back into onInputUserId, onBlickButton, onStopBlickButton and onShowUserLayout. The
 * entered code is kept in inputCodeWrapper.value, and the search button hands it back to the
 * logic. init must run before any of these callbacks, because they use the searchButton and
 * inputCodeWrapper it creates. Disposable children are collected in disposables and released
 * together in dispose.
 */
package com.tallerex.kasukabecity.scene.social.tab.search;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.social.FollowExecutor;
import com.tallerex.kasukabecity.scene.social.FriendListFactory;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2Scene;
import com.tallerex.kasukabecity.scene.social.Social2TabContent;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2UserComponent;
import com.tallerex.kasukabecity.scene.social.tab.component.SocialIconButton;
import com.tallerex.kasukabecity.scene.social.tab.component.TapPromptingBalloon;

public class SearchTab extends Social2TabContent {

    /**
     * Holds the share icon, the input button, the search button and the user card so that dispose
     * can release them in one loop.
     */
    private Array<Disposable> disposables = new Array<Disposable>();

    /**
     * Stays null until the first successful search; onShowUserLayout uses null to mean the card
     * still has to be created and added.
     */
    private Social2UserComponent userComponent;
    private final RootStage rootStage;
    private final SearchTabLogic logic;
    private final Social2Model model;
    private final Social2Scene parent;
    /**
     * Created lazily only while the player has not yet seen someone's valley.
     */
    private TapPromptingBalloon tapPromptingBalloon;
    private BlinkSmallButton searchButton;
    /**
     * Pairs the visible input label with the raw code; value stays null until a code is accepted,
     * and a null value makes the search button do nothing.
     */
    private LabelObjectWrapper inputCodeWrapper;

    public SearchTab(RootStage rootStage, Social2Model model, Social2Scene parent) {
        this.rootStage = rootStage;
        this.logic = new SearchTabLogic(rootStage, this);
        this.model = model;
        this.parent = parent;
    }

    /**
     * Lays out every child with fixed offsets inside a GAME_WIDTH by 162 area.
     */
    @Override
    public void init() {
        this.setSize(RootStage.GAME_WIDTH, 162);

        TextureAtlas atlas = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        {
            AtlasImage ai = new AtlasImage(atlas.findRegion("social_window"));
            ai.setScale(0.7f);

            LabelObject name = new LabelObject(LabelObject.FontType.BOLD, 15);
            name.setText(LocalizeHolder.INSTANCE.getText("s_text16"));
            name.setOrigin(Align.center);
            name.setAlignment(Align.center);

            addActor(ai);
            addActor(name);

            PositionUtil.setAnchor(ai, Align.left, 105, 0);
            PositionUtil.setAnchor(name, Align.left, 160, 0);
        }

        // Twitterへの投稿ボタン
        SocialIconButton icon = new SocialIconButton(rootStage, atlas) {
            @Override
            public void onClick() {
                logic.tweetWithHashTag();
            }

            @Override
            protected String getRegionName() {
                return "social_icon_twitter";
            }
        };
        // Shares the hashtag post through logic.tweetWithHashTag; it is added to disposables
        // because it is a button that owns resources.
        icon.setScale(0.7f);
        addActor(icon);
        PositionUtil.setCenter(icon, -220, 0);
        disposables.add(icon);

        // 線
        TextureAtlas.AtlasSprite sprite = new TextureAtlas.AtlasSprite(commonAtlas.findRegion("common_line")) {
            @Override
            public void draw(Batch batch) {
                // 幅と高さを縮小して描画する
                batch.draw(this, getX(), getY(), getOriginX(), getOriginY(), getWidth() / 1.45f, getHeight() / 1.45f, getScaleX(), getScaleY(), getRotation());
            }
        };
        // The line sprite is drawn shrunk by the factor 1.45 on both axes, and the 90-degree
        // rotation turns it into a vertical divider between the share block and the search block.
        AtlasImage line = new AtlasImage(sprite);
        addActor(line);
        line.setScale(1);
        line.setRotation(90);
        PositionUtil.setCenter(line, -100, 0);

        {
            final AtlasImage ai = new AtlasImage(atlas.findRegion("social_window"));
            ai.setScale(0.7f);

            LabelObject name = new LabelObject(LabelObject.FontType.BOLD, 15);
            name.setText(LocalizeHolder.INSTANCE.getText("s_text15"));
            name.setAlignment(Align.center);

            addActor(ai);
            addActor(name);
            name.setOrigin(Align.center);
            PositionUtil.setCenter(name, -25, 5);
            PositionUtil.setCenter(ai, -25, 0);
        }
        {
            LabelObject name = new LabelObject(LabelObject.FontType.BOLD, 20);
            name.setText(LocalizeHolder.INSTANCE.getText("s_text5"));
            addActor(name);
            PositionUtil.setCenter(name, 20, 60);
        }

        {
            LabelObject name = new LabelObject(LabelObject.FontType.BOLD, 20);
            name.setText(String.valueOf(rootStage.gameData.coreData.code));
            addActor(name);
            PositionUtil.setCenter(name, 145, 60);
        }

        {
            TextureAtlas.AtlasRegion region = atlas.findRegion("social_search_window");
            // The input field is a button with its shadow hidden; tapping it opens the platform
            // text prompt through logic.applyUserIdText.
            AbstractButton button = new AbstractButton(rootStage, region) {
                @Override
                public void init() {
                    super.init();
                    this.shadow.setVisible(false);
                }

                @Override
                public void onClick() {
                    logic.applyUserIdText(model);
                }
            };
            button.setScale(0.425f);
            addActor(button);
            disposables.add(button);

            PositionUtil.setAnchor(button, Align.center, 130, 10);

            this.inputCodeWrapper = new LabelObjectWrapper(new LabelObject(LabelObject.FontType.BOLD, 26), null);
            // The label is placed inside the button's imageGroup so that it scales and moves with
            // the button.
            button.imageGroup.addActor(inputCodeWrapper.lo);
            PositionUtil.setAnchor(inputCodeWrapper.lo, Align.center, -110, 0);

            // 入力欄のプレースホルダー文字列
            String text = LocalizeHolder.INSTANCE.getText("s_text21");
            // The placeholder is shown in a grey tint; onInputUserId later swaps in the real code
            // at a larger font scale and a different anchor.
            Color color = new Color(0xbfbfbfff);
            inputCodeWrapper.lo.setColor(color);
            inputCodeWrapper.lo.setText(text);
        }

        {
            searchButton = new BlinkSmallButton(rootStage) {
                @Override
                public void onClick() {
                    // Passes the stored code, which is null until onInputUserId has run, so a tap
                    // before any valid entry is ignored by the logic.
                    logic.searchMooUserById(inputCodeWrapper.value);
                }
            };
            searchButton.setScale(0.6f);
            addActor(searchButton);
            PositionUtil.setAnchor(searchButton, Align.center, 130, -45);

            LabelObject searchText = new LabelObject(LabelObject.FontType.DEFAULT, 30);
            searchText.setText(LocalizeHolder.INSTANCE.getText("s_text20"));
            searchText.setScale(1);
            searchButton.imageGroup.addActor(searchText);
            PositionUtil.setCenter(searchText, -30, 0);
            // The white overlay has to exist before setBlink, because setBlink does nothing while
            // blinkImage is null.
            searchButton.initWhiteImage();
            searchButton.setBlink(false);
            disposables.add(searchButton);
        }

        // 一番右のbase図
        {
            TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_scroll");
            AtlasImage scroll = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Draws the shadow first so that the flipped scroll image is painted on top of
                    // it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            scroll.setFlip(true);

            addActor(scroll);
            scroll.setScale(0.66f);

            PositionUtil.setAnchor(scroll, Align.center, 255, -25);
        }
    }

    /**
     * Shows or refreshes the card for a found user. On the first call it creates the card; later
     * calls reuse that card and refresh it with the new user.
     */
    void onShowUserLayout(Social2User user) {
        // True means the card already exists from an earlier search.
        boolean visible = userComponent != null;
        if (!visible) {
            userComponent = new Social2UserComponent(rootStage, user, model, 0,
                    null,
                    new FollowExecutor() {
                        @Override
                        public void unfollow(Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
                            parent.unfollow(user, callback);
                        }

                        @Override
                        public void follow(Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
                            parent.follow(user, callback);
                        }
                    }) {
                @Override
                protected void onTapFriendViewFarm() {
                    super.onTapFriendViewFarm();
                    parent.checkVisitedSomeonesValley();
                    if (tapPromptingBalloon != null) {
                        tapPromptingBalloon.setVisible(false);
                    }
                }

                @Override
                public void onShowValleyAnimationComplete() {
                    parent.disableFarmViewing();
                }

                @Override
                public void onCloseValleyAnimation() {
                    parent.enableFarmViewing();
                }

                @Override
                protected boolean isVFlipBackground(int i) {
                    return false;
                }
            };
            disposables.add(userComponent);
        }
        // A new card is inserted just below any existing balloon so the balloon still draws over
        // it; with no balloon it is simply appended.
        if (!visible && tapPromptingBalloon != null) {
            addActorBefore(tapPromptingBalloon, userComponent);
        } else if (!visible) {
            addActor(userComponent);
        }
        // Shifts the card left by half the notch offset; for example, an offset of 40 places its
        // centre at x 370 instead of 390.
        float safeOffset = PositionUtil.IPhoneX.getNotchOffset() / 2f;
        PositionUtil.setCenter(userComponent, 390 - safeOffset, 5);

        // The friend list is replaced on every call so that it holds only the code of the user
        // currently shown.
        userComponent.setFriendListFactory(new FriendListFactory() {
            @Override
            public Array<String> createFriendList(Social2Model model) {
                return com.badlogic.gdx.utils.Array.with(user.code);
            }
        });
        userComponent.refreshByUser(user);

        // Once someone's valley has been seen, the balloon is removed and disposed; otherwise it
        // is created once and kept.
        if (Social2DataManager.hasSeenSomeonesValley(rootStage.gameData)) {
            // すでに他人の庭を見ているならチュートリアル用吹き出しを破棄する
            if (tapPromptingBalloon != null) {
                tapPromptingBalloon.remove();
                tapPromptingBalloon.dispose();
            }
        } else if (tapPromptingBalloon == null) {
            // 他人の花壇を見たことがないなら、他人の花壇を見るように促す吹き出しチュートリアルを表示する
            tapPromptingBalloon = new TapPromptingBalloon(rootStage);
            addActor(tapPromptingBalloon);
            // The balloon is sized to 90% of the card width; for a 400-wide card and a 300-wide
            // balloon the scale is 1.2, and it then pulses to 1.32 and back, each half taking half
            // a second.
            float scale = userComponent.getWidth() * 0.9f / tapPromptingBalloon.getWidth();
            tapPromptingBalloon.setScale(scale);
            tapPromptingBalloon.addAction(
                    Actions.forever(Actions.sequence(Actions.scaleTo(scale * 1.1f, scale * 1.1f, 0.5f, Interpolation.pow2), Actions.scaleTo(scale, scale, 0.5f, Interpolation.pow2))));
            // Anchors the balloon's bottom edge a quarter of the way across the card and 80% of
            // the way up it.
            tapPromptingBalloon.setPosition(
                    userComponent.getX() + userComponent.getWidth() * 0.25f,
                    userComponent.getY() + userComponent.getHeight() * 0.8f,
                    Align.bottom);
        }

        // For a card that already existed, refreshByUser runs a second time here, followed by a
        // full refresh.
        if (visible) {
            userComponent.refreshByUser(user);
            userComponent.refresh();
        }
    }

    /**
     * Turns blinking on for ten seconds. Each call queues its own timer, so the earliest timer
     * still pending switches the blink off.
     */
    void onBlickButton() {
        this.searchButton.setBlink(true);
        this.searchButton.addAction(Actions.delay(10f, Actions.run(new Runnable() {
            @Override
            public void run() {
                searchButton.setBlink(false);
            }
        })));
    }

    void onStopBlickButton() {
        this.searchButton.setBlink(false);
    }

    /**
     * Called with accepted codes and also with codes shorter than six letters, so the stored value
     * may be short when the search runs.
     */
    void onInputUserId(String code) {
        this.inputCodeWrapper.value = code;
        this.inputCodeWrapper.lo.setText(code);
        // Enlarges the font and moves the anchor from the placeholder's -110 to -80 to fit the
        // entered code.
        this.inputCodeWrapper.lo.setFontScale(1.125f);
        PositionUtil.setAnchor(this.inputCodeWrapper.lo, Align.center, -80, 0);
    }

    /**
     * Whenever the tab becomes visible, an existing balloon is shown again only if the player
     * still has not seen someone's valley.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible && tapPromptingBalloon != null) {
            tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(((Social2Scene) parent).rootStage.gameData));
        }
    }

    /**
     * Releases the base content first, then each tracked disposable in insertion order.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * A small button with an optional white overlay that pulses in alpha, used to draw attention
     * to the search button.
     */
    abstract static class BlinkSmallButton extends CommonSmallButton {

        private AtlasImage blinkImage;
        /**
         * Obtained once per button from ShaderProgramHolder and applied only while the overlay
         * draws.
         */
        private final ShaderProgram SHADER_PROGRAM = ShaderProgramHolder.getSingleColorShader();

        BlinkSmallButton(RootStage rootStage) {
            super(rootStage);

        }

        /**
         * Does nothing until initWhiteImage has created the overlay.
         */
        public void setBlink(boolean visible) {
            if (blinkImage != null) {
                blinkImage.setVisible(visible);
            }
        }

        /**
         * Copies the imageGroup's scale, origin and position so the overlay sits exactly over the
         * button art, then pulses its alpha between 0.85 and 0.1, half a second each way, forever.
         */
        void initWhiteImage() {

            TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

            (blinkImage = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare1", -1)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The single-colour shader paints the region as a flat white shape; resetting
                    // the shader to null afterwards returns later actors in the batch to the
                    // default shader.
                    batch.setShader(SHADER_PROGRAM);
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            }).setScale(imageGroup.getScaleX(), imageGroup.getScaleY());

            blinkImage.setOrigin(imageGroup.getOriginX(), imageGroup.getOriginY());
            blinkImage.setPosition(imageGroup.getX(), imageGroup.getY());
            blinkImage.setColor(Color.WHITE);
            blinkImage.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade), Actions.alpha(0.1f, 0.5f, Interpolation.fade))));
            imageGroup.addActor(blinkImage);
        }
    }

    /**
     * Any scene update refreshes an existing card and hides the balloon.
     */
    @Override
    public void update(Social2Scene.UpdateEvent event, Social2User user) {
        if (userComponent != null) {
            userComponent.refresh();
        }
        if (tapPromptingBalloon != null) {
            tapPromptingBalloon.setVisible(false);
        }
    }

    /**
     * The label shows the placeholder text while value is null and the code once one is entered.
     */
    private static class LabelObjectWrapper {
        final LabelObject lo;
        String value;

        LabelObjectWrapper(LabelObject lo, String value) {
            this.lo = lo;
            this.value = value;
        }
    }
}
