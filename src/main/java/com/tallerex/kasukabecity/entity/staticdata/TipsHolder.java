/*
 * Exposes the tips table through a single private-constructed INSTANCE and filters tips by the
 * level they require.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class TipsHolder  extends AbstractHolder<Tips> {
	public final static TipsHolder INSTANCE = new	TipsHolder();

	private TipsHolder() {
		super("tips", Tips.class);
	}
	
	/**
	 * Keeps each tip whose required_lv is at most lv: with lv 5, a tip needing 5 is included and
	 * one needing 6 is not. Always returns a new Array, empty when nothing matches.
	 */
	public Array<Tips> getUnlockedTips(int lv) {
		Array<Tips> list = new Array<Tips>();
		for (Tips tips : findAll()) {
			if (tips.required_lv <= lv) {
				list.add(tips);
			}
		}
		return list;
	}

}
