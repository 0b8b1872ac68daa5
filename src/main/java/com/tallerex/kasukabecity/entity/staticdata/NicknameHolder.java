/*
 * Holds nickname records under "nickname". The private constructor makes INSTANCE the only
 * instance.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class NicknameHolder extends AbstractHolder<Nickname>{

	public static final NicknameHolder INSTANCE = new NicknameHolder();

	private NicknameHolder() {
		super("nickname", Nickname.class);
	}

	@Override
	protected boolean custom(Nickname e) {
		// Returns true only for enable_flag 1. A value of 0, 2 or anything else gives false.
		if (e.enable_flag == 1) {
			return true;
		} else {
			return false;
		}
	}
}
