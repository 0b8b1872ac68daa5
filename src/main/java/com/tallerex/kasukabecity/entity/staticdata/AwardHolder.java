/*
 * Loads "award", and a validated load keeps only enabled rows. findByType picks a row by type and
 * specified value.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class AwardHolder extends AbstractHolder<Award> {
	public static final AwardHolder INSTANCE = new AwardHolder();

	public AwardHolder() {
		super("award", Award.class);
	}

	@Override
	protected boolean custom(Award t) {
		// Rows whose enable_flag is not 1 are left out of the map when load validates.
		return t.enable_flag == 1;
	}

	public Award findByType(int type, int specify) {
		// findAll is sorted by id, so the lowest matching id wins; no match returns null.
		for (Award e : findAll()) {
			if (e.award_type == type && e.value_specified == specify) { return e; }
		}
		return null;
	}
}
