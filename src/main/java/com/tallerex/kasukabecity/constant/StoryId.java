/*
 * Integer identifiers for story entries, kept as public static final int constants; the 21
 * constants use each value from 1 to 21 exactly once.
 */
package com.tallerex.kasukabecity.constant;

public class StoryId {
	public final static int MAIN_1_PROLOGUE = 1;
	public final static int MAIN_2_HATAKE = 2;
	public final static int MAIN_3_FUNCTION_DECO = 3;
	public final static int MAIN_4_TRAVEL = 4;
	public final static int MAIN_5_QUEST_SHOP = 5;
	public final static int MAIN_6_LEVEL_UP = 6;
	public final static int MAIN_7_SUMMARY = 7;
	/**
	 * Values do not follow declaration order: RAID is 9 and GACHA_DECO is 8, so anything that
	 * looks these up must go by value, not by position.
	 */
	public final static int RAID = 9;
	public final static int GACHA_DECO = 8;
	public final static int GACHA_CHARA = 10;
	public final static int FUNCTION_DECO_PICK1 = 11;
	public final static int FUNCTION_DECO_PICK2 = 12;
	public final static int EXPEDITION_HOUSE = 13;
	public final static int INFO = 14;
	public final static int SOCIAL = 15;
	public final static int WAREHOUSE = 16;
	public final static int COLLECTION = 17;
	public final static int FREE_MARKET = 18;
	public final static int REFORM = 19;
	public final static int DECO_LINK = 20;
	public final static int DECO_PAINT = 21;
}
