/*
 * Loads the "boss" table and can check it against a Setting before use.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class BossHolder extends AbstractHolder<Boss> {

	public static final BossHolder INSTANCE = new BossHolder();

	public BossHolder() {
		super("boss", Boss.class);
	}

	/**
	 * Needs a prior load; with no rows it passes. It throws on the first boss in id order whose
	 * rate plus the setting's is below 1, e.g. -5 plus 5 gives 0.
	 */
	public void validate(Setting setting) throws Exception {

		for (Boss boss : findAll()) {

			if (boss.add_battle_down_damage_rate + setting.battle_down_damage_rate < 1) { throw new Exception("boss.jsonが不正 : " + boss.name_ja + "/add_battle_down_damage_rate=" + boss.add_battle_down_damage_rate); }

		}
	}
}
