/*
 * Turns a destination slot's requirement into rewards and chooses its dialogue. calcBaseSum adds
 * base_value times the required amount for each item. The explore's xp_range gives xp that
 * percentage of the sum and gives shell 200 minus it. Events then raise shell, set xp to zero or
 * add ruby. The reward item comes from a weighted draw over the explore's three reward entries.
 */
package com.tallerex.kasukabecity.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Explore;
import com.tallerex.kasukabecity.entity.staticdata.ExploreTalk;
import com.tallerex.kasukabecity.entity.staticdata.ExploreTalkHolder;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;

import java.util.Comparator;

public class TravelLogic {
    /**
     * Example: baseSum 403 and xp_range 60 give 403*140/100.0 = 564.2, truncated to 564. With
     * scaleFactor 15 the bonus is 8460, which is 84 plus 1 for the remainder, so the total is 649.
     */
    public static int calcShell(GameData gameData, int index) {
        final int baseSum = calcBaseSum(gameData, index);
        final Explore explore = TravelDataManager.getExplore(gameData, index);
        int shell = (int)(baseSum * (200 - explore.xp_range) / 100.0F);
        if (!TravelEventLogic.hasShellEvent(gameData, index)) {
            return shell;
        }

        int eventReward = gameData.sessionData.eventData.scaleFactor * shell;
        eventReward = eventReward / 100 + (eventReward % 100 > 0 ? 1 : 0);
        return shell + eventReward;
    }

    /**
     * Example: baseSum 400 and xp_range 60 give 240 xp. The event target slot of an action-card
     * event gets 0.
     */
    public static int calcXp(GameData gameData, int index) {
        if (TravelEventLogic.hasRubyEvent(gameData, index)) { return 0; }

        final int baseSum = calcBaseSum(gameData, index);
        final Explore explore = TravelDataManager.getExplore(gameData, index);
        return (int)(baseSum * (explore.xp_range) / 100.0F);
    }

    /**
     * Reads a copy of the requirement; each required id must resolve in ItemHolder.
     */
    static int calcBaseSum(GameData gameData, int index) {
        int baseSum = 0;
        for (IntIntMap.Entry entry : TravelDataManager.getRequired(gameData, index)) {
            Item item = ItemHolder.INSTANCE.findById(entry.key);
            baseSum += item.base_value * entry.value;
        }
        return baseSum;
    }

    /**
     * Computes sqrt(xp + shell) / 4 / explore_item_ratio, truncated, with a minimum of 1. Example:
     * 240 + 560 = 800, sqrt ≈ 28.28, /4 ≈ 7.07, ratio 2 gives 3. The shell here already includes
     * any event bonus.
     */
    public static int calcRewardItemCount(GameData gameData, int index) {
        int baseSum = calcXp(gameData, index) + calcShell(gameData, index);
        int rewardItemId = TravelDataManager.getRewardItemId(gameData, index);
        final Item rewardItem = ItemHolder.INSTANCE.findById(rewardItemId);
        int amount = (int)(Math.sqrt(baseSum) / 4 / rewardItem.explore_item_ratio);
        return amount != 0 ? amount : 1;
    }

    /**
     * For ruby, the event target of an action-card event gets the event amount. Only when that
     * leaves ruby at 0 is the per-mille chance rolled, which can give 1.
     */
    public static TravelReward createTravelReward(GameData gameData, int index, long now) {
        TravelReward.TravelRewardBuilder builder = new TravelReward.TravelRewardBuilder();
        builder.shell = calcShell(gameData, index);
        builder.xp = calcXp(gameData, index);
        builder.rewardItemId = TravelDataManager.getRewardItemId(gameData, index);
        builder.rewardItemCount = calcRewardItemCount(gameData, index);
        builder.paintItemId = TravelDataManager.getPaintItemId(gameData, index);
        builder.paintItemCount = TravelDataManager.getPaintItemCount(gameData, index);
        builder.eventPoint = TravelEventLogic.calcEventPoint(gameData, index, now);

        Explore explore = TravelDataManager.getExplore(gameData, index);
        if (TravelEventLogic.hasRubyEvent(gameData, index)) {
            builder.ruby = gameData.sessionData.eventData.amount;
        }
        if (builder.ruby == 0 && canGetRuby(explore)) {
            builder.ruby = 1;
        }
        return builder.getResult();
    }

    /**
     * Draws a number from 1 to the total weight and returns the first entry whose running sum
     * reaches it; iteration follows map order, and the weights stay the same. Example: amounts 5,
     * 3, 2 give a total of 10, and a draw of 6 lands in the entry holding 3. Entries that share an
     * item id collapse into one, and the later amount wins.
     */
    static int chooseRewardItemId(GameData gameData, int travelIndex) {
        Explore explore = TravelDataManager.getExplore(gameData, travelIndex);
        IntIntMap map = new IntIntMap();
        map.put(explore.reward_item_id1, explore.reward_amount1);
        map.put(explore.reward_item_id2, explore.reward_amount2);
        map.put(explore.reward_item_id3, explore.reward_amount3);

        int totalRate = 0;
        for (IntIntMap.Entry entry : map) {
            totalRate += entry.value;
        }
        final int random = MathUtils.random(1, totalRate);

        int tmpRate = 0;
        for (IntIntMap.Entry entry : map) {
            tmpRate += entry.value;
            if (random <= tmpRate) { return entry.key; }
        }
        return 0;
    }

    static boolean canGetRuby(Explore explore) {
        // reward_chance_ruby is out of 1000; a value of 25 gives a 2.5% chance.
        int r = MathUtils.random(0, 999);
        return r < explore.reward_chance_ruby;
    }

    /**
     * Uses the same amounts as createTravelReward but has no event points and no ruby.
     */
    public static TravelReward createTutorialReward(GameData gameData, int index) {
        TravelReward.TravelRewardBuilder builder = new TravelReward.TravelRewardBuilder();
        builder.shell = calcShell(gameData, index);
        builder.xp = calcXp(gameData, index);
        builder.rewardItemId = TravelDataManager.getRewardItemId(gameData, index);
        builder.rewardItemCount = calcRewardItemCount(gameData, index);
        builder.paintItemId = TravelDataManager.getPaintItemId(gameData, index);
        builder.paintItemCount = TravelDataManager.getPaintItemCount(gameData, index);

        return builder.getResult();
    }

    /**
     * A first visit uses talk id 1. Later visits pick a random distinct talk id other than 1 and
     * the action-card talk. The lines of the chosen talk come back sorted by orders, ascending.
     */
    public static Array<ExploreTalk> findTalks(GameData gameData, int index) {
        int exploreId = TravelDataManager.getExplore(gameData, index).id;
        int talkId = 1;
        if (TravelDataManager.isExplored(gameData, index)) {
            Array<ExploreTalk> temp = ExploreTalkHolder.INSTANCE.findByExploreId(exploreId);
            Array<Integer> ids = new Array<Integer>();
            for (ExploreTalk talk : temp) {
                boolean isContain = ids.contains(talk.talk_id, false);
                boolean isNormal = talk.talk_id != 1 && talk.talk_id != ExploreTalk.ACTION_CARD_TALK_ID;
                if (!isContain && isNormal) {
                    ids.add(talk.talk_id);
                }
            }
            talkId = ids.random();
        }
        Array<ExploreTalk> ret = ExploreTalkHolder.INSTANCE.findByExploreIdAndTalkId(exploreId, talkId);
        ret.sort(new Comparator<ExploreTalk>() {
            @Override
            public int compare(ExploreTalk o1, ExploreTalk o2) {
                return o1.orders - o2.orders;
            }
        });
        return ret;
    }

    public static Array<ExploreTalk> findActionCardTalks(GameData gameData, int index) {
        final Explore explore = TravelDataManager.getExplore(gameData, index);
        return ExploreTalkHolder.INSTANCE.findByExploreIdAndTalkId(explore.id, ExploreTalk.ACTION_CARD_TALK_ID);
    }

    private static final int BG_WATER = 11;
    private static final int BG_MOUNTAIN = 12;
    private static final int BG_BUILDING = 13;
    private static final int BG_GRASS = 14;

    private TravelLogic() {
    }

    /**
     * プレイヤーレベルがペイント解放レベルに達しているか
     */
    public static boolean isPaintUnlocked(int lv) {
        return lv >= SettingHolder.INSTANCE.getSetting().paint_unlock_lv;
    }
}
