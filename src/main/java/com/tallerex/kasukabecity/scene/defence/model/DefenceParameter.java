/*
 * One boss entry as listed for selection and passed into battle, with its rewards, requested
 * items, boss stats and help info. Help entries hold the helper's id, damage and name. battle or
 * eventBattle is set depending on type, and only when a battle exists.
 */
package com.tallerex.kasukabecity.scene.defence.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.battle.defence.model.Battle;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;

public class DefenceParameter {

	public static class RewardItem {
		public int rewardItemId;
		public int rewardEventPoint;
		public int rewardItemNum;
		public int rewardItemRate;
		public int rewardXp;
		public int rewardCoin;
	}

	public static class RequestItem {
		public int id;
		public int request;
		/**
		 * Stock held when the entry was built or last refreshed, not live.
		 */
		public int own;
	}

	public RewardItem rewardItem = new RewardItem();
	public Array<RequestItem> reqItem;

	public DefenceManager.DefenceType type;
	public boolean inBattle;

	public int id;
	public String name;
	public int boss_type;
	public int hp;
	public int maxHp;
	public int lv;

	public long helpId;
	public int helpDamage;
	public String helpName;

	//家
	public Battle battle;
	//イベント
	public com.tallerex.kasukabecity.api.defenceevent.defence.model.Battle eventBattle;

}
