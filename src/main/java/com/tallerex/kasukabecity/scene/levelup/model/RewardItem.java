/*
 * Item reward built from the Option that LevelUp fills with the item unlocked at a level. Atlas,
 * region, name, detail and id all read the item, so on an empty Option they throw
 * NoSuchElementException; check canShow first. Type, amount, width and the flags do not depend on
 * the item.
 */
package com.tallerex.kasukabecity.scene.levelup.model;

import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.scene.levelup.LevelUpMainComponent;

public class RewardItem implements Reward {

	private final Option<Item> item;

	public RewardItem(Option<Item> item) {
		this.item = item;
	}

    @Override
	public boolean canShow() {
		return !this.item.isEmpty();
	}

	@Override
	public String getAtlas() {
		// The mapper ignores the item, yet routing through map makes an absent item throw instead
		// of returning the atlas name.
		return this.item.map(new Option.Function<Item, String>() {
			@Override
			public String apply(Item i) {
				return TextureAtlasConstants.ITEM;
			}

		}).get();
	}

	@Override
	public String getRegion() {
		return this.item.map(new Option.Function<Item, String>() {

			@Override
			public String apply(Item i) {
				// An item with id 12 gives region item12.
				return String.format("item%d", i.id);
			}
		}).get();
	}

	@Override
	public float getWidth() {
		return LevelUpMainComponent.getRewardItemWidth();
	}

	@Override
	public String getName(final Lang lang) throws UnsupportedOperationException {
		return this.item.map(new Option.Function<Item, String>() {

			@Override
			public String apply(Item i) {
				return i.getName(lang);
			}

		}).get();
	}

	@Override
	public String getDetail(final Lang lang) throws UnsupportedOperationException {
		return this.item.map(new Option.Function<Item, String>() {

			@Override
			public String apply(Item i) {
				return i.getUnlockText(lang);
			}

		}).get();
	}

	@Override
	public Type getType() {
		return Type.ITEM;
	}

	@Override
	public int getAmount() {
		// A fixed amount of 3, whichever item it is.
		return 3;
	}

	@Override
	public int getId() {
		return this.item.get().id;
	}

	@Override
	public boolean hasPop() {
		// All three display flags are true for items, unlike cropland, which sets none.
		return true;
	}

	@Override
	public boolean isGetEffect() {
		return true;
	}

	@Override
	public boolean isNewItem() {
		return true;
	}
}
