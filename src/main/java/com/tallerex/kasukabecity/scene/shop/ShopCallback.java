/*
 * Receives the actions a ShopItem detects: shortfalls, deploy requests, info taps, locked and
 * sold-out clicks, and tab switches. Each call passes the item and, where relevant, the status tag
 * involved.
 */
package com.tallerex.kasukabecity.scene.shop;

import com.tallerex.kasukabecity.scene.shop.model.ShopItemModel;

public interface ShopCallback {
	void onClickShort(ShopItem shopItem, ShopItemModel.ShopItemStatusModel status);

	void onClickRubyShort(ShopItem shopItem, ShopItemModel.ShopItemStatusModel status);

	void onDeployNewDeco(ShopItem shopItem, ShopItemModel.ShopItemStatusModel status);

	void onDeployFromStorage(ShopItem shopItem);

	void onDeployMultiNewDeco(ShopItem shopItem);

	void onClickInfoIcon(ShopItem shopItem);

	void onClickLocked(ShopItem shopItem);

	void onClickSoldOut(ShopItem shopItem);

	void onTabSwitch(ShopTab nextTab);
}
