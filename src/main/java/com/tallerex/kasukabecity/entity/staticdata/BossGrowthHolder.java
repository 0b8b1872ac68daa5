/*
 * Loads "boss_growth" and looks up rows by boss_growth_type_id and level. It can also report the
 * highest level for a type. Every lookup scans the id-sorted copy from findAll.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public class BossGrowthHolder extends AbstractHolder<BossGrowth> {

	public static final BossGrowthHolder INSTANCE = new BossGrowthHolder();

	public BossGrowthHolder() {
		super("boss_growth", BossGrowth.class);
	}

	/**
	 * The lowest id matching both type and level wins; no match returns null.
	 */
	public BossGrowth findByGrowthTypeAndLv(int type, int lv) {
		for (BossGrowth e : findAll()) {
			if (e.boss_growth_type_id == type && e.lv == lv) { return e; }
		}
		return null;
	}

	/**
	 * The parameter is compared with boss_growth_type_id, and the result stays in id order.
	 */
	public Array<BossGrowth> findByBossType(int boss_growth_type_id) {
		Array<BossGrowth> bossGrowthDatas = new Array<BossGrowth>();
		for (BossGrowth bossGrowthData : findAll()) {
			if (bossGrowthData.boss_growth_type_id == boss_growth_type_id) {
				bossGrowthDatas.add(bossGrowthData);
			}
		}
		return bossGrowthDatas;
	}

	// 一番高いBOSSのレベルを返す
	public int getBossMaxLv(int bossType) {
		Array<BossGrowth> bossGrowthDatas = findByBossType(bossType);
		bossGrowthDatas.sort(new Comparator<BossGrowth>() {

			@Override
			public int compare(BossGrowth a, BossGrowth b) {

				return a.lv - b.lv;
			}
		});
		// Sorting ascending then reversing leaves the highest level first, e.g. levels 1, 3, 2
		// become 3, 2, 1 and 3 is returned.
		bossGrowthDatas.reverse();
		return bossGrowthDatas.first().lv;
	}
}
