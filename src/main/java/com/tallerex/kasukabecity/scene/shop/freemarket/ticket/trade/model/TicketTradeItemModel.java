/*
 * Pairs a trade entity with game data for list display. calcShortRubyCount compares the entity's
 * price with the user's ruby, and getPopupText looks up localized popup text for decorations.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model;

import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;

public class TicketTradeItemModel {

    public final Type type;
    public final TicketTradeEntity entity;
    private final GameData gameData;
    /**
     * Each model gets its own CurrentInfoWindow, so the one-icon limit applies per model.
     */
    public final CurrentInfoWindow currentInfoWindow = new CurrentInfoWindow();

    public boolean isLargeEffect() {
        return true;
    }

    public enum Type {
        TICKET_TRADE {
            @Override
            public String getName() {
                return "";
            }
        };

        public abstract String getName();
    }

    public TicketTradeItemModel(GameData gameData, Type type, TicketTradeEntity itemEntity) {
        this.gameData = gameData;
        this.type = type;
        this.entity = itemEntity;
    }

    public int calcShortRubyCount() {
        // A positive result is the shortfall: a price of 50 with 30 ruby gives 20. Zero or a
        // negative result means the ruby is enough.
        return entity.getPrice() - gameData.coreData.ruby;
    }

    public String getPopupText(TicketTradeType tradeType, int entityId, Lang language) {
        // Only DECO has popup text, taken from the Shop row for entityId: Japanese for JA and
        // English otherwise. ITEM_CUSTOM and the other materials give an empty string.
        switch (tradeType.material) {
            case ITEM:
                return "";
            case ITEM_EX:
                return "";
            case ITEM_LV:
                return "";
            case DECO:
                Shop decoStaticData = ShopHolder.INSTANCE.findById(entityId);
                if (language == Lang.JA) {
                    return decoStaticData.popup_text_ja;
                } else {
                    return decoStaticData.popup_text_en;
                }
            default:
                return "";
        }
    }
}
