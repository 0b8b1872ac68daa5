/*
 * Contract for one tab's product source: setup returns the models to list.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model;

import com.badlogic.gdx.utils.Array;

/**
 * 一つのタブに対する商品リストを管理
 */
interface Items {

    Array<TicketTradeItemModel> setup();

}
