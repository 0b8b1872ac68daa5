/*
 * Exposes the trade_item table as TradeItem rows through INSTANCE; the private constructor
 * prevents other instances.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class TradeItemHolder extends AbstractHolder<TradeItem> {
	
	public static TradeItemHolder INSTANCE = new TradeItemHolder();

	private TradeItemHolder() {
		super("trade_item", TradeItem.class);
	}
}
