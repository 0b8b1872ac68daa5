/*
 * Holds the setting rows under "setting". getSetting returns the row whose id is 0.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class SettingHolder extends AbstractHolder<Setting> {

	private static final int ID = 0;

	public static final SettingHolder INSTANCE = new SettingHolder();

	private SettingHolder() {
		super("setting", Setting.class);
	}
	
	/**
	 * Looks up only key 0, so other rows are never returned here.
	 */
	public Setting getSetting(){
		return map.get(ID);
	}
}
