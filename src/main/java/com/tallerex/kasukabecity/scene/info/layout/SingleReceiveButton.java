/*
 * Button that receives one info reward. On click it checks warehouse space; if the space is
 * lacking, it opens a warehouse expansion dialog instead. Otherwise it saves game data, asks
 * InfoManager to receive the info, then shows a result dialog from SingleReceiveDialogFactory and
 * refreshes the info list. Before sending, it snapshots power-up item counts and the duplicated
 * infos, which the factory compares against the state after receiving. Each callback goes through
 * runGameThread and hides the loading layer before touching scenes, and each failure path closes
 * the info scene.
 */
package com.tallerex.kasukabecity.scene.info.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.ProfileManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.info.InfoScene;
import com.tallerex.kasukabecity.scene.warehouse.layout.WarehouseExpansionConfirmDialog;

public class SingleReceiveButton extends CommonSmallButton {

	private final InfoScene infoScene;
	private final Actor row;
	private final InfoData infoData;
	private LabelObject labelObject;

	/**
	 * row、infoDataがnullの場合はすべて受け取るボタンとみなす
	 */
	public SingleReceiveButton(RootStage rootStage, InfoScene infoScene, Actor row, InfoData infoData) {
		super(rootStage);
		this.infoScene = infoScene;
		this.row = row;
		this.infoData = infoData;
	}

	@Override
	public void onClick() {
		// Both branches read infoData, so this path requires a non-null info. The receive-all use
		// in ReceiveDialog replaces onClick.
		if (WarehouseManager.isReceivable(rootStage.gameData, infoData)) {
			receive(row);
		} else {
			WarehouseManager.WarehouseType type = WarehouseManager.itemIdToType(infoData.rewardId);
			new WarehouseExpansionConfirmDialog(rootStage, infoScene.farmScene, type).showScene(infoScene);
		}
	}

	@Override
	public void init() {
		super.init();
		setScale(0.75f);

		labelObject = new LabelObject(FontType.BOLD, 30);
		imageGroup.addActor(labelObject);
		labelObject.setAlignment(Align.center);

		String text = LocalizeHolder.INSTANCE.getText("w_receive", "");
		labelObject.setText(text);

		// 画像の幅からはみ出る場合はフォントの大きさを調整する
		float textWidth = labelObject.getPrefWidth();
		float buttonInnerWidth = imageGroup.getWidth() - 40f;
		if (textWidth > buttonInnerWidth) {
			float ratioWidth = buttonInnerWidth / textWidth;
			labelObject.setFontScale(labelObject.getFontScaleX() * ratioWidth);
		}

		PositionUtil.setCenter(labelObject, 0, 0);
	}

	@Override
	public void dispose() {
	}

	private void receive(Actor row) {
		final RootStage rootStage = ((InfoScene) infoScene).rootStage;
		// Stays visible until a callback hides it through hideWaitTime.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		// Captured before the receive so the factory can find which power-up item count changed
		// and show that item instead of the original reward.
		final IntIntMap previousPowerUpItems = new IntIntMap();
		int[] powerUpItemsIds = InfoManager.getPowerUpItemsIds();
		for (int id : powerUpItemsIds) {
			previousPowerUpItems.put(id, WarehouseManager.getWarehouse(rootStage.gameData, id));
		}

		// Computed before the save and the receive, against the current profile, for this single
		// info only.
		final Array<InfoData> duplicates = ProfileManager.filterDuplicatedInfoData(rootStage.gameData,
				Array.with(infoData));
		final InfoManager.InfoCallback infoCallback = new InfoManager.InfoCallback() {
			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// The result dialog is shown first. The list is then rebuilt from
								// game data so infos that were not received remain listed.
								createShownDialog().showScene(infoScene);
								// 受け取れなかったインフォを考慮してInfoDataを更新する
								Array<InfoData> infoList = InfoManager.createInfoList(rootStage.gameData);
								infoScene.refreshInfoData(infoList);
								infoScene.refreshMultipleReceiveButtonVisible();
							}

							SceneObject createShownDialog() {
								return new SingleReceiveDialogFactory(rootStage, infoScene).create(infoData,
										previousPowerUpItems, powerUpItemsIds, duplicates);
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

		// Saving comes first. InfoManager.receive runs only after a successful save, and a failed
		// save closes the info scene without receiving.
		rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						InfoManager.receive(rootStage, ((InfoScene) infoScene).farmScene, infoData, infoCallback);
					}
				});
			}

			@Override
			public void onFailure(int failureType) {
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
}
