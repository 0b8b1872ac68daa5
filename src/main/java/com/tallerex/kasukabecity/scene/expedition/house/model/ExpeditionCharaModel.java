/*
 * Immutable view of one expedition character as built for the selection list. It carries the
 * character's progress levels and its reward and bonus data. It also fits the character's atlas
 * image into a boundary box and sorts by the orders value of the SearchCharacter record passed in.
 */
package com.tallerex.kasukabecity.scene.expedition.house.model;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.framework.RootStage;

public class ExpeditionCharaModel implements Comparable<ExpeditionCharaModel> {

	public final int id;
	public final int rarity;
	public final int level;
	public final int exLevel;
	public final int limitLevel;
	public final Chara chara;
	/**
	 * Only compareTo reads this, so it must be non-null for any model that gets sorted.
	 */
	private final SearchCharacter searchChara;
	public final SelectionCharacterModel.Bonus bonus;
	public final SelectionCharacterModel.Reward reward;

	/**
	 * The constructor throws IllegalArgumentException when SearchCharacterHolder has no record for
	 * id. The looked-up record is not kept; the searchChara argument is stored instead.
	 */
	public ExpeditionCharaModel(int id, Chara chara, SearchCharacter searchChara, SelectionCharacterModel.Reward reward, SelectionCharacterModel.Bonus bonus, int rarity, int level, int exLevel, int limitLevel) {
		this.id = id;
		SearchCharacter searchCharaStatic = SearchCharacterHolder.INSTANCE.findById(id);
		if (searchCharaStatic == null) {
			throw new IllegalArgumentException("invalid id search character id =" + id);
		}

		this.rarity = rarity;
		this.level = level;
		this.exLevel = exLevel;
		this.limitLevel = limitLevel;
		this.chara = chara;
		this.searchChara = searchChara;
		this.bonus = bonus;
		this.reward = reward;
	}

	public String getCharaName(RootStage rootStage) {
		return chara.getName(rootStage.gameData.sessionData.lang);
	}

	public float getBoundaryHeight() {
		return TextureAtlasConstants.REMOTE_SCALE * 35F;
	}

	/**
	 * Fits the packed region inside the given box with one uniform scale, the smaller of the two
	 * ratios. With base scale B, a box of 70 by 100 and a 35 by 25 region gives min(2/B, 4/B) =
	 * 2/B. When the region's height is not above getBoundaryHeight, the else branch shrinks that
	 * by 0.8, giving 1.6/B.
	 */
	public float adjustScale(TextureAtlas.AtlasRegion region, float boundaryHeight, float boundaryWidth) {
		float scaleX;
		float scaleY;
		float limitAdjustScale = 0.8f;
		float scale;
		if ( getBoundaryHeight() < region.getRegionHeight()) {
			scaleX = boundaryHeight / region.packedHeight / CharaImage.UI32_BASE_SCALE;
			scaleY = boundaryWidth / region.packedWidth / CharaImage.UI32_BASE_SCALE;
			scale = Math.min(scaleX, scaleY);
		} else {
			scaleX = boundaryHeight / region.packedHeight / CharaImage.UI32_BASE_SCALE;
			scaleY = boundaryWidth / region.packedWidth / CharaImage.UI32_BASE_SCALE;
			scale = Math.min(scaleX, scaleY);

			scale *= limitAdjustScale;
		}
		return scale;
	}



	@Override
	public int compareTo(ExpeditionCharaModel other) {
		// Sorts ascending by orders; equal orders compare as 0.
		return this.searchChara.orders - other.searchChara.orders;
	}
}
