/*
 * Supplies localized name and detail text; entries without text throw
 * UnsupportedOperationException.
 */
package com.tallerex.kasukabecity.scene.levelup.model;

import com.tallerex.kasukabecity.constant.Lang;

public interface LongTappable {

	String getName(Lang lang) throws UnsupportedOperationException;
	String getDetail(Lang lang) throws UnsupportedOperationException;
}
