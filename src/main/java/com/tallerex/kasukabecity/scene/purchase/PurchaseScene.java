/*
 * Runs the in-game shop screen, which shows one scrolling tab of purchasable items at a time and a
 * row of tab buttons to switch between them. The constructor loads the platform's texture atlas,
 * builds one tab per tab model and plays a voice clip when a tab is clicked. showScene and
 * showQueue first make sure store price strings are cached, querying the IAP manager if they are
 * not, and only then open the scene. init then builds the layout and checks the account's
 * transfer-token state before any follow-up dialog. Item clicks go through the inner callback
 * class: real-money items pass an optional bonus confirmation and an age check, then save data is
 * uploaded before the store purchase starts. Coin items are bought with ruby.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.user.model.ModelChangeReq;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.RewardButtons;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.component.dialog.AbstractAnnouncement;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.component.dialog.UnderTransferDialog;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.AgeVerificationData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.PopupLayer;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.framework.iap.IapManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.callback.IapCallbackImpl;
import com.tallerex.kasukabecity.scene.purchase.callback.QueryCallbackImpl;
import com.tallerex.kasukabecity.scene.purchase.layout.PurchaseItem;
import com.tallerex.kasukabecity.scene.purchase.layout.PurchaseTab;
import com.tallerex.kasukabecity.scene.purchase.model.PurchaseModel;
import com.tallerex.kasukabecity.scene.purchase.model.PurchaseTabModel;
import com.tallerex.kasukabecity.scene.transfer.TransferManager;

public class PurchaseScene extends SceneObject implements InboxInterceptor {
	/**
	 * Horizontal notch offset: added in full to the edge-anchored scroll arrows and at half size
	 * to the bottom-left button and character images.
	 */
	private static final float IPHONEX_OFFSET_X = PositionUtil.IPhoneX.getNotchOffset();

	public final FarmScene farmScene;
	/**
	 * Ordered list with a starting capacity of 3; model.currentTab.type.index is used as an index
	 * into it, so its order must match model.tabs.
	 */
	private final Array<PurchaseTab> tabs = new Array<PurchaseTab>(true, 3, PurchaseTab.class);
	private final AtlasImage title = new AtlasImage(0, 0);
	private final PurchaseModel model;
	/**
	 * Set by platform in the constructor, and dispose unloads the same set, so these two must stay
	 * paired.
	 */
	private ResourceManager.TextureAtlasSet atlasSet;
	/**
	 * The two arrow images of the current scroll pane: index 0 is anchored left and index 1 right;
	 * they are replaced on every tab switch.
	 */
	private AtlasImage[] arrows;
	private ScrollPaneH scroll;
	/**
	 * Created in the constructor but only added to the layout in init when a campaign is active
	 * and prices are known; later code only toggles its visibility or removes it.
	 */
	private final CommonButton campaignDetailButton;

	/**
	 * Opens on the ruby tab by default.
	 */
	public PurchaseScene(RootStage rootStage, FarmScene farmScene) {
		this(rootStage, farmScene, PurchaseTabModel.TabType.ruby);
	}
	
	public PurchaseScene(RootStage rootStage, FarmScene farmScene, PurchaseTabModel.TabType type) {
		super(rootStage, false);
		this.farmScene = farmScene;
		// Android atlas is the default; iOS swaps it in before loading.
		atlasSet = ResourceManager.TextureAtlasSet.PURCHASE_ANDROID;
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			atlasSet = ResourceManager.TextureAtlasSet.PURCHASE_IOS;
		}
		ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);

		model = new PurchaseModel(rootStage.getEnvironment(), rootStage.gameData, type);
		for (final PurchaseTabModel tabModel : model.tabs) {
			PurchaseTab tab = new PurchaseTab(rootStage, tabModel, new PurchaseCallbackImpl(tabModel)) {
				@Override
				public void onClick() {
					super.onClick();
					PurchaseScene.this.playVoice(tabModel.type.getSeName());
				}
			};
			tabs.add(tab);
			// Registered in autoDisposables so the tab is released together with the scene.
			autoDisposables.add(tab);
			// Multiplies the tab's existing scale rather than replacing it.
			tab.setScale(tab.getScaleX() * 0.66f);
		}

		campaignDetailButton = new CommonButton(rootStage, 2) {
			@Override
			public void onClick() {
				clickCampaignDetail();
			}
		};

		loadVoice();
	}

	private void loadVoice() {
		// finishLoading blocks the thread until every asset queued on the manager is loaded, so
		// voice files can be played without waiting.
		rootStage.assetManager.finishLoading();
	}
	
	private void allStopVoice() {
		rootStage.voiceManager.stop();		
	}
	
	/**
	 * Only one voice plays at a time: anything still playing is stopped first.
	 */
	public void playVoice(String fileName) {
		// 前に再生中のものを全て止める
		allStopVoice();
		rootStage.voiceManager.play(fileName);
	}
	
	@Override
	protected void init(Group contentLayer) {
		// Turns off the XP display while the shop is open; onCloseAnimation turns it back on.
		setShowXPStatusFlg(false);
		// Blocks until queued assets are loaded, since the shop, money and common atlases are
		// fetched with get() right after this.
		rootStage.assetManager.finishLoading();
		initBg(contentLayer);

		// title
		TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
		title.setScale(0.675f);
		title.updateAtlasRegion(atlas.findRegion(model.currentTab.type.getTitleImageFileName()));
		contentLayer.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0.0f, 0.0f);

		// Only the selected tab's scroll pane is in the layout; onTabSwitch swaps it for another
		// tab's pane.
		PurchaseTab tab = tabs.get(model.currentTab.type.index);
		scroll = tab.getScroll();
		contentLayer.addActor(scroll);
		PositionUtil.setAnchor(scroll, Align.center, 0.0f, 0.0f);
		tab.select();
		// Must run after scroll is set, because the arrows are taken from the current scroll pane.
		addArrows(contentLayer);
		
		// タブ
		for (int i = 0; i < tabs.size; i++) {
			PurchaseTab btn = tabs.get(i);
			contentLayer.addActor(btn);
			// Places the tabs along the bottom edge. The step is the scaled tab width plus 15.
			// tabs.size / 2 is integer division, so with three tabs the factors are -0.5, 0.5 and
			// 1.5.
			PositionUtil.setAnchor(btn, Align.bottom, (i - tabs.size / 2 + 0.5f) * (btn.getWidth() + 15) * btn.getScaleX(), 7.0f);
		}

		RewardButtons rewardButtons = RewardButtons.create(rootStage, this.farmScene, this);
		rewardButtons.setScale(rewardButtons.getScaleX() * RootStage.WIDE_SCALE);
		contentLayer.addActor(rewardButtons);
		PositionUtil.setAnchor(rewardButtons, Align.topRight, -20, -90);

		// 資金決済法
		final String text = LocalizeHolder.INSTANCE.getText("sale_text11");
		final LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 28);
		label.setText(text);
		label.pack();
		// Button that opens the Payment Services Act notice dialog; its only content is the bold
		// localized label.
		CommonButton shinchan_button = new CommonButton(rootStage, 2) {
			@Override
			public void onClick() {
				new ShikinKessaiDialog(rootStage).showScene(PurchaseScene.this);
			}
		};
		contentLayer.addActor(shinchan_button);
		PositionUtil.setAnchor(shinchan_button, Align.bottomLeft, 100 + IPHONEX_OFFSET_X / 2, 5);
		shinchan_button.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);

		// サイドボタンエリア(右下)
		if (this.model.campaign != PurchaseModel.Campaign.none && rootStage.gameData.sessionData.priceStrings.size != 0) {
			campaignDetailButton.image.setScale(0.9f);
			campaignDetailButton.shadow.setScale(0.9f);
			contentLayer.addActor(campaignDetailButton);
			LabelObject label_sale = new LabelObject(LabelObject.FontType.DEFAULT, 30);
			campaignDetailButton.imageGroup.addActor(label_sale);
			label_sale.setAlignment(Align.center);
			label_sale.setText(LocalizeHolder.INSTANCE.getText("sale_text9"));
			PositionUtil.setCenter(label_sale, 0, 0);

			// The button is scaled so its on-screen height equals the first tab's scaled height,
			// e.g. a tab 120 high at scale 0.66 gives 79.2, and a button 100 high gets scale
			// 0.792.
			PurchaseTab firstTab = tabs.first();
			float saleButtonHeight = firstTab.getHeight() * firstTab.getScaleX();
			campaignDetailButton.setScale((saleButtonHeight / campaignDetailButton.getHeight()));
			PositionUtil.setAnchor(campaignDetailButton, Align.bottomRight, -15, 5);
		}
		// 閉じるボタン
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				PurchaseScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
		contentLayer.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
		
		// When the token check fails or is still pending, the follow-up dialog check is skipped
		// here; the pending case runs it later from its own callback.
		if (!checkTokenStatus()) {
			return;
		}
		checkDialog();		
	}
	

	// TRANSFERの状態確認
	private boolean checkTokenStatus() {
		// Status 2 lets the shop continue, 1 means a transfer is in progress, -1 means not yet
		// checked; any other value returns false without showing anything.
		int tokenStatus = rootStage.gameData.sessionData.tokenStatus;

		switch (tokenStatus) {
			case 2: {
				break;
			}

			case 1:{
				UnderTransferDialog underTransferDialog = new UnderTransferDialog(rootStage) {
					@Override
					public void onOk() {
						// Closes the transfer dialog itself first, then the shop scene behind it.
						closeScene();
						PurchaseScene.this.closeScene();
					}
				};
				// The dialog copies this scene's animation setting so it opens the same way.
				underTransferDialog.useAnimation = this.useAnimation;
				underTransferDialog.showScene(PurchaseScene.this);
				return false;
			}
			case -1: {
				// Returns false right away while the server check runs; the callbacks hop back to
				// the game thread, hide the wait indicator, then re-run this method with the
				// updated status.
				rootStage.loadingLayer.showAndInitWaitMode();
				// 未確認の場合、token状態の確認をする
				TransferManager.confirmTokenStatus(rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {
					@Override
					public void onSuccess(ModelChangeReq result) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {
									@Override
									public void run() {
										if(!checkTokenStatus()){
											return;
										}
										checkDialog();
									}
								});
							}
						});
					}

					@Override
					public void onFailure(int errorNo, byte[] responseBody) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {
									@Override
									public void run() {
										// A queue of two or more popups counts as stacked dialogs;
										// in that case the shop just closes instead of adding an
										// error dialog.
										if (rootStage.popupLayer.getQueueSize() >= 2) {
											// ダイアログが積まれている場合、閉じる
											closeScene();
										} else {
											new NetworkErrorDialog(rootStage).showScene(PurchaseScene.this);
										}
									}
								});
							}
						});
					}
				});
				return false;
			}
			default: {
				return false;
			}
		}

		return true;
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// Voices are stopped after the base close so nothing keeps playing once the shop is gone.
		allStopVoice();
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
	}

	@Override
	protected void onBack() {
		// ロード中は、戻るを許さない
		if (rootStage.loadingLayer.isVisible()) {
			return;
		}

		super.onBack();
	}

	@Override
	public void showQueue() {
		// Prices already cached in session data let the scene open at once; otherwise every
		// product id is queried first and the base showQueue runs only on success.
		if (rootStage.gameData.sessionData.priceStrings.size > 0) {
			super.showQueue();
			return;
		}

		// The loading layer stays visible during the query, and onBack refuses to close the scene
		// while it is shown.
		rootStage.loadingLayer.setVisible(true);
		IapManager iapManager = rootStage.environment.getIapManager();
		QueryCallbackImpl callbackImpl = new QueryCallbackImpl(rootStage) {
			@Override
			protected void afterSuccess() {
				PurchaseScene.super.showQueue();
			}

			@Override
			protected void afterFail(NetworkErrorDialog networkErrorDialog) {
				// On failure the error dialog takes the shop's place in the queue, and the shop
				// itself is not shown.
				networkErrorDialog.showQueue();
			}
		};
		iapManager.queryPriceStrings(rootStage.gameData.sessionData.rubyHolder.findAllProductIds(), callbackImpl);
	}

	@Override
	public void showScene(final Group popupLayer) {
		// Same price-loading guard as showQueue, but it opens directly on the given popup layer
		// instead of queueing.
		if (rootStage.gameData.sessionData.priceStrings.size > 0) {
			super.showScene(popupLayer);
			return;
		}

		rootStage.loadingLayer.setVisible(true);
		IapManager iapManager = rootStage.environment.getIapManager();
		QueryCallbackImpl callbackImpl = new QueryCallbackImpl(rootStage) {
			@Override
			protected void afterSuccess() {
				PurchaseScene.super.showScene(popupLayer);
			}

			@Override
			protected void afterFail(NetworkErrorDialog networkErrorDialog) {
				networkErrorDialog.showScene(popupLayer);
			}
		};
		iapManager.queryPriceStrings(rootStage.gameData.sessionData.rubyHolder.findAllProductIds(), callbackImpl);
	}

	private void initBg(Group contentLayer) {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		TextureAtlas shop = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
		TextureAtlas shop_item = rootStage.assetManager.get("image/money32.txt", TextureAtlas.class);

		// 背景
		FillRectObject bg = new FillRectObject(ColorConstants.SHOP_BG);
		// Sized from the parent, so the scene must already be attached when init runs, or
		// getParent() is null here.
		bg.setSize(getParent().getWidth(), getParent().getHeight());
		contentLayer.addActor(bg);

		AtlasImage common_pop = new AtlasImage(atlas.findRegion("common_pop", 2));
		contentLayer.addActor(common_pop);
		PositionUtil.setCenter(common_pop, 0, 0);

		// 上下
		AtlasImage top = new AtlasImage(shop.findRegion("shop_top_under"));
		// Stretched horizontally to the scene width, with a fixed vertical scale of 0.65.
		top.setScale(getWidth() / top.getWidth(), 0.650f);
		contentLayer.addActor(top);
		PositionUtil.setAnchor(top, Align.top, 0, 0.0f);

		AtlasImage bottom = new AtlasImage(shop.findRegion("shop_top_under"));
		// The same region flipped vertically serves as the bottom strip.
		bottom.setVFlip(true);
		bottom.setScale(getWidth() / bottom.getWidth(), 0.650f);
		contentLayer.addActor(bottom);
		PositionUtil.setAnchor(bottom, Align.bottom, 0, 0.0f);

		// キャラクター描画領域
		Group charaGroup = new Group();
		{
			TextureAtlas.AtlasRegion charaRegion = shop_item.findRegion("money_illust_chara");
			// A larger copy (scale 0.275 against 0.25) drawn white with the single-color shader
			// sits behind the normal image and forms an outline around it.
			AtlasImage chara_large = new AtlasImage(charaRegion) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					setColor(Color.WHITE);
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					// The shader is cleared after drawing so the actors drawn next use the default
					// shader.
					batch.setShader(null);
				}
			};
			chara_large.setScale(0.275f);
			// The group is sized to the larger scaled image so anchoring the group bottom-left
			// lines up both images.
			charaGroup.setSize(chara_large.getWidth() * chara_large.getScaleX(), chara_large.getHeight() * chara_large.getScaleY());
			charaGroup.addActor(chara_large);
			PositionUtil.setAnchor(chara_large, Align.bottom, IPHONEX_OFFSET_X / 2, -6);
			AtlasImage chara_small = new AtlasImage(charaRegion);
			chara_small.setScale(0.250f);
			charaGroup.addActor(chara_small);
			PositionUtil.setAnchor(chara_small, Align.bottom, IPHONEX_OFFSET_X / 2, -2);
		}
		contentLayer.addActor(charaGroup);
		PositionUtil.setAnchor(charaGroup, Align.bottomLeft, 0, 0);
	}

	private void addArrows(Group contentLayer) {
		arrows = scroll.getAtlasImageArrows();
		contentLayer.addActor(arrows[0]);
		contentLayer.addActor(arrows[1]);
		PositionUtil.setAnchor(arrows[0], Align.left, IPHONEX_OFFSET_X + 5, 0);
		PositionUtil.setAnchor(arrows[1], Align.right, - (IPHONEX_OFFSET_X + 5), 0);
	}

	private class PurchaseCallbackImpl implements PurchaseCallback {

		private final PurchaseTabModel tabModel;

		public PurchaseCallbackImpl(PurchaseTabModel tabModel) {
			this.tabModel = tabModel;
		}

		@Override
		public void onTabSwitch(PurchaseTab tab) {
			// Unselects the tab that was current before currentTab is replaced; doing this after
			// the assignment would unselect the new tab.
			tabs.get(model.currentTab.type.index).unselect();

			model.currentTab = tabModel;
			tab.select();

			// 矢印の再作成
			arrows[0].remove();
			arrows[1].remove();
			// Reuses the parent of the old pane as the layer to insert into.
			Group contentLayer = scroll.getParent();
			ScrollPaneH prev = scroll;
			scroll = tab.getScroll();
			// The new pane is inserted just before the old one and then the old one is removed, so
			// it keeps the same drawing order under the title, arrows and tabs.
			contentLayer.addActorBefore(prev, scroll);
			prev.remove();
			PositionUtil.setAnchor(scroll, Align.center, 0, 0);
			addArrows(contentLayer);

			TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
			switch (model.currentTab.type) {
			case ruby:
				title.updateAtlasRegion(atlas.findRegion(model.currentTab.type.getTitleImageFileName()));
				// On the ruby tab the campaign button follows the campaign state; on every other
				// tab it is hidden.
				boolean visible = model.campaign != PurchaseModel.Campaign.none;
				campaignDetailButton.setVisible(visible);
				break;
			default:
				title.updateAtlasRegion(atlas.findRegion(model.currentTab.type.getTitleImageFileName()));
				campaignDetailButton.setVisible(false);
				break;
			}
		}

		private void onHandleAgeVerification(final Runnable runnable) {
			AgeVerificationData data = rootStage.gameData.userData.age_verification_data;
			// True only when neither age flag is set, meaning no age has been recorded yet.
			final boolean purchasePermission = !data.over20 && !data.under20;
			// 未認証もしくは20歳未満の場合は認証ダイアログ表示
			if (data.over20 && !data.under20) {
				runnable.run();
				return;
			}

			// No recorded age leads to the age check dialog; an under-20 record leads to the
			// parent-permission dialog.
			PurchaseVerificationDialog.Type dialogType = null;
			if (purchasePermission) {
				dialogType = PurchaseVerificationDialog.Type.AGE_VERIFICATION;
			} else {
				dialogType = PurchaseVerificationDialog.Type.PARENT_PERMISSION;
			}

			PurchaseVerificationDialog dialog = new PurchaseVerificationDialog(rootStage, dialogType, PurchaseScene.this) {
				@Override
				public void closeScene() {
					super.closeScene();
					AgeVerificationData data = rootStage.gameData.userData.age_verification_data;
					// The flags are read again after the dialog closes, and the action runs if the
					// user is now over 20 or has parental permission; otherwise closing just
					// cancels it.
					final boolean purchasePermissionAfter = data.over20 && !data.under20;
					final boolean hasPermission = data.has_permission;

					if (!purchasePermissionAfter && !hasPermission) {
						return;
					}
					runnable.run();
				}
			};
			dialog.showScene(PurchaseScene.this);
		}

		@Override
		public void onClickActionCard(final PurchaseItem item) {
			final Runnable next = new Runnable() {
				@Override
				public void run() {
					onHandleAgeVerification(new Runnable() {
						@Override
						public void run() {
							clickActionCard(item);
						}
					});
				}
			};

			// Items with a purchase bonus first show a confirmation dialog; its buy button closes
			// the dialog without animation and then continues with the age check and purchase.
			if (item.model.entity.isPurchaseBonus()) {
				new PurchaseBonusConfirmDialog(rootStage, farmScene, item.model.entity) {
					@Override
					public void clickBuy() {
						useAnimation = false;
						closeScene();
						next.run();
					}
				}.showScene(PurchaseScene.this);
			} else {
				next.run();
			}
		}

		@Override
		public void onClickCoin(PurchaseItem item) {
			clickShell(item);
		}

		@Override
		public void onClickWelcomePackage() {
			final WelcomePackagePurchaseDialog dialog = new WelcomePackagePurchaseDialog(rootStage, farmScene) {
				// Set on failure and read in dispose, so the shop closes after the dialog itself
				// is disposed.
				public boolean failed;
				@Override
				protected void onSuccess() {
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							// The welcome package entry is removed only from ruby-type tabs.
							for (PurchaseTab tab : tabs) {
								if (tab.getType() != PurchaseTabModel.TabType.ruby) {
									continue;
								}

								tab.removeWelcomePackage();
							}
						}
					});
				}

				@Override
				protected void onFailure() {
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							failed = true;
						}
					});
				}

				@Override
				public void dispose() {
					super.dispose();
					if (failed) {
						PurchaseScene.this.closeScene();
					}
				}
			};

			// The dialog is built up front but shown only after the age check passes.
			onHandleAgeVerification(new Runnable() {
				@Override
				public void run() {
					dialog.showScene(PurchaseScene.this);
				}
			});
		}
	}

	private void clickActionCard(final PurchaseItem item) {
		// Without a network connection nothing is sent and an error dialog is shown.
		if (!rootStage.environment.isConnectedNetwork()) {
			new NetworkErrorDialog(rootStage).showScene(PurchaseScene.this);
			return;
		}

		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		// The 0.5 s delay lets the wait indicator appear before the save upload starts.
		addAction(Actions.delay(0.5f, Actions.run(new Runnable() {

			@Override
			public void run() {
				// Save data is uploaded before the store purchase; the purchase is started only
				// after a successful upload.
				rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {

					@Override
					public void onSuccess() {
						String productId = item.model.entity.getProductId();
						// IapCallbackImpl receives the scene and the item and handles the rest of
						// the store result.
						IapCallbackImpl callback = new IapCallbackImpl(PurchaseScene.this, item);
						rootStage.environment.getIapManager().buyProduct(productId, callback);
					}

					@Override
					public void onFailure(int errorNo) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {
									@Override
									public void run() {
										new NetworkErrorDialog(rootStage).showScene(PurchaseScene.this);
									}
								});
							}
						});
					}
				});
			}
		})));
	}

	private void clickShell(final PurchaseItem item) {
		// Price in ruby, captured once so the same value is charged in the data and later shown on
		// the status bar.
		final int cost = item.model.entity.getPrice();
		// ボタンの効果音を無効にする
		item.button.se = null;

		// ルビー不足の場合終了
		int shortRuby = item.model.calcShortRubyCount();
		// With too little ruby the purchase stops; the dialog's button clicks the first tab and
		// closes without its close sound.
		if (shortRuby > 0) {
			new ShortRubyDialog(rootStage, farmScene, shortRuby) {
				@Override
				protected void onClick() {
					tabs.get(0).onClick();
					this.closeSe = null;
					closeScene();
				}
			}.showScene(PurchaseScene.this);
			return;
		}

		PurchaseCoinDialog purchaseCoinDialog = new PurchaseCoinDialog(rootStage, item) {
			@Override
			void onClick() {
				final int addAmount = item.model.entity.getAmount();
				// デルタ更新
				UserDataManager.addShell(rootStage.gameData, addAmount, new ApiCause(ApiCause.CauseType.SHELL_SHOP, "shell_id=" + item.model.entity.getId()));
				UserDataManager.addRuby(rootStage.gameData, -cost, new ApiCause(ApiCause.CauseType.SHELL_SHOP, "shell_id=" + item.model.entity.getId()));
				// 成功時ポップアップ
				String title = LocalizeHolder.INSTANCE.getText("n6title", "");
				String desc = LocalizeHolder.INSTANCE.getText("n6content", "");
				final PurchaseIconNumDialog compDialog = new PurchaseIconNumDialog(rootStage, title, desc, item.imageRegion, addAmount) {
					@Override
					protected void init(Group contentLayer) {
						super.init(contentLayer);
						openSe = null;
						PurchaseScene.this.playVoice("voice/shinchan_1006.mp3");
					}

					@Override
					public void onCloseAnimation() {
						super.onCloseAnimation();

						// ルビーを減らす
						PurchaseScene.this.farmScene.mainStatus.addRuby(-cost);

						rootStage.effectLayer.showGetShell(PurchaseScene.this.farmScene, addAmount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
					}
					
					@Override
					public void dispose() {
						super.dispose();
					}
				};

				// Closes the coin dialog, waits 0.1 s, then shows the completion dialog, running
				// as actions on the shop scene.
				Array<Action> seq = new Array<Action>(true, 4, Action.class);
				seq.add(Actions.run(new Runnable() {

					@Override
					public void run() {
						// 現在のポップアップを閉じる
						closeScene();
					}
				}));
				seq.add(Actions.delay(0.1f));
				seq.add(Actions.run(new Runnable() {

					@Override
					public void run() {
						// 次のポップアップを表示する
						compDialog.showScene(PurchaseScene.this);
					}
				}));

				PurchaseScene.this.addAction(Actions.sequence(seq.toArray()));
			}
		};
		purchaseCoinDialog.showScene(PurchaseScene.this);
	}

	private void checkDialog() {
		// ルビーでのみ、シーン後に表示するダイアログをチェックする
		if (model.currentTab.type != PurchaseTabModel.TabType.ruby) {
			return;
		}

		SceneObject dialog = null;
		if (model.shouldShowFirstPurchaseDialog()) {
			// 初回ルビー購入キャンペーン
			dialog = new FirstPurchaseCampaignDialog(rootStage, farmScene, false);
		}

		// When no campaign dialog is due, the greeting voice plays instead.
		if (dialog == null) {
			playVoice("voice/shinchan_1063.mp3");
			return;
		}

		final SceneObject nextDialog = dialog;
		// The 0.1 s delay shows the campaign dialog one step after the shop layout is built.
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				nextDialog.showScene(PurchaseScene.this);
			}
		})));
	}

	private void clickCampaignDetail() {
		AbstractAnnouncement announcement = getCampaignAnnouncement();
		if (announcement == null) {
			return;
		}

		announcement.showScene(this);
	}

	/**
	 * Returns a new dialog for the current campaign with its checkbox and go-to-shop button
	 * hidden, or null when there is no campaign.
	 */
	private AbstractAnnouncement getCampaignAnnouncement() {
		switch (model.campaign) {
		case sale:
			SaleDialog saleDialog = new SaleDialog(rootStage, farmScene) {
				@Override
				protected void initContent(Group contentLayer) {
					super.initContent(contentLayer);
					hideCheckBox();
				}
			};
			saleDialog.hideGoToShopButton();
			return saleDialog;
		case bonus:
			PurchaseBonusDialog purchaseBonusDialog = new PurchaseBonusDialog(rootStage, farmScene) {
				@Override
				protected void initContent(Group contentLayer) {
					super.initContent(contentLayer);
					hideCheckBox();
				}
			};
			purchaseBonusDialog.hideGotoShopButton();
			return purchaseBonusDialog;
		case none:
		default:
			return null;
		}
	}

	@Override
	public void onGoToInbox() {
	}
	
	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		setShowXPStatusFlg(true);
	}

	private void setShowXPStatusFlg(boolean flg) {
		// The flag goes to showXp when the shop sits in the popup layer and to showXpStride
		// otherwise.
		if (getParent() instanceof PopupLayer) {
			farmScene.mainStatus.showXp = flg;
		} else {
			farmScene.mainStatus.showXpStride = flg;
		}
	}

	public void refreshItemIcons() {
		for (PurchaseTab tabs : tabs) {
			tabs.refreshItemIcons();
		}
	}

	/**
	 * Removes the campaign button from the content layer built in init.
	 */
	public void removeSaleButton() {
		if (campaignDetailButton != null) {
			contentLayer.removeActor(campaignDetailButton);
		}
	}
}
