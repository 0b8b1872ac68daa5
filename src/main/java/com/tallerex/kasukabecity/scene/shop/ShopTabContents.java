/*
 * Builds one shop tab as a horizontal scrolling row of item cards placed inside a group that
 * ScrollPaneH scrolls. init makes the first five cards at once and the rest in batches of five,
 * run by delayed actions in one sequence on this component; a last action shows all cards, sets
 * the row width and restores the saved scroll offset. setScrollX stores the offset in
 * startScrollX, so a later init returns to the same spot. dispose disposes every card that was
 * made and empties the list.
 */
package com.tallerex.kasukabecity.scene.shop;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.shop.model.ShopItemModel;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel;

public class ShopTabContents extends AbstractComponent {
    public final Group scrollWidget;
    protected ScrollPaneH scroll;
    protected final Array<ShopItem> items = new Array<>(true, 1024, ShopItem.class);
    protected Array<ShopItemModel> itemModels;
    protected float startScrollX;
    public ShopTabModel.TabType tabType;
    protected RootStage rootStage;
    protected FarmScene farmScene;
    protected ShopCallback shopCallback;

    public ShopTabContents(RootStage rootStage, FarmScene farmScene, ShopTabModel.TabType tabType, Array<ShopItemModel> itemModels, ShopCallback shopCallback, float startScrollX) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.itemModels = itemModels;
        this.shopCallback = shopCallback;
        this.startScrollX = startScrollX;
        this.tabType = tabType;
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 140 - 38);
        scrollWidget = new Group();
        scrollWidget.setSize(getWidth(), getHeight());
        scroll = new ScrollPaneH(rootStage, scrollWidget);
        scroll.setSize(scrollWidget.getWidth(), scrollWidget.getHeight());
    }

    @Override public void init() {
        scrollWidget.clear();
        // Holds one delayed action per later batch plus the final reveal action, all played in
        // order by one sequence.
        final Array<Action> actions = new Array<>(true, itemModels.size, Action.class);
        final class RowWidth {
            /**
             * Starts at the 40 left margin. The width grows by each card's width plus a 20 gap,
             * and the last card adds 80 more. For two cards 100 wide: 40+100 puts the first at
             * x=40, +20 gives 160, +100 puts the second at x=160, +20 gives 280, +80 gives 360,
             * and the final action's -40 leaves 320.
             */
            private float width = 20 * 2;
        }
        final RowWidth row = new RowWidth();
        // Items are created five at a time, spread over delayed actions
        class Adder implements Runnable {
            private final int i;
            public Adder(int i) {this.i = i;}
            @Override public void run() {
                for (int k = i; k < i + 5 && k < itemModels.size; k++) {
                    ShopItemModel sm = itemModels.get(k);
                    ShopItem group = new ShopItem(rootStage, sm, shopCallback);
                    // Cards stay hidden until the final action, so a half-built row is never
                    // drawn.
                    group.setVisible(false);
                    items.add(group);
                    scrollWidget.addActor(group);
                    row.width += group.getWidth();
                    // The width has already grown by this card, so subtracting its width gives its
                    // left edge.
                    group.setX(row.width - group.getWidth());
                    // Centers the card vertically, using the scaled heights of both the widget and
                    // the card.
                    group.setY(scrollWidget.getHeight() * scrollWidget.getScaleY() / 2f - group.getHeight() * group.getScaleY() / 2f);
                    row.width += 20;
                    if (k == itemModels.size - 1) {
                        row.width += 40 * 2;
                    }
                }
            }
        }
        // The first batch runs at once; with no item models it adds nothing, and the final action
        // then sets the width to 40-40 = 0.
        new Adder(0).run();
        for (int i = 5; i < itemModels.size; i += 5) {
            // Inside the sequence each delay starts only after the one before it ends, so the
            // batches come 0.002 seconds apart rather than all together.
            actions.add(Actions.delay(0.002f, Actions.run(new Adder(i))));
        }
        actions.add(Actions.run(new Runnable() {
            @Override public void run() {
                for (ShopItem group : items) {
                    group.setVisible(true);
                }
                // Takes back 40 of the trailing padding added after the last card.
                row.width -= 20 * 2;
                scrollWidget.setWidth(row.width);
                // The pane is laid out again after the widget's width changes, and only then is
                // the saved offset applied.
                scroll.layout();
                setScrollX(startScrollX);
            }
        }));
        addAction(Actions.sequence(actions.toArray()));
        addActor(scroll);
        PositionUtil.setAnchor(scroll, Align.center, 0f, 0f);
        AtlasImage[] imgs = scroll.getAtlasImageArrows();
        addActor(imgs[0]);
        addActor(imgs[1]);
        float adjust = 0;
        // On iPhone X both arrows move 45 further in from the screen edges.
        if (RootStage.isIPhoneX) adjust = 45;
        PositionUtil.setAnchor(imgs[0], Align.left, 5 + adjust, 0f);
        PositionUtil.setAnchor(imgs[1], Align.right, -5 - adjust, 0f);
    }
    public Vector2 getScrollPosition() {
        return new Vector2(scroll.getScrollX(), scroll.getScrollY());
    }
    /**
     * Also stores the offset, so the next init restores it after rebuilding the row.
     */
    public void setScrollX(final float scrollX) {
        startScrollX = scrollX;
        scroll.setScrollX(scrollX);
        scroll.updateVisualScroll();
    }
    @Override public void dispose() {
        for (ShopItem item : items) item.dispose();
        items.clear();
    }
}
