/*
 * Makes a 70×70 icon for the current ranking event's points. It uses the downloaded icon for the
 * event id when that texture exists, and the common atlas's "common_icon_event2" region otherwise.
 * The image is scaled evenly to fit inside the box and centred.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.RankingEventDataManager;

public class RankingEventPointIcon extends Group {

	public RankingEventPointIcon(RootStage rootStage) {
		setSize(70, 70);

		AtlasImage rankingEventIcon = new AtlasImage(getRankingEventIconRegion(rootStage));
		// The smaller ratio keeps the aspect ratio. For example, a 140×100 image gets min(0.5,
		// 0.7) = 0.5 and shows at 70×50.
		rankingEventIcon.setScale(Math.min(getWidth() / rankingEventIcon.getWidth(), getHeight() / rankingEventIcon.getHeight()));
		addActor(rankingEventIcon);
		PositionUtil.setCenter(rankingEventIcon, 0, 0);
	}

	// Uses the downloaded event icon if present, otherwise the bundled fallback
	private static AtlasRegion getRankingEventIconRegion(RootStage rootStage) {
		// The lookup is keyed by the id of the ranking event held in session data, so that id must
		// be set before this icon is built.
		Texture tex = RankingEventDataManager.getDownloadedPointIconImage(rootStage.gameData.sessionData.rankingEventRes.id, rootStage.gameData);
		if (tex == null) {
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
			return atlas.findRegion("common_icon_event2");
		}
		// The downloaded texture is wrapped as one region that covers the whole texture.
		return new AtlasRegion(tex, 0, 0, tex.getWidth(), tex.getHeight());
	}

}
