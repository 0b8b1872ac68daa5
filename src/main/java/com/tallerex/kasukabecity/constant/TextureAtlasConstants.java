/*
 * Asset paths for texture atlases and background images, plus the scale factors used when drawing
 * them. Most paths are fixed strings. One group of paths, and every scale factor, is chosen once
 * in the static initializer from RootStage.textureSize and RootStage.textureFormat, so the
 * device's texture settings decide which image folder and scale the rest of the program reads. A
 * static initializer runs only when the class is first initialized, so those RootStage values must
 * already be set by then; changing them later leaves these fields as they were.
 */
package com.tallerex.kasukabecity.constant;

import com.tallerex.kasukabecity.framework.RootStage;

public class TextureAtlasConstants {
	
	public static final String TITLE = "image/title.txt";
	public static final String TITLE32 = "image/title32.txt";
	public static final String EVENT = "image/event.txt";
	public static final String EVENT32 = "image/event32.txt";
	/**
	 * CHARA_UI, BGDECO, DECO and CUSTOM_THUMB are not final and get no value in this class, so
	 * they hold null until some other code assigns them.
	 */
	public static String CHARA_UI;
	public static String BGDECO;
	public static String DECO;
	public static String CUSTOM_THUMB;
	/**
	 * TRAVEL and TRAVEL32 have defaults but are not final, so other code can replace them at run
	 * time.
	 */
	public static String TRAVEL = "image/travel.txt";
	public static String TRAVEL32 = "image/travel32.txt";
	public static final String BATTLE = "image/battle.txt";
	public static final String SOCIAL = "image/social.txt";
	public static final String SOCIAL32 = "image/social32.txt";
	public static final String RAID = "image/raid/raid.txt";
	/**
	 * Not assigned in this class, so it stays null until set from outside.
	 */
	public static String RAID_CHARA;
	public static final String SHOP = "image/shop.txt";
	public static final String SHOP32 = "image/shop32.txt";
	public static final String MONEY = "image/money.txt";
	public static final String MONEY32 = "image/money32.txt";
	public static final String INFO = "image/info.txt";
	public static final String LAYOUT = "image/layout.txt";
	public static final String COMMON32 = "image/common32/common32.txt";
	public static final String PROFILE = "image/profile.txt";
	public static final String RECYCLE = "image/recycle.txt";
	public static final String NUMBER = "image/number.txt";
	/**
	 * Contains %d, so it is a format pattern: String.format(HELPBASE, 3) gives
	 * image/help/help-3.txt.
	 */
	public static final String HELPBASE ="image/help/help-%d.txt";
	public static final String TUTORIAL_BG_NOON = "image/tutori_bg-1.jpg";
	public static final String TUTORIAL_BG_NIGHT = "image/tutori_bg-2.jpg";
	public static final String LOGIN_BONUS = "image/login_bonus.txt";
	public static final String LOGIN_BONUS32 = "image/login_bonus32.txt";
	public static final String MENU = "image/menu.txt";
	public static final String MY_HOME = "image/function.txt";
	public static final String TALK = "image/talk.txt";
	public static final String LEVEL_UP = "image/lvup.txt";
	public static final String GACHA = "image/gacha.txt";
	public static final String GACHA32 = "image/gacha32.txt";
	public static final String EXPEDITION = "image/expedition.txt";
	public static final String WAREHOUSE = "image/keep.txt";
	public static final String AWARD = "image/award.txt";
	public static final String TUTORIAL = "image/tutorial.txt";
	public static final String DEFENCE = "image/defence.txt";
	public static final String FIRSTCAMP = "image/firstcamp.txt";
	public static final String COLLECTION = "image/collection.txt";
	public static final String COLLECTION_WINDOW_DETAIL2 = "image/collection_window_detail2.txt";
	public static final String REFORM = "image/reform.txt";
	public static final String REFORM_BG = "image/reform_bg.jpg";
	public static final String PAINT = "image/paint.txt";
	public static final String EXPLORE_EVENT = "image/explore_event.txt";
	public static final String COMMON_POP = "image/common_pop.txt";
	public static final String BOSS_UI = "image/boss_ui.txt";
	public static final String BOSS_MAP = "image/boss_map.txt";
	/**
	 * Like RAID_CHARA, it gets no value here and is null until set from outside.
	 */
	public static String SOCIAL_ICON;

	public static final String COMMON_EVENT_DEFENCE_POP = "image/limiteve_incentive_base.txt";

	public static final String RAID_POP_HELP = "image/raid_pop_help.txt";
	public static final String RAID_POP_FAIL = "image/raid_pop_fail.txt";
	public static final String RAID_BG = "image/raid_bg.jpg";
	public static final String RAID_BG_BATTLE = "image/raid_bg_battle.jpg";
	public static final String RAID_BG_BATTLE_RANKING = "__RANKING_DL_BG__";
	public static final String PRODUCT = "image/product.txt";
//バナー
	public static final String SALE_POP_WELCOMEPACK = "image/sale_pop_welcomepack.txt";
	public static final String SALE_BANNER_RUBY_BG = "image/sale_banner_ruby_bg.txt";
	public static final String SALE_BANNER_FIRSTCAMP_BG = "image/sale_banner_firstcamp_bg.txt";
	public static final String SALE_BANNER_ITEMBACK_BG = "image/sale_banner_itemback_bg.txt";
	public static final String SALE_BANNER_ITEMBACK_BG2 = "image/sale_banner_itemback_bg2.txt";
	public static final String ITEMBACK_BANNER_DEFAULT = "image/itemback_banner_default.txt";
//報酬獲得系ダイアログ
	public static final String REWARD_IOS = "image/reward_ios.txt";
	public static final String REWARD_ANDROID = "image/reward_android.txt";

	/**
	 * These four have defaults but are non-final, so other code may reassign them.
	 */
	public static String EXPLORE_CHARA = "image/explore_chara/explore_chara.txt";
	public static String EMO = "image/emo.txt";
	public static String ROULETTE_ANIMATION = "image/roulette_anime.txt";
	public static String ITEM = "image/item.txt";

	// Values below depend on the device texture size and format
	public static float SCALE;
	/**
	 * Set to 3, 6 or 4 for the default textureSize, size 1 and size 2 respectively; it is the only
	 * scale that differs between sizes 1 and 2.
	 */
	public static float REMOTE_SCALE;
	/**
	 * BG_SCALE doubles from 0.19 in the default branch to 0.38 for sizes 1 and 2.
	 */
	public static float BG_SCALE;
	public static float EFFECT_SCALE;
	public static float LOADING_SCALE;
	public static float LOADING32_SCALE;
	public static float GACHA_CURTAIN_SCALE;
	public static float GACHA_CURTAIN32_SCALE;
	public static String CHARA;
	public static String BG;
	public static String EFFECT;
	public static String LOADING;
	public static String LOADING32;
	public static String GACHA_CURTAIN;
	public static String REFORM32;
	public static String COMMON;
	public static String MISSION;
	/**
	 * Also a %d format pattern: with the default size, String.format(CUSTOM_HOUSE_IMAGE, 2) gives
	 * image/small/deco_custom/deco_custom-2.txt.
	 */
	public static String CUSTOM_HOUSE_IMAGE;
	public static String RAID_CHARA_ICON;
	public static String CUT_IN;
	public static String RAID32;
	public static String GACHA_CURTAIN32;

	static {
		// Any textureSize other than 1 or 2 goes to the default branch, which loads everything
		// from image/small and sets the smaller scales; textureFormat is not checked on that path.
		switch (RootStage.textureSize) {
		default:
	    	SCALE = 4f;
	    	REMOTE_SCALE = 3;
	    	BG_SCALE = 0.19f;
	    	EFFECT_SCALE = 0.6f;
	    	LOADING_SCALE = 0.6f;
	    	LOADING32_SCALE = 0.6f;
	    	GACHA_CURTAIN_SCALE = 0.6f;
	    	GACHA_CURTAIN32_SCALE = 0.6f;
	        CHARA = "image/small/chara/chara.txt";
	    	BG = "image/small/bg/bg.txt";
	    	EFFECT = "image/small/effect/effect.txt";
	    	LOADING = "image/small/loading.txt";
	    	LOADING32 = "image/small/loading32.txt";
	    	GACHA_CURTAIN = "image/small/gacha_curtain.txt";
	    	REFORM32 = "image/small/reform32.txt";
	    	COMMON = "image/small/common/common.txt";
	    	MISSION = "image/small/mission.txt";
	    	CUSTOM_HOUSE_IMAGE = "image/small/deco_custom/deco_custom-%d.txt";
	    	RAID_CHARA_ICON = "image/small/raid_charaicon/raid_charaicon.txt";
	    	CUT_IN = "image/small/cutin/cutin.txt";
	    	RAID32 = "image/small/raid32/raid32.txt";
	    	GACHA_CURTAIN32 = "image/small/gacha_curtain32/gacha_curtain32.txt";
			// Each branch must end in break; without this one, control would fall into case 1 and
			// overwrite the small-size values.
			break;
		// Size 1 uses the full-size chara atlas and scale 1 for effect, loading and curtain art,
		// then picks the remaining paths by textureFormat.
		case 1:
	    	SCALE = 6f;
	    	REMOTE_SCALE = 6f;
	    	BG_SCALE = 0.38f;
	    	EFFECT_SCALE = 1f;
	    	LOADING_SCALE = 1f;
	    	LOADING32_SCALE = 1f;
	    	GACHA_CURTAIN_SCALE = 1f;
	    	GACHA_CURTAIN32_SCALE = 1f;
	        CHARA = "image/chara/chara.txt";
	        // Format 2 reads BG, EFFECT, both loading atlases, GACHA_CURTAIN, REFORM32, COMMON and
	        // MISSION from the plain image folder, and the last five paths from image/etc2. Any
	        // other format reads that first group from image/local and the last five from the
	        // plain image folder.
	        switch(RootStage.textureFormat) {
			case 2:
		    	BG = "image/bg/bg.txt";
		    	EFFECT = "image/effect/effect.txt";
		    	LOADING = "image/loading.txt";
		    	LOADING32 = "image/loading32.txt";
		    	GACHA_CURTAIN = "image/gacha_curtain.txt";
		    	REFORM32 = "image/reform32.txt";
		    	COMMON = "image/common/common.txt";
		    	MISSION = "image/mission.txt";
		    	CUSTOM_HOUSE_IMAGE = "image/etc2/deco_custom/deco_custom-%d.txt";
		    	RAID_CHARA_ICON = "image/etc2/raid_charaicon/raid_charaicon.txt";
		    	CUT_IN = "image/etc2/cutin/cutin.txt";
		    	RAID32 = "image/etc2/raid32/raid32.txt";
		    	GACHA_CURTAIN32 = "image/etc2/gacha_curtain32/gacha_curtain32.txt";
				break;
			default:
		    	BG = "image/local/bg/bg.txt";
		    	EFFECT = "image/local/effect/effect.txt";
		    	LOADING = "image/local/loading.txt";
		    	LOADING32 = "image/local/loading32.txt";
		    	GACHA_CURTAIN = "image/local/gacha_curtain.txt";
		    	REFORM32 = "image/local/reform32.txt";
		    	COMMON = "image/local/common/common.txt";
		    	MISSION = "image/local/mission.txt";
		    	CUSTOM_HOUSE_IMAGE = "image/deco_custom/deco_custom-%d.txt";
		    	RAID_CHARA_ICON = "image/raid_charaicon/raid_charaicon.txt";
		    	CUT_IN = "image/cutin/cutin.txt";
		    	RAID32 = "image/raid32/raid32.txt";
		    	GACHA_CURTAIN32 = "image/gacha_curtain32/gacha_curtain32.txt";
				break;
			}
			// Ends case 1 after the inner switch; the inner breaks only leave the inner switch.
			break;
		// Size 2 matches size 1, except that REMOTE_SCALE is 4 and the five format-dependent paths
		// use image/etc2middle for format 2 and image/middle otherwise.
		case 2:
	    	SCALE = 6f;
	    	REMOTE_SCALE = 4f;
	    	BG_SCALE = 0.38f;
	    	EFFECT_SCALE = 1f;
	    	LOADING_SCALE = 1f;
	    	LOADING32_SCALE = 1f;
	    	GACHA_CURTAIN_SCALE = 1f;
	    	GACHA_CURTAIN32_SCALE = 1f;
	        CHARA = "image/chara/chara.txt";
	        switch(RootStage.textureFormat) {
			case 2:
		    	BG = "image/bg/bg.txt";
		    	EFFECT = "image/effect/effect.txt";
		    	LOADING = "image/loading.txt";
		    	LOADING32 = "image/loading32.txt";
		    	GACHA_CURTAIN = "image/gacha_curtain.txt";
		    	REFORM32 = "image/reform32.txt";
		    	COMMON = "image/common/common.txt";
		    	MISSION = "image/mission.txt";
		    	CUSTOM_HOUSE_IMAGE = "image/etc2middle/deco_custom/deco_custom-%d.txt";
		    	RAID_CHARA_ICON = "image/etc2middle/raid_charaicon/raid_charaicon.txt";
		    	CUT_IN = "image/etc2middle/cutin/cutin.txt";
		    	RAID32 = "image/etc2middle/raid32/raid32.txt";
		    	GACHA_CURTAIN32 = "image/etc2middle/gacha_curtain32/gacha_curtain32.txt";
		    	break;
			default:
		    	// Example: textureSize 2 with textureFormat 0 gives BG image/local/bg/bg.txt and
		    	// RAID32 image/middle/raid32/raid32.txt.
		    	BG = "image/local/bg/bg.txt";
		    	EFFECT = "image/local/effect/effect.txt";
		    	LOADING = "image/local/loading.txt";
		    	LOADING32 = "image/local/loading32.txt";
		    	GACHA_CURTAIN = "image/local/gacha_curtain.txt";
		    	REFORM32 = "image/local/reform32.txt";
		    	COMMON = "image/local/common/common.txt";
		    	MISSION = "image/local/mission.txt";
		    	CUSTOM_HOUSE_IMAGE = "image/middle/deco_custom/deco_custom-%d.txt";
		    	RAID_CHARA_ICON = "image/middle/raid_charaicon/raid_charaicon.txt";
		    	CUT_IN = "image/middle/cutin/cutin.txt";
		    	RAID32 = "image/middle/raid32/raid32.txt";
		    	GACHA_CURTAIN32 = "image/middle/gacha_curtain32/gacha_curtain32.txt";
		    	break;
			}
			break;
		}
	}
}
