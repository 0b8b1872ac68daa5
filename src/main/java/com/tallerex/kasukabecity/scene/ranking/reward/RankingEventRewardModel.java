/*
 * Immutable values for one reward tile: the icon type, the item id (0 for currencies), the amount,
 * whether the tile uses the pink base, and whether it is drawn at full colour.
 */
package com.tallerex.kasukabecity.scene.ranking.reward;

import com.tallerex.kasukabecity.component.GeneralIcon.IconType;

public class RankingEventRewardModel {
	public final IconType type;
	public final int id;
	public final int count;
	public final boolean isRedStar;
	public final boolean enabled;

	public RankingEventRewardModel(IconType type, int id, int count, boolean isRedStar, boolean enabled) {
		this.type = type;
		this.id = id;
		this.count = count;
		this.isRedStar = isRedStar;
		this.enabled = enabled;
	}
}
