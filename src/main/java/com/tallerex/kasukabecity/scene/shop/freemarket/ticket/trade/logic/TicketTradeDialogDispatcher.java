/*
 * Runs the dialog flow for one ticket-trade entry in the free market. dispatch first checks the
 * trade schedule, then does one of three things: it blocks the trade, asks for confirmation, or
 * reports that the medals are short. When the trade is confirmed, the nested onTrade wraps the
 * entity as a one-row bonus and passes it with the price to TicketTradeManager.tradeToBonus. It
 * then updates the on-screen ticket count, the daily mission and the list entry, and shows a
 * BonusDialog. Every dialog is shown on the parent scene, and the confirm dialog is kept in a
 * field so its own click handler can switch off its close animation.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.logic;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.BonusDialog;
import com.tallerex.kasukabecity.component.dialog.BonusItemRow;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.TicketTradeManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;
import com.tallerex.kasukabecity.scene.shop.freemarket.FreeMarketScene;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.component.TicketTradeItem;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model.TicketTradeEntity;

public class TicketTradeDialogDispatcher {
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final TicketTradeItem item;
    private final TicketTradeEntity entity;
    private final FreeMarketScene parent;
    /**
     * Assigned when the confirm dialog is created in dispatch, before that dialog is shown, so it
     * is already set whenever the trade button's click handler reads it.
     */
    private CommonMessageDialog confirmDialog;

    public TicketTradeDialogDispatcher(RootStage rootStage, FreeMarketScene parent, FarmScene farmScene, TicketTradeItem item) {
        this.rootStage = rootStage;
        this.parent = parent;
        this.farmScene = farmScene;
        this.item = item;
        // Taken once from the item's model, so the price checked in isTicketEnough and the price
        // charged in onTrade come from the same entity.
        this.entity = item.model.entity;
    }

    private boolean isTicketEnough() {
        // True when the price is at most the held free-market medals, so an exact balance still
        // allows the trade: a price of 30 with 30 medals held passes.
        return entity.getPrice() <= UserDataManager.getTicketMedal(rootStage.gameData, TicketMedalType.FREE_MARKET);
    }

    public void dispatch() {
        // When the schedule reports that an update is due relative to deco_update_at, no
        // confirmation or trade is offered and only a message dialog appears.
        if (TicketTradeManager.ItemSchedule.shouldUpdate(rootStage.getEnvironment().getTimeZone(),
                rootStage.gameData.userData.ticket_trade_data.deco_update_at)) {
            new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("trade_text23"), "", true) {
                @Override
                protected void init(Group group) {
                    super.init(group);
                    // The constructor receives an empty body, so the body text is filled in here,
                    // after super.init has created the label.
                    label.setText(LocalizeHolder.INSTANCE.getText("trade_text24"));
                }

                @Override
                protected void showTitle(String titleText) {
                    title = new LabelObject(LabelObject.FontType.DEFAULT, 32);
                    // The title's width limit depends on the window size: 500 for a mini window,
                    // 520 otherwise.
                    int width = isMiniWindow ? 500 : 520;
                    title.setText(titleText);
                    title.setAlignment(Align.center);
                    // Starts fully transparent so that the fade-in action added below reveals it.
                    title.getColor().a = 0;
                    window.addActor(title);
                    PositionUtil.setAnchor(title, Align.top, 0f, -100f);
                    float maxWidth = width;
                    // Long titles are shrunk in proportion: a preferred width of 650 at scale 1
                    // against the 520 limit gives scale 0.8. Titles that already fit keep their
                    // scale.
                    if (maxWidth < title.getPrefWidth()) {
                        title.setFontScale(title.getFontScaleX() * (maxWidth / title.getPrefWidth()));
                    }
                    title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                }

                @Override
                public void onOk() {
                }

            }.showScene(parent);
        }else {
            // With enough medals a confirmation dialog with a trade button is shown; otherwise the
            // else branch shows the shortage message.
            if (isTicketEnough()) {
                (confirmDialog = new CommonMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("trade_text3"), "", true) {
                    @Override
                    protected void init(Group group) {
                        super.init(group);
                        // ボタンを表示
                        CommonButton button = new CommonButton(rootStage) {
                            @Override
                            public void onClick() {
                                // The trade is processed and its bonus dialog opened before this
                                // confirm dialog closes.
                                onTrade();
                                // 交換リストでは音が消えるようにする
                                removeDialogCloseSe();
                                // Switches off this dialog's close animation so closeScene removes
                                // it at once, while the bonus dialog opened by onTrade stays on
                                // screen.
                                confirmDialog.useAnimation = false;
                                closeScene();
                                // The badge is refreshed last, after the trade has changed ticket
                                // and mission data.
                                farmScene.mainStatus.refreshBadge();
                            }

                        };
                        window.addActor(button);
                        button.setScale(0.66f);
                        PositionUtil.setAnchor(button, Align.bottom, 0f, 70f);

                        // ボタンラベルを表示
                        LabelObject buttonLabel = new LabelObject(LabelObject.FontType.DEFAULT, 35);
                        String text = LocalizeHolder.INSTANCE.getText("trade_text2");
                        buttonLabel.setAlignment(Align.center);
                        buttonLabel.setText(text);
                        button.imageGroup.addActor(buttonLabel);
                        PositionUtil.setCenter(buttonLabel, 0, 0);

                        // アイテム画像のサイズ調整
                        Actor itemImage = item.createImage();
                        // Scales the image to 120 units tall whatever its source size; for
                        // example, a 240-unit-high image gets scale 0.5.
                        itemImage.setScale(120f / itemImage.getHeight());

                        window.addActor(itemImage);
                        PositionUtil.setCenter(itemImage, 0, 20);

                    }

                    private void removeDialogCloseSe() {
                        this.closeSe = null;
                    }

                    private void onTrade() {
                        // Wraps the traded entity as a single bonus row. The local name item hides
                        // the outer field, so the icon getter reaches the outer item through the
                        // qualified this.
                        final BonusItemRow item = new BonusItemRow() {
                            @Override
                            public Actor getIconImage(RootStage rootStage) {
                                return TicketTradeDialogDispatcher.this.item.createImage();
                            }

                            @Override
                            public int getId() {
                                // In both entity kinds built by TicketTradeTabItems, the product
                                // id is the reward code written as a decimal string, so parsing it
                                // gives that code back.
                                return Integer.valueOf(entity.getProductId());
                            }

                            @Override
                            public int getInfoRewardType() {
                                // Maps the material to a numeric reward type. ITEM and ITEM_LV
                                // both give 5, and a material with no case gives 0.
                                switch (entity.getTradeType().material) {
                                    case ITEM:
                                        return 5;
                                    case ITEM_EX:
                                        return 7;
                                    case ITEM_LV:
                                        return 5;
                                    case ITEM_CUSTOM:
                                        return 22;
                                    case DECO:
                                        return 6;
                                    default:
                                        return 0;
                                }
                            }

                            @Override
                            public int getRewardCount() {
                                return entity.getAmount();
                            }

                            @Override
                            public String getBonusTitle() {
                                return LocalizeHolder.INSTANCE.getText("trade_text8");
                            }

                            @Override
                            public String getBonusNote() {
                                // The note text is formatted with the price paid.
                                return LocalizeHolder.INSTANCE.getText("trade_text9", entity.getPrice());
                            }
                        };
                        final Array<BonusItemRow> bonusRows = Array.with(item);
                        // The game-data side of the trade is handled by this call, which receives
                        // the medal type, the price and the single row. The on-screen ticket count
                        // below is adjusted separately.
                        TicketTradeManager.tradeToBonus(rootStage.gameData, TicketMedalType.FREE_MARKET, entity.getPrice(), bonusRows);

                        // チケット数をUIに反映させる
                        farmScene.mainStatus.ticketStatus.addTicket(TicketMedalType.FREE_MARKET, -entity.getPrice());

                        // デイリーミッションカウント処理
                        DailyMissionManager.addCount(farmScene, rootStage.gameData, DailyMission.MissionType.FREE_MARKET, 0, 1);

                        // 交換リストをリフレッシュ
                        TicketTradeDialogDispatcher.this.item.refresh();
                        // ショップ画面で交換ボーナスをモーダル表示する
                        new BonusDialog(rootStage, bonusRows, farmScene) {
                            @Override
                            protected void init(Group group) {
                                super.init(group);
                                title.setFontSize(32);
                                title.setText(LocalizeHolder.INSTANCE.getText("trade_text5"));
                                // ボーナスの画像をリサイズする
                                iconImage.setScale(120f / iconImage.getHeight());
                                // Moved 15 units down after the icon resize.
                                countLabel.moveBy(0f, -15f);
                            }
                        }.showScene(TicketTradeDialogDispatcher.this.parent);
                    }

                }).showScene(parent);
            }else {
                // Shortage case: a plain message dialog whose title and body both come from
                // localized text.
                new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("trade_text7"),
                        LocalizeHolder.INSTANCE.getText("trade_text13"), true) {
                    @Override
                    protected void init(Group group) {
                        super.init(group);
                    }

                    @Override
                    public void onOk() {
                    }
                }.showScene(parent);
            }
        }
    }

}
