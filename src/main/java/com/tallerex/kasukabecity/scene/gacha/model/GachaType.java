/*
 * Describes the three gacha categories: defence characters, expedition characters and decorations.
 * Each constant supplies its own lookups into the static data holders for an item's name, rarity
 * and popup text, its own test for which item IDs the player already owns, its unlock rule and the
 * voice clip played when the gacha opens. Callers turn a numeric gacha type ID into a constant
 * through get and then call the per-type methods. ItemModel and the dialog models use these
 * methods without branching on the type themselves.
 */
package com.tallerex.kasukabecity.scene.gacha.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;

/**
 * Each constant overrides every abstract method declared at the bottom, so adding a constant means
 * writing all six and extending get.
 */
public enum GachaType {
    DEFENCE_CHARA {
        @Override
        public int getItemRarity(int id) {
            // Rarity comes straight from the defence character record; no null check is made, so
            // the ID must exist in DefenceCharacterHolder.
            return DefenceCharacterHolder.INSTANCE.findById(id).rarity;
        }

        @Override
        public String getItemName(int id, Lang language) {
            DefenceCharacter chara = DefenceCharacterHolder.INSTANCE.findById(id);
            return chara.getName(language);
        }

        @Override
        public String getItemPopupText(int id, Lang language) {
            // Defence characters never have popup text, and ItemModel keeps this null as its
            // popupText, the documented no-text case.
            return null;
        }

        @Override
        public Array<Integer> getAlreadyPossessedItemsFrom(Array<Integer> allItemIds, GameData gameData) {
            // The result is presized to the input size, the most it can hold; input order is kept
            // and only owned IDs are copied.
            Array<Integer> ids = new Array<Integer>(allItemIds.size);

            for (Integer itemId : allItemIds) {
                if (DefenceHouseManager.isAlreadyOwnedChara(gameData, itemId)) {
                    ids.add(itemId);
                }
            }

            return ids;
        }

        @Override
        public boolean isUnlocked(GameData gameData) {
            // The gacha unlocks once raid story progress reaches 100; e.g. progress 99 stays
            // locked, while 100 or more unlocks it.
            int storyProgress = UserDataManager.getStoryProgress(gameData, StoryId.RAID);
            return storyProgress >= 100;
        }

        @Override
        public String getPlayedVoiceWhenOpened() {
            return "voice/shinchan_1060.mp3";
        }

    },
    EXPEDITION_CHARA {
        @Override
        public String getItemPopupText(int id, Lang language) {
            // Expedition popups show the search character's special description field as it is,
            // ignoring the language argument.
            SearchCharacter character = SearchCharacterHolder.INSTANCE.findById(id);
            return character.special_descript;
        }

        @Override
        public int getItemRarity(int id) {
            SearchCharacter chara = SearchCharacterHolder.INSTANCE.findById(id);
            return chara.rarity;
        }

        @Override
        public String getItemName(int id, Lang language) {
            // The name is read from CharaHolder, while rarity and popup text come from
            // SearchCharacterHolder, so the ID must exist in both holders.
            return CharaHolder.INSTANCE.findById(id).getName(language);
        }

        @Override
        public Array<Integer> getAlreadyPossessedItemsFrom(Array<Integer> allItemIds, GameData gameData) {
            Array<Integer> ids = new Array<Integer>(allItemIds.size);

            for (Integer itemId : allItemIds) {
                if (ExpeditionLogic.isAcquiredChara(gameData, itemId)) {
                    ids.add(itemId);
                }
            }

            return ids;
        }

        @Override
        public boolean isUnlocked(GameData gameData) {
            int playerlv = gameData.coreData.lv;
            // The unlock level is data-driven: the player's level must reach search_unlock_lv from
            // the settings record, with equality counting as unlocked.
            return playerlv >= SettingHolder.INSTANCE.getSetting().search_unlock_lv;
        }

        @Override
        public String getPlayedVoiceWhenOpened() {
            return "voice/shinchan_1059.mp3";
        }

    },
    DECO {
        @Override
        public String getItemPopupText(int id, Lang language) {
            Shop deco = ShopHolder.INSTANCE.findById(id);
            // Decoration popups come from the shop record in the requested language.
            return deco.getPopupText(language);
        }

        @Override
        public int getItemRarity(int id) {
            Shop shop = (Shop) ShopHolder.INSTANCE.findById(id);
            // The shop's rare value is shifted by one onto the gacha rarity scale; e.g. rare 3
            // gives rarity 4, which meets the super-rare threshold in GachaActingDialogModel.
            return shop.rare + 1;
        }

        @Override
        public String getItemName(int id, Lang language) {
            Shop deco = (Shop) ShopHolder.INSTANCE.findById(id);
            return deco.getName(language);
        }

        @Override
        public Array<Integer> getAlreadyPossessedItemsFrom(Array<Integer> allItemIds, GameData gameData) {
            Array<Integer> ids = new Array<Integer>(allItemIds.size);

            for (int itemId : allItemIds) {
                // A decoration counts as owned when its storage count plus its deco count is
                // non-zero; e.g. 0 and 2 is owned, 0 and 0 is not.
                if (UserDataManager.getStorage(gameData, itemId) + UserDataManager.getDecoCount(gameData, itemId) != 0) {
                    ids.add(itemId);
                }
            }

            return ids;
        }

        @Override
        public boolean isUnlocked(GameData gameData) {
            // The decoration gacha unlocks at a fixed player level of 4 rather than a level read
            // from settings.
            int unlockedLvDeco = 4;
            return gameData.coreData.lv >= unlockedLvDeco;
        }

        @Override
        public String getPlayedVoiceWhenOpened() {
            return "voice/shinchan_1061.mp3";
        }

    };

    /**
     * Maps a numeric gacha type ID to a constant: 3 gives defence, 2 gives expedition and 1 gives
     * decoration. Any other value returns null, so callers must handle an unknown ID.
     */
    public static GachaType get(int id) {
        if (3 == id) {
            return DEFENCE_CHARA;
        } else if (2 == id) {
            return EXPEDITION_CHARA;
        } else if (1 == id) {
            return DECO;
        } else {
            return null;
        }
    }

    /**
     * @return Returns ID array of gacha items you already own.
     */
    public abstract Array<Integer> getAlreadyPossessedItemsFrom(Array<Integer> allItemIds, GameData gameData);

    /**
     * Whether the player may use this gacha type yet, judged by story progress or player level
     * depending on the constant.
     */
    public abstract boolean isUnlocked(GameData gameData);

    public abstract String getItemName(int id, Lang language);

    /**
     * May return null, as DEFENCE_CHARA does for every ID.
     */
    public abstract String getItemPopupText(int id, Lang language);

    /**
     * @return Rarity. It's bigger, rarer.
     */
    public abstract int getItemRarity(int id);

    /**
     * @return The path to voice audio which is played when operning gacha.
     */
    public abstract String getPlayedVoiceWhenOpened();
}
