/*
 * Holds the second map's cells under the "map2" key, each keyed by the id that custom derives from
 * its position.
 */
package com.tallerex.kasukabecity.entity.staticdata;

/**
 * 第二マップを保持するホルダー
 * @see MapDataHolder
 */
public class MapData2Holder extends AbstractHolder<MapData> {

	public static final MapData2Holder INSTANCE = new MapData2Holder();

	public MapData2Holder() {
		super("map2", MapData.class);
	}

	/**
	 * @param x_position x座標
	 * @param y_position y座標
	 * @return データがなければ初期値を勝手に作ってリターン
	 */
	public MapData findByXY(int x_position, int y_position) {
		// Uses the same formula as MapData.createId, so this key matches the ids set in custom.
		int id = y_position * 10000 + x_position;
		MapData mapData = map.get(id);
		// A missing cell comes back as a new MapData at x, y with placement_type 0 and id left at
		// 0, and it is not stored.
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
		e.createId();
		return true;
	}
}
