/*
 * Holds the data a ranking event screen shows and builds its reward lists from the event response
 * kept in session data. The constructor formats the event dates and fixes the event phase once.
 * The update methods then fetch the player's rank and points, title records and ranker lists
 * through RankingEventDataManager, using result requests in the RESULT phase and progress requests
 * otherwise, and store each reply in this object's fields before calling the caller's callback.
 * Getters and the achievement builders read those fields, so their output depends on which updates
 * have completed. The received flags, set from result replies or the check methods, hide rewards
 * already claimed.
 */
package com.tallerex.kasukabecity.scene.ranking.model;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.Ranker;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingBorderRankersRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingEventRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingRankersRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReward;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleProgressRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleResultRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleUser;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingUserRankRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingUserResultRes;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.RankingEventDataManager;
import com.tallerex.kasukabecity.logic.RankingEventDataManager.RankingEventCallback;
import com.tallerex.kasukabecity.scene.ranking.model.presentation.RankingPresentationAspect;
import com.tallerex.kasukabecity.scene.ranking.reward.RankingEventRewardModel;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * ランキングイベントの画面で表示するデータを表すクラスです。
 */
public class RankingEventModel {

    private RootStage rootStage;
    /**
     * Event definition from session data: timestamps in seconds and the reward arrays that every
     * achievement and receivable-reward method reads.
     */
    private final RankingEventRes rankingEvent;
    /**
     * Event dates formatted as yyyy/MM/dd HH:mm in the environment's time zone and set once in the
     * constructor.
     */
    public final String startDate;
    public final String endDate;
    public final String resultEndDate;
    /**
     * Phase computed once when the model is built and never recomputed, so it decides every fetch
     * request for this object's lifetime even if the clock passes a phase boundary.
     */
    public final RankingEventStatus eventStatus;
    /**
     * 報酬獲得に必要なランキング位
     */
    private final int rankingThresholdToGetReward;

    /**
     * Top user per title, filled only for MOST_BATTLED and MOST_SAVED by updateTitleBy.
     */
    private final ObjectMap<RankingTitle, RankingTitleUser> titleHolders;
    /**
     * -1 until updateMyRankingInfoBy stores the server rank; -1 lies in no rank band, so no rank
     * achievement counts before then.
     */
    private int myRank = -1;
    private int myPoint = 0;
    /**
     * Player's score per title. Entries exist only after updateTitleBy, and getMyTitleScore
     * unboxes them, so updateTitle must have succeeded first.
     */
    private final ObjectMap<RankingTitle, Integer> myTitleScore;
    /**
     * Ranker arrays per presentation aspect, with one entry each for TOP300, FRIEND and BORDER
     * once the matching update succeeds; a later reply replaces the earlier one.
     */
    private final ObjectMap<RankingPresentationAspect, Ranker[]> rankers;
    /**
     * ランキング報酬を受け取ったかどうか
     */
    private boolean isReceivedRankinReward;
    /**
     * 防衛回数称号の報酬を受け取ったかどうか
     */
    private boolean isReceivedBattleCountTitleReward;
    /**
     * オタスケ回数称号の報酬を受け取ったかどうか
     */
    private boolean isReceivedSaveCountTitleReward;

    public RankingEventModel(RootStage rootStage) {
        this.rootStage = rootStage;
        // The event response must already be in session data, because every later field is derived
        // from it.
        rankingEvent = this.rootStage.gameData.sessionData.rankingEventRes;
        TimeZone timeZone = this.rootStage.environment.getTimeZone();
        // Server times are in seconds, so they are scaled to milliseconds for formatting.
        startDate = DatetimeUtils.formatDateAsMilliSec("yyyy/MM/dd HH:mm", timeZone, rankingEvent.startDate * 1000L);
        endDate = DatetimeUtils.formatDateAsMilliSec("yyyy/MM/dd HH:mm", timeZone, rankingEvent.endDate * 1000L);
        resultEndDate = DatetimeUtils.formatDateAsMilliSec("yyyy/MM/dd HH:mm", timeZone, rankingEvent.resultEndDate * 1000L);
        eventStatus = calcEventStatus(rankingEvent);
        // Reads rankingEvent, so it must run after that field is set.
        rankingThresholdToGetReward = getRankingThresholdToGetReward();
        titleHolders = new ObjectMap<>();
        myTitleScore = new ObjectMap<>();
        rankers = new ObjectMap<>();
        logRankingEvent();
    }

    /**
     * Maps the current time to a phase, with all values in epoch seconds. Example with event 100
     * to 200 and result 300 to 400: now 50 gives INFO, 150 gives EVENT, 250 gives TOTALLING, 350
     * gives RESULT and 450 gives INFO again. Both ends of the event and result windows are
     * inclusive.
     */
    public static RankingEventStatus calcEventStatus(RankingEventRes rankingEvent) {
        long eventStartDate = rankingEvent.startDate;
        long eventEndDate = rankingEvent.endDate;
        long resultStartDate = rankingEvent.resultStartDate;
        long resultEndDate = rankingEvent.resultEndDate;
        long now = System.currentTimeMillis() / 1000;
        if (now < eventStartDate) {
            return RankingEventStatus.INFO;
        }
        if (eventStartDate <= now && now <= eventEndDate) {
            return RankingEventStatus.EVENT;
        }
        // A zero result start or end means the result window is not set yet, so any time past the
        // event end counts as totalling.
        if (resultStartDate == 0 || resultEndDate == 0) {
            return RankingEventStatus.TOTALLING;
        }
        if (now < resultStartDate) {
            return RankingEventStatus.TOTALLING;
        }
        if (resultStartDate <= now && now <= resultEndDate) {
            return RankingEventStatus.RESULT;
        }
        return RankingEventStatus.INFO;
    }

    /**
     * Largest border among the rank rewards, which is the lowest rank that still earns one:
     * borders 1, 10 and 100 give 100, and an empty array gives 0.
     */
    private int getRankingThresholdToGetReward() {
        int rank = 0;
        for (RankingReward reward: rankingEvent.rankingRewards) {
            if (reward.border > rank) {
                rank = reward.border;
            }
        }
        return rank;
    }

    public boolean isLocked() {
        return RankingEventDataManager.isLocked(this.rootStage.gameData);
    }

    public String getRankingEventId() {
        return rankingEvent.id;
    }

    /**
     * @return プレイヤー自身の名前
     */
    public String getPlayerName() {
        return rootStage.gameData.coreData.user_name;
    }

    /**
     * @return プレイヤー自身のランキング順位
     */
    public int getMyRank() {
        // Before the event starts no rank is shown, whatever was fetched.
        if (eventStatus == RankingEventStatus.INFO) {
            return -1;
        }
        // Ranks past the last rewarded rank are hidden: with threshold 100, rank 150 reads as -1.
        if (myRank > rankingThresholdToGetReward) {
            return -1;
        }
        return myRank;
    }

    /**
     * @return プレイヤー自身のランキングポイント
     */
    public int getMyRankingPoint() {
        // getPointAchieveItems reads this, so in INFO every point reward with a positive border
        // stays locked.
        if (eventStatus == RankingEventStatus.INFO) {
            return 0;
        }
        return myPoint;
    }

    /**
     * @param title 称号
     * @return 指定した称号に対するスコア
     */
    public int getMyTitleScore(RankingTitle title) {
        // Unboxes the stored Integer, so the title needs an entry: BOSS_DAMAGE never has one, and
        // no title has one before updateTitleBy.
        return myTitleScore.get(title);
    }

    /**
     * @return イベントを未参戦かどうか
     */
    public boolean hasNotParticipatedInEvent() {
        return rankingEvent.registered == false;
    }

    /**
     * @param key プレゼンテーション層（上位300位とか）
     * @return 指定したプレゼンテーションに関するランキングデータ
     */
    public Ranker[] getPlayersFor(RankingPresentationAspect key) {
        // Null until the matching update method has stored a reply for this key.
        return rankers.get(key);
    }

    /**
     * @param key タイトル種別
     * @return 指定したタイトル種別に関するデータ
     */
    public PlayerRankingInfo getTitleHolder(RankingTitle key) {
        // A missing key, such as BOSS_DAMAGE or any title before updateTitle succeeds, yields null
        // here, which is still passed on; a new info object is built on each call.
        RankingTitleUser holder = titleHolders.get(key);
        return new PlayerRankingInfo(holder, this.rootStage.gameData.sessionData.lang);
    }

    /**
     * @param rewardTypeModel 報酬種別
     * @return 指定した報酬種別に関する到達目標情報
     */
    public Array<RankingAchievement> getAchievements(RankingEventRewardType rewardTypeModel) {
        // Dispatches to one builder per reward type; any other value is logged and gives an empty
        // list.
        if (rewardTypeModel == RankingEventRewardType.RANKING) {
            return getRankingAchieveItems();
        } else if (rewardTypeModel == RankingEventRewardType.POINT) {
            return getPointAchieveItems();
        } else if (rewardTypeModel == RankingEventRewardType.TITLE) {
            return getTitleAchieveItems();
        }

        Logger.debug("不正なタイプのランキング報酬データを取得しようとしました。");
        return new Array<RankingAchievement>();
    }

    /**
     * Builds one rank band per distinct border, in ascending order. Each band starts one past the
     * previous border: borders 1, 3 and 10 give bands 1, 2-3 and 4-10, the first shown with the
     * single-rank text and the others with the range text.
     */
    private Array<RankingAchievement> getRankingAchieveItems() {
        Array<RankingAchievement> result = new Array<RankingAchievement>();
        Array<Integer> borders = getBorders(rankingEvent.rankingRewards);
        borders.sort();
        for (int i = 0; i < borders.size; i++) {
            Integer top = null;
            Integer bottom = null;
            if (i == 0) {
                top = 1;
                bottom = borders.get(i);
            } else {
                top = borders.get(i - 1) + 1;
                bottom = borders.get(i);
            }
            String rankingName = top.intValue() == bottom.intValue()
                    ? LocalizeHolder.INSTANCE.getText("ranking_event03", String.valueOf(top))
                    : LocalizeHolder.INSTANCE.getText("ranking_event13", String.valueOf(top), String.valueOf(bottom));
            // No band counts as achieved while totalling; otherwise the band must contain myRank,
            // which the initial -1 never matches.
            boolean isAchieved = eventStatus == RankingEventStatus.TOTALLING
                    ? false
                    : top <= this.myRank && this.myRank <= bottom;
            RankingAchievement achievement = new RankingAchievement(RankingEventRewardType.RANKING, rankingName, isAchieved);
            int border = borders.get(i);
            // Every reward whose border equals this band's border is attached, and it stays locked
            // unless the band is achieved and the rank reward was already received.
            for (RankingReward reward : rankingEvent.rankingRewards) {
                if (reward.border == border) {
                    achievement.addReward(convertToRewardTypeModel(reward, !(isAchieved && this.isReceivedRankinReward)));
                }
            }
            result.add(achievement);
        }
        return result;
    }

    /**
     * One entry per title except BOSS_DAMAGE, in enum order. The highlight flag is the received
     * flag, and the rewards unlock only when it is set.
     */
    private Array<RankingAchievement> getTitleAchieveItems() {
        Array<RankingAchievement> result = new Array<RankingAchievement>();
        for (RankingTitle title: RankingTitle.values()) {
            if (title == RankingTitle.BOSS_DAMAGE) {
                continue;
            }
            boolean isGotReward = shouldHighlightAchievementRewardOf(title);
            RankingAchievement achievement = new RankingAchievement(RankingEventRewardType.TITLE, title.competition2linesForm, isGotReward);
            for (RankingReward reward: getTitleReward(title)) {
                achievement.addReward(convertToRewardTypeModel(reward, !isGotReward));
            }
            result.add(achievement);
        }
        return result;
    }

    /**
     * True only after the reward for that title was received, either from a result reply or from a
     * check method.
     */
    private boolean shouldHighlightAchievementRewardOf(RankingTitle title) {
        if (title == RankingTitle.MOST_BATTLED && this.isReceivedBattleCountTitleReward) {
            return true;
        }
        if (title == RankingTitle.MOST_SAVED && this.isReceivedSaveCountTitleReward) {
            return true;
        }
        return false;
    }

    /**
     * Titles without a reward array get an empty array after a debug log.
     */
    private RankingReward[] getTitleReward(RankingTitle title) {
        if (title == RankingTitle.MOST_BATTLED) {
            return rankingEvent.battleCountRewards;
        } else if (title == RankingTitle.MOST_SAVED) {
            return rankingEvent.helpCountRewards;
        } else {
            Logger.debug("不正なタイトルの報酬データを取得しようとしました。");
            return new RankingReward[0];
        }
    }

    /**
     * One entry per distinct point border, largest first. With borders 100, 500 and 300 the order
     * is 500, 300, 100, and a player with 350 points has 300 and 100 marked achieved.
     */
    private Array<RankingAchievement> getPointAchieveItems() {
        Array<RankingAchievement> result = new Array<RankingAchievement>();
        Array<Integer> borders = getBorders(rankingEvent.pointRewards);
        borders.sort();
        borders.reverse();
        for (Integer border: borders) {
            String rankingName = LocalizeHolder.INSTANCE.getText("ranking_event45", String.valueOf(border));
            RankingAchievement achievement = new RankingAchievement(RankingEventRewardType.POINT, rankingName, this.myPoint >= border);
            for (RankingReward reward: rankingEvent.pointRewards) {
                if (reward.border == border) {
                    // The lock compares getMyRankingPoint, which is zero in INFO, against the
                    // border: a 300-point reward unlocks at 300 points or more.
                    achievement.addReward(convertToRewardTypeModel(reward, this.getMyRankingPoint() < reward.border));
                }
            }
            result.add(achievement);
        }
        return result;
    }

    /**
     * Distinct borders in order of first appearance. contains with identity set to false compares
     * Integer values by equals, so two rewards at the same border give one entry.
     */
    private static Array<Integer> getBorders(RankingReward[] rankingRewards) {
        Array<Integer> borders = new Array<Integer>();
        for (RankingReward reward: rankingRewards) {
            Integer border = reward.border;
            if (!borders.contains(border, false)) {
                borders.add(border);
            }
        }
        return borders;
    }

    /**
     * Maps a server reward to the display model; the helpers below throw on unknown reward codes.
     */
    private static RankingEventRewardModel convertToRewardTypeModel(RankingReward reward, boolean isLocked) {
        IconType iconType = getIconType(reward);
        int itemId = getRewardItemId(reward);
        return new RankingEventRewardModel(iconType, itemId, reward.value, false, isLocked);
    }

    /**
     * Reward type codes not listed throw IllegalArgumentException; getRewardItemId accepts exactly
     * the same codes.
     */
    private static IconType getIconType(RankingReward reward) {
        switch (reward.presentType) {
        case 2:
            return IconType.XP;
        case 3:
            return IconType.SHELL;
        case 4:
            return IconType.RUBY;
        case 5:
        case 7:
            return IconType.ITEM;
        case 6:
            return IconType.DECO;
        case 16:
            return IconType.EXPEDITION;
        case 17:
            return IconType.DEFENCE;
        case 18:
        case 22:
        case 24:
            return IconType.ITEM;
        case 19:
            return IconType.ICON;
        case 20:
            return IconType.NICKNAME;
        default:
            throw new IllegalArgumentException();
        }
    }

    private static int getRewardItemId(RankingReward reward) {
        switch (reward.presentType) {
        case 2:
        case 3:
        case 4:
            // These codes carry no item id, so -1 is passed.
            return -1;
        case 5:
        case 6:
        case 7:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 22:
        case 24:
            // The id is parsed from presentCode, and a non-numeric code throws
            // NumberFormatException.
            return Integer.valueOf(reward.presentCode);
        default:
            throw new IllegalArgumentException();
        }
    }

    public Texture getTopImage() {
        return RankingEventDataManager.getDownloadedTopImage(getRankingEventId(), this.rootStage.gameData);
    }

    public Texture getPointIconImage() {
        return RankingEventDataManager.getDownloadedPointIconImage(getRankingEventId(), this.rootStage.gameData);
    }

    public String getDetailUrl() {
        return "https://game-support.example/support/web_ja/event_defense_rule.html";
    }

    /**
     * @param userId 対象プレイヤーのコード
     * @return 指定したプレイヤーが後輩かつ先輩かどうか
     */
    public static boolean isFriend(RootStage rootStage, String userId) {
        // The relation must go both ways: the user must appear in a follower list and in the
        // following list.
        return isFollower(rootStage, userId) && isFollowing(rootStage, userId);
    }

    /**
     * @param userId 対象プレイヤーのコード
     * @return 指定したプレイヤーが後輩かどうか
     */
    public static boolean isFollower(RootStage rootStage, String userId) {
        // A user counts as a follower if listed in either of the two follower code arrays.
        return rootStage.gameData.sessionData.followerCodeArray.contains(userId, false)
                || rootStage.gameData.sessionData.followerCodeArray2.contains(userId, false);
    }

    /**
     * @param userId 対象プレイヤーのコード
     * @return 指定したプレイヤーが先輩かどうか
     */
    public static boolean isFollowing(RootStage rootStage, String userId) {
        return rootStage.gameData.sessionData.followingCodeArray.contains(userId, false);
    }

    /**
     * ランキングデータの更新結果を受け取るコールバック
     * @see RankingEventDataManager
     */
    public interface UpdateRankingDataCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * プレイヤー自身のランキングポイントを取得する。
     * @param callback プレイヤー自身のランキング情報を更新した時
     * @see RankingEventDataManager
     */
    public void updateMyRankingInfo(UpdateRankingDataCallback callback) {
        // In INFO the callback gets onSuccess here and no fetch follows.
        if (eventStatus == RankingEventStatus.INFO) {
            callback.onSuccess();
            return;
        }

        // On success the reply is stored before the caller is told, so the caller's onSuccess can
        // read the new rank and points; on failure the error code is dropped.
        RankingEventCallback<RankingUserRankRes> rankingCallback = new RankingEventCallback<RankingUserRankRes>() {
            @Override
            public void onSuccess(RankingUserRankRes result) {
                updateMyRankingInfoBy(result);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, RankingUserRankRes result) {
                callback.onFailure();
            }
        };
        // RESULT uses the final-score request, whose reply can also carry the received flag; EVENT
        // and TOTALLING use the progress request.
        if (eventStatus == RankingEventStatus.RESULT) {
            RankingEventDataManager.fetchMyScoreResult(this.rootStage.gameData, this.rootStage.environment,
                    this.rootStage.connectionManager, rankingCallback);
        } else {
            RankingEventDataManager.fetchMyScoreProgress(this.rootStage.gameData, this.rootStage.environment,
                    this.rootStage.connectionManager, rankingCallback);
        }
    }

    /**
     * Replaces rank and points with the server values and writes the points into local storage, so
     * the server value wins any mismatch, which is only logged.
     */
    void updateMyRankingInfoBy(RankingUserRankRes res) {
        this.myRank = res.rank;
        this.myPoint = res.point;
        if (res.point != RankingEventDataManager.getCurrentRankingEventPoint(this.rootStage.gameData)) {
            Logger.debug("ローカルのランキングポイントとサーバのランキングポイントがずれていたのを検知");
        }
        RankingEventDataManager.setCurrentRankingEventPoint(this.rootStage.gameData, res.point);
        // Only a result reply carries the received flag; a progress reply leaves it unchanged.
        if (res instanceof RankingUserResultRes) {
            RankingUserResultRes result = (RankingUserResultRes)res;
            isReceivedRankinReward = result.received;
        }
    }

    /**
     * @param callback 称号ごとの記録を更新した時
     * @see RankingEventDataManager
     */
    public void updateTitle(UpdateRankingDataCallback callback) {
        // Stores the title reply before notifying the caller, choosing between result and progress
        // requests the same way as updateMyRankingInfo.
        RankingEventCallback<RankingTitleProgressRes> rankingCallback = new RankingEventCallback<RankingTitleProgressRes>() {
            @Override
            public void onSuccess(RankingTitleProgressRes result) {
                updateTitleBy(result);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, RankingTitleProgressRes result) {
                callback.onFailure();
            }
        };
        if (eventStatus == RankingEventStatus.RESULT) {
            RankingEventDataManager.fetchTitleResults(this.rootStage.gameData, this.rootStage.environment,
                    this.rootStage.connectionManager, rankingCallback);
        } else {
            RankingEventDataManager.fetchTitleProgress(this.rootStage.gameData, this.rootStage.environment,
                    this.rootStage.connectionManager, rankingCallback);
        }
    }

    /**
     * Only MOST_BATTLED and MOST_SAVED are written, so other titles stay absent from both maps.
     */
    void updateTitleBy(RankingTitleProgressRes res) {
        titleHolders.put(RankingTitle.MOST_BATTLED, res.battleCountTopUser);
        titleHolders.put(RankingTitle.MOST_SAVED, res.helpCountTopUser);
        myTitleScore.put(RankingTitle.MOST_BATTLED, res.battleCountScore);
        myTitleScore.put(RankingTitle.MOST_SAVED, res.helpCountScore);
        // Received flags for the titles arrive only with result replies.
        if (res instanceof RankingTitleResultRes) {
            RankingTitleResultRes result = (RankingTitleResultRes)res;
            isReceivedBattleCountTitleReward = result.battleCountReceived;
            isReceivedSaveCountTitleReward = result.helpCountReceived;
        }
    }

    /**
     * @param callback 上位300位のランカーを取得した時
     * @see RankingEventDataManager
     */
    public void updateTop300Rankers(UpdateRankingDataCallback callback) {
        // The reply is stored under TOP300 before the caller's onSuccess runs.
        RankingEventCallback<RankingRankersRes> rankingCallback = new RankingEventCallback<RankingRankersRes>() {
            @Override
            public void onSuccess(RankingRankersRes result) {
                updateTop300Rankers(result);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, RankingRankersRes result) {
                callback.onFailure();
            }
        };
        if (eventStatus == RankingEventStatus.RESULT) {
            RankingEventDataManager.fetchTop300RankersResults(this.rootStage.gameData, this.rootStage.environment,
                    this.rootStage.connectionManager, rankingCallback);
        } else {
            RankingEventDataManager.fetchTop300RankersProgress(this.rootStage.gameData, this.rootStage.environment,
                    this.rootStage.connectionManager, rankingCallback);
        }
    }

    void updateTop300Rankers(RankingRankersRes res) {
        rankers.put(RankingPresentationAspect.TOP300, res.rankers);
    }

    /**
     * @param callback 友達のランキングポイントを取得した時
     * @see RankingEventDataManager
     */
    public void updateFriendsRankingPoints(UpdateRankingDataCallback callback) {
        // The reply is stored under FRIEND before the caller's onSuccess runs.
        RankingEventCallback<RankingRankersRes> rankingCallback = new RankingEventCallback<RankingRankersRes>() {
            @Override
            public void onSuccess(RankingRankersRes result) {
                updateFriendsRankingPoints(result);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, RankingRankersRes result) {
                callback.onFailure();
            }
        };
        if (eventStatus == RankingEventStatus.RESULT) {
            RankingEventDataManager.fetchFriendsRankingPointsResults(this.rootStage.gameData, this.rootStage.environment,
                    this.rootStage.connectionManager, rankingCallback);
        } else {
            RankingEventDataManager.fetchFriendsRankingPointsProgress(this.rootStage.gameData, this.rootStage.environment,
                    this.rootStage.connectionManager, rankingCallback);
        }
    }

    void updateFriendsRankingPoints(RankingRankersRes res) {
        rankers.put(RankingPresentationAspect.FRIEND, res.rankers);
    }

    public void updateBorderRankers(UpdateRankingDataCallback callback) {
        RankingEventCallback<RankingBorderRankersRes> rankingCallback = new RankingEventCallback<RankingBorderRankersRes>() {
            @Override
            public void onSuccess(RankingBorderRankersRes result) {
                // Overload resolution picks the RankingBorderRankersRes version below by argument
                // type, so the reply is stored under BORDER, not FRIEND.
                updateFriendsRankingPoints(result);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, RankingBorderRankersRes result) {
                callback.onFailure();
            }
        };
        if (eventStatus == RankingEventStatus.RESULT) {
            RankingEventDataManager.fetchBorderRankersResults(this.rootStage.gameData, this.rootStage.environment,
                    this.rootStage.connectionManager, rankingCallback);
        } else {
            RankingEventDataManager.fetchBorderRankersProgress(this.rootStage.gameData, this.rootStage.environment,
                    this.rootStage.connectionManager, rankingCallback);
        }
    }

    /**
     * Takes borderRankers from the reply and stores it under BORDER.
     */
    void updateFriendsRankingPoints(RankingBorderRankersRes res) {
        rankers.put(RankingPresentationAspect.BORDER, res.borderRankers);
    }

    /**
     * @return 受け取り可能なランキング報酬
     */
    public RankingReward[] getReceivableRankinRewards() {
        // 受け取ってない報酬があれば、その報酬
        if (eventStatus != RankingEventStatus.RESULT) {
            return new RankingReward[0];
        }
        // Unregistered players and rank rewards already received get nothing.
        if (this.rankingEvent.registered == false || this.isReceivedRankinReward) {
            return new RankingReward[0];
        }
        // Rank 0 and ranks past the largest border earn nothing; otherwise the rewards for myRank
        // are looked up in the event response currently held in session data.
        if (this.myRank == 0 || this.myRank > rankingThresholdToGetReward) {
            return new RankingReward[0];
        }
        return RankingEventDataManager.getRankRewards(this.rootStage.gameData.sessionData.rankingEventRes.rankingRewards, this.myRank);
    }

    /**
     * @return 受け取り可能な防衛回数称号の報酬
     */
    public RankingReward[] getReceivableMostBattledRewards() {
        // 称号を保持していて未受取なら、その報酬
        if (eventStatus != RankingEventStatus.RESULT) {
            return new RankingReward[0];
        }
        if (this.rankingEvent.registered == false || this.isReceivedBattleCountTitleReward) {
            return new RankingReward[0];
        }
        // The player holds the title when their score equals the top holder's point, so a tie
        // counts. Both maps must have been filled by updateTitle first.
        if (getTitleHolder(RankingTitle.MOST_BATTLED).point != this.getMyTitleScore(RankingTitle.MOST_BATTLED)) {
            return new RankingReward[0];
        }
        return this.rankingEvent.battleCountRewards;
    }

    /**
     * @return 受け取り可能なオタスケ回数称号の報酬
     */
    public RankingReward[] getReceivableMostSavedRewards() {
        // 称号を保持していて未受取なら、その報酬
        if (eventStatus != RankingEventStatus.RESULT) {
            return new RankingReward[0];
        }
        if (this.rankingEvent.registered == false || this.isReceivedSaveCountTitleReward) {
            return new RankingReward[0];
        }
        // Same holder check for the save-count title.
        if (getTitleHolder(RankingTitle.MOST_SAVED).point != this.getMyTitleScore(RankingTitle.MOST_SAVED)) {
            return new RankingReward[0];
        }
        return this.rankingEvent.helpCountRewards;
    }

    public void checkRankinRewardsAreReceived() {
        // Marks the rank reward as received locally, so later calls to getReceivableRankinRewards
        // return nothing and the achieved band's rewards show unlocked.
        this.isReceivedRankinReward = true;
    }

    public void checkBattleCountTitleRewardsAreReceived() {
        // Local mark only: getReceivableMostBattledRewards then returns nothing and the title's
        // rewards show unlocked.
        this.isReceivedBattleCountTitleReward = true;
    }

    public void checkSaveCountTitleRewardsAreReceived() {
        // Local mark only: getReceivableMostSavedRewards then returns nothing and the title's
        // rewards show unlocked.
        this.isReceivedSaveCountTitleReward = true;
    }

    public RankingEventRes getRankingEvent() {
        return rankingEvent;
    }

    /**
     * Debug output of the event id, the formatted dates and all four reward arrays.
     */
    private void logRankingEvent() {
        Logger.debug("イベントID:" + rankingEvent.id + " 開始時刻:" + startDate + " 終了時刻:" + endDate + " 結果表示終了:" + resultEndDate);
        Logger.debug("ランクイン報酬:" + Arrays.toString(rankingEvent.rankingRewards));
        Logger.debug("ポイント報酬:" + Arrays.toString(rankingEvent.pointRewards));
        Logger.debug("防衛回数タイトル報酬:" + Arrays.toString(rankingEvent.battleCountRewards));
        Logger.debug("オタスケ回数タイトル報酬:" + Arrays.toString(rankingEvent.helpCountRewards));
    }
}
