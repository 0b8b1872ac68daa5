/*
 * Holds shop helpers for timing and prices. shouldShowRewardBanner returns true only after the
 * tutorial is done and before the banner is shown this session. It also needs a calendar month to
 * have passed since the last charge, or since created_time when there was no charge. Stored times
 * are seconds and are converted to milliseconds for Calendar. getRestTime picks a day, hour or
 * minute text from a difference in seconds, and calcPrice applies a percent discount.
 */
package com.tallerex.kasukabecity.scene.shop;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.DatetimeUtils;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ShopLogic {
	public static boolean shouldShowRewardBanner(GameData gameData, TimeZone local, long now) {
		if (gameData.coreData.tutorial_progress < 100) {
			return false;
		}
		if (gameData.sessionData.rewardBannerShown) {
			return false;
		}
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTimeInMillis(now);
		nowCal.setTimeZone(local);

		// 一度も課金していなければ、登録から一ヶ月経過後に表示
		if (gameData.localSaveData.last_charge == 0) {
			Calendar limitDate = Calendar.getInstance();
			limitDate.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.created_time));
			// Calendar.add clamps to the month's end, so a created_time on Jan 31 gives a limit of
			// Feb 28 or 29.
			limitDate.add(Calendar.MONTH, +1);
			Logger.debug("No reward banner limit(free):" + DatetimeUtils.formatDate(local, TimeUnit.MILLISECONDS.toSeconds(limitDate.getTimeInMillis())));
			// before compares instants, so the banner shows only once the limit lies strictly
			// earlier than now.
			return limitDate.before(nowCal);
		}

		// 最後の課金から一ヶ月経過後に表示
		Calendar limitDate = Calendar.getInstance();
		limitDate.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.last_charge));
		limitDate.setTimeZone(local);
		// Same clamping as above, counted from the last charge.
		limitDate.add(Calendar.MONTH, +1);
		Logger.debug("No reward banner limit(charged):" + DatetimeUtils.formatDate(local, TimeUnit.MILLISECONDS.toSeconds(limitDate.getTimeInMillis())));
		return limitDate.before(nowCal);
	}

	public static long msToSecond(long ms) {
		return TimeUnit.MILLISECONDS.toSeconds(ms);
	}

	/**
	 * Both times are in seconds. Each unit is a total truncated count: 90000 s is 25 hours, so the
	 * day text shows 1. 5400 s is 90 minutes, so the hour text shows 1. Negative differences show
	 * 0 minutes.
	 */
	public static String getRestTime(long now, long endTime) {
		long diff = endTime - now;
		long diffDay = TimeUnit.SECONDS.toDays(diff);
		long diffHour = TimeUnit.SECONDS.toHours(diff);
		long diffMinute = TimeUnit.SECONDS.toMinutes(diff);
		String timeStr;
		if (24 <= diffHour) {
			timeStr = LocalizeHolder.INSTANCE.getText("sh_text17", diffDay);
		} else if (60 <= diffMinute) {
			timeStr = LocalizeHolder.INSTANCE.getText("sh_text18", diffHour);
		} else {
			timeStr = LocalizeHolder.INSTANCE.getText("sh_text19", diffMinute < 0 ? 0 : diffMinute);
		}

		return timeStr;
	}

	public static int calcPrice(int price, int sale) {
		// A sale outside 1 to 100 leaves the price unchanged. A sale of 25 on 200 gives rate 0.75
		// and 150, the cast truncates toward zero, and a sale of 100 gives 0.
		if (0 >= sale || 100 < sale) {
			return price;
		}
		float rate = 1 - sale / 100f;
		return (int) (price * rate);
	}
}
