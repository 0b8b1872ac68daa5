/*
 * Indexes the ruby list from a login response by product_id for lookup by product id. It can also
 * return every ruby sorted by id. Each load discards the previous contents, so the holder always
 * reflects the latest LoginRes passed in.
 */
package com.tallerex.kasukabecity.entity.remotedata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.api.user.model.LoginRes;

public class RubyHolder {
	/**
	 * The 32 is only an initial capacity; the map grows past it.
	 */
	private final ObjectMap<String, Ruby> map = new ObjectMap<String, Ruby>(32);

	public RubyHolder() {

	}

	/**
	 * Rows sharing a product_id collapse to one, and the later row in the list wins.
	 */
	public void load(LoginRes loginRes) {
		map.clear();
		for (Ruby e : loginRes.resourceList.rubyList) {
			map.put(e.product_id, e);
		}
	}

	/** @return ルビー一覧をソートして返す */
	public Array<Ruby> findAll() {
		Array<Ruby> ruby = new Array<Ruby>(32);
		// The values are copied into a fresh Array, so sorting it never reorders the map and
		// callers may modify the result.
		ruby.addAll(this.map.values().toArray());
		ruby.sort();
		return ruby;
	}

	public Ruby findByProductId(String productId) {
		// A null id returns null without touching the map.
		if (productId == null) return null;
		return this.map.get(productId);
	}

	/** 登録されている product_id 一覧を返す */
	public Array<String> findAllProductIds() {
		// The result follows the map's internal order rather than sorted order, and is typed
		// String so it can be read as a String array.
		return this.map.keys().toArray(new Array<String>(false, this.map.size, String.class));
	}
}
