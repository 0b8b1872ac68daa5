/*
 * Keeps the daily explore stamp sheet in gameData.userData.daily_explore. progress maps each cell
 * id of the current group to the explore id stamped on it, 0 while unstamped; stamped_explore
 * holds the explore ids used since the last reset; group_id, update_time and is_displayed track
 * the sheet, the reset time and whether the sheet was shown. stamp checks canStamp, takes the
 * lowest unstamped cell id from nextDailyExplore, records the stamp and posts or adds the reward.
 * checkCreate moves to the next group by id once every cell is stamped, and checkReset empties
 * stamped_explore once the configured hour, counted in Tokyo time, has passed. Each method that
 * changes user data ends with requestSave.
 */
package com.tallerex.kasukabecity.scene.mission.daily_explore;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.DailyExplore;
import com.tallerex.kasukabecity.entity.staticdata.DailyExploreGroup;
import com.tallerex.kasukabecity.entity.staticdata.DailyExploreGroupHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyExploreHolder;
import com.tallerex.kasukabecity.entity.staticdata.Explore;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.MissionScene;
import com.tallerex.kasukabecity.scene.mission.MissionTab;

import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

public class DailyExploreManager {
    /**
     * Reset days and hours are counted in this zone, whatever the device's own zone is.
     */
    final static TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Tokyo");

    /**
     * Records one stamp for the given explore and returns without changes when canStamp says no,
     * so callers need not check first.
     */
    public static void stamp(FarmScene scene, GameData gameData, Explore explore) {
        // ハンコを捺せるか確認
        if (!canStamp(scene, gameData, explore)) {
            return;
        }

        // A result of 0 means the current group is fully stamped; canStamp has already ruled this
        // out when no later group exists, so checkCreate here moves to a new group and the lookup
        // is repeated.
        int stamped_daily_explore_id = DailyExploreManager.nextDailyExplore(gameData);
        if (stamped_daily_explore_id == 0) {
            // 全達成していたらデイリーエクスプロールを次のグループで生成
            checkCreate(gameData);
            stamped_daily_explore_id = DailyExploreManager.nextDailyExplore(gameData);
        }

        DailyExplore dailyExplore = DailyExploreHolder.INSTANCE.findById(stamped_daily_explore_id);

        // プログレス更新
        gameData.userData.daily_explore.progress.put(dailyExplore.id, explore.id);
        // Adding the explore id to stamped_explore makes canStamp refuse that explore until reset
        // clears the set.
        gameData.userData.daily_explore.stamped_explore.add(explore.id);

        // Cells that fail isRewardCell get only the progress update.
        if (isRewardCell(dailyExplore)) {
            // アイテム配送
            if (DailyExploreManager.isPost(dailyExplore)) {
                // インフォメーションへ配送
                InfoManager.addLocalInfoData(gameData, questToInfoData(dailyExplore));
            } else {
                // デイリーエクスプローラーの達成報酬はここで加算する
                if(dailyExplore.reward_type == 3) {
                    // Shell (3) and XP (2) go straight into user data, and the ApiCause label
                    // carries the reward_id.
                    UserDataManager.addShell(gameData, dailyExplore.reward_number, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "daily_explore_id=" + dailyExplore.reward_id));
                } else if (dailyExplore.reward_type == 2){
                    UserDataManager.addXp(gameData, dailyExplore.reward_number, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "daily_explore_id=" + dailyExplore.reward_id));
                }
            }
        }

        gameData.sessionData.requestSave();
    }

    /**
     * Marks the current sheet as shown, so showDailyExplore does not open it again until create
     * clears the flag for the next group.
     */
    public static void displayed(GameData gameData) {
        gameData.userData.daily_explore.is_displayed = true;
        gameData.sessionData.requestSave();
    }

    /**
     * Only the per-day set of used explore ids is emptied; progress on the sheet and the group are
     * kept, so on a new day each explore can add one more stamp to the same sheet.
     */
    public static void reset(GameData gameData, long update_time) {
        gameData.userData.daily_explore.stamped_explore.clear();
        gameData.userData.daily_explore.update_time = update_time;
        gameData.sessionData.requestSave();
    }

    /**
     * デイリーエクスプローラーを新しく生成する
     */
    static void create(GameData gameData) {
        // Replaces the sheet: progress is cleared before the new group's cells are seeded with 0,
        // so no entry from the old group is left behind.
        gameData.userData.daily_explore.progress.clear();
        // Clearing is_displayed lets showDailyExplore present the new sheet.
        gameData.userData.daily_explore.is_displayed = false;
        // checkCreate reaches this only when nextGroupId is not 0, so group_id moves on to an
        // existing later group.
        gameData.userData.daily_explore.group_id = nextGroupId(gameData);

        for (DailyExplore dailyExplore : DailyExploreHolder.INSTANCE.findByGroupId(gameData.userData.daily_explore.group_id)) {
            gameData.userData.daily_explore.progress.put(dailyExplore.id, 0);
        }

        gameData.sessionData.requestSave();
    }

    /**
     * デイリーエクスプローラーをリセットするか
     * @param clearTarm 現在時刻
     * @return true: リセットする / false: リセットしない
     */
    static boolean shouldReset(GameData gameData, long clearTarm) {
        // Example with daily_explore_change set to 5: a last update at 03:00 on some day gives a
        // reset at 05:00 that same day, while an update at 10:00 gives 05:00 the next day; the
        // result turns true once clearTarm reaches that time, and an update_time of 0 lies decades
        // back, so the first check resets.
        long update_time = gameData.userData.daily_explore.update_time;
        // 前回のクリア日時のカレンダー
        final Calendar previousCalendar = Calendar.getInstance(TIME_ZONE);
        previousCalendar.setTimeInMillis(update_time);

        // 現在日時のカレンダー
        Calendar nowCalendar = Calendar.getInstance(TIME_ZONE);
        nowCalendar.setTimeInMillis(clearTarm);

        // リセット時刻に対象時間を対象日をを設定
        final Calendar nextResetTime = Calendar.getInstance(TIME_ZONE);
        // clear() drops the fields left over from the current time, milliseconds included, so the
        // reset time falls exactly on the hour.
        nextResetTime.clear();
        nextResetTime.set(previousCalendar.get(Calendar.YEAR), previousCalendar.get(Calendar.MONTH), previousCalendar.get(Calendar.DAY_OF_MONTH),
                SettingHolder.INSTANCE.getSetting().daily_explore_change, 0, 0);

        // An update at or after the change hour already belongs to that day's period, so the next
        // reset moves to the following day.
        if (SettingHolder.INSTANCE.getSetting().daily_explore_change <= previousCalendar.get(Calendar.HOUR_OF_DAY)) {
            nextResetTime.add(Calendar.DATE, 1);
        }

        // Reaching the reset instant exactly also counts as time to reset.
        return nextResetTime.before(nowCalendar) || nextResetTime.equals(nowCalendar);
    }

    /**
     * デイリーエクスプロールを更新できるか
     */
    public static void checkCreate(GameData gameData) {
        // 全クリしてれば次のグループ
        if (!isComplete(gameData)) {
            return;
        }

        // A finished final group stays as it is, with every cell stamped, so canStamp then refuses
        // further stamps.
        if (isLastGroup(gameData)) {
            return;
        }

        DailyExploreManager.create(gameData);
    }


    /**
     * デイリーエクスプロールをリセットできるか
     */
    public static void checkReset(GameData gameData) {
        // Uses the device clock; the same instant is checked and stored as update_time, so the
        // next reset is measured from this one.
        long currentTime = System.currentTimeMillis();

        if (!shouldReset(gameData, currentTime)) {
            return;
        }

        DailyExploreManager.reset(gameData, currentTime);
    }

    /**
     * デイリーエクスプローラーを全達成しているか
     * @return true: 全達成済み / false: 未達成
     */
    public static boolean isComplete(GameData gameData) {
        // True when every cell of the current group has a nonzero progress entry; a group with no
        // cells counts as complete.
        for (DailyExplore dailyExplore : DailyExploreHolder.INSTANCE.findByGroupId(gameData.userData.daily_explore.group_id)) {
            if (gameData.userData.daily_explore.progress.containsKey(dailyExplore.id) && isStamped(gameData, dailyExplore)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * True only when the current group_id is the highest group id, because that is the only case
     * in which nextGroupId gives 0.
     */
    private static boolean isLastGroup(GameData gameData) {
        return nextGroupId(gameData) == 0;
    }

    /**
     * 対象データは報酬セルか
     * @return true: 報酬セル / false: 通常表示
     */
    public static boolean isRewardCell(DailyExplore dailyExplore) {
        // Lists the reward types; the return below also needs a positive amount, so a type 5 cell
        // with reward_number 0 shows as a plain cell.
        boolean isItemType = false;
        // 報酬セル判断時のみ報酬判断だけしたいので
        switch (dailyExplore.reward_type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 16:
            case 17:
            case 19:
            case 20:
                isItemType = true;
                break;
        }

        return dailyExplore.reward_number > 0 && isItemType;
    }

    /**
     * 押印済か
     * @param gameData ゲームデータ
     * @param dailyExplore デイリーエクスプロールセルデータ
     * @return true: 押印済 / false: 未押印
     */
    public static boolean isStamped(GameData gameData, DailyExplore dailyExplore) {
        // A missing entry and an entry of 0 both count as unstamped; a stamped cell holds the
        // explore id that was used.
        if (!gameData.userData.daily_explore.progress.containsKey(dailyExplore.id)) {
            return false;
        }

        return gameData.userData.daily_explore.progress.get(dailyExplore.id) != 0;
    }

    /**
     * ハンコを押すことが可能か
     * @return true: ハンコを押せる / false: ハンコを押せない
     */
    public static boolean canStamp(FarmScene scene, GameData gameData, Explore explore) {
        // ストーリーイベント中はハンコを捺せない
        if (scene.storyManager.isActive()) {
            return false;
        }

        // Refuses when the current group is fully stamped and no later group exists, because stamp
        // would have no cell left to fill.
        if (nextDailyExplore(gameData) == 0 && isLastGroup(gameData)) {
            return false;
        }

        // 既に押印済
        if (gameData.userData.daily_explore.stamped_explore.contains(explore.id)) {
            return false;
        }

        return true;
    }

    /**
     * post配送が必要か
     * @return true: 配送する / false: 即時付与するものは配送しない
     */
    public static boolean isPost(DailyExplore dailyExplore) {
        // Every type except XP (2) and shell (3) goes to the information list; for example, type 4
        // or 6 is posted, while type 3 is added at once.
        return dailyExplore.reward_type != 3 && dailyExplore.reward_type != 2;
    }

    /** 次に押印可能なid取得 */
    public static int nextDailyExplore(GameData gameData) {

        // Cells are sorted by ascending id, so stamps fill the sheet in id order; for ids 101, 102
        // and 103 with only 101 stamped, 102 comes back.
        final Array<DailyExplore> dailyExploreArray = DailyExploreHolder.INSTANCE.findByGroupId(gameData.userData.daily_explore.group_id);

        dailyExploreArray.sort(new Comparator<DailyExplore>() {
            @Override
            public int compare(DailyExplore o1, DailyExplore o2) {
                return o1.id - o2.id;
            }
        });

        int index = -1;
        for (int i = 0; i < dailyExploreArray.size; i++) {
            DailyExplore dailyExplore = dailyExploreArray.get(i);
            if (!isStamped(gameData, dailyExplore)) {
                index = i;
                break;
            }
        }

        // 全クリ済み
        if (-1 == index) {
            // 0 stands for none left, also for a group with no cells; stamp and canStamp test for
            // it.
            return 0;
        }

        // 未押印があるのであれば次のデイリーエクスプラスを返す
        return dailyExploreArray.get(index).id;
    }

    /** 最終押印id取得 */
    public static int stampDailyExplore(GameData gameData) {

        // Uses the same order as nextDailyExplore but returns the cell before the first unstamped
        // one, which is the latest stamp when cells are filled in id order.
        final Array<DailyExplore> dailyExploreArray = DailyExploreHolder.INSTANCE.findByGroupId(gameData.userData.daily_explore.group_id);

        dailyExploreArray.sort(new Comparator<DailyExplore>() {
            @Override
            public int compare(DailyExplore o1, DailyExplore o2) {
                return o1.id - o2.id;
            }
        });

        int index = -1;
        for (int i = 0; i < dailyExploreArray.size; i++) {
            DailyExplore dailyExplore = dailyExploreArray.get(i);
            if (!isStamped(gameData, dailyExplore)) {
                index = i;
                break;
            }
        }

        // When all cells are stamped the last one is returned; with ids 101 to 103 all stamped,
        // that is 103.
        if (-1 == index) {
            return dailyExploreArray.get(dailyExploreArray.size - 1).id;
        }

        // When nothing is stamped yet, the first cell is returned rather than an index of -1.
        if (index == 0) {
            return dailyExploreArray.get(0).id;
        }
        // With 101 and 102 stamped, the first unstamped index is 2, so 102 is returned.
        return dailyExploreArray.get(index - 1).id;
    }

    /** 次のグループIDを取得する */
    static int nextGroupId(GameData gameData) {

        // Groups are walked in ascending id order; for groups 1, 2 and 3, a current group of 2
        // gives 3, a current group of 3 gives 0, and a group_id not in the list, such as 0, gives
        // the first group.
        final Array<DailyExploreGroup> dailyExploreGroupArray = DailyExploreGroupHolder.INSTANCE.findAll();

        // ID順にソート
        dailyExploreGroupArray.sort(new Comparator<DailyExploreGroup>() {
            @Override
            public int compare(DailyExploreGroup o1, DailyExploreGroup o2) {
                return o1.id - o2.id;
            }
        });

        // 現在保持しているグループIDを抽出し、その次
        int index = 0;
        for (int i = 0; i < dailyExploreGroupArray.size; i++) {
            DailyExploreGroup group = dailyExploreGroupArray.get(i);
            if (group.id ==  gameData.userData.daily_explore.group_id) {
                index = i + 1;
                break;
            }
        }

        // Any match sets index to at least 1, so 0 means the current id was not found and the
        // first group is chosen; an index past the end means the current group was the last.
        DailyExploreGroup nextGroup = index == 0 ? dailyExploreGroupArray.get(0) : dailyExploreGroupArray.size <= index ?
                null : dailyExploreGroupArray.get(index);

        return nextGroup == null ? 0 : nextGroup.id;
    }

    /**
     * reward type For inGameItem Id
     */
    public static GeneralIcon rewardTypeToGeneralIcon(RootStage rootStage, int rewardType, int rewardId) {
        // Maps the same reward types that isRewardCell accepts to icon kinds; types 5 and 7 share
        // ITEM, shell and XP icons use 0.75 scale, rubies 0.9 and the rest 1.
        GeneralIcon.IconType iconType = null;
        float defaultScale = 1f;

        switch (rewardType) {
            case 3:
                iconType = GeneralIcon.IconType.SHELL;
                defaultScale = 0.75f;
                break;
            case 2:
                iconType = GeneralIcon.IconType.XP;
                defaultScale = 0.75f;
                break;
            case 6:
                iconType = GeneralIcon.IconType.DECO;
                break;
            case 5:
                iconType = GeneralIcon.IconType.ITEM;
                break;
                // コンプリートセル
            case 16:
                iconType = GeneralIcon.IconType.EXPEDITION;
                break;
            case 19:
                iconType = GeneralIcon.IconType.ICON;
                break;
            case 7:
                iconType = GeneralIcon.IconType.ITEM;
                break;
            case 17:
                iconType = GeneralIcon.IconType.DEFENCE;
                break;
            case 4:
                iconType = GeneralIcon.IconType.RUBY;
                defaultScale = 0.9F;
                break;
            case 20:
                iconType = GeneralIcon.IconType.NICKNAME;
                break;
        }

        return new GeneralIcon(rootStage, iconType, rewardId, defaultScale, true);
    }

    /** 達成報酬をインフォメーションへ配送 */
    static InfoData questToInfoData(DailyExplore dailyExplore) {
        InfoData infoData = new InfoData();
        // The id joins the cell id with the current time in milliseconds, so posting the same cell
        // again in a later millisecond gives a different id.
        infoData.id = String.valueOf("daily_explore_reward:" + dailyExplore.id + ":" + System.currentTimeMillis());
        infoData.rewardId = dailyExplore.reward_id;
        // Title and note come from localized text keys; count, type and reward id are copied from
        // the cell.
        infoData.title = LocalizeHolder.INSTANCE.getText("daily_explore_text3");
        infoData.note = LocalizeHolder.INSTANCE.getText("daily_explore_text4");
        infoData.rewardCount = dailyExplore.reward_number;
        infoData.rewardType = dailyExplore.reward_type;
        return infoData;
    }

    /** デイリーエクスプローラー表示チェック */
    public static void showDailyExplore(final RootStage rootStage, final FarmScene parent, final Runnable onFinish) {
        // チュートリアル未完了時は実行しない
        if (rootStage.gameData.coreData.tutorial_progress < 100) {
            // Each path ends by running onFinish: here, after the already-shown check below, or
            // after the sheet's close animation.
            onFinish.run();
            return;
        }

        // A new player has no group yet (group_id 0), and a completed sheet moves on to the next group.
        checkCreate(rootStage.gameData);
        // A sheet just made by checkCreate has is_displayed false, so it opens here.
        if (rootStage.gameData.userData.daily_explore.is_displayed) {
            onFinish.run();
            return;
        }

        // Opens the mission scene on the daily explore tab; the anonymous subclass holds back
        // closing until the detail web view is done.
        MissionScene scene = new MissionScene(rootStage, parent, MissionTab.MissionTabType.DAILY_EXPLORE, false, null) {

            // 即時閉じないようにするためのフラグ
            boolean canClose = false;

            @Override
            public void onShowAnimationComplete() {
                final DailyExploreTabContent tabContent = (DailyExploreTabContent)selectTab.content;
                // The detail button stays disabled until the web view closes. If the button is
                // hidden (no detail url), there is no web view to wait for.
                tabContent.detailButton.setTouchable(Touchable.disabled);
                canClose = !tabContent.detailButton.isVisible();
                if (tabContent.detailButton.isVisible()) {
                    // The web view opens 0.5 s after the show animation; its close callback turns
                    // the button back on and allows closing.
                    addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // 詳細webView
                            tabContent.showWebViewFrameScene(new Runnable() {
                                @Override
                                public void run() {
                                    // closeSceneを可能にする
                                    tabContent.detailButton.setTouchable(Touchable.enabled);
                                    canClose = true;
                                }
                            });
                        }
                    })));
                }
            }

            @Override
            public void onCloseAnimation() {
                // The parent's close animation is started first, and only then does onFinish hand
                // control back to the caller.
                super.onCloseAnimation();
                onFinish.run();
            }

            @Override
            public void closeScene() {
                // Close requests made before canClose turns true are dropped, not queued, so the
                // user has to close again afterwards.
                if (!canClose) {
                    return;
                }

                super.closeScene();
            }
        };
        scene.showQueue();

    }
}
