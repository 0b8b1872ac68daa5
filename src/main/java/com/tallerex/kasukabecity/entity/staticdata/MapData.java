/*
 * A map cell record read by Jackson, ordered by its packed id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MapData implements Comparable<MapData> {

	public int x_position;
	public int y_position;
	public int placement_type;
	public int default_deco_id;
	public int deco_angle;
	public int id;

	@Override
	public int compareTo(MapData o) {
		return this.id - o.id;
	}

	/**
	 * Packs the position into one key as y times 10000 plus x, so y=3, x=12 gives 30012.
	 */
	public void createId() {
		id = y_position * 10000 + x_position;
	}
}
