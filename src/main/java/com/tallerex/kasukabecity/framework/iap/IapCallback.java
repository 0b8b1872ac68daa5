/*
 * Declares the outcomes a purchase can report back: recovery, pending, success with coupon and
 * bonus items, failure code, cancellation and welcome-package success.
 */
package com.tallerex.kasukabecity.framework.iap;

import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;

public interface IapCallback {
  void onRecover();

  void onPending();

  void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItems);

  void onFailure(String productId, int code);

  void onCancel();

  void onSuccessWelcomePackage(String productId, Coupon[] coupons);
}
