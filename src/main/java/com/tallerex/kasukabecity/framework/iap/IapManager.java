/*
 * Declares the purchase service: platform setup, buying a product with an IapCallback, price
 * lookup through a QueryCallback, purchase queries, resending remaining receipts and a per-product
 * busy check.
 */
package com.tallerex.kasukabecity.framework.iap;

import com.badlogic.gdx.utils.Array;

public interface IapManager {
  void initInAppPurchaseIOS();

  void initInAppPurchaseAndroid();

  void buyProduct(String productId, IapCallback callback);

  void queryPriceStrings(Array<String> productIds, QueryCallback callback);

  void queryPurchasesAsync();

  void sendRemainingReceipts();

  void sendRemainingReceipts(Runnable success, Runnable failure);

  boolean isProcessing(String productId);
}
