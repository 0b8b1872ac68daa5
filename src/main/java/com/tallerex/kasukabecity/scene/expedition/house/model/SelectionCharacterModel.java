/*
 * Immutable description of one character chosen in the expedition house, with two nested mutable
 * holders. Bonus and Reward group the bonus-item and reward columns of a SearchCharacter record.
 * Callers elsewhere in the package copy those columns in, taking reward_interval from the player's
 * data rather than the static record.
 */
package com.tallerex.kasukabecity.scene.expedition.house.model;

import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;

public class SelectionCharacterModel {

	public final int id;
	public final int rarity;
	public final int level;
	public final int exLevel;
	public final Chara chara;
	public final SelectionCharacterModel.Bonus bonus;
	public final SelectionCharacterModel.Reward reward;

	/**
	 * The id is checked against SearchCharacterHolder, and an unknown id throws
	 * IllegalArgumentException. Note that the parameter order is level, exLevel, then rarity.
	 */
	public SelectionCharacterModel(int id, Chara chara, int level, int exLevel, int rarity, SelectionCharacterModel.Reward reward, SelectionCharacterModel.Bonus bonus) {
		this.id = id;
		SearchCharacter searchCharaStatic = SearchCharacterHolder.INSTANCE.findById(id);
		if (searchCharaStatic == null) {
			throw new IllegalArgumentException("invalid id search character id =" + id);
		}

		this.rarity = rarity;
		this.level = level;
		this.exLevel = exLevel;
		this.chara = chara;
		this.bonus = bonus;
		this.reward = reward;
	}

	/**
	 * Public non-final fields, so a holder shared between models can be changed after
	 * construction.
	 */
	public static class Bonus {
		public int bonus_up_rate;
		public int bonus_item_rate;
		public int bonus_item_id1;
		public int bonus_item_id2;
		public int bonus_item_id3;
		public int bonus_item_id4;

		public Bonus(int bonus_up_rate, int bonus_item_rate, int bonus_item_id1, int bonus_item_id2, int bonus_item_id3, int bonus_item_id4) {
			this.bonus_up_rate = bonus_up_rate;
			this.bonus_item_rate = bonus_item_rate;
			this.bonus_item_id1 = bonus_item_id1;
			this.bonus_item_id2 = bonus_item_id2;
			this.bonus_item_id3 = bonus_item_id3;
			this.bonus_item_id4 = bonus_item_id4;
		}
	}

	/**
	 * Same layout as Bonus; reward_interval is the only value callers derive from game data.
	 */
	public static class Reward {
		public int reward_num;
		public int reward_type;
		public int reward_up_rate;
		public int reward_interval;

		public Reward(int reward_num, int reward_type, int reward_up_rate, int reward_interval) {
			this.reward_num = reward_num;
			this.reward_type = reward_type;
			this.reward_up_rate = reward_up_rate;
			this.reward_interval = reward_interval;
		}
	}
}
