/*
 * BossHit is a row of the "boss_hit" static table. It holds a hit int array, pairs of effect ints
 * and an image name. Rows sort by ascending id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BossHit implements Comparable<BossHit> {
	public int id;
	public int[] hit;
	public int[][] effect;
	public String image;

	public BossHit() {
		// These defaults are zero-filled and remain only when the JSON omits the key; a supplied
		// array replaces them whatever its length.
		hit = new int[65];
		effect = new int[8][2];
	}

	@Override
	public int compareTo(BossHit other) {
		return id - other.id;
	}

	@Override
	public String toString() {
		// The id is right-aligned to width three, e.g. 7 prints as "  7:".
		return String.format("%3d:%s", id, image);
	}
}
