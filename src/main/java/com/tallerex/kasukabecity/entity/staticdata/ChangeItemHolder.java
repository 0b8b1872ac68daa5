/*
 * Loads "change_item"; the constructor is private, so INSTANCE is the only holder.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class ChangeItemHolder extends AbstractHolder<ChangeItem> {
	public static final ChangeItemHolder INSTANCE = new ChangeItemHolder();

	private ChangeItemHolder() {
		super("change_item", ChangeItem.class);
	}
}
