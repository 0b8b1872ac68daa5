/*
 * Builds the ticket trade tab of the free market screen as a horizontal scroll of trade item
 * actors, plus a lineup button and a countdown to the next date change. init builds the scroll
 * through getScroll and places its arrow images and the lineup button, then calls
 * TicketTradeManager.checkedLineup. select shows the lineup button and countdown; unselect calls
 * checkedLineup again, refreshes each item and hides them. Every item shares one click callback
 * that opens a trade dialog, and dispose releases all items and any registered disposables.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.TicketTradeManager;
import com.tallerex.kasukabecity.scene.shop.freemarket.FreeMarketScene;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.component.TicketTradeItem;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.component.TicketTradeLineupButton;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.logic.TicketTradeDialogDispatcher;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model.TicketTradeItemModel;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model.TicketTradeTabItems;

public class TradeShopTabContent extends FreeMarketTabContent {
    /**
     * Ordered typed array with room for 512 entries; it holds every item actor created by
     * createWidget so that dispose, resetScroll and unselect can reach them.
     */
    private final Array<TicketTradeItem> items = new Array<>(true, 512, TicketTradeItem.class);
    private Array<TicketTradeItemModel> models;
    private Array<Disposable> disposables = new Array<>();
    public TicketTradeLineupButton lineupButton;
    private ScrollPaneH scroll;

    private Group lineupTextLayer;

    /**
     * One callback shared by all items; each click builds a new dispatcher for the clicked item
     * and dispatches it at once.
     */
    private TicketTradeCallback callback = new TicketTradeCallback() {
        @Override
        public void onClickTicketTrade(final TicketTradeItem item) {
            new TicketTradeDialogDispatcher(rootStage, parentScene, parentScene.farmScene, item).dispatch();
        }
    };

    public interface TicketTradeCallback {
        void onClickTicketTrade(TicketTradeItem item);
    }

    public TradeShopTabContent(FreeMarketScene freeMarketScene) {
        super(freeMarketScene);
    }

    @Override
    public void init() {
        // getScroll builds the scroll only while the field is null, so this assignment stores that
        // same instance.
        addActor(scroll = getScroll());
        PositionUtil.setAnchor(scroll, Align.center, 0, -50);

        AtlasImage[] atlasImageArrows = scroll.getAtlasImageArrows();

        // The arrows are children of this tab, not of the scrolled group, so they stay in place
        // while the content scrolls.
        addActor(atlasImageArrows[0]);
        addActor(atlasImageArrows[1]);

        // On iPhone X the arrows move 45 inward: the left offset goes from 5 to 50 and the right
        // one from -5 to -50.
        float rescue = 0;
        if (RootStage.isIPhoneX) rescue = 45;

        PositionUtil.setAnchor(atlasImageArrows[0], Align.left, 5 + rescue, -40);
        PositionUtil.setAnchor(atlasImageArrows[1], Align.right, -5 - rescue, -40);

        addActor(lineupButton = createLineUpButton());
        PositionUtil.setAnchor(lineupButton, Align.topRight, -130, -5);
        lineupButton.setVisible(false);

        lineupTextLayer = new Group();
        // Sized from the button's unscaled width and height, not from its 0.5 by 0.75 scaled size.
        lineupTextLayer.setSize(lineupButton.getWidth(),lineupButton.getHeight());

        final String lineupStr = LocalizeHolder.INSTANCE.getText("df_time_remaining") +LocalizeHolder.INSTANCE.getText("w_remaining");
        // Computed once, so every later tick counts down to the same fixed moment.
        final long dateChangeTime = DatetimeUtils.getDateChangeTimeInMillis(rootStage.getEnvironment().getTimeZone(), System.currentTimeMillis(), 1);
        final LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 14, ColorConstants.TEXT_BASIC, Color.WHITE);
        final LabelObject timeText = new LabelObject(LabelObject.FontType.DEFAULT, 14, new Color(0xf74ebeff), Color.WHITE);
        // Whole seconds left, truncated: a gap of 90,500 ms gives 90.
        String str = DatetimeUtils.formatSecTime((int) ((dateChangeTime - System.currentTimeMillis()) / 1000), true, true, true, true);
        label.setText(lineupStr);
        timeText.setText(str);
        // Each second the action recomputes the gap from the current clock instead of decrementing
        // a counter, so a delayed frame does not make the countdown drift.
        timeText.addAction(Actions.forever(Actions.delay(1,Actions.run(new Runnable() {
            @Override
            public void run() {
                final String time = DatetimeUtils.formatSecTime((int) ((dateChangeTime - System.currentTimeMillis()) / 1000), true, true, true, true);
                timeText.setText(time);
            }
        }))));
        label.setAlignment(Align.center);
        timeText.setAlignment(Align.center);

        lineupTextLayer.addActor(label);
        lineupTextLayer.addActor(timeText);
        PositionUtil.setCenter(label,0,0);
        PositionUtil.setCenter(timeText,125,0);

        // addActorBefore puts the text layer just before the button among this tab's children, so
        // it is drawn first.
        addActorBefore(lineupButton,lineupTextLayer);
        PositionUtil.setAnchor(lineupTextLayer,Align.topRight,-120,-45);
        lineupTextLayer.setVisible(false);
        TicketTradeManager.checkedLineup(rootStage.gameData.sessionData,rootStage.gameData.userData);

    }

    @Override
    public void dispose() {
        // Items are cleared after disposal, but the disposables array is left as it is.
        for (TicketTradeItem actor : items) {
            actor.dispose();
        }
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        items.clear();
    }

    /**
     * Built lazily on the first call; later calls return the same scroll, whose height matches the
     * content group.
     */
    public ScrollPaneH getScroll() {
        if (scroll != null) return scroll;

        Group group = createWidget();
        scroll = new ScrollPaneH(rootStage, group);
        scroll.setWidth(RootStage.GAME_WIDTH);
        scroll.setHeight(group.getHeight());
        return scroll;
    }

    /**
     * Each old item is removed from its parent and disposed before a fresh widget with new models
     * replaces the scroll's content.
     */
    private void resetScroll() {
        if (this.scroll == null) return;
        this.scroll.clear();
        for (TicketTradeItem actor : items) {
            actor.remove();
            actor.dispose();
        }
        items.clear();
        Group group = createWidget();
        scroll.setActor(group);
        scroll.setWidth(RootStage.GAME_WIDTH);
        scroll.setHeight(group.getHeight());
    }

    /**
     * Lays the items out left to right. Width starts at 90; for each item it grows by the item's
     * scaled width, the item is anchored at that new width minus its scaled width, and then an 80
     * times scale gap is added. With scale 1 and width 200, the first item sits at 90, the second
     * at 370.
     */
    private Group createWidget() {
        Group layer = new Group();
        layer.setHeight(RootStage.GAME_HEIGHT - 176);
        layer.setWidth(90);

        TicketTradeTabItems tabItems = new TicketTradeTabItems(rootStage.getEnvironment(), rootStage.gameData);
        // Replaces the model list on every build.
        models = tabItems.setup();
        for (TicketTradeItemModel itemModel : models) {
            TicketTradeItem actor = new TicketTradeItem(rootStage, itemModel.currentInfoWindow, itemModel, callback);
            actor.setScale(actor.getScaleX() * RootStage.WIDE_SCALE);
            items.add(actor);
            layer.addActor(actor);
            layer.sizeBy(actor.getWidth() * actor.getScaleX(), 0);
            PositionUtil.setAnchor(actor, Align.left, layer.getWidth() - actor.getWidth() * actor.getScaleX(), 0);
            layer.sizeBy(actor.getScaleX() * 80, 0);
        }
        // Adds the notch offset at the right end, then takes 40 away.
        layer.sizeBy(PositionUtil.IPhoneX.getNotchOffset(), 0);
        layer.sizeBy(-40, 0); //右端の情報位置調整
        // Runs only after the loop, so each item lays out its info window against the final layer
        // width.
        for (TicketTradeItem actor : items) {
            actor.infoWindowLayout(layer);
        }
        return layer;
    }

    @Override
    public void select() {
       lineupButton.setVisible(true);
       lineupTextLayer.setVisible(true);
    }

    @Override
    public void unselect() {

        // Calls checkedLineup again before each item refreshes, so the refresh follows the lineup
        // check.
        TicketTradeManager.checkedLineup(rootStage.gameData.sessionData,rootStage.gameData.userData);
        for (TicketTradeItem child : items) {
            child.refresh();
        }
        lineupButton.setVisible(false);
        lineupTextLayer.setVisible(false);
    }

    public TicketTradeLineupButton createLineUpButton() {
        if (lineupButton != null) return lineupButton;

        lineupButton = new TicketTradeLineupButton(this, rootStage, parentScene.farmScene);
        // The scale is not uniform: half width and three quarters height.
        lineupButton.setScale(0.5f, 0.75f);
        return lineupButton;
    }

}
