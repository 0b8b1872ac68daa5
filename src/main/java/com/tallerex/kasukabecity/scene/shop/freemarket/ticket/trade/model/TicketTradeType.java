/*
 * Pairs a rarity with a material kind. In the code that creates it, items get rarity 0 and
 * decorations get the Shop rare value plus one.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model;

public class TicketTradeType {
    public enum Material {
        ITEM, ITEM_EX, ITEM_LV, ITEM_CUSTOM, DECO
    }

    public final int rarity;
    public final Material material;

    public TicketTradeType(int rarity, Material material) {
        this.rarity = rarity;
        this.material = material;
    }

}
