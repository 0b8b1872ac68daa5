/*
 * Shows the sale announcement for ruby products that carry purchase bonuses. Each product with at
 * least one bonus item and a known banner gets a row holding its tier banner and bonus icons, and
 * rows are sorted by paid currency from highest down. Below the rows sit the sale description, a
 * count-down to the sale end, a note and a shop button. Showing is held back until store price
 * strings are in session data, and they are queried first if they are missing. The background
 * atlas is loaded synchronously before the superclass is built, and it is unloaded in dispose.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.api.campaign.model.BonusRes;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CountDown;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.component.dialog.AbstractAnnouncement;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.remotedata.Ruby;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.iap.IapManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.callback.QueryCallbackImpl;
import com.tallerex.kasukabecity.scene.purchase.layout.MultipleBonusIcon;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * セール対象説明ダイアログ
 */
public class PurchaseBonusDialog extends AbstractAnnouncement {
    private static final float TOP_IMAGE_WIDTH = 400;

    /**
     * Maps store product ids to banner region names in the first-camp atlas; a product with no
     * entry here gets no row in the list.
     */
    private static final Map<String, String> bonusBgKey = new HashMap<String, String>() {
        {
            put("kasukabecity60tier", "sale_banner_window1");
            put("kasukabecity40tier", "sale_banner_window2");
            put("kasukabecity20tier", "sale_banner_window3");
            put("kasukabecity10tier", "sale_banner_window4");
            put("kasukabecity5tier", "sale_banner_window5");
            put("kasukabecity1tier", "sale_banner_window6");
        }
    };

    private final FarmScene farmScene;
    private final CommonButton gotoShopButton;

    /**
     * The shop button is built here but is only placed and labelled in initContent; its click goes
     * through onClickGotoShopButton so a subclass can override it.
     */
    public PurchaseBonusDialog(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, 3, createBackgruondAtlasRegion(rootStage));
        this.farmScene = farmScene;
        this.gotoShopButton = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                onClickGotoShopButton();
            }
        };
    }

    /**
     * Static because it runs as a super-constructor argument, before the instance exists; it
     * queues the sale atlas set and returns the background region from it.
     */
    private static TextureAtlas.AtlasRegion createBackgruondAtlasRegion(RootStage rootStage) {
        // 背景画像をロード
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
        // Blocks until the queued atlas is loaded, since the asset manager's get fails for an
        // asset that is not yet loaded.
        rootStage.assetManager.finishLoading();
        return rootStage.assetManager.get("image/sale_banner_itemback_bg2.txt", TextureAtlas.class).findRegion("sale_banner_itemback_bg2");
    }

    @Override
    protected void initContent(Group parent) {
        TextureAtlas firstCampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        final BonusRes bonusRes = rootStage.gameData.sessionData.purchaseBonus;
        backgroundImage.setScale(0.88f);

        // 文字
        AtlasImage atlasImage = new AtlasImage(firstCampAtlas.findRegion("itemback_banner_top_ja"));
        atlasImage.setScale(0.8f);
        parent.addActor(atlasImage);
        PositionUtil.setAnchor(atlasImage, Align.center, 10, 215);

        VerticalGroup group = new VerticalGroup();
        group.padTop(2);
        group.top();

        // セール対象ルビーを有償通貨量の降順でソート
        Array<Ruby> array = new Array<>();
        // Products whose bonus array is empty are left out here, so they never produce a row.
        Iterator<Entry<String, BonusItem[]>> mapIterator = bonusRes.bonusItemMap.entrySet().iterator();
        while (mapIterator.hasNext()) {
            Entry<String, BonusItem[]> entry = mapIterator.next();
            BonusItem[] bonusItems = entry.getValue();
            if (bonusItems.length > 0) {
                array.add(rootStage.gameData.sessionData.rubyHolder.findByProductId(entry.getKey()));
            }
        }
        // Negating a minus b gives descending order: with 600 and 120 paid the result is -480, so
        // the 600 product comes first.
        array.sort(new Comparator<Ruby>() {
            @Override
            public int compare(Ruby a, Ruby b) {
                return -(a.virtual_currency_paid - b.virtual_currency_paid);
            }
        });
        // Each row is 83 high, so the list height is 83 times the number of sorted products; the
        // scroll pane compares against this height below.
        group.setSize(600, 83 * array.size);
        Iterator<Ruby> iterator = array.iterator();
        while (iterator.hasNext()) {
            Ruby ruby = iterator.next();
            String productId = ruby.product_id;
            // A product id with no map entry, or whose region is missing from the atlas, is logged
            // and skipped, and it gets no row.
            TextureAtlas.AtlasRegion border = firstCampAtlas.findRegion(bonusBgKey.get(productId));
            if (border == null) {
                Logger.debug("not found:" + bonusBgKey.get(productId));
                continue;
            }

            Group baseGroup = new Group();
            baseGroup.setSize(600, 83);
            group.addActor(baseGroup);

            AtlasImage bgImage = new AtlasImage(border);
            bgImage.setScale(0.87f);
            baseGroup.addActor(bgImage);

            Actor bonus = createRowBonusItem(bonusRes.bonusItemMap.get(productId));
            baseGroup.addActor(bonus);
            // Bonus icons are placed at offset (210, 10) inside the 600 by 83 row.
            bonus.setPosition(210, 10);
        }

        // 高さ270で切り取る
        final ScrollPaneV sc = new ScrollPaneV(rootStage, group);
        sc.setSize(600, 270);
        parent.addActor(sc);
        PositionUtil.setAnchor(sc, Align.center, 0, 30);
        // Arrows appear only when the list is taller than the 270 high pane, which happens from
        // four rows on: three rows are 249 high and four are 332.
        if (sc.getHeight() < group.getHeight()) {
            // はみ出す場合は矢印を表示
            AtlasImage[] atlasImageArrows = sc.getAtlasImageArrows();
            parent.addActor(atlasImageArrows[0]);
            // The pane is centred 30 above the middle and is 270 high, so the arrows sit 20 inside
            // its edges, at 145 and -85.
            PositionUtil.setCenter(atlasImageArrows[0], 0, 30 + sc.getHeight() / 2 - 20);
            parent.addActor(atlasImageArrows[1]);
            PositionUtil.setCenter(atlasImageArrows[1], 0, 30 - sc.getHeight() / 2 + 20);
        }

        // 飾り
        AtlasImage atlasImage2 = new AtlasImage(firstCampAtlas.findRegion("sale_window_base"));
        parent.addActor(atlasImage2);
        atlasImage2.setScale(0.85f);
        PositionUtil.setAnchor(atlasImage2, Align.center, 0, -160);

        final LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 26, Color.YELLOW, ColorConstants.TEXT_BASIC, LabelObject.BorderType.LIGHT);
        parent.addActor(label);
        label.setAlignment(Align.center);
        label.setText(bonusRes.getDescription(rootStage.gameData.sessionData.lang));
        PositionUtil.setCenter(label, 0, -160 + 30);

        // カウントダウン
        CountDown countDown = new CountDown(rootStage, bonusRes.endDate * 1000L);
        parent.addActor(countDown);
        PositionUtil.setCenter(countDown, -5, -160);

        // 注意書き
        String str = LocalizeHolder.INSTANCE.getText("ad_text4");
        final LabelObject label9 = new LabelObject(LabelObject.FontType.BOLD, 12);
        label9.setAlignment(Align.center);
        label9.setText(str);
        parent.addActor(label9);
        label9.pack();
        PositionUtil.setCenter(label9, 10, -160 - 35);

        // checkBoxGroup comes from the superclass; here it is only rescaled and pinned to the
        // bottom-left.
        checkBoxGroup.setScale(1.0f);
        PositionUtil.setAnchor(checkBoxGroup, Align.bottomLeft, 60f, 40f);

        // ショップへ移動ボタン
        gotoShopButton.setScale(0.5f);
        parent.addActor(gotoShopButton);
        PositionUtil.setAnchor(gotoShopButton, Align.bottomRight, -50, 45);

        LabelObject shopLabel = new LabelObject(LabelObject.FontType.BOLD, 35);
        shopLabel.setAlignment(Align.center);
        shopLabel.setText(LocalizeHolder.INSTANCE.getText("sh_text23"));
        shopLabel.pack();
        gotoShopButton.imageGroup.addActor(shopLabel);
        PositionUtil.setCenter(shopLabel, 0, 0);
    }

    /**
     * Opens the purchase scene over this dialog. The farm scene is hidden once the shop has
     * finished showing and is made visible again when the shop closes, and this dialog is then
     * closed through closeWithAnnouncementState.
     */
    protected void onClickGotoShopButton() {
        new PurchaseScene(rootStage, farmScene) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                farmScene.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                farmScene.setVisible(true);
                PurchaseBonusDialog.this.closeWithAnnouncementState();
            }
        }.showScene(PurchaseBonusDialog.this);
    }

    public void hideGotoShopButton() {
        this.gotoShopButton.setVisible(false);
    }

    @Override
    public void dispose() {
        // After the superclass cleanup, the atlas set that was loaded for the background is
        // unloaded.
        super.dispose();
        // 利用リソースを解放
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
    }

    @Override
    public void showQueue() {
        // When price strings are already cached, the dialog is queued at once.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            super.showQueue();
            return;
        }

        // Otherwise the loading layer is shown and prices for every ruby product id are fetched;
        // the superclass showQueue runs only after a successful query.
        rootStage.loadingLayer.setVisible(true);

        IapManager iapManager = rootStage.environment.getIapManager();
        QueryCallbackImpl queryCallback = new QueryCallbackImpl(rootStage) {
            @Override
            protected void afterSuccess() {
                PurchaseBonusDialog.super.showQueue();
            }

            @Override
            protected void afterFail(NetworkErrorDialog networkErrorDialog) {
                // This override only logs a failed query and does not queue the dialog.
                Logger.debug("Failed to query price strings in PurchaseBonusDialog");
            }
        };
        iapManager.queryPriceStrings(rootStage.gameData.sessionData.rubyHolder.findAllProductIds(), queryCallback);
    }

    @Override
    public void showScene(Group group) {
        // Uses the same price-string gate as showQueue, but shows the dialog directly in the given
        // group, which the success callback captures.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            super.showScene(group);
            return;
        }

        rootStage.loadingLayer.setVisible(true);

        IapManager iapManager = rootStage.environment.getIapManager();
        QueryCallbackImpl queryCallback = new QueryCallbackImpl(rootStage) {
            @Override
            protected void afterSuccess() {
                PurchaseBonusDialog.super.showScene(group);
            }

            @Override
            protected void afterFail(NetworkErrorDialog networkErrorDialog) {
                Logger.debug("Failed to query price strings in PurchaseBonusDialog");
            }
        };
        iapManager.queryPriceStrings(rootStage.gameData.sessionData.rubyHolder.findAllProductIds(), queryCallback);
    }

    /**
     * Builds one horizontal strip of bonus icons; each icon is added to autoDisposables so it is
     * released together with the dialog.
     */
    private Actor createRowBonusItem(BonusItem[] rewards) {
        HorizontalGroup horizontalGroup = new HorizontalGroup();
        for (BonusItem reward : rewards) {
            MultipleBonusIcon actor = new MultipleBonusIcon(rootStage, reward, new float[]{60, 35});
            autoDisposables.add(actor);
            horizontalGroup.addActor(actor);
            // The amount is displayed only for a positive value; a value of zero or below shows
            // the icon alone.
            if (reward.value > 0) {
                actor.showAmount();
            }
        }
        // The strip is packed at its natural size first and then scaled to 0.36.
        horizontalGroup.pack();
        horizontalGroup.setScale(0.36f);
        return horizontalGroup;
    }

}
