/*
 * Tracks which profile icons and nicknames the player owns, as id lists in the profile data, and
 * turns rewards of those kinds into coin rewards when they would duplicate something already
 * owned. init makes sure a default icon and nickname are held. The add methods append ids and
 * request a save, and the has methods test membership. Reward entries use type 19 for icons and 20
 * for nicknames: filterDuplicatedInfoData picks the entries that count as duplicates,
 * transformInfoData rewrites them to reward type 3 with the coin amount from settings, and
 * isDuplicatedReward tests a single entry.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.Icon;
import com.tallerex.kasukabecity.entity.staticdata.IconHolder;
import com.tallerex.kasukabecity.entity.staticdata.Nickname;
import com.tallerex.kasukabecity.entity.staticdata.NicknameHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.Logger;

/**
 * {@link Icon}、{@link Nickname} を制御する静的クラス
 */
public class ProfileManager {
    private ProfileManager() {}

    // デフォルトのNicknameにIcon
    public static final int UPDATE_NICKNAME = 10000;
    public static final int DEFAULT_NICKNAME = 10101;

    /**
     * {@link ProfileData} の初期化を行う
     * @param gameData
     */
    public static void init(GameData gameData) {
        // Checks before adding, so calling init again adds neither id a second time; a null lookup
        // makes the has check false, and the add then only logs.
        Icon defaultIcon = IconHolder.INSTANCE.findById(100101);
        Nickname defaultNickname = NicknameHolder.INSTANCE.findById(10101);
        if (!hasIcon(gameData, defaultIcon)) {
            addIcon(gameData, defaultIcon);
        }
        if (!hasNickname(gameData, defaultNickname)) {
            addNickname(gameData, defaultNickname);
        }
    }

    // *****************************************************************
    // --Icon--
    // *****************************************************************

    /**
     * アイコンを所持済みのリストに入れる。
     * @param gameData
     * @param icon
     */
    public static void addIcon(GameData gameData, Icon icon) {
        // Appends the id without a duplicate check, so callers test hasIcon first when they need
        // uniqueness.
        if (icon != null) {
            gameData.userData.profile_data.icon_data.add(icon.id);
            gameData.sessionData.requestSave();
        } else {
            Logger.debug("[WARN]invalid Icon's id.");
        }
    }

    public static boolean hasIcon(GameData gameData, Icon icon) {
        // A null icon, such as the result of looking up an unknown id, is reported as not held.
        return icon != null && gameData.userData.profile_data.icon_data.contains(icon.id);
    }

    /**
     * すでにそのニックネームを保持してした場合に変換される枚数を取得する
     */
    public static int duplicatedNicknameCoin() {
        return SettingHolder.INSTANCE.getSetting().nickname_change_coin;
    }

    /**
     * すでにそのアイコンを保持してした場合に変換される枚数を取得する
     */
    public static int duplicatedIconCoin() {
        return SettingHolder.INSTANCE.getSetting().icon_change_coin;
    }

    // *****************************************************************
    // --Nickname--
    // *****************************************************************

    /**
     * ニックネームを所持済みのリストに入れる。
     * @param gameData
     * @param nickname
     */
    public static void addNickname(GameData gameData, Nickname nickname) {
        if (nickname != null) {
            gameData.userData.profile_data.nickname_data.add(nickname.id);
            gameData.sessionData.requestSave();
        } else {
            Logger.debug("[WARN]invalid Nickname's id.");
        }
    }

    public static boolean hasNickname(GameData gameData, Nickname nickname) {
        return nickname != null && gameData.userData.profile_data.nickname_data.contains(nickname.id);
    }

    // *****************************************************************
    // --static method--
    // *****************************************************************

    /**
     * IDをもとにネームを取得する。
     * @param id ニックネームのID
     * @param lang 言語
     * @return 名前
     */
    public static String getNickname(int id, Lang lang) {
        // Id 0 resolves to DEFAULT_NICKNAME, and an id with no nickname entry falls back to
        // UPDATE_NICKNAME.
        if (id == 0) {
            id = DEFAULT_NICKNAME;
        }
        Nickname nickname = NicknameHolder.INSTANCE.findById(id);
        if (nickname == null) {
            nickname = NicknameHolder.INSTANCE.findById(UPDATE_NICKNAME);
        }
        return nickname.getName(lang);
    }

    /**
     * IDに対応したアイコン名を取得する。
     * @param id リソースの id を入れる。
     * @return 名前
     */
    public static String getIconName(int id, Lang lang) {
        Icon icon = IconHolder.INSTANCE.findById(id);
        if (icon != null) {
            return icon.getName(lang);
        }
        // An unknown icon id yields an empty name rather than null.
        return "";
    }

    /**
     * 既に保持しているアイコンやネームが無いかチェックして無ければリストに返す
     * @param gameData {@link GameData}
     * @param infos 受け取るinfoリスト
     * @return 既にアイコンやネームを保持していない場合のみリストに返す
     */
    public static Array<InfoData> filterDuplicatedInfoData(GameData gameData, Array<InfoData> infos) {
        Array<InfoData> ret = new Array<>();

        // この時点であったら困るのでローカルで一時的に持っておき add する。
        IntIntMap iconCount = new IntIntMap();
        IntIntMap nicknameCount = new IntIntMap();

        for (InfoData data : infos) {
            switch (data.rewardType) {
                case 19:
                    // Already owned: every unit of the reward is a duplicate, so one copy is added
                    // per rewardCount; for example, rewardCount 2 gives two copies.
                    if (hasIcon(gameData, IconHolder.INSTANCE.findById(data.rewardId))) {
                        for (int i = 0; i < data.rewardCount; i++) {
                            ret.add(copyInfoData(data));
                        }
                    } else {
                        // Not owned: the count for this id accumulates across the batch.
                        iconCount.put(data.rewardId, iconCount.get(data.rewardId, 0) + data.rewardCount);
                    }
                    // Once the batch total for an unowned id exceeds 1, addByRewardCount adds
                    // copies for the surplus. For example, a first entry with rewardCount 3 brings
                    // the total to 3 and adds two copies, keeping one as the genuinely new icon.
                    if (iconCount.get(data.rewardId, 0) > 1) {
                        addByRewardCount(data, ret);
                    }
                    break;
                // Nicknames follow the same rules as icons, using their own count map; entries of
                // any other reward type are left out of the result.
                case 20:
                    if (hasNickname(gameData, NicknameHolder.INSTANCE.findById(data.rewardId))) {
                        for (int i = 0; i < data.rewardCount; i++) {
                            ret.add(copyInfoData(data));
                        }
                    } else {
                        nicknameCount.put(data.rewardId, nicknameCount.get(data.rewardId, 0) + data.rewardCount);
                    }

                    if (nicknameCount.get(data.rewardId, 0) > 1) {
                        addByRewardCount(data, ret);
                    }

                    break;
            }
        }

        return ret;
    }


    private static void addByRewardCount(InfoData origin, Array<InfoData> target) {
        // Adds rewardCount minus one copies, but a single-unit entry still adds one copy, because
        // reaching here with rewardCount 1 means an earlier entry already supplied the kept unit.
        // For example, counts of 1 then 1 give a total of 2 and one copy.
        if (origin.rewardCount == 1) {
            target.add(copyInfoData(origin));
        } else {
            for (int i = 0; i < origin.rewardCount - 1; i++) {
                target.add(copyInfoData(origin));
            }
        }
    }

    public static InfoData copyInfoData(InfoData from) {
        // Each copy carries the full rewardCount of its source, not a count of 1, and only the
        // fields listed here are carried over.
        InfoData to = new InfoData();
        to.type = from.type;
        to.id = from.id;
        to.title = from.title;
        to.note = from.note;
        to.rewardType = from.rewardType;
        to.rewardId = from.rewardId;
        to.rewardCount = from.rewardCount;
        to.createDateTime = from.createDateTime;
        to.limitDateTime = from.limitDateTime;
        to.reasonCode = from.reasonCode;
        to.orderId = from.orderId;
        return to;
    }

    /**
     * 与えられたリストを元にニックネームやアイコンをポッパーで変換する
     * @param infos 変換したいリスト
     * @return 変換したリスト
     */
    public static Array<InfoData> transformInfoData(Array<InfoData> infos) {

        Array<InfoData> ret = new Array<>();
        for (InfoData data : infos) {
            // Entries are changed in place, so the caller's list sees the new type and count too;
            // the returned list keeps only the icon and nickname entries.
            if (data.rewardType == 19) {
                // 報酬タイプをポッパーに
                data.rewardType = 3;
                data.rewardCount = duplicatedIconCoin();
                ret.add(data);
            } else if (data.rewardType == 20) {
                // 報酬タイプをポッパーに
                data.rewardType = 3;
                data.rewardCount = duplicatedNicknameCoin();
                ret.add(data);
            }
        }

        return ret;
    }

    /**
     * 報酬がすでに持っている重複したものか否か
     * @param gameData
     * @param infoData
     * @return
     */
    public static boolean isDuplicatedReward(GameData gameData, InfoData infoData) {
        // Other reward types never count as duplicates.
        switch (infoData.rewardType) {
            case 19:
                return hasIcon(gameData, IconHolder.INSTANCE.findById(infoData.rewardId));
            case 20:
                return hasNickname(gameData, NicknameHolder.INSTANCE.findById(infoData.rewardId));
        }
        return false;
    }


}
