/*
 * Builds the full-screen paint list: a background, two title images, a row of tab buttons made
 * from the model's tab models, the selected tab's contents, a help button and a close button. Tab
 * switching runs from a tab's click through the inner PaintListCallBack, which unselects the old
 * tab, moves the model's current tab, swaps the title region and replaces the old contents actor
 * with the new one. The callback's paint selection forwards to the abstract onSelectedPaintDeco
 * and then closes the scene, so subclasses decide what picking a paint does. While a story is
 * active, closing is ignored and finishing the show animation advances the story.
 */
package com.tallerex.kasukabecity.scene.custom.paint.select;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LeftBottomAnimationChara;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.RightBottomAnimationChara;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.Paint;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.custom.paint.PaintScriptListener;
import com.tallerex.kasukabecity.scene.custom.paint.PaintTopScene;

public abstract class PaintDecoSelectScene extends SceneObject {
    /**
     * Only used to reach the farm scene's story manager.
     */
    private final PaintTopScene parent;
    private AtlasImage titleImage;
    /**
     * Owns which tab is current; every tab lookup in this class starts from its current tab's
     * type.
     */
    private final PaintListModel model;
    /**
     * Keyed by TabType.index, while the model keys its own map by tabNumber, so lookups here must
     * always use type.index.
     */
    private final IntMap<PaintListTab> tabs = new IntMap<>(PaintListTabModel.TabType.values().length);

    public PaintDecoSelectScene(RootStage rootStage, PaintTopScene parent) {
        super(rootStage, false);
        this.parent = parent;
        this.model = new PaintListModel(rootStage.gameData);
    }

    @Override
    protected void init(Group group) {
        // Blocks until every queued asset is loaded, so the atlas lookups below and in initBg find
        // the paint and shop atlases ready.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/paint.txt", TextureAtlas.class);
        TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        initBg(group);

        AtlasImage text = new AtlasImage(atlas.findRegion("paint_text_paintlist"));
        group.addActor(text);
        PositionUtil.setAnchor(text, Align.top, -40, -3);

        // The region name comes from the current tab's title; onTabSwitch later replaces this
        // region in place instead of building a new image.
        group.addActor(this.titleImage = new AtlasImage(shopAtlas.findRegion(this.model.getCurrentTab().title)));
        PositionUtil.setAnchor(this.titleImage, Align.top, 190, -3);
        this.titleImage.setScale(0.6f);

        // タブ
        for (IntMap.Entry<PaintListTabModel> entry : this.model.tabs) {
            PaintListTabModel tabModel = entry.value;
            PaintListTab tab = new PaintListTab(rootStage, tabModel, new PaintListCallBack());
            // Shrinks each tab to two thirds of whatever scale the button already has.
            tab.setScale(tab.getScaleX() * 0.66f);
            this.tabs.put(tab.model.type.index, tab);
        }
        Group tabContainer = new Group();
        // Each tab takes 100 units plus a 25-unit gap between neighbours; for example 3 tabs give
        // 3*100 + 2*25 = 350.
        float tabGroupWidth = this.tabs.size * 100 + (this.tabs.size - 1) * 25;
        tabContainer.setSize(tabGroupWidth, 40);
        group.addActor(tabContainer);

        float tabRightMargin = 0;
        PositionUtil.setAnchor(tabContainer, Align.bottom, tabRightMargin, 5);
        int index = 0;
        for (IntMap.Entry<PaintListTab> entry : this.tabs) {
            PaintListTab tab = entry.value;
            tabContainer.addActor(tab);
            // Tabs are placed left to right in map iteration order at x = index*125 - 30, so the
            // third tab sits at 220.
            tab.setPosition(index * (100 + 25) - 30, -15);
            index++;
        }

        // The first tab shown is the model's starting tab; its contents are added here directly
        // and the tab is marked selected.
        PaintListTab firstTab = this.tabs.get(this.model.getCurrentTab().type.index);
        PaintListTabContents contents = firstTab.getContents();
        group.addActor(contents);
        PositionUtil.setAnchor(contents, Align.center, 0, 0);
        firstTab.select();

        // Shifts the help button 45 units to the right when RootStage.isIPhoneX is set.
        float questionOffset = RootStage.isIPhoneX ? 45 : 0;
        QuestionButton question = new QuestionButton(this, QuestionButton.PageType.PAINT_LIST);
        group.addActor(question);
        PositionUtil.setAnchor(question, Align.topLeft, 5 + questionOffset, -105);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                PaintDecoSelectScene.this.closeScene();
            }
        };
        // The close button is reduced to three quarters of its scale and later multiplied by
        // RootStage.WIDE_SCALE as well.
        closeButton.setScale(closeButton.getScaleX() * 3 / 4);
        group.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
        closeButton.setScale(closeButton.getScaleX() * RootStage.WIDE_SCALE);

        // If the running story's listener is a PaintScriptListener, this scene is handed to it.
        if (this.parent.getFarmScene().storyManager.scriptListener != null) {
            if (this.parent.getFarmScene().storyManager.scriptListener instanceof PaintScriptListener) {
                ((PaintScriptListener) this.parent.getFarmScene().storyManager.scriptListener).setPaintDecoSelectScene(this);
            }
        }
    }

    /**
     * Rebuilds the contents of every tab, including tabs not yet shown, because getContents
     * creates contents on first call.
     */
    public void refresh() {
        for (PaintListTab tab : this.tabs.values()) {
            PaintListTabContents contents = tab.getContents();
            contents.refresh();
        }
    }

    /**
     * The scene size is set first, because the top and bottom strips below are scaled from
     * getWidth(); the fill also reads getParent(), so the scene must already have a parent when
     * init runs.
     */
    private void initBg(Group group) {

        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        TextureAtlas atlas = rootStage.assetManager.get("image/paint.txt", TextureAtlas.class);
        TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        FillRectObject fill = new FillRectObject(ColorConstants.PAINT_BG);
        fill.setSize(getParent().getWidth(), getParent().getHeight());
        group.addActor(fill);

        AtlasImage img = new AtlasImage(shopAtlas.findRegion("shop_back"));
        // Draws the shop backdrop at a quarter of its alpha.
        img.getColor().a = img.getColor().a * 0.25f;
        group.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        AtlasImage hogoshi = new AtlasImage(atlas.findRegion("paint_list_top"));
        // Stretches the strip to the full scene width; an image half the scene's width gets scale
        // 2.
        hogoshi.setScale(getWidth() / hogoshi.getWidth());
        group.addActor(hogoshi);
        PositionUtil.setAnchor(hogoshi, Align.top, 0, 0);

        TextureAtlas.AtlasRegion shitadai = atlas.findRegion("paint_list_under");
        AtlasImage shitadaiImage = new AtlasImage(shitadai);
        shitadaiImage.setScale(getWidth() / shitadaiImage.getWidth());
        group.addActor(shitadaiImage);
        PositionUtil.setAnchor(shitadaiImage, Align.bottom, 0, 0);

        // 左キャラ
        LeftBottomAnimationChara left = new LeftBottomAnimationChara(rootStage.assetManager) {
            @Override
            public void onTap() {
                // Tapping the left character plays a voice clip.
                PaintDecoSelectScene.this.rootStage.voiceManager.play("voice/shinchan_1098.mp3");
            }
        };
        left.setOrigin(Align.bottomLeft);
        left.setScale(left.getScaleX() * 0.63f);
        group.addActor(left);
        PositionUtil.setAnchor(left, Align.bottomLeft, 0, 0);

        // 右キャラ
        RightBottomAnimationChara right = new RightBottomAnimationChara(rootStage.assetManager);
        right.setOrigin(Align.bottomRight);
        right.setScale(right.getScaleX() * 0.65f);
        // Unlike the other background pieces, the right character is added to contentLayer instead
        // of the passed group.
        this.contentLayer.addActor(right);
        PositionUtil.setAnchor(right, Align.bottomRight, 0, 0);

    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        if (rootStage.gameData.sessionData.storyActive) {
            parent.getFarmScene().storyManager.nextAction();
        }
    }

    @Override
    public void closeScene() {
        if (!rootStage.gameData.sessionData.storyActive) {
            super.closeScene();
        }
    }

    @Override
    protected void dispose() {
    }

    /**
     * One instance is shared by every tab and routes both tab clicks and paint selection back to
     * this scene.
     */
    protected class PaintListCallBack {
        protected void onTabSwitch(PaintListTab tab) {
            // The old tab is found through the model's current tab, so the model must still point
            // at it until setCurrentTab below.
            PaintListTab before = PaintDecoSelectScene.this.tabs.get(PaintDecoSelectScene.this.model.getCurrentTab().type.index);
            before.unselect();
            PaintDecoSelectScene.this.model.setCurrentTab(tab.model);
            tab.select();

            TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
            titleImage.updateAtlasRegion(atlas.findRegion(PaintDecoSelectScene.this.model.getCurrentTab().title));
            PaintListTabContents beforeContents = before.getContents();
            PaintListTabContents afterContents = tab.getContents();
            // The new contents goes in just below the old one, is centred, and the old one is then
            // removed with unfocus set, leaving the new one in its place.
            contentLayer.addActorBefore(beforeContents, afterContents);
            PositionUtil.setAnchor(afterContents, Align.center, 0, 0);
            contentLayer.removeActor(beforeContents, true);
        }

        /**
         * Reports the choice to the subclass first, then asks to close; during a story the close
         * is ignored.
         */
        protected void onSelectedPaintDeco(Paint paint) {
            PaintDecoSelectScene.this.onSelectedPaintDeco(paint);
            PaintDecoSelectScene.this.closeScene();
        }
    }

    abstract public void onSelectedPaintDeco(Paint paint);
}
