/*
 * Connects the game's purchase interface to Google Play Billing. The Android init method builds
 * and connects the billing client. queryPriceStrings caches product details, and buyProduct reads
 * that cache to launch the purchase flow. For each purchased product, the purchase listener and
 * queryPurchasesAsync both save a local receipt, consume the purchase, then post the receipt to
 * the game server. A successful check or an invalid-receipt error removes the local copy. Call
 * initInAppPurchaseAndroid before any other billing call, and run queryPriceStrings before
 * buyProduct so the product details exist.
 */
package com.tallerex.kasukabecity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.utils.Array;
import com.tallerex.common.billing.BillingManager;
import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.api.common.model.ErrorRes;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.api.purchase.PurchaseAndroid;
import com.tallerex.kasukabecity.api.purchase.PurchaseAndroidWelcomePackage;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseAndroidReq;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseAndroidRes;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseAndroidWelcomePackageReq;
import com.tallerex.kasukabecity.api.purchase.model.PurchaseWelcomePackageRes;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.entity.Receipt;
import com.tallerex.kasukabecity.entity.remotedata.Ruby;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.framework.iap.IapCallback;
import com.tallerex.kasukabecity.framework.iap.IapManager;
import com.tallerex.kasukabecity.framework.iap.QueryCallback;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WelcomePackageManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the billing client, the product-details cache and the callback of the purchase in
 * progress; the stage supplies game data, scenes, dialogs, the game thread and the server
 * connection.
 */
public class IapManagerImpl implements IapManager {
	private final RootStage rootStage;
	private final AndroidLauncher androidLauncher;
	/**
	 * Stays null until initInAppPurchaseAndroid runs; every query, purchase and consume call goes
	 * through it.
	 */
	private BillingClient billingClient;
	/**
	 * Grows with each OK product-details response and is not cleared here, so getProductDetails
	 * returns the first entry whose id matches.
	 */
	private List<ProductDetails> productDetailsList;
	private PurchasesUpdatedListener purchasesUpdatedListener;
	/**
	 * Set by buyProduct and read when a consume finishes; a PENDING update clears it, after which
	 * consumes fall back to the stage's default callback.
	 */
	private IapCallback iapCallback;

	public IapManagerImpl(RootStage rootStage, AndroidLauncher androidLauncher) {
		this.rootStage = rootStage;
		this.androidLauncher = androidLauncher;
		this.productDetailsList = new ArrayList<>();
		this.iapCallback = null;
	}

	public void initInAppPurchaseIOS() {
		return;
	}


	public void initInAppPurchaseAndroid() {
		// Updates are acted on only outside the tutorial and while a FarmScene is somewhere on the
		// back stack; otherwise the listener does nothing.
		purchasesUpdatedListener = new PurchasesUpdatedListener() {
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				if (!rootStage.gameData.coreData.isInTutorial()) {
					boolean isExistFarm = false;
					try {
						for (SceneObject so : rootStage.backStack) {
							// The class is loaded by name through this class loader and compared
							// by identity; if loading throws, the update is dropped.
							if (so.getClass() == getClass().getClassLoader().loadClass("com.tallerex.kasukabecity.scene.farm.FarmScene")) {
								isExistFarm = true;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					if (isExistFarm) {
						// A non-OK result, for example a cancelled purchase, only hides the wait
						// indicator.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							// The rest runs on the game thread because it touches scenes, dialogs
							// and the loading layer.
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									// Makes the close-scene check run at most once per batch, even
									// when several purchases in the batch are PENDING.
									boolean isSceneClose = false;
									int size = purchases.size();

									for (int i = 0; i < size; i++) {
										Purchase purchase = purchases.get(i);

										if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
											Logger.debug("onPurchasesUpdated purchases(" + i + ") = " + purchase.toString());
											// Each product id in a purchased purchase gets its own
											// saved receipt and its own handlePurchase call.
											int purchasesSize = purchases.get(i).getProducts().size();
											for (int j = 0; j < purchasesSize; j++) {
												String productId = purchase.getProducts().get(j);
												String signature = purchase.getSignature();
												// The text sent to the server is the purchase's
												// toString with its leading label removed.
												String order = purchase.toString().replace("Purchase. Json: ", "");
												Receipt receipt = saveReceipt(productId, signature, order);
												handlePurchase(purchase, receipt);
											}
										} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
											Logger.debug("IapManagerImpl isSceneClose = " + (isSceneClose ? "true" : "false"));
											if (!isSceneClose) {
												// The top scene closes only if it is not FarmScene
												// and the last purchase in the list is the welcome
												// package product.
												SceneObject currentScene = rootStage.backStack.get(rootStage.backStack.size - 1);
												Purchase pendingPurchase = purchases.get(purchases.size() - 1);
												try {
													if (currentScene.getClass() != getClass().getClassLoader().loadClass("com.tallerex.kasukabecity.scene.farm.FarmScene")) {
														Logger.debug("IapManagerImpl callCloseScene currentScene = " + currentScene.getClass().getName());
														if (pendingPurchase.getProducts().get(0).equals(WelcomePackageManager.getDefaultProductId(rootStage.gameData))) {
															currentScene.closeScene();
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												isSceneClose = true;
											}
											Logger.debug("onQueryPurchasesResponse Purchase PENDING");
											Logger.debug("purchase onPending");
											rootStage.loadingLayer.hideWaitTime(null);
											// The OK button only closes the dialog; the purchase
											// is still pending at this point.
											new MessageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("sh_text40"), true) {
												public void onOk() {
													closeScene();
												}
											}.showScene(rootStage.popupLayer);
											if (iapCallback != null) {
												iapCallback.onPending();
											}
											// With the callback cleared, the later consume of this
											// purchase reports through the stage's default
											// callback.
											iapCallback = null;
										}
									}
								}
							});
						} else {
							rootStage.loadingLayer.hideWaitTime(null);
						}
					}
				}
			}
		};

		// Enabling pending one-time products lets PENDING purchases reach the listener above.
		billingClient = BillingClient.newBuilder(androidLauncher)
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.build();

		billingClientConnection();
	}

	/**
	 * On each disconnect this method calls itself to start a fresh connection.
	 */
	private void billingClientConnection() {
		billingClient.startConnection(new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				billingResult.getResponseCode();
			}

			@Override
			public void onBillingServiceDisconnected() {
				billingClientConnection();
			}
		});
	}

	@Override
	public boolean isProcessing(String productId) {
		return false;
	}


	@Override
	public void sendRemainingReceipts() {
		// Does nothing if the stage, its game data or its local save data is null.
		if (rootStage != null) {
			if (rootStage.gameData != null) {
				if (rootStage.gameData.localSaveData != null) {
					// Each receipt is posted independently, and these callbacks only log. Removal
					// on success or on an invalid-receipt error happens inside the send path.
					for (Receipt receipt : rootStage.gameData.localSaveData.receipts) {
						sendReceipt(receipt, new IapCallback() {

							public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItems) {
								Logger.debug("Resend success id:" + productId + " value:" + coupon.value);
							}



							public void onCancel() {
								Logger.debug("Resend cancel");
							}


							public void onFailure(String productId, int mode) {
								Logger.debug("Resend failed productId:" + productId + " code:" + mode);
							}


							public void onRecover() {
								Logger.debug("Resend recover");
							}


							public void onPending() {
								Logger.debug("Resend pending");
							}


							public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
								Logger.debug("Resend success id:" + productId + " " + Arrays.toString(coupons));
							}
						});
					}
				}
			}
		}
	}


	public void sendRemainingReceipts(final Runnable onSuccess, final Runnable onFailure) {
		// A null or empty list reports success at once on the calling thread, without switching to
		// the game thread.
		if (rootStage.gameData.localSaveData.receipts != null && !rootStage.gameData.localSaveData.receipts.isEmpty()) {
			int counter = rootStage.gameData.localSaveData.receipts.size();

			for (int i = 0; i < counter; i++) {
				final Receipt receipt = rootStage.gameData.localSaveData.receipts.get(i);
				// Only the callbacks of the final receipt in the list report an outcome; results
				// for earlier receipts are just logged.
				final boolean isLastReceipt = i == counter - 1;

				sendReceipt(receipt, new IapCallback() {

					public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItems) {
						Logger.debug("Resend success id:" + productId + " value:" + coupon.value);
						if (!isLastReceipt) {
							return;
						}

						// The outcome depends on the whole list, not just this receipt. With
						// receipts A and B, if A failed and stayed stored, B's success still leads
						// to onFailure.
						if (rootStage.gameData.localSaveData.receipts.isEmpty()) {
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									// Logs in Japanese before running onSuccess, marking the case
									// where the receipt list is now empty.
									Logger.debug("レシート送信して空になった");
									onSuccess.run();
								}
							});
						} else {
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									// Logs in Japanese before running onFailure, marking the case
									// where receipts are still stored.
									Logger.debug("レシート送信したが、未だ残っている");
									onFailure.run();
								}
							});
						}
					}



					// Cancel, failure and recover on the final receipt all lead to onFailure.
					public void onCancel() {
						Logger.debug("Resend cancel");
						if (!isLastReceipt) {
							return;
						}

						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								onFailure.run();
							}
						});

					}


					public void onFailure(String productId, int mode) {
						Logger.debug("Resend failed productId:" + productId + " code:" + mode);
						if (!isLastReceipt) {
							return;
						}

						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								onFailure.run();
							}
						});
					}


					public void onRecover() {
						Logger.debug("Resend recover");
						if (!isLastReceipt) {
							return;
						}

						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								onFailure.run();
							}
						});
					}


					// A pending result runs neither onSuccess nor onFailure.
					public void onPending() {
						Logger.debug("Resend pending");
					}


					public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
						Logger.debug("Resend success id:" + productId + " " + Arrays.toString(coupons));
						if (!isLastReceipt) {
							return;
						}

						// Same rule as the ruby path: success counts only if no stored receipts
						// remain.
						if (rootStage.gameData.localSaveData.receipts.isEmpty()) {
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									Logger.debug("レシート送信して空になった");
									onSuccess.run();
								}
							});
						} else {
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									Logger.debug("レシート送信したが、未だ残っている");
									onFailure.run();
								}
							});
						}
					}
				});
			}
		} else {
			// Logs in Japanese that there are no receipts left to send, then reports success.
			Logger.debug("未送信レシート無し");
			onSuccess.run();
		}
	}


	@Override
	public void queryPriceStrings(Array<String> productIds, QueryCallback queryCallback) {
		// Every id is queried as a one-time in-app product.
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

		int counter = productIds.size;
		for (int i = 0; i < counter; i++) {

			productList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(productIds.get(i))
					.setProductType(BillingClient.ProductType.INAPP)
					.build());
		}

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();

		// Keeps a reference to this object so the anonymous listener can hand it to a new
		// BillingManager.
		IapManagerImpl iapManagerImpl = this;

		billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {

				// Only OK responses add to the cache, but the response is passed on to
				// BillingManager either way.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
						productDetailsList.add(productDetails);
					}

				}

				// The BillingManager is created on the first response, stored on the launcher and
				// reused afterwards.
				if (androidLauncher.billingManager == null) {
					androidLauncher.billingManager = new BillingManager(rootStage, iapManagerImpl);
				}

				// Passes the details list from this response, not the accumulated cache.
				androidLauncher.billingManager.queryAllProductsUseProductDetails(productIds, queryProductDetailsResult.getProductDetailsList(), queryCallback);

			}
		});

	}

	public void buyProduct(final String productId, IapCallback iapCallback) {
		ProductDetails productDetails = getProductDetails(productId);
		// The callback is stored before the null check, so an unknown product leaves it set and no
		// callback method fires.
		this.iapCallback = iapCallback;

		if (productDetails == null) {
			Logger.debug("lapManagerImpl ProductDetail is null! productId = "+ productId);
			return;
		}

		// The offer token comes from the one-time purchase offer, which matches the in-app type
		// used in queryPriceStrings.
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(ImmutableList.of(
						BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(productDetails)
								.setOfferToken(productDetails.getOneTimePurchaseOfferDetails().getOfferToken()) // offerToken は ProductDetails から取得
								.build()
				))
				.build();

		Logger.debug("Billing LaunchBillingFlow" + " productDetails = " + productDetails.toString() + ", offerToken = " + productDetails.getOneTimePurchaseOfferDetails().toString());
		billingClient.launchBillingFlow(androidLauncher, billingFlowParams);
	}

	/**
	 * Picks up purchased items that are still owned, such as those bought while the app was away.
	 * It skips while popups are queued, while the back stack is empty, during the tutorial, or
	 * when no FarmScene is on the back stack.
	 */
	public void queryPurchasesAsync() {
		Logger.debug("IapManagerImpl queryPurchasesAsync call");
		if (rootStage != null) {
			if (rootStage.popupLayer.getQueueSize() > 0) {
				return;
			}

			if (rootStage.backStack.size == 0) {
				return;
			}

			if (rootStage.gameData.coreData.isInTutorial()) {
				return;
			}

			boolean isExistFarm = false;
			try {
				for (SceneObject so : rootStage.backStack) {
					if (so.getClass() == getClass().getClassLoader().loadClass("com.tallerex.kasukabecity.scene.farm.FarmScene")) {
						isExistFarm = true;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (isExistFarm) {
				Logger.debug("IapManagerImpl queryPurchasesAsync existFarm");
				billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
						new PurchasesResponseListener() {
							@Override
							public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

								// Only PURCHASED items are handled here, and unlike the listener
								// this runs without moving to the game thread. PENDING items are
								// ignored.
								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
									int size = purchases.size();
									for (int i = 0; i < size; i++) {
										Purchase purchase = purchases.get(i);

										if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
											Logger.debug("onQueryPurchasesResponse purchases(" + i + ") = " + purchase.toString());

											for (int j = 0; j < purchases.get(i).getProducts().size(); j++) {
												String productId = purchase.getProducts().get(j);
												String signature = purchase.getSignature();
												String order = purchase.toString().replace("Purchase. Json: ", "");
												Receipt receipt = saveReceipt(productId, signature, order);
												handlePurchase(purchase, receipt);
											}
										}
									}
								}
							}
						}
				);
			}
		}
	}

	/**
	 * Consumes first and grants later: the receipt is posted only after an OK consume, so a failed
	 * consume leaves the receipt stored for a later resend.
	 */
	void handlePurchase(Purchase purchase, final Receipt theReceipt) {// 購入トークンを使用する
		Logger.debug("IapManagerImpl handlePurchase call");
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
		ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						// 付与処理を行う
						Logger.debug("handlePurchase onConsumeResponse iapCallback is " + (iapCallback == null ? "null" : "not null"));
						// Uses the callback of the purchase in progress if there is one; otherwise
						// the stage builds a default callback.
						sendReceipt(theReceipt, iapCallback == null ? rootStage.createIapDefaultCallback() : iapCallback);
					}
				}
			}
		};
		billingClient.consumeAsync(consumeParams, consumeResponseListener);
	}

	/**
	 * Linear search of the cache; returns null if the id was never returned by a product-details
	 * query.
	 */
	private ProductDetails getProductDetails(String productId) {
		int size = productDetailsList.size();

		for (int i = 0; i < size; i++) {
			ProductDetails productDetails = productDetailsList.get(i);
			if (productDetails.getProductId().equals(productId)) {
				return productDetails;
			}
		}

		return null;
	}

	/**
	 * Receipts are matched by signature, and if several match the last one wins. Only when none
	 * match is a new type-0 receipt built and stored.
	 */
	public Receipt saveReceipt(String productId, String signature, String order) {
		Receipt theReceipt = null;

		for (Receipt receipt : UserDataManager.getReceipts(rootStage.gameData)) {
			if (receipt.signature.equals(signature)) {
				theReceipt = receipt;
			}
		}

		if (theReceipt == null) {
			theReceipt = new Receipt();
			theReceipt.type = 0;
			theReceipt.productId = productId;
			theReceipt.signature = signature;
			theReceipt.order = order;
			Logger.debug("Save this receipt to local");

			// Locks the same monitor as removeReceipt, so adding and removing receipts do not
			// overlap.
			synchronized (this) {
				UserDataManager.addReceipt(rootStage.gameData, rootStage.saveDataManager, theReceipt);
			}
		}

		return theReceipt;
	}

	public void sendReceipt(final Receipt receipt, final IapCallback callback) {
		Logger.debug("sendReceipt start receipt = " + receipt.toString());
		// Only logs the product ids of all known ruby items; it has no effect on routing.
		for (Ruby ruby : rootStage.gameData.sessionData.rubyHolder.findAll()) {
			Logger.debug("sendReceipt ruby.product_id = " + ruby.product_id);
		}
		// The welcome package product id, taken from game data, selects the welcome package
		// endpoint; every other id uses the ruby endpoint.
		if (receipt.productId.equals(WelcomePackageManager.getDefaultProductId(rootStage.gameData))) {
			sendWelcomePackageReceipt(receipt, callback);
		} else {
			sendRubyReceipt(receipt, callback);
		}
	}

	/**
	 * On success the local receipt is removed. On failure it is removed only when the server error
	 * code is the invalid-receipt code; other failures keep it for sendRemainingReceipts.
	 */
	private void sendWelcomePackageReceipt(final Receipt receipt, final IapCallback callback) {
		PurchaseAndroidWelcomePackageReq req = new PurchaseAndroidWelcomePackageReq();
		req.code = rootStage.gameData.coreData.code;
		req.clientVersion = rootStage.environment.getAppVersion();
		req.signature = receipt.signature;
		req.order = receipt.order;

		final String productUrl = "https://app.game-api.example/c/purchase/welcome_package/android";

		PurchaseAndroidWelcomePackage purchaseAndroidWelcomePackage = new PurchaseAndroidWelcomePackage(productUrl, req, rootStage.gameData.sessionData) {

			public void onSuccess(PurchaseWelcomePackageRes response) {
				super.onSuccess(response);

				Logger.debug("Receipt validation success");
				removeReceipt(receipt);

				// One coupon is collected from each mail in the response, in order.
				int counter = response.mails.length;
				Coupon[] coupons = new Coupon[counter];

				for (int i = 0; i < counter; i++) {
					coupons[i] = response.mails[i].coupon;
				}

				callback.onSuccessWelcomePackage(receipt.productId, coupons);
			}


			public void onFailure(int statusCode, byte[] result) {
				super.onFailure(statusCode, result);
				// A null body gives an empty string. If parsing fails, error stays a new ErrorRes,
				// and its code decides whether the receipt is removed.
				String json = "";
				if (result != null) {
					json = new String(result, ApiConstants.UTF8);
				}
				ObjectMapper mapper = new ObjectMapper();
				ErrorRes error = new ErrorRes();
				try {
					error = mapper.readValue(json, ErrorRes.class);
				} catch (IOException e) {
					Logger.debug("Json parse error. json[" + json + "]");
				}
				if (ApiConstants.INVALID_RECEIPT.equals(error.code)) {
					Logger.debug("Invalid receipt. Remove this receipt from local");
					removeReceipt(receipt);
				}
				// This path always reports failure mode 4; the ruby path uses 11.
				callback.onFailure(receipt.productId, 4);
			}
		};
		rootStage.connectionManager.post(purchaseAndroidWelcomePackage);
	}

	/**
	 * Posts the receipt to the ruby endpoint with the session language. The removal rules match
	 * the welcome package path, and failures report mode 11.
	 */
	public void sendRubyReceipt(final Receipt receipt, final IapCallback callback) {
		PurchaseAndroidReq req = new PurchaseAndroidReq();
		req.code = rootStage.gameData.coreData.code;
		req.lang = rootStage.gameData.sessionData.lang;
		req.clientVersion = rootStage.environment.getAppVersion();
		req.signature = receipt.signature;
		req.order = receipt.order;
		final String productUrl = "https://ext.game-api.example/v2/purchase/android/himawari";
		PurchaseAndroid purchaseAndroid = new PurchaseAndroid(productUrl, req, rootStage.gameData.sessionData) {
			public void onSuccess(PurchaseAndroidRes response) {
				super.onSuccess(response);
				Logger.debug("Receipt validation success");
				removeReceipt(receipt);
				// Passes back the single mail's coupon and the bonus items from the response.
				callback.onSuccess(receipt.productId, response.mail.coupon, response.bonusItems);
			}


			public void onFailure(int statusCode, byte[] result) {
				super.onFailure(statusCode, result);
				String json = "";
				if (result != null) {
					json = new String(result, ApiConstants.UTF8);
				}
				ObjectMapper mapper = new ObjectMapper();
				ErrorRes error = new ErrorRes();
				try {
					error = mapper.readValue(json, ErrorRes.class);
				} catch (IOException e) {
					Logger.debug("Json parse error. json[" + json + "]");
				}
				if (ApiConstants.INVALID_RECEIPT.equals(error.code)) {
					Logger.debug("Invalid receipt. Remove this receipt from local");
					removeReceipt(receipt);
				}

				callback.onFailure(receipt.productId, 11);
			}
		};
		rootStage.connectionManager.post(purchaseAndroid);
	}

	/**
	 * Synchronized on this, the same monitor saveReceipt locks while adding.
	 */
	private synchronized void removeReceipt(Receipt receipt) {
		UserDataManager.removeReceipt(rootStage.gameData, rootStage.saveDataManager, receipt);
	}

	public AndroidLauncher getAndroidLauncher() {
		return androidLauncher;
	}
}
