/*
 * Common view of one tradeable product, so the list and dialogs can read image, name, amount,
 * price and trade type without knowing the static-data source.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

// HOLDERとユーザーデータのやりとりを抽象化
public interface TicketTradeEntity {

    int getId();

    TextureAtlas.AtlasRegion getAtlasRegion(AssetManager assets, String atlasName);

    String getAtlasName();

    int getAmount();

    String getItemName();

    int getPrice();

    String getPriceText();

    String getProductId();

    TicketTradeType getTradeType();

}
