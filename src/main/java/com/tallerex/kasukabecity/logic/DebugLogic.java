/*
 * Provides the debug entry points the game calls, such as adding currency, skipping time or
 * toggling local assets, as static methods that have no effect. Callers therefore need no checks
 * before calling them. The only values returned or exposed are the constant debugDefenceTime, two
 * public defence flags that nothing here changes, and isLocalAsset, which always answers false.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.assets.AssetManager;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel;

// デバッグ機能の空実装。どの処理も何もしない
public class DebugLogic {

	// アセットがローカルかどうか
	private static boolean LOCAL_ASSET = false;
	/**
	 * Fixed at 1 and public, so other classes can read it as a constant.
	 */
	public static final int debugDefenceTime = 1;
	/**
	 * Public mutable flags that default to false; nothing in this class sets them.
	 */
	public static boolean defenceDestroy5m = false;
	public static boolean defenceVisit5m = false;

	private DebugLogic() {
	}

	public static void resetStamp(RootStage rootStage) {
	}

	public static void resetStampExplore(RootStage rootStage) {
	}
	
	public static boolean isLocalAsset(){
		// Always false, whatever was passed to setLocalAsset, because that setter keeps no state.
		return false;
	}

	/**
	 * Ignores flag, so local asset mode cannot be turned on through this class.
	 */
	public static void setLocalAsset(boolean flag){
	}

	public static void loadLocalAsset(AssetManager assetManager) {
	}

	public static void skipTutorial(RootStage rootStage) {
	}

	public static void timeSkip(RootStage rootStage, long timeSkipSec) {
	}

	public static void clearAdventure(RootStage rootStage) {
	}

	public static void deleteAssets(RootStage rootStage) {
	}

	public static void toggleDebugMode(RootStage rootStage, final int id) {
	}

	public static void addCharas(RootStage rootStage, FarmScene scene) {
	}

	public static void addRuby(RootStage rootStage, FarmScene scene, int ruby) {
	}

	public static void addShell(RootStage rootStage, FarmScene scene, int fish) {
	}

	public static void bossLvMax(RootStage rootStage) {
	}

	public static void addCustomItem(RootStage rootStage, FarmScene scene) {
	}

	public static void updateDailyMission(RootStage rootStage) {
	}


	public static void addXp(RootStage rootStage, FarmScene scene, int xp) {
	}

	public static void addTickets(RootStage rootStage, FarmScene farmScene, TicketMedalType type, int amount) {
	}

	public static void addPaintItem(RootStage rootStage, FarmScene farmScene) {
	}

	public static void addLvUPItem(RootStage rootStage, FarmScene farmScene) {
	}

	public static void addSearchChara(RootStage rootStage) {
	}

	public static void addDefenceChara(RootStage rootStage) {
	}

	public static void setupShopDebugTab(GameData gameData, ShopTabModel model) {
	}

	public static void addSocialIcon(RootStage rootStage) {
	}

}
