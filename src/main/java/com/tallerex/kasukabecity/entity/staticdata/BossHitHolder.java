/*
 * Loads the "boss_hit" table with no extra lookups.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class BossHitHolder extends AbstractHolder<BossHit> {

	public static final BossHitHolder INSTANCE = new BossHitHolder();

	public BossHitHolder() {
		super("boss_hit", BossHit.class);
	}
}
