/*
 * Shows a locked house slot as a closed door and unlocks it for currency. init compares the
 * player's level with the SearchHouse's unlock_lv: once that level is reached it shows an unlock
 * button, a cost badge and a caption, otherwise a lock image and the required level. The button
 * opens a confirmation dialog whose OK calls unlockFavoriteCharacter. That method either opens a
 * ruby or shell shortage dialog that retries the unlock once funds arrive, or unlocks via
 * ExpeditionLogic, deducts the cost and animates the door opening before refreshing the parent
 * scene. All overlays sit in hideLayer so they vanish together.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.house;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.component.dialog.ShortShellDialog;
import com.tallerex.kasukabecity.component.effect.KiraKiaraFlareEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchHouse;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.scene.expedition.house.view.ExpeditionHouseScene;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;

public class ExpeditionCloseDoorComponent extends AbstractComponent {

    // ドア画像
    private AtlasImage door;

    // 依頼固有のデータ
    private final RootStage rootStage;
    /**
     * In every switch here, currency_type 1 means ruby and 2 means shell; unlock_cost is the price
     * and unlock_lv the level needed to show the unlock button.
     */
    private final SearchHouse searchHouse;

    // ドアアンロック後の処理に使う
    final ExpeditionHouseScene parent;

    // 解放時にまとめて非表示にするためのグループ
    private Group hideLayer;

    /**
     * 閉じるドアのコンポーネント
     *
     * @param rootStage     rootstage
     * @param searchHouse   依頼解禁の条件となっているものたちの id等、紐づく設定たち
     * @param parent        依頼解禁の結果の処理に使う
     */
    public ExpeditionCloseDoorComponent(RootStage rootStage, SearchHouse searchHouse, ExpeditionHouseScene parent) {

        this.rootStage = rootStage;
        this.searchHouse = searchHouse;
        this.parent = parent;

    }

    /**
     * Builds the door and its overlays; the closed door's 0.68 scale is reused for the open door
     * swapped in after unlocking.
     */
    @Override
    public void init() {

        // アトラス
        TextureAtlas expeditionAtlas = rootStage.assetManager.get("image/expedition.txt");
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);

        // Created before the branch below so that both the unlocked and the locked overlays go
        // into the same layer.
        hideLayer = new Group();

        door = new AtlasImage(expeditionAtlas.findRegion("expeditionhouse_door_close"));
        door.setScale(0.68f);
        // The component's size is half the door's width and 70% of its height, e.g. a 400x500 door
        // gives 200x350.
        setSize(door.getWidth() * 0.5f, door.getHeight() * 0.70f);

        // 表示非表示切り替え
        hideLayer.setSize(getWidth(), getHeight());

        // 背景
        addActor(door);
        // The door is added before hideLayer, so every overlay draws above it; it sits 20 left of
        // centre, unlike the open door used later.
        PositionUtil.setCenter(door, -20, 0);


        // 解放レベル到達済み
        if (searchHouse.unlock_lv <= rootStage.gameData.coreData.lv) {

            // 【アンロックボタン】
            ReleaseDoorButton releaseDoorButton = new ReleaseDoorButton(rootStage, commonAtlas.findRegion("common_button_plus")) {
                // The click position is kept and passed on to unlockFavoriteCharacter, where it
                // places the sparkle effect.
                @Override
                public void onClick(float x, float y) {
                    // 解放確認ダイアログを表示

                    String detail = null;

                    // 通貨による差し替え表示
                    switch (ExpeditionCloseDoorComponent.this.searchHouse.currency_type) {
                        case 1: // ルビー
                            detail = LocalizeHolder.INSTANCE.getText("house_text54");
                            break;
                        case 2: // 貝
                            detail = LocalizeHolder.INSTANCE.getText("house_text55");
                            break;
                    }

                    MessageDialog dialog = new MessageDialog(rootStage,
                            LocalizeHolder.INSTANCE.getText("house_text53"), detail, true) {

                        @Override
                        protected void init(Group navigationGroup) {
                            super.init(navigationGroup);
                        }

                        @Override
                        protected void showTitle(String title) {
                            // The title starts fully transparent and fades in over 0.3 seconds;
                            // mini windows drop it a further 10 units, e.g. an offset of -50
                            // instead of -40.
                            this.title = new LabelObject(LabelObject.FontType.DEFAULT, 28, ColorConstants.TEXT_BASIC);
                            this.title.setText(title);
                            this.title.getColor().a = 0;
                            window.addActor(this.title);
                            float y1 = (isMiniWindow) ? -10f : 0f;
                            PositionUtil.setAnchor(this.title, Align.top, -150f, -40f + y1);
                            this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                        }

                        @Override
                        protected void showContent(String content) {
                            // Same fade-in as the title, anchored 100 units below the top, or 110
                            // in mini windows.
                            this.content = new LabelObject(LabelObject.FontType.DEFAULT, 25, ColorConstants.TEXT_BASIC);

                            float y1 = (isMiniWindow) ? -10f : 0f;
                            this.content.setText(content);
                            this.content.getColor().a = 0;
                            window.addActor(this.content);
                            PositionUtil.setAnchor(this.content, Align.top, -250f, -100f + y1);
                            this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

                            // 真ん中配置用グループ
                            Group centerLayer = new Group();
                            window.addActor(centerLayer);
                            PositionUtil.setCenter(centerLayer, 0f, 0f);

                            // 通貨
                            GeneralIcon.IconType iconType = null;
                            switch (ExpeditionCloseDoorComponent.this.searchHouse.currency_type) {
                                case 1:
                                    // ルビー
                                    iconType = GeneralIcon.IconType.RUBY;
                                    break;
                                case 2:
                                    // 貝
                                    iconType = GeneralIcon.IconType.SHELL;
                                    break;
                            }
                            GeneralIcon icon = new GeneralIcon(rootStage, iconType, 0, 0.45f, false);
                            centerLayer.addActor(icon);
                            PositionUtil.setAnchor(icon, Align.center, -40f, 0f);

                            LabelObject priceLabelObject = new LabelObject(LabelObject.FontType.DEFAULT, 24, ColorConstants.ExpeditionHouse.POWER_UP);
                            priceLabelObject.setText(String.valueOf(ExpeditionCloseDoorComponent.this.searchHouse.unlock_cost));
                            centerLayer.addActor(priceLabelObject);
                            centerLayer.setScale(1.5f);
                            PositionUtil.setCenter(priceLabelObject, -10f, 0f);

                        }

                        @Override
                        public void onOk() {
                            // 解放を実行
                            unlockFavoriteCharacter(x, y);
                        }
                    };
                    // The dialog is shown over the house scene held in parent.
                    dialog.showScene(ExpeditionCloseDoorComponent.this.parent);
                }
            };
            // Added to hideLayer so it disappears when the door is unlocked.
            hideLayer.addActor(releaseDoorButton);
            releaseDoorButton.setScale(0.3f);
            PositionUtil.setCenter(releaseDoorButton, 10f, 10f);

            // 【通貨用ぷらぼたん】
            TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_button_rubyshop");
            Image plusImage = new Image(region);
            // Placed inside the button's imageGroup so it moves and scales with the button.
            releaseDoorButton.imageGroup.addActor(plusImage);
            plusImage.setScale(2);
            PositionUtil.setCenter(plusImage, -3.5f, 0f);

            // 【通貨＋ルビー】
            Group group = new Group();
            hideLayer.addActor(group);
            PositionUtil.setCenter(group, -10, -30);

            // 背景白
            AtlasImage wallUpperImage = new AtlasImage(commonAtlas.findRegion("common_window_big"));
            wallUpperImage.setScale(0.6f);
            group.addActor(wallUpperImage);
            PositionUtil.setCenter(wallUpperImage, 20, -10);

            // 通貨
            GeneralIcon.IconType iconType = null;
            // Same currency-to-icon choice as in the dialog; the icon here is drawn at 0.35
            // instead of 0.45.
            switch (searchHouse.currency_type) {
                case 1:
                    // ルビー
                    iconType = GeneralIcon.IconType.RUBY;
                    break;
                case 2:
                    // 貝
                    iconType = GeneralIcon.IconType.SHELL;
                    break;
            }
            GeneralIcon icon = new GeneralIcon(rootStage, iconType, 0, 0.35f, false);
            group.addActor(icon);
            PositionUtil.setAnchor(icon, Align.center, -8f, -10f);

            // 価格
            LabelObject priceLabelObject = new LabelObject(LabelObject.FontType.DEFAULT, 15, ColorConstants.TEXT_BASIC);
            priceLabelObject.setText(String.valueOf(searchHouse.unlock_cost));
            priceLabelObject.setAlignment(Align.center);
            group.addActor(priceLabelObject);
            PositionUtil.setCenter(priceLabelObject, 30, -10f);

            // White caption placed 65 above the layer's centre.
            LabelObject desireOfCharacterLabelObject = new LabelObject(LabelObject.FontType.DEFAULT, 22, Color.WHITE);
            desireOfCharacterLabelObject.setText(LocalizeHolder.INSTANCE.getText("house_text26"));
            desireOfCharacterLabelObject.setAlignment(Align.center);
            hideLayer.addActor(desireOfCharacterLabelObject);
            PositionUtil.setCenter(desireOfCharacterLabelObject, 0f, 65f);
        }
        // 解放レベル未到達
        else {
            // Locked branch: a lock image and a grey label whose text comes from house_text5 given
            // unlock_lv.
            AtlasImage priceImage = new AtlasImage(expeditionAtlas.findRegion("expedition_lock"));
            priceImage.setScale(0.80f);
            hideLayer.addActor(priceImage);
            PositionUtil.setCenter(priceImage, 10f, 30f);

            // 記載
            LabelObject priceLabelObject = new LabelObject(LabelObject.FontType.DEFAULT, 18, Color.GRAY);
            priceLabelObject.setText(LocalizeHolder.INSTANCE.getText("house_text5", searchHouse.unlock_lv));
            priceLabelObject.setAlignment(Align.center);
            hideLayer.addActor(priceLabelObject);
            PositionUtil.setCenter(priceLabelObject, 0, -10);

        }

        // hideLayer goes on last so its contents draw above the door.
        addActor(hideLayer);
        PositionUtil.setCenter(hideLayer, 0, 0);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * 依頼解放の処理を行う。
     *
     * @param x      タッチした位置(X)
     * @param y      タッチした位置(Y)
     */
    public void unlockFavoriteCharacter(final float x, final float y) {

        // --------------- (1) 不足チェック ---------------

        switch (searchHouse.currency_type) {
            // Ruby path: when the balance is short, a shortage dialog is shown and the method
            // returns; the unlock is only retried from that dialog.
            case 1:
                // ルビー
                // 所持分で足りなければ、ルビー不足ダイアログを表示して処理を終える.
                if (rootStage.gameData.coreData.ruby < searchHouse.unlock_cost) {

                    // The amount still missing, e.g. a cost of 50 with 30 rubies gives 20.
                    final int shortageCrystal = searchHouse.unlock_cost - rootStage.gameData.coreData.ruby;
                    // Any close of this dialog, including the one triggered when the purchase
                    // screen closes, re-checks the ruby balance and retries the unlock if it now
                    // covers the cost.
                    new ShortRubyDialog(rootStage, parent.farmScene, shortageCrystal) {
                        @Override
                        protected void onClick() {
                            // Captured here because inside the PurchaseScene subclass 'this'
                            // refers to the purchase screen, not this dialog.
                            final ShortRubyDialog closeTarget = this;
                            new PurchaseScene(rootStage, farmScene) {
                                @Override
                                public void onGoToInbox() {
                                    super.onGoToInbox();
                                    // 家の画面も閉じる.
                                    ExpeditionCloseDoorComponent.this.parent.closeScene();
                                }

                                @Override
                                public void onCloseAnimation() {
                                    // Closing closeTarget here runs its closeScene override, which
                                    // retries the unlock if the purchase raised the balance
                                    // enough.
                                    super.onCloseAnimation();
                                    // 購入画面を閉じたら不足ダイアログも閉じる.
                                    closeTarget.closeScene();
                                    closeTarget.closeSe = null;
                                }
                            }.showScene(this);
                        }

                        @Override
                        public void closeScene() {
                            // The base close runs first; the >= check then means an exact balance
                            // is enough, e.g. 50 rubies for a cost of 50.
                            super.closeScene();
                            // ルビーが足りていれば解放を再実行する.
                            if (rootStage.gameData.coreData.ruby >= ExpeditionCloseDoorComponent.this.searchHouse.unlock_cost) {
                                unlockFavoriteCharacter(x, y);
                            }
                        }
                    }.showScene(parent);
                    return;
                }
                break;
            case 2:
                // 貝
                if (rootStage.gameData.coreData.shell < searchHouse.unlock_cost) {
                    // This cause object is only handed to ShortShellDialog; its type and message
                    // are fixed.
                    final ApiCause cause = new ApiCause(ApiCause.CauseType.SEARCH_CHARA_SPACE_LIMIT, String.format("short crown"));
                    // The shortfall is computed inline, e.g. a cost of 80 with 50 shells passes
                    // 30.
                    ShortShellDialog dialog = new ShortShellDialog(rootStage, parent.farmScene, searchHouse.unlock_cost - rootStage.gameData.coreData.shell, cause) {
                        @Override
                        protected void afterPaid() {
                            // After the base payment handling, the unlock is retried, which
                            // re-checks the shell balance from the start.
                            super.afterPaid();
                            unlockFavoriteCharacter(x, y);
                        }
                    };
                    dialog.showScene(parent);
                    return;
                }
                break;
            default:
                // 想定外の通貨種別
                Logger.debug(String.format("無効な currency_type (%d)", searchHouse.currency_type));
                // Unknown currency types log and return before any unlock or deduction happens.
                return;
        }

        // Only reached with enough funds: the unlock is recorded in game data first, then the cost
        // is deducted through mainStatus as a negative amount.
        ExpeditionLogic.unlockFavoriteCharactersLimit(rootStage.gameData, searchHouse.id);

        switch (searchHouse.currency_type) {
            case 1:
                // ルビー
                parent.farmScene.mainStatus.addRuby(-searchHouse.unlock_cost);
                break;
            case 2:
                // 貝
                parent.farmScene.mainStatus.addShell(-searchHouse.unlock_cost);
                break;
            default:
                // 想定外の通貨種別
                Logger.debug(String.format("無効な currency_type (%d)", searchHouse.currency_type));
                return;
        }

        // キラキラエフェクト
        addAction(Actions.sequence(
                // (1) キラキラを発生
                Actions.run(new Runnable() {
                    // The sequence runs step one at once and step two 0.3 seconds later, so the
                    // brightening plays before the door swaps.
                    @Override
                    public void run() {
                        KiraKiaraFlareEffectObject effect = new KiraKiaraFlareEffectObject(rootStage);
                        Vector2 vec = new Vector2(x, y);
                        // x and y are treated as coordinates local to this component and converted
                        // to stage space; only the x result is used, and the effect is centred
                        // vertically at half the game height.
                        localToStageCoordinates(vec);
                        effect.setPosition(vec.x, RootStage.GAME_HEIGHT / 2f);
                        parent.contentLayer.addActor(effect);

                        Color color = door.getColor();
                        // Overlays are hidden here, and the door's colour is tweened to double
                        // each channel over 0.2 seconds, which brightens it.
                        hideLayer.setVisible(false);
                        door.addAction(Actions.color(new Color(color.r * 2f, color.g * 2f, color.b * 2f, color.a * 2f), 0.2f));
                    }
                }),
                // (2) ドア開く
                Actions.delay(0.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The closed door is hidden rather than removed, and an open door image at
                        // the same 0.68 scale is added, centred with no offset.
                        door.setVisible(false);
                        // アトラス
                        TextureAtlas expeditionAtlas = rootStage.assetManager.get("image/expedition.txt");
                        AtlasImage image = new AtlasImage(expeditionAtlas.findRegion("expeditionhouse_door_open"));
                        addActor(image);
                        image.setScale(0.68f);
                        PositionUtil.setCenter(image, 0, 0);
                        // Lets the house scene rebuild from its model after the unlock.
                        parent.refresh(parent.model);
                    }
                }))
        ));
    }
}
