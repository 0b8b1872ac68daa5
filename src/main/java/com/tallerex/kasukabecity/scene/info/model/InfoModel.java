/*
 * Wraps one InfoData record together with the session language, so a view can ask for a localized
 * reward name and for a remaining-time figure with its unit. getTimeLeft gives the number and
 * getTimeLeftUnit gives the matching word. Both methods choose their band by the same millisecond
 * thresholds.
 */
package com.tallerex.kasukabecity.scene.info.model;

import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.ProfileManager;

public class InfoModel {
	public final InfoData infoData;
	private final Lang lang;
	
	public InfoModel(InfoData infoData, RootStage stage) {
		this.infoData = infoData;
		// The language is read once here and reused by every lookup, so this instance never sees a
		// later change in the session.
		this.lang = stage.gameData.sessionData.lang;
	}
	
	/**
	 * Picks the source by rewardType. Four types map straight to fixed localization keys. The
	 * others look up rewardId in the character, defence character, item, shop or profile tables.
	 */
	public String getName() {
		switch (infoData.rewardType) {
		case 4:
			return LocalizeHolder.INSTANCE.getText("in_ruby");
		case 3:
			return LocalizeHolder.INSTANCE.getText("in_shell");
		case 2:
			return LocalizeHolder.INSTANCE.getText("in_xp");
		case 23:
			return LocalizeHolder.INSTANCE.getText("in_gachamedal");
		case 16:
			return CharaHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
			
		case 17:
			return DefenceCharacterHolder.INSTANCE.findById(infoData.rewardId).getName(lang);

		case 5:
		case 7:
		case 8:
		case 12:
		case 18:
		case 22:
		case 24:
			return ItemHolder.INSTANCE.findById(infoData.rewardId).getName(lang);

		case 19:
			return ProfileManager.getIconName(infoData.rewardId, lang);
		case 20:
			return ProfileManager.getNickname(infoData.rewardId, lang);
		
		case 6:
			return ShopHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
		}
		
		// Any type not listed falls out of the switch, is logged at debug level and yields null,
		// so callers must handle a null name.
		Logger.debug(String.format("Unexpected coupon reward type[%d] is not defined" + "(rewardType=%d, rewardCount=%d rewardId=%d).", infoData.rewardType,
			infoData.rewardType, infoData.rewardCount, infoData.rewardId));
		return null;
	}
	
	/**
	 * A limitDateTime of 0 means there is no limit and gives an empty string. Otherwise the rest
	 * time is bucketed and truncated: 5,400,000 ms is under a day but not under an hour, so it
	 * yields 5,400,000 / 3,600,000 = "1".
	 */
	public String getTimeLeft() {
		if (infoData.limitDateTime == 0) {
			return "";
		}
		long restTime = DatetimeUtils.getRestTime(infoData.limitDateTime * 1000);
		// Anything under a minute, including zero or a negative rest time, shows as 1, so the
		// display never reads 0.
		if (restTime < 60 * 1000) {
			return String.valueOf(1);
		} else if (restTime < 60 * 60 * 1000) {
			return String.valueOf(restTime / (60 * 1000));
		} else if (restTime < 24 * 60 * 60 * 1000) {
			return String.valueOf(restTime / (60 * 60 * 1000));
		} else {
			return String.valueOf(restTime / (24 * 60 * 60 * 1000));
		}
	}
	
	/**
	 * This must use the same thresholds as getTimeLeft, or the number and its unit would disagree.
	 * Under a minute it still says minutes, to pair with the "1".
	 */
	public String getTimeLeftUnit() {
		if (infoData.limitDateTime == 0) {
			return "";
		}
		long restTime = DatetimeUtils.getRestTime(infoData.limitDateTime * 1000);
		if (restTime < 60 * 1000) {
			return LocalizeHolder.INSTANCE.getText("w_min");
		} else if (restTime < 60 * 60 * 1000) {
			return LocalizeHolder.INSTANCE.getText("w_min");
		} else if (restTime < 24 * 60 * 60 * 1000) {
			return LocalizeHolder.INSTANCE.getText("w_hr");
		}
		return LocalizeHolder.INSTANCE.getText("w_day");
	}
}
