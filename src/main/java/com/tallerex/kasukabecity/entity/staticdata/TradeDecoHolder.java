/*
 * Exposes the trade_deco table as TradeDeco rows through INSTANCE; the private constructor
 * prevents other instances.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class TradeDecoHolder extends AbstractHolder<TradeDeco> {

	public static TradeDecoHolder INSTANCE = new TradeDecoHolder();

	private TradeDecoHolder() {
		super("trade_deco" , TradeDeco.class);
	}
}
