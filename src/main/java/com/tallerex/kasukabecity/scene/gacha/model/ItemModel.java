/*
 * Builds a display-ready gacha item from an API Item and its GachaType. Name, rarity and popup
 * text are resolved once at construction through the type's lookups in the given language. It also
 * picks the voice played when the item is obtained and delegates the duplicate-reward ID lookup to
 * GachaLogic.
 */
package com.tallerex.kasukabecity.scene.gacha.model;

import com.tallerex.kasukabecity.api.gacha.model.Item;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.scene.gacha.GachaLogic;

public class ItemModel {
    public final int id;
    public final String name;
    public final String item;
    public final int weight;
    public final GachaType type;
    public final int rarity;
    public final String popupText; //will be null if there is no text

    public ItemModel(Item item, GachaType type, Lang language) {
        this.id = item.id;
        this.type = type;
        this.name = type.getItemName(this.id, language);
        this.weight = item.weight;
        this.item = item.item;
        // Rarity is taken from static data through the type rather than from the Item; it drives
        // getVoicePlayedWhenGot and the acting dialog's super-rare check.
        this.rarity = type.getItemRarity(id);
        this.popupText = type.getItemPopupText(id, language);
    }

    public int getItemIdOfDuplicationReward() {
        return GachaLogic.getItemIdOfDuplicationReward(this);
    }

    public String getVoicePlayedWhenGot() {
        // Only rarities 2, 3 and 4 have a voice; rarity 1, 5 or any other value yields null, so
        // callers must skip playback on null.
        if (rarity == 2) {
            return "voice/shinchan_1093.mp3";

        } else if (rarity == 3) {
            return "voice/shinchan_1094.mp3";

        } else if (rarity == 4) {
            return "voice/shinchan_1095.mp3";

        } else {
            return null;
        }
    }
}
