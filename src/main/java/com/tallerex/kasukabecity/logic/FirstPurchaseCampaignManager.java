/*
 * Handles the first-purchase campaign. After the first paid charge, it adds a one-time local
 * notice carrying a shop reward and marks the player as purchased. It also decides whether the
 * campaign dialog may appear in the shop or farm screen. Both parts share the purchased flag: once
 * it is set, checkFirstPurchase does nothing and hasCampaign returns false. The dialog checks end
 * with UserDataManager.isAnnouncement, keyed by id 1 and today's yyyyMMdd number in the given time
 * zone.
 */
package com.tallerex.kasukabecity.logic;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;

import java.util.TimeZone;

public class FirstPurchaseCampaignManager {

  private FirstPurchaseCampaignManager() {
  }
  
  /**
   * はじめての課金通知
   * 
   * @param gameData
   */
  public static void checkFirstPurchase(GameData gameData) {
    // Runs only once: the purchased flag set at the end stops later calls, and a last_charge of 0
    // means no charge has been recorded yet.
    if(gameData.userData.firstPurchase.purchased || gameData.localSaveData.last_charge == 0) {
      // 処理済み、または未課金なら何もしない
      return;
    }
    // The reward item comes from the setting first_buy_reward_deco_id, and its name appears in the
    // notice text.
    Shop shop =
        ShopHolder.INSTANCE.findById(SettingHolder.INSTANCE.getSetting().first_buy_reward_deco_id);
    // 報酬付きのお知らせを作成
    InfoData info = new InfoData();
    info.type = 6;
    info.id = "first_purchased";
    info.title = LocalizeHolder.INSTANCE.getText("1st_text5");
    info.note = LocalizeHolder.INSTANCE.getText("1st_text6", shop.getName(gameData.sessionData.lang));
    info.rewardType = 6;
    info.rewardId = shop.id;
    info.rewardCount = 1;
    // The creation time is stored in seconds.
    info.createDateTime = System.currentTimeMillis() / 1000L;
    info.limitDateTime = 0;
    InfoManager.addLocalInfoData(gameData, info);
    // The flag is set after the notice is added, so the reward notice is not created twice.
    enableFirstPurchased(gameData);
  }
  
  public static void enableFirstPurchased(GameData gameData) {
    gameData.userData.firstPurchase.purchased = true;
    gameData.sessionData.requestSave();
  }


  /**
   * ショップ画面から初回購入ダイアログを表示するか
   */
  public static boolean shouldShowFirstPurchaseDialogInShop(GameData gameData, TimeZone timeZone,
      long now) {
    if(!hasCampaign(gameData)) {
      // キャンペーン対象外なので出さない
      return false;
    }
    return UserDataManager.isAnnouncement(gameData, 1, DatetimeUtils.formatDateInt(timeZone, now));
  }

  /**
   * ファーム画面から初回購入ダイアログを表示するか
   */
  public static boolean shouldShowFirstPurchaseDialogInFarm(GameData gameData, TimeZone timeZone,
      long now) {
    // The farm screen adds two gates the shop does not have: a finished tutorial (progress 100)
    // and level 3 or higher.
    if(gameData.coreData.tutorial_progress < 100) {
      // チュートリアル未通過なので出さない
      return false;
    }
    if(gameData.coreData.lv < 3) {
      // LV 3未満なので出さない
      return false;
    }
    if(!hasCampaign(gameData)) {
      // キャンペーン対象外なので出さない
      return false;
    }
    return UserDataManager.isAnnouncement(gameData, 1, DatetimeUtils.formatDateInt(timeZone, now));
  }

  public static boolean hasCampaign(GameData gameData) {
    // Players above the configured level cap lose the campaign even if they never purchased.
    if(gameData.coreData.lv > SettingHolder.INSTANCE.getSetting().first_buy_reward_lv_max) {
      return false;
    }
    if(gameData.userData.firstPurchase.purchased) {
      return false;
    }
    return true;
  }

  public static void updateLastShowDialogInShop(GameData gameData, long date) {
    gameData.userData.firstPurchase.lastShowDialogInShop = date;
    gameData.sessionData.requestSave();
  }

  public static void updateLastShowDialogInFarm(GameData gameData, long date) {
    gameData.userData.firstPurchase.lastShowDialogInFarm = date;
    gameData.sessionData.requestSave();
  }
}
