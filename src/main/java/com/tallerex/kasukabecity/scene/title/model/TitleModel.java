/*
 * Reports whether the device locale differs from the one seen when the class was loaded, and
 * checks this only on Android.
 */
package com.tallerex.kasukabecity.scene.title.model;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.Logger;

import java.util.Locale;

public class TitleModel {
	/**
	 * Captured once at class load, so the comparison is against the locale at that moment rather
	 * than at construction.
	 */
	private static Locale locale = Locale.getDefault();

	public TitleModel(GameData gameData) {
	}

	public boolean isLangChanged() {
		// Every other platform reports no change.
		if (Gdx.app.getType() != Application.ApplicationType.Android) {
			return false;
		}

		Locale currentLocale = Locale.getDefault();
		Logger.debug("Locale:" + currentLocale + " StartLocale:" + locale);
		if (!locale.equals(currentLocale)) {
			return true;
		}

		return false;
	}
}
