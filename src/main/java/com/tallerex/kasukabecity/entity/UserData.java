/*
 * Root of the player's saved data, read and written as JSON with unknown fields ignored. It groups
 * per-feature sub-objects with Integer-keyed maps and id sets. Each field is initialized, so a
 * fresh instance, or JSON that omits a field, yields empty objects and collections rather than
 * null. toString reports only questData.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {
    public QuestData questData = new QuestData();
    public DailyMissionData daily_mission_data = new DailyMissionData();
    public DailyExploreData daily_explore = new DailyExploreData();
    /**
     * Integer-to-Integer HashMap, so iteration order is unspecified.
     */
    public Map<Integer, Integer> storage = new HashMap<>();
    public TravelData travel_data = new TravelData();
    public Map<Integer, Integer> function_level = new HashMap<>();

    /** 開発したアイテムを持っておく */
    public Map<Integer, List<Integer>> function_product = new HashMap<>();

    /** 開発した数をFunctionIDの単位で保持しておく(受け取ったもの、開発中のもの等も含む) */
    public Map<Integer, List<Integer>> function_slot = new HashMap<>();

    /** 貯蔵庫と製造所の容量設定 */
    public int warehouse_limit_1;
    public int warehouse_limit_2;

    /**
     * Set of integers, so each id is kept at most once.
     */
    public Set<Integer> function_info = new HashSet<>();

    /** 図鑑データ */
    public CollectionData collection_data = new CollectionData();
    /**
     * LocalNotificationClearLog
     * */
    public List<InfoData> local_info_data = new ArrayList<>();


    /**
     * Stays at "0.0.0" when the JSON has no save_version.
     */
    public String save_version = "0.0.0";

    public NewsData news_data = new NewsData();

    public List<Integer> new_decos = new ArrayList<>();

    public Map<Integer, Integer> storyProgress = new HashMap<>();

    public EventData event_data = new EventData();

    public boolean layout_help;

    /**
     * レビューをユーザーがしたらtrue
     */
    public boolean isReviewed = false;

    /** 初回のIAPかどうかのフラグ */
    public FirstPurchase firstPurchase = new FirstPurchase();

    /** セール用カウント等 */
    public SaleData saleData = new SaleData();

    /** IAP初回購入ボーナスカウント */
    public PurchaseBonus purchaseBonus = new PurchaseBonus();

    /** コラボに参加したことあるかどうか */
    public Set<String> collaboration = new LinkedHashSet<>();

    public long welcome_package_start;

    /** ニュースでデバイストークンを使う用*/
    public String deviceToken = "";

    /**
     *  starttime: 取得したことあるものは保存して、取得チェックを省く。
     */
    public Map<Integer, Integer> game_start_announcement_date = new HashMap<>();
    public Social2Data social2_data = new Social2Data();

    public GachaData gacha_data = new GachaData();

    public ExpeditionData expedition_data = new ExpeditionData();

    /** 防衛戦 */
    public DefenceData defence_data = new DefenceData();

    public int max_development_score;

    public DefenceHouseData defence_house_data = new DefenceHouseData();

    public LoginData login_data = new LoginData();
    public RewardVideoData reward_video_data = new RewardVideoData();

    /**
     * Keyed by integer, with one CountLimitedRewardVideoData per key. It starts empty.
     */
    public Map<Integer, CountLimitedRewardVideoData> count_limited_reward_video_datas = new HashMap<>();

    public AgeVerificationData age_verification_data = new AgeVerificationData();

    public RankingEventData ranking_event_data = new RankingEventData();

    public ProfileData profile_data = new ProfileData();

    public LoginBonusData login_bonus_data = new LoginBonusData();

    public RecycleData recycle_data = new RecycleData();

    /** Ticket Trade */
    public TicketTradeData ticket_trade_data = new TicketTradeData();

    public Set<Integer> unlocked_ticket = new HashSet<>();

    public ReformData reform_data = new ReformData();

    public PaintData paint_data = new PaintData();

    /**
     * ルーレットチケット初期解放済みフラグ
     */
    public boolean roulette_ticket_unlocked;

    @Override
    public String toString() {
        // Only questData is included; all other fields are left out of the text.
        String ret = " UserData {";
        ret += " questData:{" + questData + "}";
        ret += " }";
        return ret;
    }
}
