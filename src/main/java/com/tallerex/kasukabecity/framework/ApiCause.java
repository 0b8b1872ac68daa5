/*
 * Pairs a CauseType with a free-text note describing a server call. type and note are fixed when
 * the object is built. id is public and mutable, and stays null until something assigns it.
 */
package com.tallerex.kasukabecity.framework;

/**
 サーバー処理に対して、エラーが出た際に分かりやすい報告をするためのオブジェクト
 */
public class ApiCause {
	public final CauseType type;
	public final String note;
	public String id;
	public ApiCause(CauseType type, String note) {
		this.type = type;
		this.note = note;
	}
	/**
	 * Categories a server call can be tagged with. They are grouped into general actions, a custom
	 * reform and wallpaper actions, with ETC last.
	 */
	public enum CauseType{
		// General 
		LEVEL_UP,
		QUEST_CLEAR,
		SHOP,
		ROOM_SHOP,
		RUBY_SHOP,
		SHELL_SHOP,
		COUPON,
		EXPLORE,
		DINNER,
		EXPANSION,
		DECO,
		FUNC_UNLOCK,
		FUNC_UPGRADE,
		HARVEST,
		ROULETTE_FARM_DECO,
		ROULETTE_SEARCH_CHARA,
		ROULETTE_DEFENCE_CHARA,
		EVENT,
		REWARDED_VIDEO,
		CHARA_TAP,
		ADVENTURE,
		WELCOME_PACKAGE,
		DEBUG,
		SALE,
		WAREHOUSE_EXPANSION,
		MYSTERY_BOX,
		IN_STORY,
		SEARCH_CHARA_REWARD,
		SEARCH_CHARA_SPACE_LIMIT,
		DEFENCE,
		RECYCLE,
		TICKET_TRADE,

		// Custom
		CUSTOM_REFORM,

		// 壁紙関連 -----------------------------

		// フレームをオープンした
		PAINT_FRAME_UNLOCK,
		// 壁紙の表向きを変えた
		PAINT_DECO,

		ETC
	}
}
