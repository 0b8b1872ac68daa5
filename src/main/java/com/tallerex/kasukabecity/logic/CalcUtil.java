/*
 * Static helpers that read master data to work out how many seconds an item takes to make, how
 * much an interior skill shortens that time, and how many rubies a shell price or a time skip
 * costs.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Custom;
import com.tallerex.kasukabecity.entity.staticdata.CustomHolder;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDeco;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shell;
import com.tallerex.kasukabecity.entity.staticdata.ShellHolder;
import com.tallerex.kasukabecity.scene.custom.reform.ReformManager;

/**
 * 計算ユーティリティ
 */
public class CalcUtil {
    private CalcUtil() {
    }

    /**
     * アイテムが必要とする秒数を取得
     */
    public static int getItemRequiredSec(GameData gameData, Item item) {
        // Facilities with function_type 2 use their own fixed time. For type 4, the item's time is
        // replaced by a shortened value once the facility is above level 1. Every other type uses
        // item.required_sec.
        FunctionDeco fd = FunctionDecoHolder.INSTANCE.findById(item.function_id);
        if (fd.function_type == 2) {
            return fd.required_sec; // 施設側の固定値
        }
        int requiredSec = item.required_sec;
        if (fd.function_type == 4) {
            // 施設レベルに応じた短縮後の秒数
            int farmLv = UserDataManager.getFunctionLevel(gameData, fd.id);
            if (farmLv > 1) {
                // Level 2 reads index 0, so level 3 reads spot3_shortening[1]. The array needs one
                // entry for each level above 1.
                requiredSec = item.spot3_shortening[farmLv - 2];
            }
        }
        return requiredSec;
    }

    /**
     * 指定アイテムの内装スキルによる短縮秒数を取得<br>
     * 正の値で返ります
     */
    public static int getCustomMinusSec(GameData gameData, Item item) {
        FunctionDeco fd = FunctionDecoHolder.INSTANCE.findById(item.function_id);
        // The skill effect is in thousandths. For example, 600 seconds with an effect of 250 gives
        // 600*250/1000 = 150 seconds saved; integer division drops any remainder.
        return getItemRequiredSec(gameData, item) * getCustomEffect(gameData.coreData.custom_deco_id, fd.id) / 1000;
    }

    /**
     * 内装のスキル効果値を取得する関数
     *
     * @param custom_deco_id 内装ID
     * @param deco_id        対象の施設
     * @return スキルが影響しない場合0
     */
    public static int getCustomEffect(int custom_deco_id, int deco_id) {
        // An unknown interior id falls back to the default interior. The method returns 0 if
        // neither exists, if the skill is not a time reduction, or if the skill targets another
        // facility.
        Custom custom = CustomHolder.INSTANCE.findById(custom_deco_id);
        if (custom == null) {
            custom = CustomHolder.INSTANCE.findById(ReformManager.DEFAULT_CUSTOM_ID);
        }
        if (custom == null) {
            return 0;
        }
        if (custom.skill_type != ReformManager.SkillType.FUNCTION_REQ_TIME.id) {
            return 0;
        }
        if (deco_id != custom.skill_target) {
            return 0;
        }
        return custom.skill_effect;
    }

    /**
     * アイテム作成時の加速分のルビーを取得
     *
     * @param levelId レベル
     * @param item    アイテム情報
     * @return 計算結果
     */
    public static int cropTimeRuby(int levelId, Item item) {
        int ac_minus = SettingHolder.INSTANCE.getSetting().farm_ac_minus; // 加速量に対する金額の割合
        // farm_ac_minus is in thousandths of the item's ruby value, and the result is kept between
        // 1 and 99. For example, a ruby value of 40 with farm_ac_minus 500 gives 20.
        return MathUtils.clamp((CalcUtil.toRuby(levelId, item.price_shell) * ac_minus / 1000), 1, 99);
    }

    /**
     * ルビー計算ロジック<br>
     * アイテムの金の値段からルビーを返します<br>
     * レベルごとの金額帯の間ではルビーの値段を線形補間します
     */
    public static int toRuby(int levelId, int gold) {
        if (gold < 0) {
            return 0;
        }
        Level lv = LevelHolder.INSTANCE.findById(levelId);

        // hosei counts the level's ascending shell_price thresholds that gold is above. 0 means
        // gold is at or below the first threshold, and 6 means it is above all six.
        int hosei = 0;
        for (int target : lv.shell_price) {
            if (gold <= target) {
                break;
            }
            hosei++;
        }
        long baseGold;
        long ruby;
        switch (hosei) {
            case 0:
                baseGold = (long) lv.shell_price[0];
                ruby = (long) ShellHolder.INSTANCE.findById(1).price;
                break;
            case 6:
                baseGold = (long) lv.shell_price[5];
                ruby = (long) ShellHolder.INSTANCE.findById(6).price;
                break;
            default:
                baseGold = gold;
                long minGold = (long) lv.shell_price[hosei - 1];
                long minRuby = (long) ShellHolder.INSTANCE.findById(hosei).price;
                long maxGold = (long) lv.shell_price[hosei];
                long maxRuby = (long) ShellHolder.INSTANCE.findById(hosei + 1).price;
                // Interpolates the ruby price between the two shells around gold. For example,
                // with thresholds 100 and 200 and shell prices 10 and 20, gold 150 gives
                // 10*50/100+10 = 15; baseGold equals gold, so the result is 15.
                ruby = (maxRuby - minRuby) * (gold - minGold) / (maxGold - minGold) + minRuby;
                break;
        }

        // Outside the bands the price scales with gold and rounds up. For example, with a first
        // threshold of 100 and shell 1 at 10 rubies, gold 35 gives 350/100 = 3 remainder 50, so 4.
        long total = gold * ruby;
        long resultRuby = total / baseGold;
        if (total % baseGold > 0) {
            resultRuby++;
        }
        // Results that do not fit in an int are capped at Integer.MAX_VALUE.
        if (resultRuby >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) resultRuby;
    }

    /**
     * ルビー計算ロジック<br>
     * アイテム配列の金の値段からルビーを返します
     */
    public static int toRuby(int levelId, IntIntMap itemIdAndCounts) {
        // Sums price_shell times count over all entries, skipping ids with no item, and then
        // prices the total as one amount.
        int totalPriceShell = 0;
        for (IntIntMap.Entry entry : itemIdAndCounts) {
            int itemId = entry.key;
            int count = entry.value;

            Item item = ItemHolder.INSTANCE.findById(itemId);
            if (item == null) {
                continue;
            }
            totalPriceShell += item.price_shell * count;
        }
        return toRuby(levelId, totalPriceShell);
    }

    public static int getFunc4ReduceTime(GameData data, int level) {
        // Gives 0 at level 1 or below, and 5 for each level above 1 otherwise. For example, level
        // 4 gives 15.
        return level <= 1 ? 0 : (level - 1) * 5;
    }
}
