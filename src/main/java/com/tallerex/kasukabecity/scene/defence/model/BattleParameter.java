/*
 * A plain data holder handed to a defence battle, filled by BattleConfirmationModel. It carries up
 * to five selected characters (null for an empty slot), boss stats, damage figures, helper power,
 * the item-payment callback and reform bonuses.
 */
package com.tallerex.kasukabecity.scene.defence.model;

public class BattleParameter {
	public DefenceParameter data;
	// BattleDefenceCharaModel
	public DefenceChara[] selectChara = new DefenceChara[5];
	// BattleDefenceBossModel
	public Boss selectBoss; 
	// Damage
	public int attackCount;	
	public int damage;
	public int stun;
	public int fireDamage;
	public int otasukePower;
	// コールバック
	public Runnable callBack;
	// エンパワー効果
	public int bonusHelpDamage;
	public int bonusDownDuration;
		
	public static class DefenceChara {
		public int id;
		public int lv;
		public int skillGage;
	}
	
	public static class Boss {
		public int id;
		public int lv;
		public int maxHp;
		public int startHp;
		public int hp;
		public int maxKurakura;
	}
}
