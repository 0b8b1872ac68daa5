/*
 * Type, code and count of a bonus attached to a Gacha as singleBonus or multiBonus. Its toString
 * is used when a Gacha is logged.
 */
package com.tallerex.kasukabecity.api.gacha.model;

public class GachaBonus {

	/** タイプ */
	public int type;

	/** コード */
	public int code;

	/** 数 */
	public int count;

	public GachaBonus() {
	}

	@Override
	public String toString() {
		return "GachaBonus{" +
				"type=" + type +
				", code=" + code +
				", count=" + count +
				'}';
	}
}
