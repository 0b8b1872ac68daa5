/*
 * Decorations newly available at a level, each wrapping a Shop row whose name and unlock text
 * answer the LongTappable queries. getAvailableDecos filters the shops unlocked at a level, and
 * createImageWith builds a DecoImage for the stored shop id and wraps it for layout.
 */
package com.tallerex.kasukabecity.scene.levelup.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.levelup.layout.DecoImageWrapper;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel;

public class UnlockedDeco implements LongTappable {

	private Shop shop;

	private UnlockedDeco(Shop shop) {
		this.shop = shop;
	}

	@Override
	public String getName(Lang lang) {
		return this.shop.getName(lang);
	}

	@Override
	public String getDetail(Lang lang) {
		return this.shop.getUnlockText(lang);
	}

	public DecoImageWrapper.Parent createImageWith(RootStage rootStage) {
		Actor deco = DecoImage.create(rootStage.assetManager, shop.id);
		// Divides size by scale so the actor reports its unscaled size; a width of 200 at scale 2
		// becomes 100.
		deco.setSize(deco.getWidth()/deco.getScaleX(),deco.getHeight()/deco.getScaleY());
		return DecoImageWrapper.wrap(deco);
	}

	public static Array<UnlockedDeco> getAvailableDecos(RootStage stage, int levelAsInt) {
		final Array<Shop> shops = ShopHolder.INSTANCE.findByUnlockLevel(levelAsInt);
		// Capacity is the full shop count; shops skipped below leave part of it unused.
		final Array<UnlockedDeco> list = Array.of(true, shops.size, UnlockedDeco.class);

		for (Shop shop: shops) {
			ShopTabModel.TabType tabType = ShopTabModel.TabType.findByTabNumber(shop.tab_number);
			if(tabType == null) {
			    continue; // not shown in any shop tab
            }
			// Shops whose effect is 10, 11 or 12 are also left out, even when they sit in a tab.
			if(shop.effect == 10 || shop.effect == 11 || shop.effect == 12) {
			    continue;
            }
			list.add(new UnlockedDeco(shop));
		}

		return list;
	}
}
