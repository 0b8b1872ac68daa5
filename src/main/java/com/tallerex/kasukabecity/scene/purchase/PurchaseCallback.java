/*
 * Callbacks for taps on action cards, coin items or the welcome package, and for switching tabs.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.tallerex.kasukabecity.scene.purchase.layout.PurchaseItem;
import com.tallerex.kasukabecity.scene.purchase.layout.PurchaseTab;

public interface PurchaseCallback {
	void onClickActionCard(PurchaseItem item);

	void onClickCoin(PurchaseItem item);

	void onClickWelcomePackage();

	void onTabSwitch(PurchaseTab tab);
}
