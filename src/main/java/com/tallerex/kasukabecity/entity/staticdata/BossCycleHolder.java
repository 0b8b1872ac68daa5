/*
 * Loads "boss_cycle" and walks the cycle in ascending order value. Each call re-sorts a fresh copy
 * of the rows.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public class BossCycleHolder extends AbstractHolder<BossCycle> {

	public static final BossCycleHolder INSTANCE = new BossCycleHolder();

	public BossCycleHolder() {
		super("boss_cycle", BossCycle.class);
	}

	/**
	 * Needs at least one row, since first() on an empty Array throws.
	 */
	public BossCycle firstBossCycle() {
		// order順で一番最初のBossCycleを返す
		Array<BossCycle> bossCycles = findAll();
		// The sort is stable and findAll is already id-sorted, so rows with equal order stay in id
		// order, e.g. ids 4 and 2 both at order 1 give 2 then 4.
		bossCycles.sort(new Comparator<BossCycle>() {
			@Override
			public int compare(BossCycle o1, BossCycle o2) {
				return o1.order - o2.order;
			}
		});
		return bossCycles.first();
	}

	public BossCycle nextBossCycle(BossCycle base) {
		Array<BossCycle> bossCycles = findAll();
		bossCycles.sort(new Comparator<BossCycle>() {
			@Override
			public int compare(BossCycle o1, BossCycle o2) {
				return o1.order - o2.order;
			}
		});

		for (int i = 0; i < bossCycles.size; i++) {
			// Compares by identity, so base must be an object returned by this holder; an equal
			// copy is never found and gives null.
			if (base == bossCycles.get(i)) {
				i++;
				if (i < bossCycles.size) {
					return bossCycles.get(i);
				} else {
					// The last cycle has no successor, so null is returned rather than wrapping to
					// the first.
					return null;
				}
			}
		}
		return null;
	}
}
