/*
 * Shows a full-screen shop over the farm scene, with one ShopTab per tab model in ShopModel and
 * scrolling contents for each tab. The constructor picks a platform atlas and advances stories
 * that wait on the shop opening. init then builds the content layer (background, title, current
 * tab contents, tab strip, close button) and adds the purchase shortcut, reward buttons and
 * tutorial arrows. Items report taps through a ShopCallbackImpl per tab, which switches tabs,
 * opens shortage or multi-price windows, or closes the shop to place a deco; a cancelled placement
 * reopens a new ShopScene. Each tab's horizontal scroll is kept in session data across switches
 * and closes.
 */
package com.tallerex.kasukabecity.scene.shop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CoinCardTextButton;
import com.tallerex.kasukabecity.component.CoinCardTextSmallButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LeftBottomAnimationChara;
import com.tallerex.kasukabecity.component.MiniPopup;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.RewardButtons;
import com.tallerex.kasukabecity.component.RightBottomAnimationChara;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.component.dialog.ShortDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.component.dialog.ShortShellDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PackageType;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.farm.tutorial.GachaDecoScriptListener;
import com.tallerex.kasukabecity.scene.gacha.GachaConstants;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;
import com.tallerex.kasukabecity.scene.purchase.model.PurchaseTabModel;
import com.tallerex.kasukabecity.scene.shop.freemarket.FreeMarketDataManager;
import com.tallerex.kasukabecity.scene.shop.freemarket.FreeMarketScene;
import com.tallerex.kasukabecity.scene.shop.freemarket.FreeMarketScriptListener;
import com.tallerex.kasukabecity.scene.shop.model.ShopItemModel;
import com.tallerex.kasukabecity.scene.shop.model.ShopModel;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel;

/**
 * 財宝ショップシーン
 */
public class ShopScene extends SceneObject {

    /** タブリスト */
    private final IntMap<ShopTab> tabs = new IntMap<ShopTab>(ShopTabModel.TabType.values().length);
    /** 共通ヘッダータイトル部分 */
    private AtlasImage titlePrefixImage;
    /**
     * Holds the current tab's title image; it stays null until initTitleImage runs, and
     * onTabSwitch uses that null check to decide whether the old prefix and title images must be
     * hidden.
     */
    private AtlasImage titleImage;
    /** 文字でタイトルを表記する場合 */
    private final LabelObject titleText = new LabelObject(LabelObject.FontType.DEFAULT, 32, ColorConstants.SHOP_TITLE, ColorConstants.SHOP_TITLE_EDGE);
    /** タブボタン */
    private Group tabGroup;
    /**
     * Rebuilt by each refreshContentLayer call, because the content layer is cleared first.
     */
    private CloseButton closeButton;
    /**
     * Created only in debug-mode packages with bit value 2 of debugMode set, so onTabSwitch
     * null-checks it before changing its visibility.
     */
    private CommonSmallButton debugSearchButton;
    /**
     * At most one mini popup is tracked: showMiniPopup and onTabSwitch close the previous one
     * before anything else happens.
     */
    private MiniPopup popup;
    /**
     * A single info window is reused for all items; currentItem records which item it shows, and
     * showItemInfo toggles it on that basis.
     */
    private final InfoWindow infoWindow = new InfoWindow();
    /**
     * Not final: after the free market scene closes, a fresh ShopModel replaces it so the rebuilt
     * layer reflects changed game data, and every tab lookup goes through model.getCurrentTab().
     */
    private ShopModel model;

    /**
     * Scenes reopened after a cancelled placement set this to false, so onShowAnimationComplete
     * skips the opening voice.
     */
    public boolean playOpenVoice = true;
    /**
     * The owning farm scene, whose story manager, status bar, icon layer and deco placement this
     * scene drives.
     */
    private final FarmScene farmScene;
    /**
     * Left null while a story is active, so onTabSwitch checks for null before toggling it.
     */
    private RewardButtons rewardButtons;

    /**
     * Chosen by platform in the constructor, loaded there and unloaded in dispose, so both calls
     * refer to the same set.
     */
    private final ResourceManager.TextureAtlasSet atlasSet;

    /** 財宝買い方ボタン */
    private AbstractButton freeMarketButton;
    /**
     * Lives in farmScene.mainStatus rather than this scene's group, so closeScene removes it by
     * hand, and the dialogs below hide it while they are shown.
     */
    private ShopPurchaseButton purchaseButton;
    /**
     * The most recent window opened by onDeployMultiNewDeco; closeScene closes it without
     * animation, and the shortage dialogs refresh its buttons after a purchase.
     */
    private MultiPriceWindow multiPriceWindow;
    /**
     * Set only when init starts the free market tutorial; when set, the free market button hands
     * each new FreeMarketScene to it.
     */
    private FreeMarketScriptListener freeMarketScriptListener;

    /**
     * The second super argument is false, and useAnimation is cleared so the shop appears without
     * a transition.
     */
    public ShopScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, false);
        useAnimation = false;
        this.farmScene = farmScene;

        model = new ShopModel(rootStage.gameData);

        // iOS gets SHOP_IOS and every other platform SHOP_ANDROID; the load is only queued here
        // and completed by finishLoading in init.
        if (Application.ApplicationType.iOS == Gdx.app.getType()) {
            atlasSet = ResourceManager.TextureAtlasSet.SHOP_IOS;
        } else {
            atlasSet = ResourceManager.TextureAtlasSet.SHOP_ANDROID;
        }
        ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);

        autoDisposables.add(infoWindow);

        // When tutorial progress is exactly 45, the story is advanced on opening; addTutorialArrow
        // checks the same value later to point at the field deco.
        if (farmScene.isTutorial() && rootStage.gameData.coreData.tutorial_progress == 45) {
            farmScene.storyManager.nextAction();
        }
        // A GACHA_DECO story parked at WAITING_FOR_SHOP_SCENE_OPENED moves on as soon as the shop
        // is constructed.
        if (GachaDecoScriptListener.WAITING_FOR_SHOP_SCENE_OPENED == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GACHA_DECO)) {
            farmScene.storyManager.nextAction();
        }
        // DECO_LINK progress 10 is advanced and rewritten to 20, which is the value
        // addTutorialArrow looks for to mark deco 1054.
        if (10 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.DECO_LINK)) {
            farmScene.storyManager.nextAction();
            UserDataManager.setStoryProgress(rootStage.gameData, StoryId.DECO_LINK, 20);
        }
    }

    @Override
    protected void init(Group group) {
        // Blocks until queued assets, including the atlas set queued in the constructor, are
        // loaded, so the region lookups in refreshContentLayer find their textures.
        rootStage.assetManager.finishLoading();

        // The XP display is turned off while the shop is open; onCloseAnimation turns it back on.
        farmScene.mainStatus.showXp = false;

        refreshContentLayer();
        // 右下のショートカットボタンを追加
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        // The shortcut opens a PurchaseScene over the shop and hides itself once that scene has
        // shown, then reappears when it closes, so it never sits over the purchase screen.
        purchaseButton = new ShopPurchaseButton(rootStage, atlas.findRegion("common_button_plus"), atlas.findRegion("common_button_rubyshop")) {
            @Override
            public void onClick() {
                new PurchaseScene(rootStage, farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        purchaseButton.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        purchaseButton.setVisible(true);
                    }
                }.showScene(ShopScene.this);
            }
        };
        purchaseButton.setScale(0.18f);
        farmScene.mainStatus.addActor(purchaseButton);
        purchaseButton.setIconScale(2.2f);
        purchaseButton.setIconOffset(0f, 5f);
        // The padding of half the width and half the height widens the touch area around the small
        // scaled button.
        purchaseButton.setHitPadding(purchaseButton.getWidth() / 2f, purchaseButton.getHeight() / 2f);
        // Anchored to the bottom right of mainStatus, the parent it was added to above.
        PositionUtil.setAnchor(purchaseButton, Align.bottomRight, -35f, 65f);

        // チュートリアルでなければリワードボタンを追加
        if (!farmScene.storyManager.isActive()) {
            // リワードボタン
            rewardButtons = RewardButtons.create(rootStage, farmScene, this);
            // Reward buttons exist only outside stories; their visibility follows the storage rule
            // also applied in onTabSwitch.
            group.addActor(rewardButtons);
            PositionUtil.setAnchor(rewardButtons, Align.topRight, -20f, -90f);
            if (model.getCurrentTab().type == ShopTabModel.TabType.STORAGE) {
                rewardButtons.setVisible(false);
            } else {
                rewardButtons.setVisible(true);
            }

            // リワードバナーダイアログの表示
            if (model.shouldShowRewardBannerDialog(rootStage.environment.getTimeZone())) {
                // Once the reward banner dialog finishes appearing, the reward buttons blink to
                // draw attention to them.
                final RewardBannerDialog dialog = new RewardBannerDialog(rootStage) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        rewardButtons.blink();
                    }
                };
                // 0.1秒遅らせて表示する
                addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dialog.showScene(ShopScene.this);
                    }
                })));
            }
        }

        // チュートリアル要素チェック
        if (farmScene.storyManager.isActive()) {
            // 0.5秒後にチュートリアルアローをつける
            addAction(Actions.sequence(
                    Actions.delay(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Runs half a second after init so the tab contents are in place
                            // before arrows are attached to their items.
                            addTutorialArrow();
                        }
                    })));
        } else {
            // The free market tutorial is considered only when no other story is running.
            if (FreeMarketDataManager.isReadyToStartFreeMarketTutorial(rootStage.gameData)) {
                startFreeMarketTutorial();
            }
        }
        // Hidden during any active story, so the player cannot leave the scripted flow through the
        // purchase screen.
        purchaseButton.setVisible(!farmScene.storyManager.isActive());

        // デバッグモードパッケージの場合のみ表示
        if (PackageType.isDebugModePackage() && (rootStage.debugMode & 2) != 0) {
            // 装飾検索ボタン
            group.addActor(debugSearchButton = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    // Searches within the tab that is current at click time, not the one current
                    // when the button was built.
                    ShopTab shopTab = tabs.get(model.getCurrentTab().type.index);
                    shopTab.search();
                }
            });
            // Halves the button and its image group, then halves the image and shadow scales and
            // scales the touch area by 0.6, re-centring each part so the smaller button stays
            // aligned.
            debugSearchButton.setSize(debugSearchButton.getWidth() / 2f, debugSearchButton.getHeight() / 2f);
            debugSearchButton.imageGroup.setSize(debugSearchButton.imageGroup.getWidth() / 2f, debugSearchButton.imageGroup.getHeight() / 2f);
            PositionUtil.setCenter(debugSearchButton.imageGroup, 0f, 0f);
            // Like the reward buttons, hidden on the storage tab.
            debugSearchButton.setVisible(model.getCurrentTab().type != ShopTabModel.TabType.STORAGE);
            LabelObject labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 20);
            debugSearchButton.imageGroup.addActor(labelObject);
            labelObject.setAlignment(Align.center);
            labelObject.setText("Search deco");
            labelObject.setColor(Color.BLACK);
            PositionUtil.setCenter(labelObject, 0f, 0f);
            debugSearchButton.image.setScale(debugSearchButton.image.getScaleX() * 0.5f);
            PositionUtil.setCenter(debugSearchButton.image, 0f, 0f);
            debugSearchButton.shadow.setScale(debugSearchButton.shadow.getScaleX() * 0.5f);
            PositionUtil.setCenter(debugSearchButton.shadow, 5f, -5f);
            debugSearchButton.touchArea.setScale(debugSearchButton.touchArea.getScaleX() * 0.6f);
            PositionUtil.setCenter(debugSearchButton.touchArea, 0f, 0f);

            PositionUtil.setAnchor(debugSearchButton, Align.topLeft, 100f, -80f);
        }
    }

    /**
     * Rebuilds everything in contentLayer from the current model; init calls it, and the free
     * market scene's closeScene calls it again after replacing the model. Order matters:
     * setupShopTabs must fill tabs before the current tab is looked up, and initBg adds the
     * background first so it is drawn under everything else.
     */
    private void refreshContentLayer() {
        contentLayer.clear();
        setupShopTabs();
        initBg(contentLayer);

        // A text title is always added; when the shop atlas holds a region named after the tab
        // title, initTitleImage shows that image instead and hides the text.
        TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
        String title = LocalizeHolder.INSTANCE.getText(model.getCurrentTab().title);
        titleText.setFontSize(32);
        titleText.setAlignment(Align.center);
        titleText.setText(title);
        contentLayer.addActor(titleText);
        PositionUtil.setAnchor(titleText, Align.top, -10f, -35f);
        if (atlas.findRegion(model.getCurrentTab().title) != null) {
            initTitleImage(contentLayer);
        }

        // The map key is the tab type's index, the same key setupShopTabs used with put.
        ShopTab tab = tabs.get(model.getCurrentTab().type.index);
        ShopTabContents shopTabContents = tab.getContents();
        contentLayer.addActor(shopTabContents);
        PositionUtil.setAnchor(shopTabContents, Align.center, 0f, 0f);
        tab.select();
        // During the GACHA_DECO story the initial tab's items cannot be touched; the player has to
        // go through the storage tab, which stays touchable.
        if (farmScene.storyManager.isActive() && farmScene.storyManager.story_id == StoryId.GACHA_DECO) {
            shopTabContents.setTouchable(Touchable.disabled);
        }

        setupTabGroup();

        // Adds a bold label with the localized develop_text1 text at the top right.
        LabelObject debugText = new LabelObject(LabelObject.FontType.BOLD, 16, ColorConstants.TEXT_BASIC, Color.WHITE, LabelObject.BorderType.LIGHT);
        debugText.setText(LocalizeHolder.INSTANCE.getText("develop_text1"));
        debugText.setAlignment(Align.center);
        contentLayer.addActor(debugText);
        PositionUtil.setAnchor(debugText, Align.topRight, -220f, -42.5f);

        // ？ボタン
        float nudgeX = RootStage.isIPhoneX ? 45 : 0;
        // nudgeX moves the question button 45 units right when RootStage.isIPhoneX is true, and
        // leaves it at x 5 otherwise.
        QuestionButton questionButton = new QuestionButton(this, QuestionButton.PageType.SHOP);
        contentLayer.addActor(questionButton);
        PositionUtil.setAnchor(questionButton, Align.topLeft, 5 + nudgeX, -105f);

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                ShopScene.this.closeScene();
            }
        };
        // Multiplies the current scale by 3/4 and RootStage.WIDE_SCALE; for example a scale of 1
        // with WIDE_SCALE 1.2 gives 0.9.
        closeButton.setScale(closeButton.getScaleX() * 3 / 4f * RootStage.WIDE_SCALE);
        contentLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10f, -10f);
        // Hiding the close button during a story goes together with onBack ignoring the back key
        // then, so the shop cannot be left mid-script.
        if (farmScene.storyManager.isActive()) {
            closeButton.setVisible(false);
        }
    }

    /**
     * Creates one ShopTab and one callback bound to its tab model for each entry in model.tabs,
     * storing them by type index; put replaces any tab left from an earlier build under the same
     * index. The DEBUG tab is skipped unless this is a debug-mode package with bit value 2 of
     * debugMode set.
     */
    void setupShopTabs() {
        for (IntMap.Entry<ShopTabModel> entry : model.tabs) {
            ShopTabModel shopTabModel = entry.value;
            if (shopTabModel.type == ShopTabModel.TabType.DEBUG) {
                if (!PackageType.isDebugModePackage()) {
                    continue;
                }
                if ((rootStage.debugMode & 2) == 0) {
                    Logger.debug("DEBUG 表示モード OFF");
                    continue;
                } else {
                    Logger.debug("DEBUG 表示モード ON");
                }
            }
            ShopCallbackImpl callback = new ShopCallbackImpl(rootStage, shopTabModel, farmScene);
            ShopTab shopTab = new ShopTab(rootStage, farmScene, shopTabModel, callback);
            // Registered for automatic disposal along with the scene; dispose also walks the tabs
            // map.
            autoDisposables.add(shopTab);
            shopTab.setScale(shopTab.getScaleX() * 0.66f);
            // In a story all tab buttons are made untouchable, except the storage tab during
            // GACHA_DECO, because that tutorial's next step is tapping it.
            if (farmScene.storyManager.isActive()) {
                if (farmScene.storyManager.story_id == StoryId.GACHA_DECO &&
                        shopTabModel.type == ShopTabModel.TabType.STORAGE) {
                    // チュートリアル中だがデコガチャチュートリアルの収納タブだけtouchableをdisabledにするの除外
                    Logger.debug("チュートリアル中だがデコガチャチュートリアルの収納タブだけtouchableをdisabledにするの除外");
                } else {
                    shopTab.setTouchable(Touchable.disabled);
                }
            }
            this.tabs.put(shopTab.model.type.index, shopTab);
        }
    }

    /**
     * Lays the tab buttons out left to right in the map's iteration order, 105 units apart. The
     * group width is 100 per tab plus 5 per gap, so 4 tabs give 415, and the tabs sit at x = -30,
     * 75, 180 and 285.
     */
    void setupTabGroup() {
        tabGroup = new Group();
        tabGroup.setSize(100 * tabs.size + (tabs.size - 1) * 5, 40);
        contentLayer.addActor(tabGroup);
        PositionUtil.setAnchor(tabGroup, Align.bottom, 0, 5f);
        int index = 0;
        for (IntMap.Entry<ShopTab> entry : tabs) {
            ShopTab shopTab = entry.value;
            tabGroup.addActor(shopTab);
            shopTab.setPosition(index * (100 + 5) - 30f, -15f);
            index++;
        }
    }

    /**
     * Needs a parent already: the fill rectangle takes its size from getParent().
     */
    private void initBg(Group group) {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        // 背景を覆い隠すEmptyBgを描画
        TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
        FillRectObject fillRectObject = new FillRectObject(ColorConstants.SHOP_BG);
        fillRectObject.setSize(getParent().getWidth(), getParent().getHeight());
        group.addActor(fillRectObject);

        // １つめの背景
        AtlasImage backgroundImage = new AtlasImage(atlas.findRegion("shop_back"));
        // The main background is drawn at a quarter of its alpha over the solid SHOP_BG fill.
        backgroundImage.getColor().a *= 0.25f;
        group.addActor(backgroundImage);
        PositionUtil.setCenter(backgroundImage, 0f, 0f);

        AtlasImage upperDecoUnderImage = new AtlasImage(atlas.findRegion("shop_top_under"));
        // Stretched horizontally to the scene width and squashed to 0.65 vertically; a region 640
        // wide in a 1280-wide scene gets scale x 2.
        upperDecoUnderImage.setScale(getWidth() / upperDecoUnderImage.getWidth(), 0.65f);
        group.addActor(upperDecoUnderImage);
        PositionUtil.setAnchor(upperDecoUnderImage, Align.top, 0, 0f);

        AtlasImage upperDecoUnderImage2 = new AtlasImage(atlas.findRegion("shop_top_under"));
        upperDecoUnderImage2.setScale(getWidth() / upperDecoUnderImage2.getWidth(), 0.65f);
        // A vertically flipped copy of the same strip frames the bottom edge.
        upperDecoUnderImage2.setVFlip(true);
        group.addActor(upperDecoUnderImage2);
        PositionUtil.setAnchor(upperDecoUnderImage2, Align.bottom, 0f, -5f);

        // Tapping the bottom-left character plays a voice clip.
        LeftBottomAnimationChara leftBottomAnchorChara = new LeftBottomAnimationChara(rootStage.assetManager) {
            @Override
            public void onTap() {
                rootStage.voiceManager.play("voice/shinchan_1098.mp3");
            }
        };
        leftBottomAnchorChara.setOrigin(Align.bottomLeft);
        leftBottomAnchorChara.setScale(leftBottomAnchorChara.getScaleX() * 0.63f);
        group.addActor(leftBottomAnchorChara);
        PositionUtil.setAnchor(leftBottomAnchorChara, Align.bottomLeft, 0, 0);

        // The free market button and the bottom-right character share that corner; only one of the
        // two is created.
        if (FreeMarketDataManager.canUseFreeMarket(rootStage.gameData)) {
            // 財宝の買い方ボタン
            freeMarketButton = createFreeMarketButton(atlas);
            autoDisposables.add(freeMarketButton);
            group.addActor(freeMarketButton);
            freeMarketButton.setScale(freeMarketButton.getScaleX() * 1.3f);
            PositionUtil.setAnchor(freeMarketButton, Align.bottomRight, -20f, 5f);
            final GameData gameData = rootStage.gameData;
            if (FreeMarketDataManager.isReadyToStartFreeMarketTutorial(gameData)) {
                // The RepeatAction is created empty and filled afterwards so the runnable can
                // refer to it and remove itself. Each frame it checks FREE_MARKET progress; at 10
                // it attaches an arrow and stops.
                final RepeatAction observer = Actions.forever(null);
                observer.setAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (UserDataManager.getStoryProgress(gameData, StoryId.FREE_MARKET) == 10) {
                            TutorialArrow arrow = new TutorialArrow(rootStage.assetManager);
                            freeMarketButton.addActor(arrow);
                            PositionUtil.setAnchor(arrow, Align.top, 0, 100);
                            freeMarketButton.removeAction(observer);
                            // Groupでラップしてから contentLayer に貼り付ける
                            Group wrapper = new Group();
                            wrapper.setSize(getWidth(), getHeight());
                            contentLayer.addActor(wrapper);
                            wrapper.addActor(freeMarketButton);
                        }
                    }
                }));
                freeMarketButton.addAction(observer);
            }
        } else {
            RightBottomAnimationChara rightBottomAnimationChara = new RightBottomAnimationChara(rootStage.assetManager);
            rightBottomAnimationChara.setOrigin(Align.bottomRight);
            rightBottomAnimationChara.setScale(rightBottomAnimationChara.getScaleX() * 0.65f);
            contentLayer.addActor(rightBottomAnimationChara);
            PositionUtil.setAnchor(rightBottomAnimationChara, Align.bottomRight, 0, 0);
        }
    }

    /**
     * Before opening the free market the current tab's scroll x is saved, because returning
     * rebuilds every tab from a new model.
     */
    private AbstractButton createFreeMarketButton(TextureAtlas atlas) {
        return new AbstractButton(rootStage, atlas.findRegion("shop_icon_matsuzaka")) {
            @Override
            public void onClick() {
                rootStage.gameData.sessionData.shopScroll.put(model.getCurrentTab().type.index, tabs.get(model.getCurrentTab().type.index).getContents().getScrollPosition().x);
                FreeMarketScene freeMarketScene = new FreeMarketScene(rootStage, farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        // The shop's own contents are hidden while the free market is on screen
                        // and shown again in closeScene.
                        super.onShowAnimationComplete();
                        ShopScene.this.contentLayer.setVisible(false);
                        if (farmScene.storyManager.isActive() && farmScene.storyManager.story_id == StoryId.FREE_MARKET) {
                            farmScene.storyManager.nextAction();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // This closeScene is the anonymous FreeMarketScene override below, so the
                        // shop is rebuilt before the shop itself is closed.
                        closeScene();
                        ShopScene.this.closeScene();
                    }

                    @Override
                    public void closeScene() {
                        super.closeScene();
                        // A new model plus a rebuilt layer picks up whatever the free market
                        // changed in game data.
                        ShopScene.this.model = new ShopModel(rootStage.gameData);
                        ShopScene.this.refreshContentLayer();
                        ShopScene.this.contentLayer.setVisible(true);
                    }
                };
                // Hands the scene to the tutorial listener so the script can drive it.
                if (freeMarketScriptListener != null) {
                    freeMarketScriptListener.setFreeMarketScene(freeMarketScene);
                }
                freeMarketScene.useAnimation = false;
                freeMarketScene.showScene(ShopScene.this);
            }
        };
    }

    /**
     * Builds the title as the prefix image plus the tab's own image, both at scale 0.675, side by
     * side with 13 units of overlap. For widths 200 and 300 the group is 200*0.675 + 300*0.675 -
     * 13 = 324.5 wide, and its height is the taller of the two scaled heights.
     */
    private void initTitleImage(Group group) {
        TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        // Shop の文字と商品名をgroupで纏める
        Group tmpGroup = new Group();
        // 接頭の文字
        titlePrefixImage = new AtlasImage(atlas.findRegion("shop_font"));
        // タブ名
        titleImage = new AtlasImage(atlas.findRegion(model.getCurrentTab().title));
        titlePrefixImage.setScale(0.675f);
        titleImage.setScale(0.675f);
        tmpGroup.setSize(titlePrefixImage.getWidth() * 0.675f + titleImage.getWidth() * 0.675f - 13, Math.max(titlePrefixImage.getHeight() * 0.675f, titleImage.getHeight() * 0.675f));
        tmpGroup.addActor(titlePrefixImage);
        tmpGroup.addActor(titleImage);

        PositionUtil.setAnchor(titlePrefixImage, Align.left, 0, 0);
        PositionUtil.setAnchor(titleImage, Align.right, 0, 0);

        group.addActor(tmpGroup);
        PositionUtil.setAnchor(tmpGroup, Align.top, 0, 0f);
        // The image title replaces the text title; onTabSwitch shows the text again for tabs
        // without an image.
        titleText.setVisible(false);
    }

    @Override
    protected void dispose() {
        // Disposes every tab and then releases the atlas set loaded in the constructor.
        for (ShopTab tab : tabs.values()) {
            tab.dispose();
        }
        ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
    }

    @Override
    public void closeScene() {
        // An open multi-price window is closed at once, without animation, so it does not outlive
        // the shop.
        if (multiPriceWindow != null) {
            multiPriceWindow.useAnimation = false;
            multiPriceWindow.closeScene();
        }
        super.closeScene();
        // The shortcut belongs to mainStatus, which stays on screen, so it has to be removed
        // explicitly.
        purchaseButton.remove();

        ShopTab shopTab = tabs.get(model.getCurrentTab().type.index);
        // Stores the current tab's scroll x so the next shop can restore it, then refreshes the
        // shop badge with the count of new decos.
        rootStage.gameData.sessionData.shopScroll.put(shopTab.model.type.index, shopTab.getContents().getScrollPosition().x);
        farmScene.iconLayer.showShopBadge(rootStage.gameData.userData.new_decos.size());
    }

    @Override
    protected void onBack() {
        if (!farmScene.isTutorial() && !farmScene.storyManager.isActive()) {
            super.onBack();
        }
    }

    /**
     * 購入と同時に配置
     *
     * @param item      商品
     * @param itemModel 購入するitemModel
     */
    private void deployNewDeco(final ShopItem item, final ShopItemModel.ShopItemStatusModel itemModel) {
        // Closes the shop at once and enters placement mode for the item. Payment happens only in
        // onComplete through buyDeco, so a cancelled placement costs nothing; cancelling instead
        // opens a fresh ShopScene, because this one is already closed.
        useAnimation = false;
        closeScene();
        final int id = item.model.shop.id;
        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                // 配置完了時処理
                Logger.debug("配置完了");
                buyDeco(item, itemModel);

                farmScene.restoreDecoLayerMode();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                // 配置キャンセル時処理
                Logger.debug("配置キャンセル");

                // ShopSceneを開く
                ShopScene shopScene = new ShopScene(rootStage, farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        // The farm is hidden behind the reopened shop and shown again when it
                        // closes.
                        farmScene.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        farmScene.setVisible(true);
                    }
                };
                shopScene.playOpenVoice = false;
                shopScene.showQueue();

                farmScene.restoreDecoLayerMode();
            }
        };

        Shop shop = ShopHolder.INSTANCE.findById(id);
        farmScene.deployMode(shop);
        farmScene.farmLayer.moveDecoLayer.resetLastDeployXy();
        farmScene.startDeployDeco(id, true, onComplete, onCancel, true);
    }

    /**
     * 収納からの配置
     */
    private void deployFromStorage(final ShopItem item) {
        // Placement from storage charges nothing; on completion the stored count for the id drops
        // by one.
        Logger.debug("収納から配置");
        useAnimation = false;
        closeScene();
        final int id = item.model.shop.id;

        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                // 配置完了時処理
                UserDataManager.addStorage(rootStage.gameData, id, -1);
                if (farmScene.isTutorial()) {
                    farmScene.storyManager.nextAction();
                }
                // Integer.valueOf makes this remove the id by value instead of treating it as a
                // list index.
                rootStage.gameData.userData.new_decos.remove(Integer.valueOf(id));
                // The badge count is refreshed right after the id leaves the new-deco list, and
                // quest checks run after the layer mode is restored.
                farmScene.iconLayer.showShopBadge(rootStage.gameData.userData.new_decos.size());


                farmScene.restoreDecoLayerMode();
                farmScene.checkQuestClear();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                // Cancelling reopens a new shop without its opening voice, as in deployNewDeco.
                ShopScene shopScene = new ShopScene(rootStage, farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        farmScene.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        farmScene.setVisible(true);
                    }
                };
                shopScene.playOpenVoice = false;
                shopScene.showQueue();

                farmScene.restoreDecoLayerMode();
            }
        };
        Shop shop = ShopHolder.INSTANCE.findById(id);
        farmScene.deployMode(shop);
        farmScene.farmLayer.moveDecoLayer.resetLastDeployXy();
        farmScene.startDeployDeco(id, false, onComplete, onCancel, true);
    }

    /**
     * コレクションコンプリートチェック
     */
    private void checkDecoCollection(ShopItem item) {
        // Marks a collection deco as purchased the first time it is bought; repeat purchases leave
        // the flag as it is.
        Shop shop = ShopHolder.INSTANCE.findById(item.model.shop.id);
        if (CollectionManager.isDecoForCollection(shop)) {
            if (!CollectionManager.isDecoPurchased(rootStage.gameData, shop)) {
                CollectionManager.setDecoPurchased(rootStage.gameData, shop);
            }
        }
    }


    /**
     * コレクションコンプリートチェック
     */
    private void checkShellCollection(ShopItemModel.ShopItemStatusModel model) {
        // Only shell payments count: the price paid is added as progress to the award returned by
        // findByType(8, 0), if one exists.
        if (model.status == ShopItemModel.Status.shell) {
            Award award = AwardHolder.INSTANCE.findByType(8, 0);
            if (award != null) {
                CollectionManager.addAwardProgress(rootStage.gameData, award.id, model.price);
            }
        }
    }


    /**
     * itemのinfoWindowを表示
     */
    private void showItemInfo(ShopItem item) {
        // Tapping the same item twice closes the window: the first check removes it and the second
        // clears currentItem. Tapping another item moves the window there, and null, sent by a tap
        // on the window itself, just closes it.
        if (infoWindow.currentItem != null) {
            infoWindow.remove();
        }
        if (infoWindow.currentItem == item) {
            infoWindow.remove();
            infoWindow.currentItem = null;
            return;
        }
        if (item == null) {
            infoWindow.currentItem = null;
            return;
        }

        // currentItem is assigned first; InfoWindow.init dereferences it.
        infoWindow.currentItem = item;
        ShopTabContents contents = tabs.get(model.getCurrentTab().type.index).getContents();
        contents.scrollWidget.addActor(infoWindow);
        // スクロールグループからの相対位置を算出
        Vector2 pos = new Vector2(item.infoIcon.getX(), item.infoIcon.getY());
        // The info icon's position is converted into scrollWidget coordinates so the window
        // scrolls with the items; it is then placed 235 left and 20 above that point.
        item.infoIcon.localToAscendantCoordinates(contents.scrollWidget, pos);
        infoWindow.setPosition(pos.x - 235f, pos.y + 20f);
    }

    /**
     * Shows a small popup over an item and closes it as soon as the current tab scrolls.
     */
    private void showMiniPopup(ShopItem item, String text) {
        if (popup != null) {
            popup.closeRightNow();
        }
        popup = new MiniPopup(rootStage, null, null, text, ColorConstants.TEXT_BASIC);

        // タップ時のスクロールポジション
        final float startX = tabs.get(model.getCurrentTab().type.index).getContents().getScrollPosition().x;
        final float startY = tabs.get(model.getCurrentTab().type.index).getContents().getScrollPosition().y;
        // スクロールされたら消す
        popup.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                // A move of more than 1 on either axis from the scroll at tap time closes the
                // popup; starting at x 120, a scroll to 121.5 closes it while 120.8 does not.
                if (!MathUtils.isEqual(tabs.get(model.getCurrentTab().type.index).getContents().getScrollPosition().x, startX, 1) ||
                        !MathUtils.isEqual(tabs.get(model.getCurrentTab().type.index).getContents().getScrollPosition().y, startY, 1)) {
                    popup.closeRightNow();
                }
            }
        })));
        item.addActor(popup);
        // Shrinks the popup to three quarters of its scale and centres it on the item.
        popup.setScale(popup.getScaleX() * 0.75f);
        PositionUtil.setCenter(popup, 0f, 0f);
    }

    /**
     * チュートリアル要素を追加
     */
    private void addTutorialArrow() {
        // Progress 45: the arrow points at the HATAKE_ID item and every other item in the current
        // tab loses its touch area. On wide screens the arrow sits under the item and is turned
        // 180 degrees.
        if (rootStage.gameData.coreData.tutorial_progress == 45) {
            // チュートリアルアローを装飾10001につけ、他の商品には touchable 無効にする
            ShopTabContents contents = tabs.get(model.getCurrentTab().type.index).getContents();
            for (ShopItem item : contents.items) {
                if (UserDataManager.HATAKE_ID == item.model.shop.id) {
                    farmScene.storyManager.addArrow(item);
                    if (RootStage.isWideScreen()) {
                        PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.bottom, 0, 0);
                        farmScene.storyManager.currentArrow.setRotation(180f);
                    } else {
                        PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, 10f);
                    }
                } else {
                    item.disabledTouchArea();
                }
            }
        }
        // GACHA_DECO at CHOOSE_DECO points at the storage tab and returns, so the DECO_LINK check
        // below is skipped in that case.
        if (GachaDecoScriptListener.CHOOSE_DECO == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GACHA_DECO)) {
            for (ShopTab shopTab : tabs.values()) {
                if (shopTab.model.type == ShopTabModel.TabType.STORAGE) {
                    farmScene.storyManager.addArrow(shopTab);
                    PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.top, 0, shopTab.getHeight());
                    return;
                }
            }
        }
        // DECO_LINK progress 20, set in the constructor, points at deco 1054 in the current tab
        // and disables the other items.
        if (20 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.DECO_LINK)) {
            // チュートリアルアローを装飾1054につけ、他の商品には touchable 無効にする
            ShopTabContents contents = tabs.get(model.getCurrentTab().type.index).getContents();
            for (ShopItem item : contents.items) {
                if (1054 == item.model.shop.id) {
                    farmScene.storyManager.addArrow(item);
                    if (RootStage.isWideScreen()) {
                        PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 100, 20);
                        farmScene.storyManager.currentArrow.setRotation(-90f);
                    } else {
                        PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, 100f);
                    }
                } else {
                    item.disabledTouchArea();
                }
            }
        }
    }


    /**
     * 購入と同時に配置時の購入処理
     */
    private void buyDeco(ShopItem item, ShopItemModel.ShopItemStatusModel itemModel) {
        // The chosen payment status takes the cost and plays its effect, then the quest,
        // collection and daily mission counters advance by one purchase for the item's tab number.
        itemModel.status.payCost(rootStage.gameData, item.model, itemModel);
        itemModel.status.showEffect(rootStage.effectLayer, farmScene, itemModel.price);
        // クエスト進捗追加
        QuestManager.progressQuestType1(rootStage.gameData);
        // クエスト進捗追加
        QuestManager.progressQuestType28(rootStage.gameData, item.model.shop.id);

        checkDecoCollection(item);
        checkShellCollection(itemModel);

        rootStage.voiceManager.play("voice/shinchan_1007.mp3");
        DailyMissionManager.addCount(farmScene, rootStage.gameData, DailyMission.MissionType.DECO, item.model.shop.tab_number, 1);
    }

    /**
     * The talk layer goes on the help layer above the scene; the listener is kept so the free
     * market button can pass it the scene it opens.
     */
    private void startFreeMarketTutorial() {
        StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
        rootStage.helpLayer.addActor(layer);
        freeMarketScriptListener = new FreeMarketScriptListener(rootStage, farmScene, this);
        farmScene.storyManager.start(layer, StoryId.FREE_MARKET, freeMarketScriptListener);
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        if (playOpenVoice) {
            // ショップボイス再生
            rootStage.voiceManager.play("voice/shinchan_1062.mp3");
        }
    }

    @Override
    public void onCloseAnimation() {
        // XP display returns once the shop has closed; tutorial progress 47 advances the story at
        // this point.
        super.onCloseAnimation();
        farmScene.mainStatus.showXp = true;

        if (rootStage.gameData.coreData.tutorial_progress == 47) {
            farmScene.storyManager.nextAction();
        }
    }

    /**
     * One instance per tab; tabModel is that tab's model, which onTabSwitch makes current.
     */
    private class ShopCallbackImpl implements ShopCallback {
        private final RootStage rootStage;
        private final ShopTabModel tabModel;
        private final FarmScene farmScene;

        public ShopCallbackImpl(RootStage rootStage, ShopTabModel tabModel, FarmScene farmScene) {
            this.rootStage = rootStage;
            this.tabModel = tabModel;
            this.farmScene = farmScene;
        }

        @Override
        public void onTabSwitch(ShopTab tabButton) {
            ShopTab prevShopTab = tabs.get(model.getCurrentTab().type.index);
            if (popup != null) {
                popup.closeRightNow();
            }
            prevShopTab.unselect();
            ShopTabContents prevContents = prevShopTab.getContents();
            rootStage.gameData.sessionData.shopScroll.put(prevContents.tabType.index, prevContents.getScrollPosition().x);
            model.setCurrentTab(tabModel);
            // 選択状態にしてから切り替える
            tabButton.select();

            for (ShopItem item : tabButton.getContents().items) {
                item.refresh();
            }

            ShopTabContents contents = tabs.get(model.getCurrentTab().type.index).getContents();
            // addActorBefore draws the new contents under the old ones until the old ones are
            // removed below.
            contentLayer.addActorBefore(prevContents, contents);
            PositionUtil.setAnchor(contents, Align.center, 0, 0f);
            contents.setScrollX(rootStage.gameData.sessionData.shopScroll.get(model.getCurrentTab().type.index, 0));

            contentLayer.removeActor(prevContents, true);

            // In the GACHA_DECO tutorial, opening the storage tab points the arrow at the deco
            // earned in the tutorial and makes every other stored item untouchable.
            if (GachaDecoScriptListener.CHOOSE_DECO == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GACHA_DECO) &&
                    tabButton.model.type == ShopTabModel.TabType.STORAGE) {
                // デコガチャチュートリアルのオブジェをタップする
                for (ShopItem item : tabButton.getContents().items) {
                    if (GachaConstants.EARNED_DECO_ID_BY_TUTORIAL == item.model.shop.id) {
                        farmScene.storyManager.addArrow(item);
                        if (RootStage.isWideScreen()) {
                            PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.bottom, 0, 0);
                            farmScene.storyManager.currentArrow.setRotation(180f);
                        } else {
                            PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, 10f);
                        }
                    } else {
                        item.setTouchable(Touchable.disabled);
                    }
                }
            }

            TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
            // Old title images are hidden before the new title is chosen, so no two titles show at
            // once.
            if (titleImage != null) {
                contentLayer.removeActor(titlePrefixImage);
                contentLayer.removeActor(titleImage);
                titlePrefixImage.setVisible(false);
                titleImage.setVisible(false);
            }
            if (atlas.findRegion(model.getCurrentTab().title) == null) {
                String title = LocalizeHolder.INSTANCE.getText(tabModel.title);
                titleText.setAlignment(Align.center);
                titleText.setText(title);
                titleText.setVisible(true);
            } else {
                initTitleImage(contentLayer);
            }

            Color color = ShopScene.this.getColor();
            // The new contents fade in from alpha 0 to 1 over half a second, keeping the scene's
            // own colour.
            contents.setColor(color.r, color.g, color.b, 0f);
            contents.addAction(Actions.alpha(1f, 0.5f));

            // 収納タブではリワードボタンを非表示にする
            if (rewardButtons != null) {
                if (tabButton.model.type == ShopTabModel.TabType.STORAGE) {
                    rewardButtons.setVisible(false);
                } else {
                    rewardButtons.setVisible(true);
                }
            }

            if (debugSearchButton != null) {
                debugSearchButton.setVisible(tabButton.model.type != ShopTabModel.TabType.STORAGE);
            }

        }

        @Override
        public void onDeployNewDeco(final ShopItem item, final ShopItemModel.ShopItemStatusModel model) {
            // Hands off to the scene, which closes the shop and starts placement.
            ShopScene.this.deployNewDeco(item, model);
        }

        @Override
        public void onDeployMultiNewDeco(ShopItem item) {
            // Kept in a field so closeScene and the shortage dialogs can reach it.
            multiPriceWindow = new MultiPriceWindow(rootStage, item);
            multiPriceWindow.showScene(ShopScene.this);
        }

        @Override
        public void onClickInfoIcon(ShopItem item) {
            ShopScene.this.showItemInfo(item);
        }

        @Override
        public void onDeployFromStorage(ShopItem item) {
            ShopScene.this.deployFromStorage(item);
        }

        @Override
        public void onClickShort(ShopItem item, ShopItemModel.ShopItemStatusModel model) {
            // Shortage is price minus what the player holds, for example 500 - 320 = 180. Shells
            // open the shell shortage dialog, tagged with a SHOP cause carrying the shop id; any
            // other currency gets a generic dialog showing its icon and the shortage.
            int shortage = model.price - model.status.getPossession(rootStage.gameData);
            switch (model.status) {
                case shell:
                    ApiCause.CauseType causeType = ApiCause.CauseType.SHOP;
                    ApiCause cause = new ApiCause(causeType, "shop_id=" + item.model.shop.id);
                    ShopShortShellDialog shopShortShellDialog = new ShopShortShellDialog(rootStage, farmScene, shortage, cause, item, this, model);
                    shopShortShellDialog.showScene(ShopScene.this);
                    break;
                default:
                    String title = LocalizeHolder.INSTANCE.getText("sh_text1", "");
                    ObjectMap<TextureAtlas.AtlasRegion, Integer> shortageIcons = new ObjectMap<TextureAtlas.AtlasRegion, Integer>();
                    shortageIcons.put(model.status.getIconRegion(rootStage.assetManager), shortage);
                    ShortDialog dialog = new ShortDialog(rootStage, farmScene, title, "", shortageIcons, GeneralIcon.IconType.RUBY, shortage) {
                        // This override only sets useAnimation to false.
                        @Override
                        public void onCloseAnimation() {
                            useAnimation = false;
                        }
                    };
                    dialog.showScene(ShopScene.this);
                    break;
            }
        }

        @Override
        public void onClickRubyShort(ShopItem item, ShopItemModel.ShopItemStatusModel model) {
            // Same shortage calculation as onClickShort, shown in the ruby shortage dialog.
            int shortage = model.price - model.status.getPossession(rootStage.gameData);
            ShopShortRubyDialog shopShortRubyDialog = new ShopShortRubyDialog(rootStage, farmScene, shortage, item);
            shopShortRubyDialog.showScene(ShopScene.this);
        }

        @Override
        public void onClickLocked(ShopItem item) {
            // Locked and sold-out items both show a mini popup over the item, each with its own
            // localized text.
            String text = LocalizeHolder.INSTANCE.getText("sh_text4", "");
            ShopScene.this.showMiniPopup(item, text);
        }

        @Override
        public void onClickSoldOut(ShopItem item) {
            String text = LocalizeHolder.INSTANCE.getText("sh_text5", "");
            ShopScene.this.showMiniPopup(item, text);
        }
    }

    /**
     * Info bubble sized to its background image at 0.84 scale; a tap anywhere on it calls
     * showItemInfo(null), which closes it.
     */
    private class InfoWindow extends AbstractComponent {
        private ShopItem currentItem;
        private final LabelObject desc = new LabelObject(LabelObject.FontType.DEFAULT, 20);

        public InfoWindow() {
            TextureAtlas atlas = ShopScene.this.rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            AtlasImage infoWindowImage = new AtlasImage(atlas.findRegion("common_window_info"));
            infoWindowImage.setScale(infoWindowImage.getScaleX() * 0.84f);
            setSize(infoWindowImage.getWidth() * infoWindowImage.getScaleX(), infoWindowImage.getHeight() * infoWindowImage.getScaleY());
            addActor(infoWindowImage);
            PositionUtil.setCenter(infoWindowImage, 0f, 0f);
            addActor(desc);

            this.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ShopScene.this.showItemInfo(null);
                }
            });
        }

        @Override
        public void dispose() {
        }

        @Override
        public void init() {
            // The text is wrapped at 20 less than the window width and packed, then widened to 85%
            // of the window and centred 10 up. A centred y below 65 is raised to 65, so a result
            // of 50 becomes 65.
            desc.setAlignment(Align.center);
            desc.setWidth(getWidth() - 20f);
            desc.setWrap(true);
            desc.setText(currentItem.model.getPopupText(ShopScene.this.rootStage.gameData.sessionData.lang));
            desc.pack();
            desc.setWidth(this.getWidth() * 0.85f);
            PositionUtil.setCenter(desc, 0, 10);
            if (desc.getY() < 65f) {
                desc.setY(65f);
            }
        }
    }

    /**
     * Shell shortage dialog whose button links to the shell purchase tab; closing it refreshes
     * item states and any open multi-price window.
     */
    private class ShopShortShellDialog extends ShortShellDialog {
        private int shortCount;
        private ShopItem item;

        public ShopShortShellDialog(RootStage rootStage, FarmScene farmScene, int shortCount, ApiCause cause, ShopItem item, ShopCallbackImpl shopCallbackImpl, final ShopItemModel.ShopItemStatusModel model) {
            super(rootStage, farmScene, shortCount, cause, LocalizeHolder.INSTANCE.getText("sh_text12"));
            this.item = item;
            this.shortCount = shortCount;
        }

        @Override
        protected void init(Group group) {
            // The button built by the superclass is replaced by one showing the shell icon and the
            // shortage count, 120 below the window centre.
            super.init(group);
            if (shortButton != null) {
                shortButton.remove();
            }

            shortButton = new CoinCardTextButton(rootStage, GeneralIcon.IconType.SHELL, shortCount, getButtonText()) {
                @Override
                public void onClick() {
                    ShopShortShellDialog.this.onClick();
                }
            };
            window.addActor(shortButton);
            PositionUtil.setCenter(shortButton, 0f, -120f);
            refreshButtonLabelColor();
        }

        @Override
        protected String getButtonText() {
            return LocalizeHolder.INSTANCE.getText("sh_text36");
        }

        @Override
        public void onShowAnimationComplete() {
            super.onShowAnimationComplete();
            purchaseButton.setVisible(false);
        }

        @Override
        public void onCloseAnimation() {
            super.onCloseAnimation();
            purchaseButton.setVisible(true);
        }

        @Override
        protected void onClick() {
            // Opens the purchase scene on its shell tab; when that closes, the shortcut reappears
            // and this dialog closes as well, with its closeSe cleared.
            new PurchaseScene(rootStage, farmScene, PurchaseTabModel.TabType.shell) {
                @Override
                public void onCloseAnimation() {
                    super.onCloseAnimation();
                    purchaseButton.setVisible(true);
                    ShopShortShellDialog.this.closeScene();
                    ShopShortShellDialog.this.closeSe = null;
                }
            }.showScene(this);
        }

        @Override
        public void closeScene() {
            super.closeScene();
            // 所持数更新
            ShopTabModel.TabType tabType = ShopTabModel.TabType.findByTabNumber(item.model.shop.tab_number);
            ShopTab tab = tabs.get(tabType.index);
            ShopTabContents contents = tab.getContents();
            for (ShopItem shopItem : contents.items) {
                shopItem.refresh();
            }
            farmScene.mainStatus.setVisible(true);
            if (multiPriceWindow != null) {
                multiPriceWindow.refresh();
            }
        }
    }

    /**
     * Ruby shortage dialog; it mirrors the shell dialog but opens the purchase scene on its
     * default tab.
     */
    private class ShopShortRubyDialog extends ShortRubyDialog {
        private ShopItem item;

        public ShopShortRubyDialog(RootStage rootStage, FarmScene farmScene, int shortCount, ShopItem item) {
            super(rootStage, farmScene, shortCount, LocalizeHolder.INSTANCE.getText("sh_text35"));
            this.item = item;
        }

        @Override
        public void onShowAnimationComplete() {
            super.onShowAnimationComplete();
            purchaseButton.setVisible(false);
        }

        @Override
        public void closeScene() {
            super.closeScene();
            // 所持数更新
            ShopTabModel.TabType tabType = ShopTabModel.TabType.findByTabNumber(item.model.shop.tab_number);
            ShopTab tab = tabs.get(tabType.index);
            ShopTabContents contents = tab.getContents();
            for (ShopItem shopItem : contents.items) {
                shopItem.refresh();
            }
            farmScene.mainStatus.setVisible(true);
            if (multiPriceWindow != null) {
                multiPriceWindow.refresh();
            }
        }

        @Override
        protected String getButtonText() {
            return LocalizeHolder.INSTANCE.getText("sh_text36");
        }

        @Override
        public void onCloseAnimation() {
            super.onCloseAnimation();
            purchaseButton.setVisible(true);
        }

        @Override
        protected void onClick() {
            new PurchaseScene(rootStage, farmScene) {
                @Override
                public void onCloseAnimation() {
                    super.onCloseAnimation();
                    // Closing the purchase scene closes this dialog too, which runs the refresh in
                    // closeScene.
                    ShopShortRubyDialog.this.closeScene();
                    ShopShortRubyDialog.this.closeSe = null;
                }
            }.showScene(this);
        }
    }

    /**
     * Offers the two payment choices of a multi-price item; statuses 0 and 1 must both exist.
     */
    private class MultiPriceWindow extends CommonWindow {

        private CoinCardTextSmallButton button1;
        private CoinCardTextSmallButton button2;
        private ShopItem item;

        public MultiPriceWindow(RootStage rootStage, ShopItem item) {
            super(rootStage, true);
            this.item = item;
        }

        @Override
        protected void init(Group group) {
            super.init(group);

            LabelObject desctiption = new LabelObject(LabelObject.FontType.DEFAULT, 26);
            desctiption.setText(LocalizeHolder.INSTANCE.getText("sh_text33"));
            window.addActor(desctiption);
            PositionUtil.setAnchor(desctiption, Align.center, 0, 80f);
            desctiption.setAlignment(Align.center);

            refresh();
        }

        /**
         * Removes any old buttons and rebuilds both from the current status models, so prices and
         * states stay current after a shortage purchase.
         */
        private void refresh() {
            if (button1 != null) {
                button1.remove();
            }
            if (button2 != null) {
                button2.remove();
            }

            final ShopItemModel.ShopItemStatusModel model1 = item.model.statuses.get(0);
            // Status 0 is shown with a shell icon and status 1 with a ruby icon; each click passes
            // its status model and the item's callback to that status's onClicked.
            button1 = new CoinCardTextSmallButton(rootStage, GeneralIcon.IconType.SHELL, model1.price, LocalizeHolder.INSTANCE.getText("w_ok")){
                @Override
                public void onClick() {
                    model1.status.onClicked(rootStage.gameData, item, item.shopCallback, model1);
                    rootStage.seManager.play("se/ok.mp3");
                }
            };
            window.addActor(button1);
            PositionUtil.setAnchor(button1, Align.center, -100, -60f);

            final ShopItemModel.ShopItemStatusModel model2 = item.model.statuses.get(1);
            button2 = new CoinCardTextSmallButton(rootStage, GeneralIcon.IconType.RUBY, model2.price, LocalizeHolder.INSTANCE.getText("w_ok")){
                @Override
                public void onClick() {
                    model2.status.onClicked(rootStage.gameData, item, item.shopCallback, model2);
                    rootStage.seManager.play("se/ok.mp3");
                }
            };
            window.addActor(button2);
            PositionUtil.setAnchor(button2, Align.center, 100, -60f);
        }
    }
}
