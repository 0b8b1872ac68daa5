/*
 * Keeps at most one info icon showing: update hides the previously shown icon, then shows the new
 * one and records it.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.component.TicketTradeItem;

// 吹き出しの管理
// アイコンがタップされるたびに吹き出しが出現するが複数個が点灯しないように1つだけに抑える
public class CurrentInfoWindow {

    private final Array<TicketTradeItem.InfoIcon> internalQueue = new Array<>(1);

    public void update(TicketTradeItem.InfoIcon icon) {
        // When the same icon is tapped again it is not hidden first, so onShowIcon runs again with
        // no onHideIcon in between.
        if (internalQueue.size == 1) {
            TicketTradeItem.InfoIcon removed = remove();
            if (removed != icon) {
                removed.onHideIcon();
            }
        }
        icon.onShowIcon();
        internalQueue.add(icon);
    }

    private TicketTradeItem.InfoIcon remove() {
        TicketTradeItem.InfoIcon icon = internalQueue.get(0);
        internalQueue.clear();
        return icon;
    }
}
