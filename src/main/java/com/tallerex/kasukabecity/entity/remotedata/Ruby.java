/*
 * Ruby is a purchasable ruby product record filled from JSON; unknown JSON keys are ignored.
 * RubyHolder keys these records by product_id. Their natural order is ascending id.
 */
package com.tallerex.kasukabecity.entity.remotedata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ruby implements Comparable<Ruby> {
	public int id;
	public String product_id;
	public int virtual_currency_paid;
	public int virtual_currency_free;
	public int image_id;
	public int sale_id;
	public int orders;

	@Override
	public int compareTo(Ruby other) {
		// Subtracting the ids gives a negative, zero or positive result, e.g. 3 vs 7 gives -4, so
		// sorting puts lower ids first.
		return id - other.id;
	}

	@Override
	public String toString() {
		// product_id is printed as-is, so a missing id shows as "null" rather than failing.
		return " Ruby:{ id:" + id + " product_id:" + product_id + " paid:" + virtual_currency_paid + " free:" + virtual_currency_free + " image_id:" + image_id + " sale_id:" + sale_id + " }";
	}
}
