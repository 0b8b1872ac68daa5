/*
 * Character rewards for a level. getRewardCharas reads the Level row's defence and search
 * character ids and yields at most two entries, defence first. createImage builds a display actor
 * sized to its scaled region, and createGetIcon picks the matching badge from the lvup atlas.
 */
package com.tallerex.kasukabecity.scene.levelup.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.framework.RootStage;

public class RewardChara {

	public enum Type {
		DEFENCE,
		EXPEDITION
	}

	public final Type type;
	private final int id;

	private RewardChara(Type t, int id) {
		this.type = t;
		this.id = id;
	}

	public static Array<RewardChara> getRewardCharas(RootStage stage, int levelAsInt) {
		Level level = LevelHolder.INSTANCE.findById(levelAsInt);
		int given_defence_character = level.given_defence_character;

		int given_search_character = level.given_search_character;

		Array<RewardChara> rewards = new Array<>();
		// An id of 0 means no character; a level granting both yields [DEFENCE id, EXPEDITION id].
		if (given_defence_character != 0) {
			rewards.add(new RewardChara(Type.DEFENCE, given_defence_character));
		}
		if (given_search_character != 0) {
			rewards.add(new RewardChara(Type.EXPEDITION, given_search_character));
		}
		return rewards;
	}

	public Actor createImage(AssetManager assetManager) {
		if(type == Type.EXPEDITION) {
			CharaImage charaImage = new CharaImage(assetManager, CharaHolder.INSTANCE.findById(this.id), 8);

			Group grp = new Group();
			grp.addActor(charaImage);
			// Shifts the image back by layer1's packing offset, scaled by BASE_SCALE, so the
			// packed region's corner sits at the group origin.
			charaImage.setPosition(
					-charaImage.layer1.getAtlasRegion().offsetX * CharaImage.BASE_SCALE,
					-charaImage.layer1.getAtlasRegion().offsetY * CharaImage.BASE_SCALE);

			Group ret = new Group();
			grp.setScale(0.95f);
			ret.addActor(grp);
			// Group scale does not change a group's reported size, so the outer group's size is
			// set by hand to the packed size times BASE_SCALE and the same 0.95 used on the inner
			// group.
			ret.setSize(charaImage.layer1.getAtlasRegion().packedWidth * CharaImage.BASE_SCALE * 0.95f,
					charaImage.layer1.getAtlasRegion().packedHeight * CharaImage.BASE_SCALE * 0.95f);
			return ret;

		} else {
			TextureAtlas atlas = assetManager.get(TextureAtlasConstants.RAID_CHARA, TextureAtlas.class);
			// Defence characters use the region "d-" plus the id, so id 3 reads region d-3.
			TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion("d-" + this.id);

			AtlasImage atlasImage = new AtlasImage(atlasRegion);

			Group grp = new Group();
			grp.addActor(atlasImage);
			atlasImage.setPosition(-atlasRegion.offsetX, -atlasRegion.offsetY);

			Group ret = new Group();
			// The same scale sets the inner group's scale and the outer group's size, keeping the
			// two in step.
			float scale = 450f / 95 / TextureAtlasConstants.REMOTE_SCALE;
			grp.setScale(scale);
			ret.addActor(grp);
			ret.setSize(atlasRegion.packedWidth * scale, atlasRegion.packedHeight * scale);

			return ret;
		}

	}

	/**
	 * EXPEDITION gets the expedition badge; every other type, which here means DEFENCE, gets the
	 * defence badge.
	 */
	public Actor createGetIcon(AssetManager assetManager) {
		AtlasImage iconImage;
		if(type == Type.EXPEDITION) {
			TextureAtlas atlas = assetManager.get("image/lvup.txt", TextureAtlas.class);
			TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion("LvUP_expedition_get");
			iconImage  = new AtlasImage(atlasRegion);
		} else {
			TextureAtlas atlas = assetManager.get("image/lvup.txt", TextureAtlas.class);
			TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion("LvUP_defence_get");
			iconImage  = new AtlasImage(atlasRegion);
		}

		return iconImage;
	}
}
