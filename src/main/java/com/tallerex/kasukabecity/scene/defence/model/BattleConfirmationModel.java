/*
 * Works out whether the warehouse holds enough of each item a defence battle asks for, and builds
 * the BattleParameter that starts the battle. The reqItem list of the DefenceParameter is compared
 * with owned counts, which refreshRequestItemOwn reloads from WarehouseManager.
 * createBattleParameter copies the selected characters, boss stats, damage figures and helper
 * power from GameData. It also attaches a callback that deducts the requested items when run,
 * reading request_item from GameData at that moment rather than from reqItem.
 */
package com.tallerex.kasukabecity.scene.defence.model;

import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.api.battle.defence.model.Help;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.custom.reform.ReformManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;

import java.util.Map;

public class BattleConfirmationModel {

	private GameData gameData;
	
	public DefenceParameter defenceParameter;

	public BattleConfirmationModel(final GameData gameData, DefenceParameter defenceParameter) {
		this.gameData = gameData;
		this.defenceParameter = defenceParameter;
	}

	/**
	 * True only when shortItem finds no shortage, so an empty request list counts as enough.
	 */
	public boolean checkItem() {
		IntIntMap map = shortItem();
		return map.size <= 0;
	}

	/**
	 * Maps each short item id to the missing amount; for example, request 5 and own 2 gives 3.
	 * Items with own at or above request are left out, and a repeated id keeps only the last
	 * amount put.
	 */
	public IntIntMap shortItem() {
		IntIntMap map = new IntIntMap();
		for (DefenceParameter.RequestItem item : this.defenceParameter.reqItem) {
			if (item.own < item.request) {
				map.put(item.id, item.request - item.own);
			}
		}
		return map;
	}

	/**
	 * Owned counts are only a snapshot, so call this before checkItem or shortItem to judge
	 * against current stock.
	 */
	public void refreshRequestItemOwn() {
		for (DefenceParameter.RequestItem item : this.defenceParameter.reqItem) {
			item.own = WarehouseManager.getWarehouse(gameData, item.id);
		}
	}

	/**
	 * superAttack changes the attack count and doubles the item payment in the callback; isSend
	 * decides whether helper damage is summed into otasukePower.
	 */
	public BattleParameter createBattleParameter(final boolean superAttack, boolean isSend) {
		BattleParameter bp = new BattleParameter();

		bp.data = defenceParameter;

		// BattleDefenceCharaModel
		int index = 0;
		// Slots are filled in select_chara order into a five-element array, so select_chara must
		// hold at most five entries.
		for (Integer charaId : this.gameData.userData.defence_house_data.select_chara) {
			BattleParameter.DefenceChara defenceChara = new BattleParameter.DefenceChara();
			// A null character keeps its slot empty so later indices still line up with
			// select_chara.
			if (charaId == null) {
				bp.selectChara[index] = null;
			} else {
				defenceChara.id = charaId;
				defenceChara.skillGage = DefenceHouseManager.getSkillGage(gameData, charaId);
				defenceChara.lv = DefenceHouseManager.getLv(gameData, charaId);
				bp.selectChara[index] = defenceChara;
			}
			index++;
		}

		// BattleDefenceBossModel
		BattleParameter.Boss boss = new BattleParameter.Boss();
		// The boss id must exist in BossHolder, because the result is used without a null check.
		Boss source = BossHolder.INSTANCE.findById(defenceParameter.id);
		boss.id = source.id;
		boss.lv = this.defenceParameter.lv;
		boss.maxHp = this.defenceParameter.maxHp;
		// The battle starts from the remaining hp, not maxHp; for example, maxHp 1000 and hp 400
		// start at 400.
		boss.startHp = this.defenceParameter.hp;
		boss.hp = this.defenceParameter.hp;
		boss.maxKurakura = DefenceManager.getBossStun(this.defenceParameter, source, boss.lv);
		bp.selectBoss = boss;

		// Damage
		Boss sourceBoss = BossHolder.INSTANCE.findById(defenceParameter.id);
		bp.attackCount = DefenceManager.getAttackCount(gameData, superAttack);
		bp.damage = DefenceManager.getTapDamage(gameData, gameData.userData.defence_house_data.select_chara, sourceBoss);
		bp.stun = (int) DefenceManager.getStun(gameData, gameData.userData.defence_house_data.select_chara, sourceBoss);
		bp.fireDamage = DefenceManager.getFireDamage(gameData, gameData.userData.defence_house_data.select_chara, sourceBoss);

		// help_power
		if (DefenceManager.isDefenceTutorial(gameData)) {
			bp.otasukePower = 0;
		} else if (isSend) {
			if (DefenceManager.isDefenceType(defenceParameter)) {
				// The temporary helper list is rebuilt from the session's helped list before
				// summing, and null entries are skipped.
				DefenceManager.updateTmpHelpList(this.gameData, defenceParameter, this.gameData.sessionData.helpedList);
				for (Help help : gameData.userData.defence_data.defence_data_info.tmp_helper_list) {
					if (help == null) {
						continue;
					}
					bp.otasukePower += help.damage;
				}
			} else if (DefenceManager.isEventDefenceType(defenceParameter)) {
				DefenceManager.updateTmpEventHelpList(this.gameData, defenceParameter, gameData.sessionData.eventHelpedList);
				for (com.tallerex.kasukabecity.api.defenceevent.defence.model.Help help : gameData.userData.defence_data.event_defence_data_info.tmp_helper_list) {
					if (help == null) {
						continue;
					}
					bp.otasukePower += help.damage;
				}
			}
		} else {
			bp.otasukePower = 0;
		}

		// コールバック
		bp.callBack = new Runnable() {
			@Override public void run() {
				Logger.debug("必要アイテムの支払い");
				if (DefenceManager.isDefenceType(defenceParameter)) {
					for (Map.Entry<Integer, Integer> entry : gameData.userData.defence_data.defence_data_info.request_item.entrySet()) {
						final Integer key = entry.getKey();
						final Integer value = entry.getValue();
						if (superAttack) {
							WarehouseManager.addWarehouse(gameData, key, -(value * 2));
						} else {
							WarehouseManager.addWarehouse(gameData, key, -value);
						}
					}
				} else if (DefenceManager.isEventDefenceType(defenceParameter)) {
					for (Map.Entry<Integer, Integer> entry : gameData.userData.defence_data.event_defence_data_info.request_item.entrySet()) {
						final Integer key = entry.getKey();
						final Integer value = entry.getValue();
						if (superAttack) {
							WarehouseManager.addWarehouse(gameData, key, -(value * 2));
						} else {
							WarehouseManager.addWarehouse(gameData, key, -value);
						}
					}
				}
			}
		};
		// エンパワーUI 効果
		bp.bonusHelpDamage = ReformManager.getSkillEffect(gameData, ReformManager.SkillType.HELP_POWER);
		bp.bonusDownDuration = ReformManager.getSkillEffect(gameData, ReformManager.SkillType.DOWN_DURATION);
		return bp;
	}
}
