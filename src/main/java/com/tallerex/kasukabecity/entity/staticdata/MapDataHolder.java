/*
 * Holds the first map's cells under the "map" key, with the same lookup and id rule as
 * MapData2Holder.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class MapDataHolder extends AbstractHolder<MapData> {

	public static final MapDataHolder INSTANCE = new MapDataHolder();

	public MapDataHolder() {
		super("map", MapData.class);
	}

	public MapData findByXY(int x_position, int y_position) {
		int id = y_position * 10000 + x_position;
		MapData mapData = map.get(id);
		// An absent cell yields a new MapData at x, y with placement_type 0, and it is not added
		// to map.
		if (mapData == null) {
			mapData = new MapData();
			mapData.x_position = x_position;
			mapData.y_position = y_position;
			mapData.placement_type = 0; //未設置
		}
		return mapData;
	}

	@Override
	protected boolean custom(MapData e) {
		// Sets each record's id from its position, so findByXY's key finds it.
		e.createId();
		return true;
	}
}
