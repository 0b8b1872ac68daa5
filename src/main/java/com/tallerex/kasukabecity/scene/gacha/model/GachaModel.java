/*
 * A gacha definition from the server, with its texts, image URL and detail URL resolved for one
 * language. Its items become ItemModels tagged with the gacha's type. The only state that changes
 * after construction is executedSingle: checkRun sets it, and from then on
 * canRunByFirstDiscountPrice is false and getNextUnit returns the regular unit instead of
 * firstUnit. The bonus checks combine the bonus data with isDiaGacha and isMultipleDiaGacha.
 */
package com.tallerex.kasukabecity.scene.gacha.model;

import com.tallerex.kasukabecity.api.gacha.model.Gacha;
import com.tallerex.kasukabecity.api.gacha.model.GachaBonus;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.GameData;

import java.util.Date;

public class GachaModel {
    public final String id;
    public final String title; // ガチャのタイトル
    public final String message;
    public final long startDate; // ガチャ開始日
    public final long endDate; // ガチャ終了日
    public final GachaRunCostType costType; // ガチャ実行費用
    public final int firstUnit; // 初回割引価格
    public final int unit; // ガチャ実行費用の単位
    public final int priority; // 表示優先順位
    public final GachaType gachaType;
    public final String remarks;
    public final ItemModel[] items;
    private int executedSingle; // 単発ガチャ実行済みフラグ
    public final int continuityCount; // 連続ガチャの実行回数
    public final Lang lang;
    public final String gachaImageUrl;
    public final boolean isTutorial;
    public final String detailUrl;
    public GachaBonus singleBonus;
    public GachaBonus multiBonus;

    public GachaModel(Gacha gachaData, Lang lang) {
        this(gachaData, lang, false);
    }

    public GachaModel(Gacha gachaData, Lang lang, boolean isTutorial) {
        id = gachaData.id;
        title = gachaData.getTitle(lang);
        message = gachaData.getMessage(lang);
        startDate = gachaData.startDate;
        endDate = gachaData.endDate;
        costType = gachaRunCostType(gachaData);
        firstUnit = gachaData.firstUnit;
        // The price comes from the field that matches the cost type: unit for action cards,
        // medalUnit for medal gachas.
        unit = costType == GachaRunCostType.ACTION_CARD ? gachaData.unit : gachaData.medalUnit;
        priority = gachaData.priority;
        gachaType = GachaType.get(gachaData.itemSets.itemType);
        remarks = gachaData.remarks;
        items = new ItemModel[gachaData.itemSets.items.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new ItemModel(gachaData.itemSets.items[i], gachaType, lang);
        }
        executedSingle = gachaData.executedSingle;
        continuityCount = gachaData.continuityCount;
        this.lang = lang;
        this.gachaImageUrl = gachaData.getImgUrl(lang);
        this.isTutorial = isTutorial;
        this.detailUrl = gachaData.getDetailUrl(lang);
        this.singleBonus = gachaData.singleBonus;
        this.multiBonus = gachaData.multiBonus;
    }

    /**
     * A positive unit picks ACTION_CARD. Otherwise a positive medalUnit picks GACHA_MEDAL, and
     * when both are zero or less the default is ACTION_CARD. Example: unit 0 and medalUnit 5 give
     * GACHA_MEDAL, so the constructor's unit becomes 5.
     */
    private GachaRunCostType gachaRunCostType(Gacha gachaData) {
        GachaRunCostType costType = GachaRunCostType.ACTION_CARD;
        if (gachaData.unit > 0) {
            costType = GachaRunCostType.ACTION_CARD;
        } else if (gachaData.medalUnit > 0) {
            costType = GachaRunCostType.GACHA_MEDAL;
        }
        return costType;
    }

    /**
     * True for the tutorial, for any price of 1 or more, or for any medal-cost gacha.
     */
    public boolean isDiaGacha() {
        return isTutorial || unit >= 1 || isMedalGacha();
    }

    public boolean isMultipleDiaGacha() {
        // Needs at least two consecutive runs and is never true for the tutorial.
        return !isTutorial && isDiaGacha() && 2 <= continuityCount;
    }

    public boolean isMedalGacha() {
        return costType == GachaRunCostType.GACHA_MEDAL;
    }

    public boolean canRunByFirstDiscountPrice() {
        // Holds only until checkRun marks the single run as used. A firstUnit of 0 still
        // qualifies, as a free first run, while a negative firstUnit turns the discount off.
        return isDiaGacha() && !isTutorial && executedSingle == 0 && 0 <= firstUnit;
    }

    public void checkRun() {
        executedSingle = 1;
    }

    public int getNextUnit() {
        return (canRunByFirstDiscountPrice() ? firstUnit : unit);
    }

    /**
     * 初回割引率
     */
    public int getDiscountPercentageOfFirstSale() {
        // Percentage saved by the first-run price, truncated toward zero. Example: firstUnit 50
        // and unit 200 give 100 - 25 = 75.
        return (int) (100.0 - ((firstUnit * 100.0) / unit));
    }

    // 開催期間中か
    public boolean isBeingHeld() {
        if (isTutorial) {
            return true;
        }
        // Compared with the current time in epoch milliseconds, with both ends inclusive. The
        // tutorial gacha counts as open at any time.
        long now = new Date().getTime();
        return startDate <= now && now <= endDate;
    }

    public boolean isUnlocked(GameData gameData) {
        return gachaType.isUnlocked(gameData);
    }

    /**
     * Every check must pass: the bonus exists, the gacha is paid, its count is positive and its
     * type code matches a known GachaBonusType.
     */
    public boolean isSingleBonus() {
        if (singleBonus == null) {
            return false;
        }
        if (!isDiaGacha()) {
            return false;
        }
        if (singleBonus.count <= 0) {
            return false;
        }
        return (GachaBonusType.valueOf(singleBonus.type) != null);
    }

    public boolean isMultiBonus() {
        if (multiBonus == null) { // クラスが存在しない場合
            return false;
        }
        if (!isMultipleDiaGacha()) {// 連続ガチャではない場合は非表示
            return false;
        }
        if (multiBonus.count <= 0) { //countが0の場合は非表示
            return false;
        }
        return (GachaBonusType.valueOf(multiBonus.type) != null);//存在しないボーナスタイプの場合は非表示
    }

    public String getPlayedVoiceWhenOpened() {
        return gachaType.getPlayedVoiceWhenOpened();
    }

    @Override
    public String toString() {
        return "GachaModel{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", itemSet={}" +
                ", type=" + gachaType +
                ", firstUnit=" + firstUnit +
                ", unit=" + unit +
                ", priority=" + priority +
                ", remarks='" + remarks + '\'' +
                ", executedSingle=" + executedSingle +
                ", continuityCount=" + continuityCount +
                ", continuityCount=" + continuityCount +
                isTutorial +
                '}';
    }

    /**
     * Maps numeric bonus codes from the server to constants.
     */
    public enum GachaBonusType {
        GACHA_MEDAL(23);

        private final int value;

        GachaBonusType(int value) {
            this.value = value;
        }

        /**
         * A linear scan that returns null for an unknown code. It takes an int, so it is separate
         * from the built-in valueOf(String).
         */
        public static GachaBonusType valueOf(int index) {
            for (GachaBonusType gachaBonusType : values()) {
                if (gachaBonusType.value == index) {
                    return gachaBonusType;
                }
            }
            return null;
        }

    }

}
