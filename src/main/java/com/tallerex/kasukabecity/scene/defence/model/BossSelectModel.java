/*
 * Builds and orders the boss entries offered for selection, and decides which buttons each entry
 * shows. refresh is called from the constructor and clears and rebuilds the list from GameData. It
 * adds an event defence entry only while the event is active, then always adds the own defence
 * entry, then adds help-event and help entries from session data. It then sorts them so that
 * defence entries come first and help entries follow. Call refresh again after the session battles
 * or user data change, since entries are snapshots.
 */
package com.tallerex.kasukabecity.scene.defence.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpBattle;
import com.tallerex.kasukabecity.api.defenceevent.defence.model.Battle;
import com.tallerex.kasukabecity.entity.DefenceData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;

import java.util.Comparator;

public class BossSelectModel {

	/**
	 * Rebuilt from scratch on every refresh, so earlier DefenceParameter instances are not
	 * updated.
	 */
	public Array<DefenceParameter> bossInfoModelList = new Array<>();
	
	private GameData gameData;

	public BossSelectModel(GameData gameData) {
		this.gameData = gameData;
		refresh();
	}

	public void refresh() {
		bossInfoModelList.clear();

		DefenceManager.updateDisplayed(gameData);

		// One timestamp is shared by both isDefence checks so they judge the same moment.
		final long curTime = System.currentTimeMillis();
		if (DefenceManager.isDefence(gameData, DefenceManager.DefenceType.EVENT, curTime)) {
			DefenceData.EventDefenceDataInfo infoData = gameData.userData.defence_data.event_defence_data_info;
			DefenceParameter defenceParameter = new DefenceParameter();
			IntIntMap reqMap = DefenceManager.mapToIntIntMap(infoData.request_item);
			defenceParameter.type = infoData.type;
			// Without a session battle, only type, request items and reward id are set, and the
			// boss fields keep their defaults (0 or null).
			defenceParameter.inBattle = gameData.sessionData.eventBattle != null;
			// Event entries carry no reward item id; their reward is given as event points.
			defenceParameter.rewardItem.rewardItemId = 0;
			defenceParameter.reqItem = requestItem(gameData, defenceParameter, reqMap);
			if (gameData.sessionData.eventBattle != null) {
				Battle battle = gameData.sessionData.eventBattle;
				// The boss must exist in BossHolder here, because its fields are read without a
				// null check.
				Boss boss = BossHolder.INSTANCE.findById(battle.bossId);
				defenceParameter.rewardItem.rewardEventPoint = DefenceManager.getRewardEventPoint(gameData);
				defenceParameter.rewardItem.rewardXp = gameData.sessionData.eventBattle.reward.xp;
				defenceParameter.rewardItem.rewardCoin = gameData.sessionData.eventBattle.reward.coin;
				defenceParameter.eventBattle = battle;
				defenceParameter.id = boss.id;
				defenceParameter.lv = battle.bossLv;
				defenceParameter.name = boss.name_ja;
				defenceParameter.maxHp = DefenceManager.getBossMaxHp(defenceParameter, boss, defenceParameter.lv);
				defenceParameter.hp = battle.hp;
				// The event entry gets no drop count but does take the boss drop rate.
				defenceParameter.rewardItem.rewardItemNum = 0;
				defenceParameter.rewardItem.rewardItemRate = boss.drop_reward_rate;
				defenceParameter.boss_type = boss.boss_type;
			}
			defenceParameter.helpId = 0;
			defenceParameter.helpDamage = 0;
			defenceParameter.helpName = "";
			bossInfoModelList.add(defenceParameter);
		}
		//防衛
		{
			DefenceData.DefenceDataInfo infoData = gameData.userData.defence_data.defence_data_info;
			DefenceParameter defenceParameter = new DefenceParameter();
			IntIntMap reqMap = DefenceManager.mapToIntIntMap(infoData.request_item);
			defenceParameter.type = infoData.type;
			defenceParameter.inBattle = gameData.sessionData.battle != null;
			defenceParameter.rewardItem.rewardItemId = infoData.reward_item_id;
			defenceParameter.reqItem = requestItem(gameData, defenceParameter, reqMap);
			if (gameData.sessionData.battle != null) {
				com.tallerex.kasukabecity.api.battle.defence.model.Battle battle = gameData.sessionData.battle;
				Boss boss = BossHolder.INSTANCE.findById(battle.bossId);
				defenceParameter.rewardItem.rewardXp = gameData.sessionData.battle.reward.xp;
				defenceParameter.rewardItem.rewardCoin = gameData.sessionData.battle.reward.coin;
				defenceParameter.battle = battle;
				defenceParameter.id = boss.id;
				defenceParameter.lv = battle.bossLv;
				defenceParameter.name = boss.name_ja;
				defenceParameter.maxHp = DefenceManager.getBossMaxHp(defenceParameter, boss, defenceParameter.lv);
				defenceParameter.hp = battle.hp;
				// The own defence entry keeps the boss drop count, where the event entry sets it
				// to zero.
				defenceParameter.rewardItem.rewardItemNum = boss.drop_reward_num;
				defenceParameter.rewardItem.rewardItemRate = boss.drop_reward_rate;
				defenceParameter.boss_type = boss.boss_type;
			}
			defenceParameter.helpId = 0;
			defenceParameter.helpDamage = 0;
			defenceParameter.helpName = "";
			bossInfoModelList.add(defenceParameter);
		}
		

		// Needs both an active help-event window and a non-null session list.
		if (DefenceManager.isDefence(gameData, DefenceManager.DefenceType.HELP_EVENT, curTime) && gameData.sessionData.eventHelpBattles != null) {
			for (HelpBattle battle : gameData.sessionData.eventHelpBattles) {
				if (battle == null)
					continue;

				DefenceParameter defenceParameter = new DefenceParameter();
				defenceParameter.type = DefenceManager.DefenceType.HELP_EVENT;
				defenceParameter.inBattle = true;
				Boss boss = BossHolder.INSTANCE.findById(battle.bossId);
				// Help rewards go through DefenceManager helpers rather than being copied straight
				// from battle.reward.
				defenceParameter.rewardItem.rewardEventPoint = DefenceManager.getHelpRewardEventPoint(defenceParameter, battle.reward.point, 1);
				defenceParameter.rewardItem.rewardXp = DefenceManager.getRewardXpHelp(defenceParameter, battle.reward.xp, 1);
				defenceParameter.rewardItem.rewardCoin = DefenceManager.getRewardCoinHelp(defenceParameter, battle.reward.coin, 1);
				// Help entries ask for no items, so requestItem and shortItem find nothing to pay.
				defenceParameter.reqItem = new Array<>(4);
				defenceParameter.eventBattle = battle;
				defenceParameter.lv = battle.bossLv;				
				// A boss missing from the master data leaves id 0 and name null, and
				// isShowHelpButton then hides the help button.
				if (boss != null) {
					defenceParameter.id = boss.id;
					defenceParameter.name = boss.name_ja;
					defenceParameter.boss_type = boss.boss_type;
				}
				// Help entries take maxHp from the battle itself instead of computing it from the
				// boss.
				defenceParameter.maxHp = battle.maxHp;
				defenceParameter.hp = battle.hp;
				defenceParameter.helpId = battle.helpId;
				defenceParameter.helpDamage = battle.damage;
				defenceParameter.helpName = battle.name;
				bossInfoModelList.add(defenceParameter);
			}
		}

		//防衛ヘルプ一覧
		if (gameData.sessionData.helpBattles != null) {
			for (com.tallerex.kasukabecity.api.battle.defence.help.model.HelpBattle battle : gameData.sessionData.helpBattles) {
				if (battle == null) {
					continue;
				}
				DefenceParameter defenceParameter = new DefenceParameter();
				defenceParameter.type = DefenceManager.DefenceType.HELP;
				defenceParameter.inBattle = true;
				Boss boss = BossHolder.INSTANCE.findById(battle.bossId);
				defenceParameter.rewardItem.rewardItemId = battle.reward.itemId;
				defenceParameter.rewardItem.rewardXp = DefenceManager.getRewardXpHelp(defenceParameter, battle.reward.xp, 1);
				defenceParameter.rewardItem.rewardCoin = DefenceManager.getRewardCoinHelp(defenceParameter, battle.reward.coin, 1);
				defenceParameter.reqItem = new Array<>(4);
				defenceParameter.battle = battle;
				defenceParameter.lv = battle.bossLv;				
				if (boss != null) {
					defenceParameter.id = boss.id;
					defenceParameter.name = boss.name_ja;
					defenceParameter.boss_type = boss.boss_type;
					defenceParameter.rewardItem.rewardItemNum = boss.drop_reward_num;
				}
				defenceParameter.maxHp = battle.maxHp;
				defenceParameter.hp = battle.hp;
				// The help drop rate comes from the global setting, not from the boss.
				defenceParameter.rewardItem.rewardItemRate = SettingHolder.INSTANCE.getSetting().battle_help_bonus_rate;
				defenceParameter.helpId = battle.helpId;
				defenceParameter.helpDamage = battle.damage;
				defenceParameter.helpName = battle.name;
				bossInfoModelList.add(defenceParameter);
			}
		}
		// Order: event defence first, then own defence, then help entries by ascending helpDamage,
		// then earlier reachedAt. For example, helpDamage 0 sorts before 120.
		bossInfoModelList.sort(new Comparator<DefenceParameter>() {
			@Override
			public int compare(DefenceParameter o1, DefenceParameter o2) {
				if (DefenceManager.isEventDefenceType(o1)) {
					return -1;
				}else if (DefenceManager.isEventDefenceType(o2)) {
					return 1;
				}else if (DefenceManager.isDefenceType(o1)) {
					return -1;
				}else if (DefenceManager.isDefenceType(o2)) {
					return 1;
				}else if (o1.helpDamage != o2.helpDamage) {
					return o1.helpDamage - o2.helpDamage;
				}
				// Only help entries reach this point, and each has battle or eventBattle set.
				final long c1 = o1.battle != null ? o1.battle.reachedAt : o1.eventBattle.reachedAt;
				final long c2 = o2.battle != null ? o2.battle.reachedAt : o2.eventBattle.reachedAt;
				if (c1 < c2) return -1;
				if (c1 == c2) return 0;
				return 1;
			}
		});
	}

	/**
	 * Only own or event defence entries with a battle in progress get the OK button.
	 */
	public boolean isShowOkButton(DefenceParameter info) {
		if (info.type != DefenceManager.DefenceType.DEFENCE && info.type != DefenceManager.DefenceType.EVENT) {
			return false;
		}
		return info.inBattle;
	}

	public boolean isChangeItemButton(DefenceParameter info) {
		if (info.type != DefenceManager.DefenceType.DEFENCE && info.type != DefenceManager.DefenceType.EVENT) {
			return false;
		}
		return info.inBattle;
	}

	/**
	 * Shown only for help-type entries whose boss is in the master data and to which no damage has
	 * been dealt yet (helpDamage at or below 0).
	 */
	public boolean isShowHelpButton(DefenceParameter info) {
		if (DefenceManager.isHelpType(info) || DefenceManager.isEventHelpType(info)) {
			if (BossHolder.INSTANCE.findById(info.id) == null) {
				// マスタにbossIDが存在しない場合はHelpボタンを非表示
				return false;
			}
			if (info.helpDamage <= 0) {
				return info.inBattle;
			}
		}
		return false;
	}

	/**
	 * Same test as the help button but without the boss lookup, so entries with an unknown boss
	 * can still be deleted.
	 */
	public boolean isShowDeleteButton(DefenceParameter info) {
		if (DefenceManager.isHelpType(info) || DefenceManager.isEventHelpType(info)) {
			if (info.helpDamage <= 0) {
				return info.inBattle;
			}
		}
		return false;
	}

	/**
	 * Gives one RequestItem per map entry for defence and event types, and an empty array for any
	 * other type; own is read from the warehouse at build time.
	 */
	public static Array<DefenceParameter.RequestItem> requestItem(GameData gameData, final DefenceParameter defenceParameter, final IntIntMap reqMap) {
		Array<DefenceParameter.RequestItem> requestItem = new Array<DefenceParameter.RequestItem>(4);
		if (DefenceManager.isDefenceType(defenceParameter) || DefenceManager.isEventDefenceType(defenceParameter)) {
			for (IntIntMap.Entry entry : reqMap.entries()) {
				DefenceParameter.RequestItem ri = new DefenceParameter.RequestItem();
				ri.id = entry.key;
				ri.request = entry.value;
				ri.own = WarehouseManager.getWarehouse(gameData, entry.key);
				requestItem.add(ri);
			}
		}
		return requestItem;
	}
}
