/*
 * Full-screen free market scene with one tab for each FreeMarketTab constant. Tab buttons, tab
 * contents and titles are kept in maps keyed by tab. Contents and titles are built the first time
 * they are asked for and then reused. switchTab hides the shown content and shows the chosen one,
 * and reloadCurrentTabContent drops the cached content so that show builds it again. While the
 * FREE_MARKET story is active, the tab buttons, the close button and back handling are all
 * disabled. The free market atlas is loaded in the constructor and unloaded in dispose, which also
 * hides the ticket status that init showed.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LeftBottomAnimationChara;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.RightBottomAnimationChara;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.shop.freemarket.tab.FreeMarketTabButton;
import com.tallerex.kasukabecity.scene.shop.freemarket.tab.FreeMarketTabContent;
import com.tallerex.kasukabecity.scene.shop.freemarket.tab.RecycleTabContent;
import com.tallerex.kasukabecity.scene.shop.freemarket.tab.TradeShopTabContent;

public abstract class FreeMarketScene extends SceneObject {
    public final FarmScene farmScene;
    /**
     * Set once in the constructor from the story manager's state; later story changes do not
     * update it.
     */
    private final boolean isTutorial;

    private final ResourceManager.TextureAtlasSet freeMarketAtlasSet = ResourceManager.TextureAtlasSet.FREE_MARKET;
    private final ObjectMap<FreeMarketTab, FreeMarketTabButton> tabButtons;
    private final ObjectMap<FreeMarketTab, FreeMarketTabContent> tabContentCache;
    private final ObjectMap<FreeMarketTab, Group> titles;
    private final Group freeMarketTabContentLayer;
    private QuestionButton questionButton;

    /**
     * The tab shown first when init runs.
     */
    private FreeMarketTab currentTab = FreeMarketTab.RECYCLE;

    public FreeMarketScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, false);
        ResourceManager.INSTANCE.loadTextureAtlas(freeMarketAtlasSet);

        tabButtons = new ObjectMap<>();
        tabContentCache = new ObjectMap<>();
        titles = new ObjectMap<>();
        freeMarketTabContentLayer = new Group();
        this.farmScene = farmScene;
        isTutorial = (farmScene.storyManager.isActive() && farmScene.storyManager.story_id == StoryId.FREE_MARKET);
    }

    @Override
    protected void init(Group group) {
        setSize(rootStage.getWidth(), rootStage.getHeight());
        freeMarketTabContentLayer.setSize(getWidth(), getHeight());
        // Blocks until the queued assets are loaded, so the atlas lookups in initBackground and
        // the title builder can succeed.
        rootStage.assetManager.finishLoading();
        initBackground();
        // Scene2d draws in the order actors are added. Tab contents therefore draw above the
        // background and below the tab buttons, the close button and the question button, which
        // are added later.
        contentLayer.addActor(freeMarketTabContentLayer);
        initTabButtons();
        initCloseButton();
        show(currentTab);
        farmScene.mainStatus.showTicketStatus(TicketMedalType.FREE_MARKET);
    }

    private void initBackground() {
        final FillRectObject obj = new FillRectObject(new Color(0x04ccfcff));
        // Uses the parent's size, so the scene must already be attached to a parent when init
        // runs.
        obj.setSize(getParent().getWidth(), getParent().getHeight());
        contentLayer.addActor(obj);

        TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
        TextureAtlas recycleAtlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);

        AtlasImage bg = new AtlasImage(shopAtlas.findRegion("shop_back"));
        bg.getColor().a *= 0.3f;
        contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        AtlasImage recycleTop = new AtlasImage(recycleAtlas.findRegion("recycle_top"));
        // Scales both axes by the same factor so the top banner fills the screen width. The bottom
        // banner below is stretched only horizontally.
        recycleTop.setScale(getWidth() / recycleTop.getWidth());
        contentLayer.addActor(recycleTop);
        PositionUtil.setAnchor(recycleTop, Align.top, 0, 0);

        AtlasImage recycleUnder = new AtlasImage(recycleAtlas.findRegion("recycle_under"));
        recycleUnder.setScale(getWidth() / recycleUnder.getWidth(), 1);
        contentLayer.addActor(recycleUnder);
        PositionUtil.setAnchor(recycleUnder, Align.bottom, 0, -5);

        LeftBottomAnimationChara c1 = new LeftBottomAnimationChara(rootStage.assetManager) {

            @Override
            public void onTap() {
                rootStage.voiceManager.play("voice/shinchan_1098.mp3");
            }

        };
        // With the origin in the corner, the smaller scale keeps the character pinned to its
        // corner. The right-hand character is handled the same way.
        c1.setOrigin(Align.bottomLeft);
        c1.setScale(c1.getScaleX() * 0.63f);
        contentLayer.addActor(c1);
        PositionUtil.setAnchor(c1, Align.bottomLeft, 0, 0);

        RightBottomAnimationChara c2 = new RightBottomAnimationChara(rootStage.assetManager);
        c2.setOrigin(Align.bottomRight);
        c2.setScale(c2.getScaleX() * 0.65f);
        contentLayer.addActor(c2);
        PositionUtil.setAnchor(c2, Align.bottomRight, 0, 0);
    }

    private void updateTitle() {
        // Hides every title built so far, then shows only the current tab's title, building it if
        // needed.
        for (Group title : titles.values()) {
            if (title != null) {
                title.setVisible(false);
            }
        }
        getTitleAtlasImageOf(currentTab).setVisible(true);
    }

    private Group getTitleAtlasImageOf(FreeMarketTab tab) {
        // Looks the title up by currentTab but stores it under tab. The two match because
        // updateTitle passes currentTab.
        Group title = titles.get(currentTab);
        if (title != null) {
            return title;
        }

        TextureAtlas atlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
        HorizontalGroup group = new HorizontalGroup();
        // The negative spacing makes the two text images overlap by 7 pixels.
        group.space(-7);
        AtlasImage text = new AtlasImage(atlas.findRegion("recycle_text_freemarket"));
        AtlasImage tabText = new AtlasImage(atlas.findRegion(tab.tabTitleRegionName));
        group.addActor(text);
        group.addActor(tabText);
        group.setScale(0.9f);
        // pack sizes the group to its children so the top anchor below places it correctly.
        group.pack();
        contentLayer.addActor(group);
        PositionUtil.setAnchor(group, Align.top, 0, -7);

        titles.put(tab, group);
        return group;
    }

    private void initTabButtons() {
        HorizontalGroup group = new HorizontalGroup();
        group.space(40);

        // Makes one button per enum constant, laid out in declaration order.
        for (final FreeMarketTab tab : FreeMarketTab.values()) {
            FreeMarketTabButton button = new FreeMarketTabButton(rootStage, tab) {
                @Override
                protected void onClick() {
                    switchTab(tab);
                }
            };
            autoDisposables.add(button);
            group.addActor(button);
            button.setScale(button.getScaleX() * 1.2f);
            tabButtons.put(tab, button);
        }

        group.pack();
        contentLayer.addActor(group);
        // During the tutorial the whole button row ignores touches, so the player cannot switch
        // tabs.
        if(isTutorial) group.setTouchable(Touchable.disabled);
        PositionUtil.setAnchor(group, Align.bottom, 0, 8);
    }

    private void initCloseButton() {
        CloseButton button = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                FreeMarketScene.this.closeScene();
            }
        };
        autoDisposables.add(button);
        button.setScale(button.getScaleX() * 3f / 4f);
        if(isTutorial) button.setTouchable(Touchable.disabled);
        contentLayer.addActor(button);
        PositionUtil.setAnchor(button, Align.topRight, -10, -10);
    }

    public void switchTab(FreeMarketTab tab) {
        // Choosing the tab that is already shown does nothing, so its content is not selected a
        // second time.
        if (currentTab == tab) {
            return;
        }
        // hide and show both read currentTab, so hide must run before currentTab changes and show
        // after.
        hide(currentTab);
        currentTab = tab;
        show(currentTab);
    }

    private void show(FreeMarketTab tab) {
        // Takes its content from currentTab, so callers set currentTab before calling.
        FreeMarketTabContent content = getTabContent(currentTab);
        content.setVisible(true);
        content.select();
        FreeMarketTabButton button = tabButtons.get(currentTab);
        // The selected tab's button is disabled and stops blinking; hide enables it again.
        button.disable();
        button.setBlink(false);
        updateTitle();

        // The question button is replaced on each show so that it opens the page type of the
        // current tab.
        if (questionButton != null) {
            questionButton.remove();
        }
        questionButton = new QuestionButton(this, currentTab.questionUrl);
        contentLayer.addActor(questionButton);
        PositionUtil.setAnchor(questionButton, Align.bottomLeft, 180, 20);
    }

    private void hide(FreeMarketTab tab) {
        FreeMarketTabContent content = getTabContent(currentTab);
        content.setVisible(false);
        content.unselect();
        FreeMarketTabButton button = tabButtons.get(currentTab);
        button.enable();
    }

    //タブを再読み込みする
    public void reloadCurrentTabContent() {
        FreeMarketTabContent content = getTabContent(currentTab);
        content.unselect();
        content.remove();
        // Dropping the cache entry makes show call createContent again, which gives the tab a
        // fresh content.
        tabContentCache.remove(currentTab);
        show(currentTab);
    }

    private FreeMarketTabContent getTabContent(FreeMarketTab tab) {
        FreeMarketTabContent content = tabContentCache.get(tab);
        if (content != null) {
            return content;
        }
        // Runs only on a cache miss. The new content is registered in autoDisposables, added to
        // the content layer and anchored to the top before it is cached.
        content = tab.createContent(this);
        autoDisposables.add(content);
        freeMarketTabContentLayer.addActor(content);
        PositionUtil.setAnchor(content, Align.top, 0, 0);
        tabContentCache.put(tab, content);
        return content;
    }

    public void onGetTicket(int num) {
        // Plays the free market ticket medal effect at the center of the screen.
        rootStage.effectLayer.showGetTicketMedal(farmScene, num, TicketMedalType.FREE_MARKET, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2,
                0, false);
    }

    public boolean isTutorial() {
        return isTutorial;
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(freeMarketAtlasSet);
        farmScene.mainStatus.hideTicketStatus();
    }

    @Override
    protected void onBack() {
        // Back is ignored during the tutorial, so the scene cannot be left early.
        if (isTutorial) return;
        super.onBack();
    }

    public abstract void onNetworkError();

    /**
     * Each constant holds its localized tab name, the atlas region names for its title text and
     * icon, the help page type used by the question button, and a factory for its content.
     */
    public enum FreeMarketTab {
        RECYCLE(LocalizeHolder.INSTANCE.getText("recycle_text1"),
                "recycle_text_sell", "recycle_icon_sell", QuestionButton.PageType.RECYCLE) {
            @Override
            public FreeMarketTabContent createContent(FreeMarketScene freeMarketScene) {
                return new RecycleTabContent(freeMarketScene);
            }
        },
        TRADE_SHOP(LocalizeHolder.INSTANCE.getText("trade_text1"),
                "recycle_text_change", "recycle_icon_change", QuestionButton.PageType.TRADE) {
            @Override
            public FreeMarketTabContent createContent(FreeMarketScene freeMarketScene) {
                return new TradeShopTabContent(freeMarketScene);
            }
        };

        public final String tabName;
        public final String tabTitleRegionName;
        public final String iconRegionName;
        public final QuestionButton.PageType questionUrl;

        FreeMarketTab(String tabName, String tabTitleRegionName, String iconRegionName, QuestionButton.PageType questionUrl) {
            this.tabName = tabName;
            this.tabTitleRegionName = tabTitleRegionName;
            this.iconRegionName = iconRegionName;
            this.questionUrl = questionUrl;
        }

        public abstract FreeMarketTabContent createContent(FreeMarketScene freeMarketScene);
    }
}
