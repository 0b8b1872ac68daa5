/*
 * Coordinates every resource load of the game through the libGDX AssetManager held by RootStage,
 * at fixed points in the game flow: logo, title, game start, tutorial, battle, gacha and
 * individual screens. init must run first, because every method reads rootStage. beforeLogo and
 * beforeTutorial block until their assets are ready. The other load methods only queue requests,
 * and waitAssets or LoadingWaiter then drive the queue one update per frame and fire a callback
 * once it is empty. TextureAtlasSet groups asset paths per screen, and loadTextureAtlas picks a
 * loader from each path's extension, with a per-asset key and iv for ".txt.dat2" atlases.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.AiHolder;
import com.tallerex.kasukabecity.entity.staticdata.AnimationCharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLinkHolder;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.BossCycleHolder;
import com.tallerex.kasukabecity.entity.staticdata.BossGrowthHolder;
import com.tallerex.kasukabecity.entity.staticdata.BossHitHolder;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.ChangeItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.CollectionDataHolder;
import com.tallerex.kasukabecity.entity.staticdata.CompleteRewardHolder;
import com.tallerex.kasukabecity.entity.staticdata.CustomHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyExploreGroupHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyExploreHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyMissionHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceLvHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkillHolder;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionHolder;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionMapHolder;
import com.tallerex.kasukabecity.entity.staticdata.ExploreHolder;
import com.tallerex.kasukabecity.entity.staticdata.ExploreTalkHolder;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.IconHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemLimitHolder;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.LoginBonusHolder;
import com.tallerex.kasukabecity.entity.staticdata.MapData2Holder;
import com.tallerex.kasukabecity.entity.staticdata.MapDataHolder;
import com.tallerex.kasukabecity.entity.staticdata.NicknameHolder;
import com.tallerex.kasukabecity.entity.staticdata.PaintFrameHolder;
import com.tallerex.kasukabecity.entity.staticdata.PaintHolder;
import com.tallerex.kasukabecity.entity.staticdata.QuestHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchHouseHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchLvHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.ShellHolder;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.entity.staticdata.StoryScriptHolder;
import com.tallerex.kasukabecity.entity.staticdata.TipsHolder;
import com.tallerex.kasukabecity.entity.staticdata.TradeDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.TradeItemHolder;
import com.tallerex.kasukabecity.framework.download.AssetDownloadManager;
import com.tallerex.kasukabecity.framework.loaders.CryptoTextureAtlasLoader2;
import com.tallerex.kasukabecity.framework.ssplayer.SsJsonData;
import com.tallerex.kasukabecity.logic.SeManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;

public class ResourceManager {

	/**
	 * Shared instance, created when the class loads; LoadingWaiter and the tutorial methods reach
	 * loading through it.
	 */
	public static ResourceManager INSTANCE = new ResourceManager();
	
	/**
	 * Stays null until init is called, so calling any load or unload method earlier throws a
	 * NullPointerException.
	 */
	RootStage rootStage;
	
	public void init(RootStage rootStage) {
		this.rootStage = rootStage;
	}
	
	/**
	 * Cross-checks boss data against the setting master, so it needs SettingHolder and BossHolder
	 * already loaded; afterLogo calls it only after its load block for that reason.
	 */
	private void validateJson() {
		try {
			//ボスデータを評価
			BossHolder.INSTANCE.validate(SettingHolder.INSTANCE.getSetting());
		} catch (Exception e) {
			Logger.debug("json read error", e);
			// Gdx.app.exit only requests shutdown; this method still returns normally and the
			// caller keeps running.
			Gdx.app.exit();
		}
	}
	
	/**
	 * Queues the logo texture and both title atlases, then blocks in finishLoading, which also
	 * completes anything queued earlier. Only after that is the localization data for the session
	 * language read.
	 */
	public void beforeLogo() {
		final long startTime = System.currentTimeMillis();
		AssetManager assetManager = rootStage.assetManager;
		assetManager.load(LOGO_PNG, Texture.class);
		assetManager.load("image/title.txt", TextureAtlas.class);
		assetManager.load("image/title32.txt", TextureAtlas.class);
		assetManager.finishLoading();
		try {
			//json読み込み
			LocalizeHolder.INSTANCE.load(rootStage,rootStage.gameData.sessionData.lang);
		} catch (Exception e) {
			Logger.debug("error", e);
			Gdx.app.exit();
		}
		
		// Elapsed wall-clock time of the whole phase, including the blocking load and the
		// localization read.
		Logger.debug("beforeLogo load Time: " + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * Queues the common atlases and sound effects without waiting for them, while the static JSON
	 * masters are read synchronously on the calling thread. Callers must then pump the queue
	 * through waitAssets or LoadingWaiter before they use those assets.
	 */
	public void afterLogo() {
		final long startTime = System.currentTimeMillis();
		AssetManager assetManager = rootStage.assetManager;
		// サウンド以外全て読む
		{
			assetManager.load(TextureAtlasConstants.LOADING, TextureAtlas.class);
			assetManager.load(TextureAtlasConstants.LOADING32, TextureAtlas.class);
			assetManager.load(TextureAtlasConstants.COMMON, TextureAtlas.class);
			assetManager.load("image/common32/common32.txt", TextureAtlas.class);
			assetManager.load("image/common_pop.txt", TextureAtlas.class);
			assetManager.load("image/collection_window_detail2.txt", TextureAtlas.class);
			assetManager.load(TextureAtlasConstants.ITEM, TextureAtlas.class);
			assetManager.load(TextureAtlasConstants.EFFECT, TextureAtlas.class);
			// 頻繁に使うパーツ一式
			assetManager.load("image/product.txt", TextureAtlas.class);
			assetManager.load("image/social.txt", TextureAtlas.class);
			assetManager.load("image/social32.txt", TextureAtlas.class);
			assetManager.load("image/menu.txt", TextureAtlas.class);
			assetManager.load("image/boss_map.txt", TextureAtlas.class);

			// プリロード
			if (RootStage.usePreload) {
				Logger.debug("preload ON");
				assetManager.load("image/shop.txt", TextureAtlas.class);
				assetManager.load("image/shop32.txt", TextureAtlas.class);
				assetManager.load("image/collection.txt", TextureAtlas.class);
				assetManager.load(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
				assetManager.load(TextureAtlasConstants.TRAVEL32, TextureAtlas.class);
				assetManager.load("image/recycle.txt", TextureAtlas.class);
				assetManager.load("image/explore_event.txt", TextureAtlas.class);
				assetManager.load(TextureAtlasConstants.EXPLORE_CHARA, TextureAtlas.class);
			} else {
				Logger.debug("preload OFF");
			}
		}

		// Sound effects are queued after the atlases, so the AssetManager processes them after the
		// atlases in the same queue.
		assetManager.load("se/game_start.mp3", Sound.class);
		assetManager.load("se/ok.mp3", Sound.class);
		assetManager.load("se/ok_mes.mp3", Sound.class);
		assetManager.load("se/dialog1.mp3", Sound.class);
		assetManager.load("se/dialog2.mp3", Sound.class);
		assetManager.load("se/pop.mp3", Sound.class);
		assetManager.load("se/shell.mp3", Sound.class);
		assetManager.load("se/ruby1.mp3", Sound.class);
		assetManager.load("se/ruby2.mp3", Sound.class);
		assetManager.load("se/startup.mp3", Sound.class);
		assetManager.load("se/startup_food.mp3", Sound.class);
		assetManager.load("se/startup_farm.mp3", Sound.class);
		assetManager.load("se/startup_factory.mp3", Sound.class);
		assetManager.load("se/hold.mp3", Sound.class);
		assetManager.load("se/plant.mp3", Sound.class);
		assetManager.load("se/production_end.mp3", Sound.class);
		assetManager.load("se/get.mp3", Sound.class);
		assetManager.load("se/get_harvest.mp3", Sound.class);
		assetManager.load("se/get_shell.mp3", Sound.class);
		assetManager.load("se/box.mp3", Sound.class);
		assetManager.load("se/nature_deco.mp3", Sound.class);
		assetManager.load("se/manmade_deco.mp3", Sound.class);
		assetManager.load("se/curtain1.mp3", Sound.class);
		assetManager.load("se/curtain2.mp3", Sound.class);
		assetManager.load("se/adventure.mp3", Sound.class);
		assetManager.load("se/kira.mp3", Sound.class);
		assetManager.load("se/bonus_tap.mp3", Sound.class);
		assetManager.load("se/levelup1.mp3", Sound.class);
		assetManager.load("se/levelup2.mp3", Sound.class);
		assetManager.load("se/sally.mp3", Sound.class);
		assetManager.load("se/set.mp3", Sound.class);
		assetManager.load("se/remove.mp3", Sound.class);
		assetManager.load("se/repair1.mp3", Sound.class);
		assetManager.load("se/repair2.mp3", Sound.class);
		assetManager.load("se/quake.mp3", Sound.class);
		assetManager.load("se/login_bonus.mp3", Sound.class);
		assetManager.load("se/login_walk.mp3", Sound.class);
		assetManager.load("se/gacha_pop1.mp3", Sound.class);
		assetManager.load("se/hit.mp3", Sound.class);
		assetManager.load("se/reform_se_01.mp3",Sound.class);
		assetManager.load("se/reform_se_02.mp3",Sound.class);
		assetManager.load("se/reform_se_04.mp3",Sound.class);
		assetManager.load("se/reform_se_05.mp3",Sound.class);
		assetManager.load("se/reform_se_03.mp3",Sound.class);
		assetManager.load("se/dairy_mission_complete01.mp3",Sound.class);
		
		// The masters load in this order. One IOException skips every later holder and setupMove
		// and leads to an exit request. Other exception types are not caught here and propagate to
		// the caller.
		try {
			// 営業データ読み込み
			ShopHolder.INSTANCE.load();
			// レベルデータ読み込み
			LevelHolder.INSTANCE.load();
			// ワールドマップデータ読み込み
			MapDataHolder.INSTANCE.load();
			// コンテストマップデータ読み込み
			MapData2Holder.INSTANCE.load();
			// クエストデータ
			QuestHolder.INSTANCE.load();
			// 住人データ読み込み
			CharaHolder.INSTANCE.load();
			// お問屋データ読み込み
			FunctionDecoHolder.INSTANCE.load();
			// 貝殻リストデータ
			ShellHolder.INSTANCE.load();
			// コレクションデータ
			CollectionDataHolder.INSTANCE.load();
			// アイテムデータ
			ItemHolder.INSTANCE.load();
			// アイテムリミットデータ
			ItemLimitHolder.INSTANCE.load();
			// 拡張データ
			ExpansionHolder.INSTANCE.load();
			// 冒険データ
			ExploreHolder.INSTANCE.load();
			// 冒険時のイベントデータ
			ExploreTalkHolder.INSTANCE.load();
			// 住人アニメーションデータ
			AnimationCharaHolder.INSTANCE.load();
			// 設定マスタ
			SettingHolder.INSTANCE.load();
			// アワードマスタ
			AwardHolder.INSTANCE.load();
			// ストーリースクリプトマスタ
			StoryScriptHolder.INSTANCE.load();
			// アニメーションデータ
			AnimationLinkHolder.INSTANCE.load();
			// 拡張マップデータ読み込み
			ExpansionMapHolder.INSTANCE.load();
			// ワンポイントアドバイスデータ
			TipsHolder.INSTANCE.load();
			// 変換リスト
			ChangeItemHolder.INSTANCE.load();
			// AIリスト
			AiHolder.INSTANCE.load();
			// ログインボーナス
			LoginBonusHolder.INSTANCE.load();
			// ボス攻撃演出データ読み込み
			BossHitHolder.INSTANCE.load();
			// アイコンデータ読み込み
			IconHolder.INSTANCE.load();
			// ユニット名データ読み込み
			NicknameHolder.INSTANCE.load();
			// ボスデータ読み込み
			BossHolder.INSTANCE.load();
			// ボス進行スクリプト読み込み
			BossCycleHolder.INSTANCE.load();
			// ボス成長データ読み込み
			BossGrowthHolder.INSTANCE.load();
			// 防衛:スキルデータ読み込み
			DefenceSkillHolder.INSTANCE.load();
			// 防衛:キャラ:データ読み込み
			DefenceCharacterHolder.INSTANCE.load();
			// 防衛:Lvデータ読み込み
			DefenceLvHolder.INSTANCE.load();
			// 持久戦:キャラデータ読み込み
			SearchCharacterHolder.INSTANCE.load();
			// 持久戦:家データ読み込み
			SearchHouseHolder.INSTANCE.load();
			// 持久戦:Lvデータ読み込み
			SearchLvHolder.INSTANCE.load();
			// 仕入れデッコ:リスト
			TradeDecoHolder.INSTANCE.load();
			// 仕入れアイテム:リスト
			TradeItemHolder.INSTANCE.load();
			// カスタマイズデータ読み込み
			CustomHolder.INSTANCE.load();
			//ペイントフレームデータ読み込み
			PaintFrameHolder.INSTANCE.load();
			//PAINTデータ読み込み
			PaintHolder.INSTANCE.load();
			//デイリーミッションデータ読み込み
			DailyMissionHolder.INSTANCE.load();
			//デイリーミッションコンプリート報酬データ読み込み
			CompleteRewardHolder.INSTANCE.load();
			//デイリー冒険データ読み込み
			DailyExploreHolder.INSTANCE.load();
			//デイリー冒険グループデータ読み込み
			DailyExploreGroupHolder.INSTANCE.load();
			//move処理をsetup
			rootStage.gameData.sessionData.setupMove();
		} catch (IOException e) {
			// The holder that failed and the ones after it are left unloaded, yet validateJson
			// still runs after this block.
			Logger.debug("json read error", e);
			Gdx.app.exit();
		}
		// 分析
		validateJson();

		// Covers only queuing and the synchronous JSON reads, not the asynchronous asset loads,
		// which finish later.
		Logger.debug("afterLogo load Time: " + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * AssetManager.update loads one step and returns true once the queue is empty. The runnable
	 * therefore runs on every call made after completion, not just once, and the caller has to
	 * stop polling, as LoadingWaiter does.
	 */
	public void waitAssets(Runnable runnable) {
		if (rootStage.assetManager.update()) {
			runnable.run();
		}
	}

	/** タイトル画面が開く直前 */
	public void beforeTitle() {
		// Sets the sound managers that battleUnload and unloadSounds with cacheClear dereference,
		// so this must run before either of them.
		rootStage.bgmManager = rootStage.environment.getBgmManager();
		rootStage.seManager = rootStage.environment.getSoundManager();
	}

	/** ゲームが開始する直前 */
	public void beforeGame() {
		// Only queues; the timing shows queuing cost, not load time.
		final long startTime = System.currentTimeMillis();
		AssetManager assetManager = rootStage.assetManager;
		assetManager.load("se/select.mp3", Sound.class);
		assetManager.load("se/success1.mp3", Sound.class);
		assetManager.load("se/success2.mp3", Sound.class);
		assetManager.load("se/success3.mp3", Sound.class);
		assetManager.load("image/layout.txt", TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.EMO, TextureAtlas.class);
		assetManager.load("image/tutorial.txt", TextureAtlas.class);
		Logger.debug("beforeGame load Time: " + (System.currentTimeMillis() - startTime) + "ms");
	}

	/** ゲームが開始した直後 */
	public void startGame() {
		final long startTime = System.currentTimeMillis();
		AssetManager assetManager = rootStage.assetManager;
		// Each of these names is queued only when it is not yet loaded. Calling startGame again
		// therefore adds no extra reference to an atlas that is already resident. A name that is
		// queued but not yet finished still reports false here.
		if (!assetManager.isLoaded("image/award.txt")) {
			assetManager.load("image/award.txt", TextureAtlas.class);
		}
		if (!assetManager.isLoaded(TextureAtlasConstants.ROULETTE_ANIMATION)) {
			assetManager.load(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class);
		}
		if (!assetManager.isLoaded(TextureAtlasConstants.BG)) {
			assetManager.load(TextureAtlasConstants.BG, TextureAtlas.class);
		}
		Logger.debug("startGame load Time: " + (System.currentTimeMillis() - startTime) + "ms");
	}
	
	/** 畑画面から別画面へ遷移する直前*/
	public void disposeFarm() {
		AssetManager assetManager = rootStage.assetManager;
		// The farm textures are released by the session data itself; the AssetManager is not
		// touched here.
		rootStage.gameData.sessionData.clearTextures();
	}
	
	/**
	 * Loads the two prologue JPEG backgrounds as plain textures in RGB565, through the non-atlas
	 * branch of loadTextureAtlas, and blocks until they are ready.
	 */
	public void beforeTutorial() {
		Logger.debug("before Tutorial");
		AssetManager assetManager = rootStage.assetManager;
		INSTANCE.loadTextureAtlas(TextureAtlasSet.TUTORIAL_PROROGUE);
		assetManager.finishLoading();
	}
	
	public void afterTutorial() {
		Logger.debug("after Tutorial");
		// Unloads the same two names that beforeTutorial loaded; the set takes no format
		// arguments, so the names match exactly.
		INSTANCE.unloadTextureAtlas(TextureAtlasSet.TUTORIAL_PROROGUE);
	}

	/**
	 * Each row holds a directory and a SpriteStudio JSON file inside it. The image names listed in
	 * that JSON are resolved against the same directory to get the texture paths that battleLoad
	 * and battleUnload use.
	 */
	public static final String[][] BATTLE_BASE_TEXTURE = {
			{"spritestudio/effect/other/", "attack_nomal_anime_1.json"},//通常攻撃アニメ
			{"spritestudio/effect/attack_otasuke/", "attack_otasuke.json"},
			{"spritestudio/effect/other/", "kurakura_kurakura.json"},
			{"spritestudio/effect/other/", "fire_tap_anime_1.json"},//FIREタップエフェクト
			{"spritestudio/effect/other/", "attack_critical_anime_1.json"},
	};
	/**
	 * The same array drives battleLoad, battleUnload and the sound cache removal, so an entry
	 * added here is loaded and released symmetrically.
	 */
	private static final String[] BATTLE_SE = {
			"se/boss_tap1.mp3",
			"se/boss_tap2.mp3",
			"se/boss_tap3.mp3",
			"se/boss_tap5.mp3",
			"se/skill.mp3",
			"se/otasuke.mp3",
			"se/otasuke_skill.mp3",
			"se/gauge_up.mp3",
			"se/weak_change.mp3",
			"se/weak_change_ready.mp3",
			"se/fire_attack1.mp3",
			"se/stun.mp3",
			"se/stun_tap.mp3"
	};
	
	/** バトル開始する直前 */
	public void battleLoad() {
		// Queues the battle sounds, then parses each animation JSON to find and queue the textures
		// it references. Nothing waits here, and a failed JSON read stops queuing the remaining
		// textures.
		AssetManager assetManager = rootStage.assetManager;
		for (String se : BATTLE_SE) {
			assetManager.load(se, Sound.class);
		}
		try{
			ObjectMapper mapper = new ObjectMapper();
			for(String[] base : BATTLE_BASE_TEXTURE){
				// Only the animation data at index 0 is read; images referenced only by later
				// entries are not queued.
				SsJsonData.AnimationData animationData = createSsJsonData(mapper,base[0],base[1]).get(0);
				for(String texture : animationData.images){
					// For example, the directory "spritestudio/effect/other/" and an image name
					// listed in the JSON give that directory joined with the name. battleUnload
					// rebuilds the identical path so the two match.
					assetManager.load(Gdx.files.internal(base[0]).child(texture).path(),Texture.class);
				}
			}
		}catch (IOException e){
		}
	}

	/** バトル終わった後 */
	public void battleUnload() {
		// Mirrors battleLoad: removes the sounds from the SE cache before unloading them, so the
		// cache no longer refers to Sound objects the AssetManager disposes.
		AssetManager assetManager = rootStage.assetManager;
		SeManager seManager = rootStage.seManager;
		seManager.removeCache(BATTLE_SE);
		for (String se : BATTLE_SE) {
			assetManager.unload(se);
		}
		try{
			ObjectMapper mapper = new ObjectMapper();
			for(String[] base : BATTLE_BASE_TEXTURE){
				// The JSON is parsed again instead of remembering the earlier paths. Because the
				// files and the index-0 rule are unchanged, the unloaded names match the loaded
				// ones.
				SsJsonData.AnimationData animationData = createSsJsonData(mapper,base[0],base[1]).get(0);
				for(String texture : animationData.images){
					assetManager.unload(Gdx.files.internal(base[0]).child(texture).path());
				}
			}
		}catch (IOException e){
		}
	}

	/**
	 * "se/gacha_start.mp3" also appears in GACHA_BEFORE_RUN_SE. Loading both arrays gives that
	 * sound two references, and each matching unload removes one.
	 */
	static private final String[] GACHA_RUN_SE = {
			"se/gacha_start.mp3",
			"se/gacha.mp3"
			, "se/gacha_pop2.mp3"
			, "se/pig1.mp3", "se/pig2.mp3", "se/pig3.mp3"
	};

	static private final String[] GACHA_BEFORE_RUN_SE = {
			"se/gacha_start.mp3"
	};
	
	/**
	 * Loading and unloading both check the same SE setting flag, so with sound effects off neither
	 * call touches the AssetManager.
	 */
	public void loadGachaBeforeRunSound() {
		if (rootStage.gameData.localSaveData.setting_data.se) {
			loadSounds(GACHA_BEFORE_RUN_SE);
		}
	}
	
	public void unloadGachaBeforeRunSound() {
		if (rootStage.gameData.localSaveData.setting_data.se) {
			unloadSounds(GACHA_BEFORE_RUN_SE, true);
		}
	}
	
	/** 爆速ガチャに入った時のSE読み込み */
	public void loadGachaRunSound() {
		// ガチャ用のSEを読み込み
		if (rootStage.gameData.localSaveData.setting_data.se) {
			// Queued only; the caller has to pump the AssetManager before playing these sounds.
			loadSounds(GACHA_RUN_SE);
		}
	}

	/** ガチャ用のSEを破棄 */
	public void unloadGachaRunSound() {
		if (rootStage.gameData.localSaveData.setting_data.se) {
			unloadSounds(GACHA_RUN_SE, true);
		}
	}
	
	/**
	 * Queues each path as a Sound and returns at once. Repeating a path that is already loaded
	 * adds a reference instead of a second copy.
	 */
	public void loadSounds(String[] sounds) {
		AssetManager assetManager = rootStage.assetManager;
		for (String sound : sounds) {
			assetManager.load(sound, Sound.class);
		}
	}

	/**
	 * With cacheClear true, the SE manager's cache entries are dropped first, which needs
	 * seManager set by beforeTitle. Each unload then removes one reference per path.
	 */
	public void unloadSounds(String[] sounds, boolean cacheClear) {
		if (cacheClear) {
			rootStage.seManager.removeCache(sounds);
		}
		AssetManager assetManager = rootStage.assetManager;
		for (String sound : sounds) {
			assetManager.unload(sound);
		}
	}
	
	/**
	 * Reads the file fully from internal storage and maps it with Jackson. An IOException from the
	 * read or the mapping reaches the caller, where battleLoad and battleUnload catch it.
	 */
	private SsJsonData createSsJsonData(ObjectMapper mapper,String dir, String file)throws IOException{
		return mapper.readValue(Gdx.files.internal(dir).child(file).readBytes(), SsJsonData.class);
	}

	public static final String LOGO_PNG = "logo.png";

	/**
	 * Inner class, so an instance needs an enclosing ResourceManager. Subclasses supply onLoad and
	 * may override onError.
	 */
	public abstract class LoadingWaiter {
		RepeatAction waitLoading;

		/**
		 * Attaches a repeating action to the actor that calls waitAssets each time the actor acts,
		 * so loading proceeds one update per frame while the actor is on a stage.
		 */
		public void waitWith(final Actor actor) {
			// The RepeatAction is stored before it ever runs, so the inner runnables can remove
			// this exact action on success or failure.
			actor.addAction(waitLoading = Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					try {
						waitAssets(new Runnable() {
							@Override
							public void run() {
								// Removing the action is what stops polling. Without it, onLoad
								// would run again every frame, because update keeps returning true
								// after completion.
								actor.removeAction(waitLoading);
								LoadingWaiter.this.onLoad();
							}
						});
					} catch (Throwable e) {
						// Any Throwable from an asset load or from onLoad ends polling here and
						// goes to onError instead of the actor's act loop.
						actor.removeAction(waitLoading);
						LoadingWaiter.this.onError(e);
					}
				}
			})));
		}

		public abstract void onLoad();

		/**
		 * The default does nothing, so a load failure only stops the wait unless a subclass
		 * overrides this.
		 */
		public void onError(Throwable e){

		}
	}

	/**
	 * Per-screen groups of asset paths. The extension decides the loader: ".txt" for an atlas,
	 * ".txt.dat2" for an encrypted atlas, anything else for a plain texture. Names may hold
	 * String.format patterns, such as "%d" in TUTORIAL_HELP, and sets with no names make loading
	 * and unloading a no-op.
	 */
	public static enum TextureAtlasSet {
		TRAVEL(TextureAtlasConstants.TRAVEL,TextureAtlasConstants.TRAVEL32,"image/explore_event.txt",TextureAtlasConstants.EXPLORE_CHARA),
		TITLE("image/title.txt","image/title32.txt"),
		COLLECTION("image/collection.txt", "image/gacha.txt", "image/shop.txt", "image/shop32.txt"),
		SOCIAL(), //コミュニティは個別に選択すること
		GACHA("image/gacha.txt", "image/gacha32.txt", "image/shop.txt", "image/sale_banner_ruby_bg.txt", TextureAtlasConstants.GACHA_CURTAIN32, TextureAtlasConstants.GACHA_CURTAIN),
		GACHA_DUPLICATE_DEFENCE(TextureAtlasConstants.RAID_CHARA_ICON),
		EXPEDITON_HOUSE(TextureAtlasConstants.EFFECT, "image/firstcamp.txt", "image/keep.txt",
				"image/lvup.txt", "image/expedition.txt", "image/collection.txt", "image/shop.txt"),
		LEVELUP("image/lvup.txt", "image/shop.txt", "image/sale_banner_ruby_bg.txt"),
		WAREHOUSE("image/keep.txt", "image/shop.txt", "image/shop32.txt"),
		SHOP_ANDROID("image/shop.txt", "image/shop32.txt", "image/reward_android.txt", "image/recycle.txt"),
		SHOP_IOS("image/shop.txt", "image/shop32.txt", "image/reward_ios.txt", "image/recycle.txt"),
		MENU(),
		PROFILE("image/profile.txt" ,"image/shop.txt", "image/raid/raid.txt", TextureAtlasConstants.RAID_CHARA_ICON),
		DECO_PREVIEW(),
		WEBVIEW("image/info.txt"),
		TUTORIAL_PROROGUE("image/tutori_bg-1.jpg","image/tutori_bg-2.jpg"),
		TUTORIAL_HELP("image/tutorial.txt", "image/help/help-%d.txt", "image/info.txt"),
		INPUT_CODE(),
		PURCHASE_IOS("image/shop.txt", "image/firstcamp.txt", "image/money.txt", "image/money32.txt", "image/reward_ios.txt"),
		PURCHASE_ANDROID("image/shop.txt", "image/firstcamp.txt", "image/money.txt", "image/money32.txt", "image/reward_android.txt"),
		EVENT("image/explore_event.txt", "image/gacha.txt"),
		RANKING_EVENT("image/event.txt", "image/event32.txt"),
		RANKING_EVENT_REWARD("image/event.txt", "image/limiteve_incentive_base.txt"),
		ANNOUNCEMENT("image/firstcamp.txt"),
		FIRST_PURCHASE_CAMPAIGN("image/sale_banner_firstcamp_bg.txt"),
		REWARD_BANNER("image/reward_android.txt","image/reward_ios.txt", "image/collection.txt"),
		EXPANSION_ITEM_SHOP("image/shop.txt"),
		SALE("image/firstcamp.txt","image/money.txt", "image/sale_banner_ruby_bg.txt"),
		PURCHASE_BONUS("image/firstcamp.txt", "image/itemback_banner_default.txt", "image/sale_banner_itemback_bg2.txt"),
		PURCHASE_BONUS_CONFIRM("image/firstcamp.txt", "image/itemback_banner_default.txt", "image/sale_banner_itemback_bg.txt"),
		WELCOME_PACKAGE_PURCHASE("image/firstcamp.txt", "image/sale_pop_welcomepack.txt"),
		WELCOME_PACKAGE_ANNOUNCE("image/sale_pop_welcomepack.txt"),
		DOWNLOAD("image/info.txt"),
		VIEW_FARM(),
		INFO(),
		DEFENCE("image/raid/raid.txt", TextureAtlasConstants.RAID32, "image/raid_bg.jpg", "image/boss_ui.txt", TextureAtlasConstants.RAID_CHARA_ICON,
				"image/defence.txt", "image/number.txt", "image/sale_banner_ruby_bg.txt", "image/limiteve_incentive_base.txt"), // 防衛
		BATTLE("image/raid/raid.txt", "image/raid_bg.jpg", "image/boss_ui.txt", "image/battle.txt", TextureAtlasConstants.RAID_CHARA_ICON,
				TextureAtlasConstants.CUT_IN, "image/number.txt"), // バトル
		DEFENCE_SCCESS_POP(TextureAtlasConstants.RAID32, "image/raid/raid.txt"),
		DEFENCE_FAILED_POP("image/raid/raid.txt", TextureAtlasConstants.RAID32, "image/raid_pop_fail.txt"),
		DEFENCE_HELP_POP("image/raid/raid.txt", TextureAtlasConstants.RAID32, "image/raid_pop_help.txt"),
		DEFENCE_HOUSE("image/expedition.txt", "image/collection.txt", "image/defence.txt", "image/raid/raid.txt", TextureAtlasConstants.RAID_CHARA_ICON, "image/number.txt"),
		TALK("image/talk.txt"),
		LOGIN_BONUS("image/login_bonus.txt","image/login_bonus32.txt"),
		RUBY_BG_WINDOW("image/sale_banner_ruby_bg.txt"),
		FREE_MARKET("image/recycle.txt"),
		QUEST_DEFENCE_CHARA(),
		QUEST_SOCIAL_ICON(),
		COMMON_EVENT_DEFENCE_POP("image/limiteve_incentive_base.txt"),
		MY_HOME("image/function.txt", "image/shop32.txt", "image/shop.txt"),
		REFORM("image/reform_bg.jpg","image/reform.txt",TextureAtlasConstants.REFORM32),
		MISSION(TextureAtlasConstants.MISSION),
		MISSION_COMPLETE(TextureAtlasConstants.MISSION),
		PAINT("image/paint.txt","image/shop.txt");
		
		/**
		 * Public and mutable, and shared by the whole process through the enum constants;
		 * replaceAssetName rewrites entries in place.
		 */
		public final String[] assetNames;
		TextureAtlasSet(String... assetName){
			this.assetNames = assetName;
		}
		
		/**
		 * Replaces every exact match in every set. For example, replacing "image/shop.txt" changes
		 * COLLECTION, GACHA, WAREHOUSE and every other set that lists it. A set loaded before the
		 * replacement is later unloaded under the new name.
		 */
		public static void replaceAssetName(String original, String newName) {
			for(TextureAtlasSet t: values()){
				for(int i = 0; i < t.assetNames.length; i++){
					if(t.assetNames[i].equals(original)){
						t.assetNames[i] = newName;
					}
				}
			}
		}
	}

	/**
	 * Each name is passed through String.format with args; TUTORIAL_HELP with args 3 gives
	 * "image/help/help-3.txt". Names without format specifiers come out unchanged, and extra args
	 * are ignored. Only queues requests; nothing waits here.
	 */
	public void loadTextureAtlas(TextureAtlasSet set, Object... args) {
		Logger.debug("load Textures:set=" + set.name());
		String[] assetNames = set.assetNames;
		for (String assetName : assetNames) {
			String name = String.format(assetName, args);
			Logger.debug("load Texture:" + name);
			// Checking ".txt" first is safe because a ".txt.dat2" name does not end with ".txt",
			// so it falls through to the encrypted branch.
			if(name.endsWith(".txt")){
				rootStage.assetManager.load(name, TextureAtlas.class);
			} else if (name.endsWith(".txt.dat2")) {
				FileHandle rootDirectory = AssetDownloadManager.getRootDirectory(rootStage);
				// Finds the asset whose atlas path, built from the download root directory, equals
				// the formatted name, and stops at the first match. If nothing matches, the name
				// is not queued at all.
				for (AssetInfo info : rootStage.gameData.sessionData.assetInfoList) {
					if (name.equals(AssetDownloadManager.getAtlasFile(rootDirectory, info).path())) {
						CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2 parameter = new CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2();
						// Key and iv are the raw bytes of the stored strings in the platform
						// default charset, passed to the decrypting atlas loader.
						parameter.key = info.secretKey.getBytes(Charset.defaultCharset());
						parameter.iv = info.iv.getBytes(Charset.defaultCharset());
						rootStage.assetManager.load(name, TextureAtlas.class, parameter);
						break;
					}
				}
			} else {
				TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
				// JPEGs carry no alpha, so they use 16-bit RGB565. Every other plain texture uses
				// 16-bit RGBA4444 to keep transparency. Both use linear filtering.
				if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
					parameter.format = Pixmap.Format.RGB565;
				} else {
					parameter.format = Pixmap.Format.RGBA4444;
				}
				parameter.magFilter = Texture.TextureFilter.Linear;
				parameter.minFilter = Texture.TextureFilter.Linear;
				rootStage.assetManager.load(name, Texture.class, parameter);
			}
		}
	}

	/**
	 * Handles a single name the same way as loadTextureAtlas, except that an encrypted atlas takes
	 * the key and iv of the first asset info whose type equals assetType, not of the one whose
	 * path matches the name. Enum.valueOf throws IllegalArgumentException for an asset type string
	 * that is not a constant name.
	 */
	public void loadTextureAtlasDirect(AssetDownloadManager.AssetType assetType, String assetName, Object... args) {
		String name = String.format(assetName, args);
		Logger.debug("load Texture:" + name);
		if (name.endsWith(".txt")) {
			rootStage.assetManager.load(name, TextureAtlas.class);
		} else if (name.endsWith(".txt.dat2")) {
			for (AssetInfo info : rootStage.gameData.sessionData.assetInfoList) {
				if (AssetDownloadManager.AssetType.valueOf(info.assetType).equals(assetType)) {
					CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2 parameter = new CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2();
					parameter.key = info.secretKey.getBytes(Charset.defaultCharset());
					parameter.iv = info.iv.getBytes(Charset.defaultCharset());
					rootStage.assetManager.load(name, TextureAtlas.class, parameter);
					break;
				}
			}
		} else {
			TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
			if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
				parameter.format = Pixmap.Format.RGB565;
			} else {
				parameter.format = Pixmap.Format.RGBA4444;
			}
			parameter.magFilter = Texture.TextureFilter.Linear;
			parameter.minFilter = Texture.TextureFilter.Linear;
			rootStage.assetManager.load(name, Texture.class, parameter);
		}
	}

	/**
	 * Names are rebuilt with String.format, so the same args used for loading must be passed here
	 * to unload the same assets. Each unload removes one reference.
	 */
	public void unloadTextureAtlas(TextureAtlasSet set, Object... args) {
		Logger.debug("unload Textures:set=" + set.name());
		String[] assetNames = set.assetNames;
		for (String assetName : assetNames) {
			String name = String.format(assetName, args);
			rootStage.assetManager.unload(name);
		}
	}
	
	/**
	 * Counterpart of loadTextureAtlasDirect; the name has to be formatted with the same args used
	 * there.
	 */
	public void unloadTextureAtlasDirect(String assetName, Object... args) {
		String name = String.format(assetName, args);
		Logger.debug("unload Texture:" + name);
		rootStage.assetManager.unload(name);
	}

	public void initDebug() {}
}
