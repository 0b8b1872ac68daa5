/*
 * Lays out limited deco items as a centered, horizontally paged grid of six columns by three rows,
 * or as a single page with a localized message when there are none. The constructor first builds
 * one DecoItem per model, and each item forwards taps with its list index to the scene callback.
 * initComponent then works out a cell scale, fills the pages while counting maxPage, and hands
 * them to a PagingScrollPaneH whose arrow images are placed in the side margins. dispose releases
 * every DecoItem built.
 */
package com.tallerex.kasukabecity.scene.collection.component.limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.collection.CollectionScene;
import com.tallerex.kasukabecity.scene.collection.component.AbstractDecoItemModel;
import com.tallerex.kasukabecity.scene.collection.component.deco.DecoComponent;
import com.tallerex.kasukabecity.scene.collection.component.deco.DecoItem;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;

public class LimitedDecoComponent extends AbstractComponent {
    static final int COLUMN = 6;
    static final int ROW = 3;
    private static final int SPACE = 30;
    private AtlasImage[] arrows;
    static final int ITEMS_PER_PAGE = COLUMN * ROW;
    /**
     * Counted up by setupLimitedDeco or setupNonPage and read when the scroll pane is created, so
     * it must be filled before that point.
     */
    private int maxPage = 0;
    private final Array<DecoItem> limitedDecoItems = new Array<>();
    private PagingScrollPaneH scroll;

    private final RootStage rootStage;

    public LimitedDecoComponent(
            RootStage rootStage,
            Array<AbstractDecoItemModel> experimentalDecoItemModels,
            final CollectionScene.CollectionCallback callback) {
        this.rootStage = rootStage;

        // Items must exist before initComponent, which reads limitedDecoItems to choose between
        // the grid and the empty page.
        setupItems(experimentalDecoItemModels, callback);
        initComponent();
    }

    private void initComponent() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160);

        HorizontalGroup pageGroupList = new HorizontalGroup();

        // Cells are treated as 150x200 at scale 1, and the scale makes three rows fill the height,
        // so a height of 600 gives 1.0; if six 150-wide columns would then exceed the width, the
        // scale is recomputed to fit the width minus 200.
        float unitHeight = getHeight() / ROW;
        float scale = unitHeight / 200;

        if (scale * 150 * COLUMN > getWidth()) {
            scale = (getWidth()-200) / COLUMN / 150;
        }

        //完成済のデコアイテムの並べ方セットアップ
        if (limitedDecoItems.size > 0) {
            setupLimitedDeco(pageGroupList, scale, limitedDecoItems);
        } else {
            setupNonPage(pageGroupList, scale, "co_text12");
        }

        float illustWidth = 150*scale * COLUMN;//1ページ分の画像部分の横幅
        float illustHeight = 200*scale * ROW;

        // Margin that centers one page; padding both ends by it also centers the first and last
        // pages, and the arrows sit in this margin.
        float leftSpace = (getWidth() - illustWidth) / 2;

        pageGroupList.padLeft(leftSpace);
        pageGroupList.padRight(leftSpace);
        //左右の空き
        pageGroupList.space(SPACE);

        // Height is one page; width is the preferred width of all pages including padding and
        // spacing.
        pageGroupList.setSize(pageGroupList.getPrefWidth(), illustHeight);

        //カルーセル部品の追加
        scroll = new PagingScrollPaneH(rootStage, pageGroupList, maxPage);
        scroll.setSize(getWidth(), getHeight());
        addActor(scroll);

        if(arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }

        arrows = scroll.getAtlasImageArrows();
        arrows[0].setScale(0.8f * arrows[0].getScaleX());
        arrows[1].setScale(0.8f * arrows[1].getScaleX());

        addActor(arrows[0]);
        addActor(arrows[1]);

        // The arrows are placed inside the side margins next to the centered page, each offset by
        // the left arrow's scaled width.
        PositionUtil.setAnchor(arrows[0], Align.left, leftSpace - (arrows[0].getWidth() * 0.8f), 0);
        PositionUtil.setCenter(scroll, 0, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -leftSpace+(arrows[0].getWidth()*0.8f), 0);
    }

    /**
     * Places items row by row: x grows by each scaled item width, and every sixth item starts a
     * new row one scaled height lower. Every eighteenth item opens a new page group, increments
     * maxPage and resets x and y, overriding the row step made just before. For example, item 6
     * goes to x 0 one row down, while item 18 returns to 0, 0 on page two.
     */
    private void setupLimitedDeco(
            Group pageGroup,
            final float scale,
            Array<DecoItem> cards) {
        float x = 0;
        float y = 0;
        Group tempGroup = new Group();

        int i = 0;
        for (DecoItem item : cards) {
            item.setScale(scale);

            //一行分描画を終えたら次の行へ
            if (i != 0 && i % COLUMN == 0) {
                y -= item.getHeight() * item.getScaleY();
                x = 0;
            }

            if (i % (ITEMS_PER_PAGE) == 0) {
                maxPage++;
                tempGroup = new Group();
                // Page size comes from the current item's scaled size times the grid, not from the
                // 150x200 cell assumed in initComponent.
                tempGroup.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight() * item.getScaleY() * ROW);
                pageGroup.addActor(tempGroup);

                x = 0;
                y = 0;
            }

            tempGroup.addActor(item);
            PositionUtil.setAnchor(item, Align.topLeft, x, y);
            x += item.getWidth() * item.getScaleX();

            i++;
        }
    }


    /**
     * Empty case: one page the size of a grid page, with the localized text for the given key
     * centered on it, counted as a single page.
     */
    private void setupNonPage(
            Group pageGroup,
            final float scale,
            String text) {
        maxPage++;
        Group tempGroup = new Group();
        tempGroup.setSize(150*scale* COLUMN, 200*scale * ROW);
        LabelObject labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 25, ColorConstants.TEXT_BASIC, Color.WHITE);
        labelObject.setAlignment(Align.center);
        labelObject.setText(LocalizeHolder.INSTANCE.getText(text, ""));
        tempGroup.addActor(labelObject);
        PositionUtil.setCenter(labelObject, 0,0);
        pageGroup.addActor(tempGroup);
    }

    /**
     * Disposes each DecoItem created in setupItems.
     */
    @Override
    public void dispose(){
        for (DecoItem item : limitedDecoItems) {
            item.dispose();
        }
    }

    /**
     * i counts models in input order, so the index passed to the callback matches the model's
     * position in experimentalDecoItemModels.
     */
    private void setupItems(Array<AbstractDecoItemModel> experimentalDecoItemModels, final CollectionScene.CollectionCallback callback) {
        int i = 0;
        for (AbstractDecoItemModel model : experimentalDecoItemModels) {
            final DecoItem item = new DecoItem(rootStage, model, i++, new DecoComponent.DecoItemCallback() {
                @Override
                public void onDecoItemTapped(int index) {
                    callback.onDecoItemTapped(index);
                }
            });
            limitedDecoItems.add(item);
        }
    }

    @Override
    public void init() {
    }
}
