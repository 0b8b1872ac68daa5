/*
 * Builds the cards of one purchase tab when it is constructed. The ruby tab may start with a
 * welcome-package card, chosen by `WelcomePackageManager`, followed by every `Ruby` from the
 * session's ruby holder. The shell tab lists every static `Shell`. Both lists are sorted ascending
 * by their `orders` field before each entry is wrapped in a `PurchaseItemModel`. The enum holds
 * each tab's position, icon, title image and selection voice.
 */
package com.tallerex.kasukabecity.scene.purchase.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.remotedata.Ruby;
import com.tallerex.kasukabecity.entity.staticdata.Shell;
import com.tallerex.kasukabecity.entity.staticdata.ShellHolder;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.logic.WelcomePackageManager;

import java.util.Comparator;

/**
 * One tab of the purchase scene and its cards.
 */
public class PurchaseTabModel {

    /** index is the tab's position in PurchaseModel.tabs. */
    public enum TabType {
        /**
         * The `index` values must match declaration order, because `PurchaseModel` adds tabs in
         * `values()` order.
         */
        ruby(0, "common_icon_money2", "shop_font_ruby", "voice/shinchan_1063.mp3"),
        shell(1, "common_icon_money1", "shop_font_shell", "voice/shinchan_1062.mp3");

        public final int index;
        private final String iconKey;
        private final String titleImageFileName;
        private final String seName;

        TabType(int index, String iconKey, String titleImageFileName, String seName) {
            this.index = index;
            this.iconKey = iconKey;
            this.titleImageFileName = titleImageFileName;
            this.seName = seName;
        }

        /** タブのアイコン(COMMONアトラス) */
        public String getIconKey() {
            return iconKey;
        }

        /** タイトル画像(image/shop.txt) */
        public String getTitleImageFileName() {
            return titleImageFileName;
        }

        /** タブ選択時のボイス */
        public String getSeName() {
            return seName;
        }
    }

    public final TabType type;
    public final Array<PurchaseItemModel> items = new Array<PurchaseItemModel>();

    /**
     * Package-private: only `PurchaseModel` and this package create tabs, passing the same
     * `GameData` to every card.
     */
    PurchaseTabModel(Environment environment, GameData gameData, TabType type) {
        this.type = type;
        switch (type) {
            case ruby:
                // The welcome package is added before the rubies, so when it is offered it is
                // always the first card of the ruby tab.
                if (WelcomePackageManager.canPurchase(gameData, environment.getIapManager(), System.currentTimeMillis())) {
                    items.add(new PurchaseItemModel(gameData, PurchaseItemModel.Type.welcome, PurchaseEntity.welcomePackage(gameData)));
                }
                Array<Ruby> rubies = gameData.sessionData.rubyHolder.findAll();
                // Ascending by `orders`: for example, rubies with orders 3, 1 and 2 become the
                // cards 1, 2 and 3.
                rubies.sort(new Comparator<Ruby>() {
                    @Override
                    public int compare(Ruby a, Ruby b) {
                        return a.orders - b.orders;
                    }
                });
                // Each card gets the ruby type, so `hasFirstPurchaseCampaign` can apply only to
                // these cards and never to the welcome package.
                for (Ruby ruby : rubies) {
                    items.add(new PurchaseItemModel(gameData, PurchaseItemModel.Type.ruby, PurchaseEntity.of(gameData, ruby)));
                }
                break;
            case shell:
                // Shells come from static data, not session data, so this tab lists the same
                // entries for every player.
                Array<Shell> shells = ShellHolder.INSTANCE.findAll();
                shells.sort(new Comparator<Shell>() {
                    @Override
                    public int compare(Shell a, Shell b) {
                        return a.orders - b.orders;
                    }
                });
                // Shell cards follow the same ascending `orders` order and are never preceded by a
                // welcome card.
                for (Shell shell : shells) {
                    items.add(new PurchaseItemModel(gameData, PurchaseItemModel.Type.shell, PurchaseEntity.of(gameData, shell)));
                }
                break;
        }
    }
}
