/*
 * Holds the fixed values shared by the API clients: platform and target codes, the request timeout
 * and charset, server error codes compared as strings, relative endpoint paths, gacha types, and
 * integer result codes passed to onFailure. The negative result codes come from the client itself,
 * so they cannot clash with HTTP statuses, which are passed to onFailure in the same parameter.
 */
package com.tallerex.kasukabecity.api;

import java.nio.charset.Charset;

public final class ApiConstants {

	/**
	 * The private constructor keeps this class constant-only.
	 */
	private ApiConstants() {

	}

	/**
	 * Platform codes. TARGET_TYPE_ANDROID and TARGET_TYPE_IOS reuse the same values, 1 and 2.
	 */
	public static final int OS_ANDROID = 1;

	public static final int OS_IOS = 2;

	/** HttpRequestタイムアウト */
	public static final int TIME_OUT_MILLIS = 1 * 60 * 1000;

	/**
	 * Charset used by AbstractHttp for the compressed request JSON and for decrypted, error and
	 * maintenance response bodies.
	 */
	public static Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Server error codes are strings because they are compared with the code field parsed from an
	 * error body. AbstractHttp checks only ERROR_CRYPTO, which it records as a network error.
	 */
	public static final String ERROR_DEVICE_TIME = "98";

	public static final String ERROR_VERSION_MISMATCH = "91";

	public static final String ERROR_CRYPTO = "50";

	public static final String TRANSFER_DOWNGRADE = "10";

	public static final String ERROR_CHEAT_USER = "99";

	public static final String INVALID_RECEIPT = "1";

	/**
	 * A 503 reply makes AbstractHttp parse the body as a MaintenanceRes instead of checking error
	 * codes.
	 */
	public static final int STATUSCODE_SERVER_MAINTENANCE = 503;

	// UTILITY URL

	public static final String API_URL_SESSION_BEGIN = "x/user/session";

	/**
	 * Continues the negative client-side codes after ERROR_CONVERT_RESPONSE (-3); ERROR_DOWNLOAD
	 * follows as -5.
	 */
	public static int SUSPEND_SENDING = -4;

	// USER URL

	public static final String API_URL_GAME_BEGIN = "x/user/begin";

	/**
	 * Endpoint paths carry no scheme or host. Most use the c/ prefix, the session and game-begin
	 * paths use x/, and the Android purchase path uses v2/.
	 */
	public static final String API_URL_LOGIN = "c/user/login";

	public static final String API_URL_TOKEN = "c/user/token";

	public static final String API_URL_ASSETS = "c/user/assets";

	public static final String API_URL_RUBY = "c/user/ruby";

	public static final String API_URL_UPDATE = "c/user/update";

	public static final String API_URL_WELCOME_PACKAGE = "c/user/welcome_package";

	public static final String API_URL_SOCIAL_GARDEN = "c/social/garden";

	public static final String API_URL_MODEL_CHANGE = "c/user/mchange";

	public static final String API_URL_MODEL_CHANGE_CONFIRM = "c/user/mc_confirm";

	public static final String API_URL_MODEL_CHANGE_COMPLETE = "c/user/mc_complete";

	public static final String API_URL_MODEL_CHANGE_CANCEL = "c/user/mc_cancel";
	// GACHA URL

	// 家具
	public static final String API_URL_GACHA_RUN = "c/gacha/run";
	// キャラクター
	public static final String API_URL_GACHA_RUN_MEDAL = "c/gacha/medal/run";

	/**
	 * Ticket-based gacha run, alongside the furniture run and the character medal run above.
	 */
	public static final String API_URL_GACHA_RUN_TICKET = "c/gacha/ticket/run";

	public static final String API_URL_GACHA_LIST = "c/gacha/list";
	/** 家具ガチャ */
	public static final int GACHA_TYPE_FARM_DECO = 1;
	/** キャラクターガチャ(遠征) */
	public static final int GACHA_TYPE_EXPEDITION_CHARA = 2;
	/** キャラクターガチャ(防衛戦) */
	public static final int GACHA_TYPE_DEFENCE_CHARA = 3;

	public static final String API_URL_MAIL_READ = "c/mailbox/read";

	// PURCHASE URL

	public static final String API_URL_PURCHASE_BONUS = "c/campaign/bonus";

	/**
	 * Purchase paths come in one pair per platform: iOS, Android and desktop each have a plain
	 * path and a welcome-package path.
	 */
	public static final String API_URL_PURCHASE_IOS = "c/purchase/ios";

	public static final String API_URL_PURCHASE_IOS_WELCOME_PACKAGE = "c/purchase/welcome_package/ios";

	public static final String API_URL_PURCHASE_ANDROID = "v2/purchase/android/himawari";

	public static final String API_URL_PURCHASE_ANDROID_WELCOME_PACKAGE = "c/purchase/welcome_package/android";

	public static final String API_URL_PURCHASE_DESKTOP = "c/purchase/desktop";

	public static final String API_URL_PURCHASE_DESKTOP_WELCOME_PACKAGE = "c/purchase/welcome_package/desktop";

	public static final String API_URL_SALE = "c/campaign/sale";

	// SOCIAL URL

	public static final String API_URL_SOCIAL_FOLLOW = "c/social/follow";

	public static final String API_URL_SOCIAL_FOLLOWERS = "c/social/followers";

	public static final String API_URL_SOCIAL_FOLLOWERS_FILTERING = "c/social/followers/filtering";

	public static final String API_URL_SOCIAL_FOLLOWING = "c/social/following";

	public static final String API_URL_SOCIAL_UNFOLLOW = "c/social/unfollow";

	public static final String API_URL_SOCIAL_RGL = "c/social/rgl";

	public static final String API_URL_SOCIAL_RUL = "c/social/rul";

	/** ユーザーID,名前検索 */
	public static final String API_URL_SOCIAL_SEARCH = "c/social/search2";

	public static final String API_URL_DEVELOPMENT_SCORE_RANKING = "c/social/development_score_ranking";

	/** 作成したイベントの取得 */
	public final static String API_URL_EVENT_RANKING_EVENT = "c/event_defense/ranking/event";

	/** ユーザー情報登録 */
	public final static String API_URL_EVENT_RANKING_REGISTER = "c/event_defense/ranking/register";

	/** モデルチェンジと同時に取得 */
	public final static String API_URL_EVENT_RANKING_ALL_PROGRESS = "c/event_defense/ranking/all/progress";
	/**
	 * Ranking progress comes in five views: all, border, friends, title and user.
	 */
	public final static String API_URL_EVENT_RANKING_BORDER_PROGRESS = "c/event_defense/ranking/border/progress";
	public final static String API_URL_EVENT_RANKING_FRIENDS_PROGRESS = "c/event_defense/ranking/friends/progress";
	public final static String API_URL_EVENT_RANKING_TITLE_PROGRESS = "c/event_defense/ranking/title/progress";
	public final static String API_URL_EVENT_RANKING_USER_PROGRESS = "c/event_defense/ranking/user/progress";

	/** イベント終了と同時に取得 */
	public final static String API_URL_EVENT_RANKING_ALL_RESULTS = "c/event_defense/ranking/all/results";
	/**
	 * The results paths mirror the five progress views above.
	 */
	public final static String API_URL_EVENT_RANKING_BORDER_RESULTS = "c/event_defense/ranking/border/results";
	public final static String API_URL_EVENT_RANKING_FRIENDS_RESULTS = "c/event_defense/ranking/friends/results";
	public final static String API_URL_EVENT_RANKING_TITLE_RESULTS = "c/event_defense/ranking/title/results";
	public final static String API_URL_EVENT_RANKING_USER_RESULTS = "c/event_defense/ranking/user/result";

	public final static String API_URL_EVENT_RANKING_RECEIVE_RANKING = "c/event_defense/ranking/user/receive/ranking";
	public final static String API_URL_EVENT_RANKING_RECEIVE_TITLE = "c/event_defense/ranking/user/receive/title";

	/** 対戦 */
	public final static String API_URL_BATTLE_DEFENCE = "c/battle/defense";
	/**
	 * Create and update sit under the battle defense path.
	 */
	public final static String API_URL_BATTLE_DEFENCE_CREATE = "c/battle/defense/create";
	public final static String API_URL_BATTLE_DEFENCE_UPDATE = "c/battle/defense/update";

	/** 防衛戦救援 */
	public static final String API_URL_BATTLE_DEFENCE_HELP = "c/battle/defense/help";
	/**
	 * Help paths for battle defense. Matching paths under event_defense follow in the event
	 * section.
	 */
	public static final String API_URL_BATTLE_DEFENCE_HELP_PROCESS = "c/battle/defense/help/process";
	public static final String API_URL_BATTLE_DEFENCE_HELP_RECEIVE = "c/battle/defense/help/receive";
	public static final String API_URL_BATTLE_DEFENCE_HELP_CANCEL = "c/battle/defense/help/cancel";
	public static final String API_URL_BATTLE_DEFENCE_HELP_AVAILABLES = "c/battle/defense/help/availables";
	public static final String API_URL_BATTLE_DEFENCE_HELP_REQUESTS = "c/battle/defense/help/requests";

	// イベント用
	public final static String API_URL_EVENT = "c/event/event";
	/**
	 * Event defense mirrors the battle defense paths for the main, update, create and help
	 * operations.
	 */
	public final static String API_URL_EVENT_DEFENCE = "c/event_defense/defense";
	public final static String API_URL_EVENT_DEFENCE_UPDATE = "c/event_defense/defense/update";
	public final static String API_URL_EVENT_DEFENCE_CREATE = "c/event_defense/defense/create";
	public final static String API_URL_EVENT_DEFENCE_HELP = "c/event_defense/defense/help";
	public final static String API_URL_EVENT_DEFENCE_HELP_PROCESS = "c/event_defense/defense/help/process";
	public final static String API_URL_EVENT_DEFENCE_HELP_RECEIVE = "c/event_defense/defense/help/receive";
	public final static String API_URL_EVENT_DEFENCE_HELP_CANCEL = "c/event_defense/defense/help/cancel";
	public final static String API_URL_EVENT_DEFENCE_AVAILABLES = "c/event_defense/defense/help/availables";
	public final static String API_URL_EVENT_DEFENCE_HELP_REQUESTS = "c/event_defense/defense/help/requests";

	// エラーコード

	public static final int ERROR_NOT_CONNECTED = -1;

	/**
	 * ERROR_NOT_CONNECTED (-1) is reported when no network is available before sending. ERROR_IO
	 * (-2) is reported on transport failure or cancellation.
	 */
	public static final int ERROR_IO = -2;

	/**
	 * Reported when convertResponse throws JsonConvertException.
	 */
	public static final int ERROR_CONVERT_RESPONSE = -3;

	// クライアント個別のエラーコード

	public static final int ERROR_CODE_CHANGE_MACHINE = 9;

	/**
	 * Positive client-specific codes continue with 25 to 28 for follow and follower request
	 * limits. They are not declared in numeric order: 27 comes before 26.
	 */
	public static final int FOLLOW_REQUEST_LIMIT = 25;

	public static final int FOLLOW_USER_NOT_FOUND_OR_DELETED = 27;

	public static final int FOLLOWER_REQUEST_LIMIT = 26;

	public static final int FOLLOWER_FILTERING_REQUEST_LIMIT = 28;

	/**
	 * The lowest client-side negative code so far.
	 */
	public static int ERROR_DOWNLOAD = -5;

	/**
	 * Target types: 0 for all, 1 and 2 matching OS_ANDROID and OS_IOS, and 3 for individual
	 * targets.
	 */
	public static final int TARGET_TYPE_ALL = 0;
	public static final int TARGET_TYPE_ANDROID = 1;
	public static final int TARGET_TYPE_IOS = 2;
	public static final int TARGET_TYPE_INDIVIDUALLY = 3;

	/**
	 * Social codes 20 to 24 sit directly below the 25 to 28 range, with no overlap.
	 */
	public static final int SOCIAL_FOLLOW_MAX = 20;
	public static final int SOCIAL_FOLLOW_MAX_PER_DAY = 21;
	public static final int SOCIAL_FOLLOWER_MAX = 22;
	public static final int SOCIAL_USER_NOT_FOUND = 23;
	public static final int SOCIAL_USER_REQUEST_LIMIT = 24;
}
