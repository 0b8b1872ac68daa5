/*
 * Result data for a finished defence battle: state, rank, rewards, boss, player identity and a
 * ranking of up to ten contributors. The class holds fields only, with no behaviour.
 */
package com.tallerex.kasukabecity.scene.defence.model;

import com.tallerex.kasukabecity.scene.defence.DefenceManager;

public class DefenceSubResultData {

	public static class Contributor {
		public String code;
		public String name;
		public int damage;
		public int rank;
	}

	public Contributor[] contributors = new Contributor[10];
	public DefenceManager.DefenceType type;
	public int state;
	public int rank;
	public int level;
	public int rewardItemNum;
	public int rewardItemId;
	public int rewardCoin;
	public int rewardXp;
	public int rewardEventPoint;

	public int bossId;
	public int bossLv;
	public int nicknameId;
	public int iconId;
	public String name;
	public String code;

}
