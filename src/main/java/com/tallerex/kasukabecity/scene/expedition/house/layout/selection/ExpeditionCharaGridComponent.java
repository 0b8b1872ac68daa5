/*
 * Builds a paged grid of character cells from the model list, four columns by three rows per page,
 * inside a horizontal paging scroll pane with left and right arrows, and shows a board for the
 * chosen character next to it. The constructor runs setupItems, which makes one element per model
 * and wires its tap callback, and then initComponent, which lays out pages, arrows and the final
 * scale. Tapping an enabled cell makes it the only selected one and rebuilds the board through
 * setSelectedChara, while tapping a disabled cell may open a dialog. The current board lives on
 * the scene as selectedChara, so the component and the scene share it, and the old board is
 * disposed and removed before each replacement.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.selection;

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
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionCharaModel;
import com.tallerex.kasukabecity.scene.expedition.house.view.SelectionCharacterScene;

public class ExpeditionCharaGridComponent extends AbstractComponent {
    public static final int COLUMN = 4;
    static final int ROW = 3;
    /**
     * Twelve cells per page; a page starts at counts 0, 12, 24 and so on.
     */
    public static final int ITEMS_PER_PAGE = COLUMN * ROW;
    private static final int SPACE = 30;

    private final RootStage rootStage;
    private final int spaceId;

    private final SelectionCharacterScene selectionCharacterScene;

    private final Group rightGroup = new Group();
    /**
     * Index i here matches models index i and the position handed to element i, which
     * initComponent, setSelectedChara and the tap handler rely on.
     */
    public final Array<ExpeditionCharaGridElement> elements = new Array<>();
    private PagingScrollPaneH scroll;
    /**
     * Counts the pages built in initComponent; for example 13 models give 2 pages.
     */
    private int maxPage = 0;

    /**
     * reverse() lays children out right to left, so rightGroup, added first, sits on the right and
     * the board added later sits to its left.
     */
    private final HorizontalGroup wrapper = new HorizontalGroup();

    private final Array<ExpeditionCharaModel> models;

    public interface RecommendCharaCallback {
         void onCharaItemTapped(int position,ExpeditionCharaModel model);
         void onDisableCharaItemTapped(int position,ExpeditionCharaModel model);
    }

    /**
     * setupItems must run first because initComponent reads elements to lay out the pages.
     */
    public ExpeditionCharaGridComponent(RootStage rootStage, int spaceId, Array<ExpeditionCharaModel> models,
                                        SelectionCharacterScene selectionCharacterScene) {
        this.rootStage = rootStage;
        this.spaceId = spaceId;
        this.models = models;
        this.selectionCharacterScene=selectionCharacterScene;

        setupItems();
        initComponent();
    }

    private void initComponent() {
        // The size is set before the empty check, so an empty grid still has a size. The scale at
        // the end of this method also divides by this height.
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT-160f);
        // With no models nothing else is built and scroll stays null, so setSelectedChara, which
        // reads scroll, must not be called in that case.
        if (elements.size == 0) {
            return;
        }

        HorizontalGroup pager = new HorizontalGroup();

        Group page = new Group();
        float y = 0;
        float x = 0;
        int count = 0;
        for (int i = 0; i < elements.size; i++) {
            ExpeditionCharaGridElement elm = elements.get(i);
            // Restores the scene's current choice by matching character ids. With no choice, every
            // cell is cleared and cell 0 is selected. select() has no effect on a disabled cell.
            if(selectionCharacterScene.selectionCharacter != null) {
                if(models.get(i).chara.id == selectionCharacterScene.selectionCharacter.model.chara.id) {
                    elm.select();
                }else{
                    elm.unselect();
                }
            }else{
                elm.unselect();
            }
            if(selectionCharacterScene.selectionCharacter == null) {
                elements.get(0).select();
            }
            // Moves to a new row every 4 cells. For example, at count 5 the cell goes at x = one
            // cell width and y = minus one cell height.
            if (count != 0 && count % COLUMN == 0) {
                y -= elm.getHeight();
                x = 0;
            }

            // At the start of a page the row break above is undone by resetting x and y, so count
            // 12 lands top-left on page 2, not on a fourth row.
            if (count % ITEMS_PER_PAGE == 0) {
                // 4列3行ごとにグループごとつくるよ
                maxPage++;
                page = new Group();
                page.setSize(elm.getWidth() * COLUMN, elm.getHeight() * ROW);
                pager.addActor(page);
                y = 0;
                x = 0;
            }

            page.addActor(elm);
            // Anchoring by the top-left corner with a falling y fills rows downward from the
            // page's top edge.
            PositionUtil.setAnchor(elm, Align.topLeft, x, y);

            x += elm.getWidth();
            count++;
        }

        // The pager is always three rows tall, even when the last page is only partly filled.
        pager.setSize(pager.getPrefWidth(), elements.get(0).getHeight() * ROW);
        pager.space(SPACE);

        scroll = new PagingScrollPaneH(rootStage, pager, maxPage);
        scroll.setSize(elements.get(0).getWidth() * COLUMN, pager.getHeight());
        rightGroup.addActor(scroll);


        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }

        // The arrows come from the scroll pane. They are shown only when there are more than 12
        // models, that is more than one page, but they are still scaled and placed, and their size
        // still widens rightGroup.
        arrows = scroll.getAtlasImageArrows();
        if (models.size > ITEMS_PER_PAGE) {
            rightGroup.addActor(arrows[0]);
            rightGroup.addActor(arrows[1]);
        }

        // Dividing by 0.8 enlarges each arrow by 1.25, for example from scale 0.8 to 1.0.
        arrows[0].setScale(arrows[0].getScaleX() / 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() / 0.8f);
        float arrowSize = (arrows[0].getWidth() * arrows[0].getScaleX());
        // The width is the scroll width plus room for both scaled arrows plus 40 for the 10-pixel
        // insets used just below.
        rightGroup.setSize(scroll.getWidth() + arrowSize * 2 + 40, scroll.getHeight());
        PositionUtil.setAnchor(arrows[0], Align.left, 10, 0);
        PositionUtil.setCenter(scroll,0,0);
        PositionUtil.setAnchor(arrows[1], Align.right, -10, 0);

        wrapper.reverse();
        wrapper.padLeft(20);
        wrapper.addActor(rightGroup);
        // The first board is added before the wrapper is measured, so the wrapper's preferred size
        // includes it.
        setSelectedChara(0,models.get(0));
        wrapper.setSize(wrapper.getPrefWidth(), wrapper.getPrefHeight());
        // The wrapper is fitted to the height first and shrunk further if it then overflows the
        // width. For example, with a wrapper 800 tall and a height of 640 the scale is 0.8, unless
        // 0.8 times the wrapper width exceeds this width.
        float scale = getHeight()/wrapper.getHeight();
        if(wrapper.getWidth() * scale > getWidth()) {
            scale = getWidth()/wrapper.getWidth();
        }
        wrapper.setScale(scale);
        addActor(wrapper);
        PositionUtil.setCenter(wrapper,0,0);
    }

    private AtlasImage[] arrows;



    /**
     * Disposes every cell and also the board stored on the scene.
     */
    @Override
    public void dispose() {
        for (ExpeditionCharaGridElement e : elements) {
            e.dispose();
        }
        if(selectionCharacterScene.selectedChara!=null) {
            selectionCharacterScene.selectedChara.dispose();
        }
    }

    @Override
    public void init() {
    }

    /**
     * The previous board is disposed and taken off the wrapper first, so only one board is ever
     * shown. The new board's scale is multiplied so its height equals the scroll pane's; for
     * example a 600-tall pane and an 800-tall board give a factor of 0.75.
     */
    public void setSelectedChara(int position,ExpeditionCharaModel model) {
        if(selectionCharacterScene.selectedChara!=null) {
            selectionCharacterScene.selectedChara.dispose();
            selectionCharacterScene.selectedChara.remove();
        }
        if(elements.get(position).canSelectCharacter()){
            selectionCharacterScene.selectedChara = new SelectedExpeditionCharaBoard(rootStage,model, selectionCharacterScene);
            wrapper.addActor(selectionCharacterScene.selectedChara);
            float scale = scroll.getHeight() / selectionCharacterScene.selectedChara.getHeight();
            selectionCharacterScene.selectedChara.setScale(selectionCharacterScene.selectedChara.getScaleX() * scale);
        }else{
            // If the cell cannot be selected, this disables it as a side effect and builds the
            // board with a null model.
            elements.get(position).setEnable(false);
            selectionCharacterScene.selectedChara = new SelectedExpeditionCharaBoard(rootStage,null, selectionCharacterScene);
            wrapper.addActor(selectionCharacterScene.selectedChara);
            float scale = scroll.getHeight() / selectionCharacterScene.selectedChara.getHeight();
            selectionCharacterScene.selectedChara.setScale(selectionCharacterScene.selectedChara.getScaleX() * scale);
        }
    }

    public SelectedExpeditionCharaBoard getSelectedChara(){
        return selectionCharacterScene.selectedChara;
    }

    /**
     * Updates every cell whose frame is visible. Normally that is one cell, since a tap clears all
     * the others.
     */
    public void refreshModel(ExpeditionCharaModel model) {
        for(ExpeditionCharaGridElement element:elements){
            if(element.isSelected()){
                element.refresh(model);
            }
        }
    }

    /**
     * count follows the model index, so each element's position equals its index in elements.
     */
    private void setupItems() {
        int count = 0;

        for (final ExpeditionCharaModel model : models) {
            ExpeditionCharaGridElement item = new ExpeditionCharaGridElement(rootStage, model, count,spaceId, selectionCharacterScene,new RecommendCharaCallback(){
                @Override
                public void onCharaItemTapped(int position, ExpeditionCharaModel model) {
                    // Keeps the selection exclusive, so the tapped cell is selected and every
                    // other cell is cleared before the board is rebuilt.
                    for(int i=0;i<elements.size;i++){
                        if(position== i){
                            elements.get(i).select();
                        }else{
                            elements.get(i).unselect();
                        }
                    }
                    setSelectedChara(position,model);
                }

                @Override
                public void onDisableCharaItemTapped(int position, final ExpeditionCharaModel  charaModel) {
                    // A dialog opens only when ExpeditionLogic.isGroupUsed reports the character.
                    // Any other tap on a disabled cell does nothing here.
                    if(ExpeditionLogic.isGroupUsed(rootStage.gameData,charaModel.chara.id)) {
                        new ExpeditionHouseCommonDialog(rootStage, LocalizeHolder.INSTANCE.getText("house_text59"), LocalizeHolder.INSTANCE.getText("house_text60"),true) {
                            @Override
                            protected void init(Group window) {
                                super.init(window);

                            }

                            @Override
                            public LabelObject crateTitleObject() {
                                return new LabelObject(LabelObject.FontType.DEFAULT, 28, ColorConstants.ExpeditionHouse.TEXT);
                            }

                            @Override
                            protected void titlePosition(LabelObject object) {
                                // The dialog is a mini window, so getOffsetY returns 15 and the
                                // title sits at y = 15 - 80 = -65, while the content below sits at
                                // -175.
                                PositionUtil.setAnchor(object, Align.top, -200, getOffsetY() + -80);
                            }

                            @Override
                            protected LabelObject crateContentObject() {
                                return new LabelObject(LabelObject.FontType.DEFAULT, 27, ColorConstants.ExpeditionHouse.TEXT);
                            }

                            @Override
                            protected void contentPosition(LabelObject object) {
                                PositionUtil.setAnchor(object, Align.top, 0, getOffsetY() + -190);
                            }
                        }.showScene(selectionCharacterScene);

                    }
                }
            });
            // Cells that cannot be chosen are disabled before they are initialised.
            if (!item.canSelectCharacter()) {
                item.setEnable(false);
            }
            elements.add(item);
            count++;
        }
    }

}
