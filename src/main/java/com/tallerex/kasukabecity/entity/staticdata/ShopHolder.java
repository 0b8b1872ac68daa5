/*
 * Holds shop records under "shop" and offers two linear filters over findAll.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class ShopHolder extends AbstractHolder<Shop> {

	public static final ShopHolder INSTANCE = new ShopHolder();

	private ShopHolder() {
		super("shop", Shop.class);
	}

    /**
     * Keeps only items whose unlocked_lv equals lv exactly, not those at or below it.
     * Array.of(Shop.class) builds an Array backed by Shop[].
     */
    public Array<Shop> findByUnlockLevel( int lv ){
        Array<Shop> shops = findAll();
        Array<Shop> returnShops = Array.of(Shop.class);
        for (Shop shop : shops ) {
            if( shop.unlocked_lv == lv ){
                returnShops.add(shop);
            }
        }

        return returnShops;
    }

    /**
     * Matches unbreak_flag against the given value, so passing 1 or 0 selects one set or the
     * other.
     */
    public Array<Shop> findByUnBrakeFlg( int brakeFlg ) {
        Array<Shop> array = new Array<>();
        for (Shop e : findAll()) {
            if (e.unbreak_flag == brakeFlg) {
                array.add(e);
            }
        }
        return array;
    }
}
