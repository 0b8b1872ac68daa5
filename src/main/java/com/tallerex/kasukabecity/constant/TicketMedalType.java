/*
 * Pairs each ticket or medal kind with an API detail type, a numeric id and an icon type, and
 * finds a kind from its id.
 */
package com.tallerex.kasukabecity.constant;

import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.entity.ApiDetail;

public enum TicketMedalType {
	FREE_MARKET(ApiDetail.Type.ROULETTE_TICKET, 1, IconType.FREE_MARKET_TICKET),
	GACHA_MEDAL(ApiDetail.Type.GACHA_MEDAL, 2, IconType.GACHA_MEDAL);

	public final ApiDetail.Type api;
	public final int id;
	public final IconType iconType;

	private TicketMedalType(ApiDetail.Type api, int id, IconType iconType) {
		this.api = api;
		this.id = id;
		this.iconType = iconType;
	}

	/**
	 * Scans values() in order and returns the first kind whose id matches, or null for an unknown
	 * id such as 3.
	 */
	static public TicketMedalType valueOf(int id) {
		for (TicketMedalType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
