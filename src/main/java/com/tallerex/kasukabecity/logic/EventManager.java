/*
 * Reads and updates the state of the current timed event. The server-sent event definition is kept
 * in sessionData.eventData and the player's own progress in userData.event_data. fetch loads the
 * definition over the network and, on the game thread, stores it and resets the player's progress
 * when the event id has changed. download then fetches the banner image once per event. Methods
 * that change progress or flags call requestSave so the change is persisted, and goal checks
 * compare the recorded completed goal with progress plus a pending increment.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.OnMemoryDownloader;
import com.tallerex.kasukabecity.api.event.Event;
import com.tallerex.kasukabecity.api.event.model.EventReq;
import com.tallerex.kasukabecity.api.event.model.EventRes;
import com.tallerex.kasukabecity.api.event.model.Goal;
import com.tallerex.kasukabecity.entity.EventData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;

import java.util.concurrent.TimeUnit;

public class EventManager {
	public static EventType getCurrentEventType(GameData gameData) {
		// Only type 1 maps to action-card rewards; every other type, including 3 and 4, is treated
		// as coin.
		if(gameData.sessionData.eventData.type != 1) {
			return EventType.TRAVEL_COIN;
		}else {
			return EventType.TRAVEL_ACTION_CARD;
		}
	}

	public static void incrementEventProgress(GameData gameData, int diff) {
		// Progress is only added to here; diff can be any int and is not bounded.
		gameData.userData.event_data.progress += diff;
		gameData.sessionData.requestSave();
	}

	public static void updateCompletedGoal(GameData gameData, Goal goal) {
		gameData.userData.event_data.completed_goal = goal.goal;
		gameData.sessionData.requestSave();
	}

	/**
	 * Returns the goals newly crossed by adding diff: those above completed_goal and at most
	 * progress + diff, in goalList order. With completed 10, progress 15 and diff 10, it selects
	 * goals 20 and 25 but not 10 or 30.
	 */
	public static Array<Goal> getAchievedGoals(GameData gameData, int diff) {
		Goal[] goalList = gameData.sessionData.eventData.goalList;
		if(goalList == null) {
			// When no goals are defined it returns an empty array, so callers can read size
			// without a null check.
			return new Array<>(false, 0, Goal.class);
		}
		Array<Goal> arr = new Array<>(true, goalList.length, Goal.class);
		final int completedGoal = gameData.userData.event_data.completed_goal;
		final int nextProgress = getNextProgress(gameData, diff);
		for(Goal g: goalList) {
			if(completedGoal < g.goal && g.goal <= nextProgress) {
				arr.add(g);
			}
		}
		return arr;
	}

	public static int getNextProgress(GameData gameData, int diff) {
		return gameData.userData.event_data.progress + diff;
	}

	/**
	 * Checks run in this order: event present, player level at least the unlock level, end date
	 * not passed, type not 3 or 4, and a non-empty id.
	 */
	public static boolean isEventEnabled(GameData gameData, long now) {
		if(gameData.sessionData.eventData.id == null) {
			return false;
		}
		if(gameData.coreData.lv < getEventUnlockLv()) {
			return false;
		}
		if(isEventOver(gameData, now)) {
			return false;
		}

		// 種別3と4のイベントは対象外
		if(gameData.sessionData.eventData.type == 3
				|| gameData.sessionData.eventData.type == 4) {
			return false;
		}

		if(gameData.sessionData.eventData.id.length() > 0 ) {
			return true;
		}else {
			return false;
		}
	}

	private static boolean isEventOver(GameData gameData, long now) {
		// endDate is in seconds and now is in milliseconds; an event that ends exactly at now
		// still counts as running.
		return TimeUnit.SECONDS.toMillis(gameData.sessionData.eventData.endDate) < now;
	}

	public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
		EventReq req = new EventReq();
		req.code = rootStage.gameData.coreData.code;
		req.uuid = rootStage.gameData.localSaveData.uuid;
		req.targetType = rootStage.environment.getOS();
		req.clientVersion = rootStage.environment.getAppVersion();
		Event resp = new Event("https://api.city-app.example/c/event/event", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final EventRes response) {
				super.onSuccess(response);
				// Shared game data is changed only on the game thread.
				rootStage.environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						// The response replaces the session definition before initUserEventData
						// compares its id with the player's stored id.
						rootStage.gameData.sessionData.eventData = response;
						EventManager.initUserEventData(rootStage.gameData, response);
						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] resp) {
				// Failure goes straight to the caller's callback without switching to the game
				// thread.
				onFailure.run();
			}

		};
		rootStage.connectionManager.post(resp);
	}

	public static void download(final RootStage rootStage) {
		// The banner is cached in session memory. initUserEventData clears it when a new event
		// arrives, so it is downloaded again.
		if(rootStage.gameData.sessionData.eventImage != null) {
			Logger.debug("Event banner is already downloaded.");
			return ;
		}
		EventRes eventData = rootStage.gameData.sessionData.eventData;
		if(eventData.id == null || eventData.id.isEmpty()) {
			Logger.debug("EventData is empty. Skip download event banner.");
			return ;
		}

		final String imgUrl = eventData.getImgUrl(rootStage.gameData.sessionData.lang);
		if(!imgUrl.isEmpty() && HttpUtil.isValidUrl(imgUrl)) {
			OnMemoryDownloader dl = new OnMemoryDownloader(imgUrl) {
				@Override
				public void onSuccess(final byte[] data) {
					// An empty body is reported through onFailure with status -1001 rather than
					// stored as an image.
					if(data == null || data.length == 0){
						onFailure(-1001, null);
						return;
					}
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("画像ダウンロード 成功");
							rootStage.gameData.sessionData.eventImage = data;
						}
					});
				}

				@Override
				public void onFailure(int statusCode, byte[] data) {
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug(new StringBuilder("Failed to download event image").append(" ").append(statusCode).append(" ").append(imgUrl).toString());
						}
					});
				}
			};
			rootStage.connectionManager.post(dl);
		}else {
			Logger.debug("urlが正しくないのでイベント画像ダウンロードしない");
		}
	}

	private static void initUserEventData(GameData gameData, EventRes res) {
		// A null id or the same id keeps the current progress; only a different id starts fresh
		// EventData.
		if(res.id == null || res.id.equals(gameData.userData.event_data.id)) {
			return ;
		}else {
			Logger.debug("New event");
			gameData.userData.event_data = new EventData();
			gameData.userData.event_data.id = res.id;
			gameData.sessionData.eventImage = null;
		}
	}

	/**
	 * 報酬の計算（切り上げ）
	 */
	public static int getEventReward(GameData gameData, int count) {
		// Rounds count * scaleFactor / 100 up. Count 3 and scaleFactor 150 give 450, which divides
		// to 4, plus 1 for the remainder, so it returns 5.
		int cost = count * gameData.sessionData.eventData.scaleFactor;
		int round = cost / 100;
		if(cost % 100 > 0) {
			round += 1;
		}
		return round;
	}

	public static boolean isEventDisplayed(GameData gameData) {
		return gameData.userData.event_data.isDisplayed;
	}

	public static void setEventDisplayed(GameData gameData) {
		gameData.userData.event_data.isDisplayed = true;
		gameData.sessionData.requestSave();
	}

	public static int getGageCount(GameData gameData) {
		return gameData.sessionData.eventData.gageCount;
	}

	private static int getEventUnlockLv() {
		return SettingHolder.INSTANCE.getSetting().event_unlock_lv;
	}

	public static boolean checkLvUp(GameData gameData, long now) {
		// True only at exactly the unlock level, so a player above that level is never reported
		// again.
		if(gameData.coreData.lv != getEventUnlockLv()) { return false; }
		if(isEventEnabled(gameData, now)) {
			return true;
		}
		return false;
	}

	/** 目標を達成しているか */
	public static boolean canAchieveGoal(GameData gameData, int diff) {
		// Builds the same list as getAchievedGoals and checks only whether it is non-empty.
		return getAchievedGoals(gameData, diff).size > 0;
	}

	public enum EventType {
		/**
		 * 旅(コイン報酬)
		 */
		TRAVEL_COIN,
		/**
		 * 旅(アクションカード報酬)
		 **/
		TRAVEL_ACTION_CARD
	}

	public interface EventCallback {
		public void onFinish();
	}

}
