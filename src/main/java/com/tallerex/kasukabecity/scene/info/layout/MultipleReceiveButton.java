/*
 * Receives every receivable notice in the list as one batch. On tap it keeps the notices whose
 * warehouse has room and drops locked character rewards; if nothing is left, it offers warehouse
 * expansion and closes the list. Otherwise it shows the loading layer and sends save data, and
 * only after that succeeds does it ask InfoManager.receiveAll to claim the batch. Success opens
 * MultipleReceiveDialog plus a warning if a warehouse was full, while failure at either step hides
 * the loading layer and closes the list. Each callback hands its work to runGameThread before it
 * touches the scene.
 */
package com.tallerex.kasukabecity.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.ProfileManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.info.InfoScene;
import com.tallerex.kasukabecity.scene.info.model.InfoModel;
import com.tallerex.kasukabecity.scene.warehouse.layout.WarehouseExpansionConfirmDialog;

/** すべて受け取るボタン */
public class MultipleReceiveButton extends CommonButton {
    private final InfoScene infoScene;
    /** すべて受け取るボタンのlabel */
    private LabelObject labelObject;
    /** 受け取らずに残るお知らせがあるか */
    private boolean remainInfoData = false;

    /**
     * コンストラクタ
     */
    public MultipleReceiveButton(RootStage stage, InfoScene infoScene) {
        super(stage, 2);
        this.infoScene = infoScene;
    }

    @Override
    public void init() {
        super.init();
        setScale(0.7f);
        labelObject = new LabelObject(LabelObject.FontType.BOLD, 30);
        imageGroup.addActor(labelObject);
        labelObject.setAlignment(Align.center);
        final String ALL_RECEIVE = "";
        labelObject.setText(LocalizeHolder.INSTANCE.getText("in_text3", ALL_RECEIVE));

        float labelWidth = labelObject.getPrefWidth();
        // Shrinks the label to leave 30 units of margin inside the button image; a 250-unit label
        // in a 200-unit group, for example, is scaled by 170/250 = 0.68.
        if (labelWidth > imageGroup.getWidth() - 30) {
            labelObject.setFontScale(labelObject.getFontScaleX() * (imageGroup.getWidth() - 30) / labelWidth);
        }
        PositionUtil.setCenter(labelObject, 0, 0);
    }

    /** すべて受け取る */
    @Override
    public void onClick() {
        receiveAll();
    }

    private void receiveAll() {
        Logger.debug("すべて受け取るボタン - タップ");
        Array<InfoData> filteredDataArray = WarehouseManager.filterReceivable(rootStage.gameData, infoScene.getArray());
        final Array<InfoData> filteredDataArrayIgnoreDuplicate = ProfileManager.filterDuplicatedInfoData(rootStage.gameData, filteredDataArray);
        // Both flags are computed over the whole notice list, not the filtered one, and decide
        // which expansion dialog or warning is shown.
        final boolean isCropReceivable = WarehouseManager.isReceivable(rootStage.gameData, infoScene.getArray(),
                WarehouseManager.WarehouseType.CROP);
        final boolean isProductReceivable = WarehouseManager.isReceivable(rootStage.gameData, infoScene.getArray(),
                WarehouseManager.WarehouseType.PRODUCT);
        // ロック中のキャラ報酬を除外する
        filterReceivableForCharacter(filteredDataArray);

        // Nothing is left to receive: the expansion dialog is for CROP when crops cannot be
        // received and for PRODUCT otherwise, and then the list closes.
        if (filteredDataArray.size == 0) {
            WarehouseManager.WarehouseType warehouseType;
            if (!isCropReceivable) {
                warehouseType = WarehouseManager.WarehouseType.CROP;
            } else {
                warehouseType = WarehouseManager.WarehouseType.PRODUCT;
            }
            new WarehouseExpansionConfirmDialog(rootStage, infoScene.farmScene, warehouseType).showQueue();
            infoScene.closeScene();
            return;
        }

        // True when any notice was left out, for example 3 receivable out of 5; the success
        // callback reads it later.
        remainInfoData = infoScene.getArray().size != filteredDataArray.size;
        final Array<InfoModel> infoModelArray = Array.of(InfoModel.class);
        final Array<InfoData> dataArray = new Array<>();
        for (final InfoData info : filteredDataArray) {
            infoModelArray.add(new InfoModel(info, rootStage));
            dataArray.add(info);
        }
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();

        final InfoManager.InfoCallback infoCallback = new InfoManager.InfoCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                new MultipleReceiveDialog(rootStage, dataArray, infoScene, remainInfoData, filteredDataArrayIgnoreDuplicate)
                                        .showScene(infoScene);
                                // At most one warning is shown, and crops take precedence over
                                // products.
                                if (!isCropReceivable) {
                                    showCannotReceiveDialog(WarehouseManager.WarehouseType.CROP);
                                } else if (!isProductReceivable) {
                                    showCannotReceiveDialog(WarehouseManager.WarehouseType.PRODUCT);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                infoScene.closeScene();
                            }
                        });
                    }
                });
            }
        };
        // Save data is sent first, and receiveAll runs only from its success callback, so a failed
        // save claims nothing.
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoManager.receiveAll(rootStage, infoScene.farmScene, dataArray, infoCallback);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                infoScene.closeScene();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * ロック中のキャラ報酬を配列から取り除く。
     */
    private void filterReceivableForCharacter(Array<InfoData> dataArray) {
        // Iterates over a copy, so removeValue, which matches by identity, can shrink the list
        // during the loop.
        for (InfoData infoData : dataArray.toArray(InfoData.class)) {
            if (InfoManager.isBeingLockedCharaReward(infoData, rootStage.gameData)) {
                dataArray.removeValue(infoData, true);
            }
        }
    }

    private void showCannotReceiveDialog(final WarehouseManager.WarehouseType type) {
        // Reuses the expansion dialog but replaces its title with a red message naming the full
        // warehouse type.
        new WarehouseExpansionConfirmDialog(rootStage, infoScene.farmScene, type){

            @Override
            protected void showTitle() {
                LabelObject message = new LabelObject(LabelObject.FontType.DEFAULT, 29);
                message.setAlignment(Align.center);
                message.setColor(Color.RED);
                message.setText(LocalizeHolder.INSTANCE.getText("in_text12", type.getName()));
                window.addActor(message);
                PositionUtil.setCenter(message, 0, 100);
            }
        }.showQueue();

    }

    /**
     * The body is empty, so neither the superclass dispose nor any other cleanup runs for this
     * button.
     */
    @Override
    public void dispose() {
    }
}
