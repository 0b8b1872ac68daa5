/*
 * Carries out ticket-medal trades and keeps the ticket-trade state in the user data. That state
 * holds the random deco lineup, the IDs of rewards already traded, the lineup update time and a
 * new-lineup flag. A trade removes medals, then adds one local info entry per reward row and
 * records each reward ID. Refreshing the lineup resets the update time to zero, and
 * ItemSchedule.shouldUpdate treats zero as due.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.dialog.BonusItemRow;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.entity.UserData;
import com.tallerex.kasukabecity.entity.staticdata.TradeDeco;
import com.tallerex.kasukabecity.framework.ApiCause;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TicketTradeManager {
	private TicketTradeManager() {
	}

	public static void tradeToBonus(GameData gameData, TicketMedalType type, int cost, Array<BonusItemRow> rows) {
		// The medal change is logged with a cause that names the cost and, through its id, the
		// first row's reward type and ID. An empty rows array makes rows.first() throw before any
		// medals are taken.
		ApiCause cause = new ApiCause(ApiCause.CauseType.TICKET_TRADE, "ticket cost=" + cost);
		BonusItemRow row = rows.first();
		cause.id = String.valueOf(row.getInfoRewardType() + ":" + row.getId());
		// The cost is negated, so a positive cost reduces the medal balance.
		UserDataManager.addTicketMedal(gameData, type, -cost, cause);
		updateInfoData(gameData, rows);
	}

	public static List<TradeDeco> findRandomDecoList(UserData userData) {
		return userData.ticket_trade_data.random_decos;
	}

	public static boolean isAlreadyTraded(int rewardId, GameData gameData) {
		return gameData.userData.ticket_trade_data.traded_reward_id.contains(rewardId);
	}

	public static void updateLineup(int rubyCost, GameData data) {
		if (rubyCost != 0) {
			// A zero ruby cost skips the ruby change entirely.
			UserDataManager.addRuby(data, rubyCost, new ApiCause(ApiCause.CauseType.TICKET_TRADE, "ruby cost=" + rubyCost));
		}
		// 1/1 00:00:00(UTC)
		data.userData.ticket_trade_data.deco_update_at = 0L;
		data.userData.ticket_trade_data.traded_reward_id.clear();
	}

	public static void updateRandomDeco(UserData userData, List<TradeDeco> decoList) {
		// getTimeInMillis is epoch milliseconds, so the time zone does not change the stored
		// value.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		userData.ticket_trade_data.deco_update_at = calendar.getTimeInMillis();
		userData.ticket_trade_data.random_decos.clear();
		userData.ticket_trade_data.traded_reward_id.clear();
		// The flag stays true until checkedLineup clears it and requests a save.
		userData.ticket_trade_data.new_lineup = true;
		userData.ticket_trade_data.random_decos.addAll(decoList);
	}

	public static boolean isNewLineup(UserData userData) {
		return userData.ticket_trade_data.new_lineup;
	}

	public static void checkedLineup(SessionData session, UserData userData) {
		userData.ticket_trade_data.new_lineup = false;
		session.requestSave();
	}
	
	/**
	 * 交換した報酬をローカルのお知らせに追加し、交換済みとして記録する
	 */
	private static void updateInfoData(GameData gameData, Array<BonusItemRow> rows) {
		for (BonusItemRow r : rows) {
			InfoData info = new InfoData();
			// Each entry is type 10, with an id prefixed "local_trade_id:" plus the reward ID.
			// That marks the reward as traded, so isAlreadyTraded then returns true for it.
			info.type = 10;
			info.id = "local_trade_id:" + r.getId();
			info.rewardType = r.getInfoRewardType();
			info.rewardId = r.getId();
			info.rewardCount = r.getRewardCount();
			info.title = r.getBonusTitle();
			info.note = r.getBonusNote();
			InfoManager.addLocalInfoData(gameData, info);
			
			gameData.userData.ticket_trade_data.traded_reward_id.add(info.rewardId);
		}
	}

	/**
	 * アイテム提供スケジュール変更時間チェック
	 */
	public static class ItemSchedule {

		public static boolean shouldUpdate(TimeZone timezoneOffset, Long lastItemUpdatedAtLong) {
			Long timeMillis = System.currentTimeMillis();
			// Zero, as set by updateLineup, always forces an update; otherwise the date-change
			// check against the current time decides.
			if (lastItemUpdatedAtLong == 0)
				return true;
			return DatetimeUtils.isDateChanged(timezoneOffset, lastItemUpdatedAtLong, timeMillis, 1);
		}

		/**
		 * Returns the weekday of the given timestamp in the given zone, not of the current time.
		 */
		public static DayOfWeek now(TimeZone timezoneOffset, Long lastItemUpdatedAtLong) {
			Calendar now = Calendar.getInstance();
			now.setTimeZone(timezoneOffset);
			now.setTimeInMillis(lastItemUpdatedAtLong);
			return DayOfWeek.calendarTo(now.get(Calendar.DAY_OF_WEEK));
		}

		public enum DayOfWeek {
			SUN, MON, TUE, WED, THU, FRI, SAT;

			static DayOfWeek calendarTo(int dayOfWeek) {
				switch (dayOfWeek) {
				case Calendar.SUNDAY:
					return SUN;
				case Calendar.MONDAY:
					return MON;
				case Calendar.TUESDAY:
					return TUE;
				case Calendar.WEDNESDAY:
					return WED;
				case Calendar.THURSDAY:
					return THU;
				case Calendar.FRIDAY:
					return FRI;
				case Calendar.SATURDAY:
					return SAT;
				default:
					// Only the seven Calendar weekday constants are accepted; any other value
					// throws.
					throw new UnsupportedOperationException("invalid argument");
				}
			}
		}
	}

	public static boolean isShowingDeco(UserData userData, int rewardId) {
		// A linear scan of the current lineup, matching reward_code against the given ID.
		for (TradeDeco deco : findRandomDecoList(userData)) {
			if(deco.reward_code == rewardId) {
				return true;
			}
		}
		return false;
	}
}
