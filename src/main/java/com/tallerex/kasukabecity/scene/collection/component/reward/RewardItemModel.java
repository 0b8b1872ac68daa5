/*
 * Per-position state for a collection reward cell: whether the slot carries a reward, its type,
 * and whether the player has reached it. The constructor derives complete and newStar by comparing
 * the position with two star counts from the collection tab type. It also maps the numeric
 * reward_type in the data onto RewardType. Each enum constant builds its own icon actor and picks
 * the id for its info reward type. The model's getIconImage and getInfoRewardTypeId forward to it,
 * so both are valid only when isReward is true.
 */
package com.tallerex.kasukabecity.scene.collection.component.reward;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.CollectionData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.collection.layout.CollectionTab;

public class RewardItemModel {

	private boolean newStar = false;
	private boolean complete = false;

	public final int position;
	public final CollectionData collection;
	private final CollectionTab.Type type;
	/**
	 * False when no CollectionData was given; rewardType then stays null.
	 */
	private final boolean reward;
	private RewardType rewardType;

	public RewardItemModel(CollectionData collection, GameData gameData, CollectionTab.Type type, int position) {
		this.position = position;
		this.collection = collection;
		this.type = type;
		if (collection == null) {
			reward = false;
		} else {
			reward = true;
			rewardType = RewardType.getType(collection.reward_type);
		}

		int oldStarCount = type.getStarDisplayCount(gameData);
		int starCount = type.getStarCount(gameData);
		// Every position up to the current star count is complete.
		if (position <= starCount) {
			complete = true;
		}
		// New stars are the positions in (oldStarCount, starCount]: with 3 displayed and 5 earned,
		// positions 4 and 5 are new, and 1 to 5 are complete.
		if (oldStarCount < position && position <= starCount) {
			newStar = true;
		}
	}

	/**
	 * Each constant pairs the data's reward_type code with a second number returned by
	 * getInfoRewardType.
	 */
	public enum RewardType {
		ruby(RewardType.REWARD_TYPE_RUBY, 4) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData collection) {
				TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
				return new AtlasImage(atlas.findRegion("common_icon_money2"));
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return 0;
			}
		},
		shell(RewardType.REWARD_TYPE_SHELL, 3) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData collection) {
				TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
				return new AtlasImage(atlas.findRegion("common_icon_money1"));
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return 0;
			}
		},
		item(RewardType.REWARD_TYPE_ITEM, 5) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData collection) {
				TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
				// The region name is "item" followed by reward_id, so reward_id 12 looks up
				// item12.
				return new AtlasImage(atlas.findRegion("item" + collection.reward_id));
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return collection.reward_id;
			}
		},
		deco(RewardType.REWARD_TYPE_DECO, 6) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData collection) {
				return DecoImage.create(rootStage.assetManager, collection.reward_id);
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return collection.reward_id;
			}
		},
		expedition(RewardType.REWARD_TYPE_EXPEDITION_CHARA, 16) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData collection) {
				CharaImage charaImage = new CharaImage(rootStage.assetManager,
						CharaHolder.INSTANCE.findById(collection.reward_id), 8, true);
				Group charaGroup = new Group();
				charaGroup.addActor(charaImage);
				// Shifts the image back by its atlas trim offset, scaled by UI32_BASE_SCALE, so
				// the packed pixels begin at the group's origin. bigGroup is then sized to the
				// packed region at the same scale, so callers can scale and center it by that
				// size.
				charaImage.setPosition(
						-charaImage.layer1.getAtlasRegion().offsetX * CharaImage.UI32_BASE_SCALE,
						-charaImage.layer1.getAtlasRegion().offsetY * CharaImage.UI32_BASE_SCALE);

				Group bigGroup = new Group();
				charaGroup.setScale(1);
				bigGroup.addActor(charaGroup);
				bigGroup.setSize(charaImage.layer1.getAtlasRegion().packedWidth * CharaImage.UI32_BASE_SCALE * 1,
						charaImage.layer1.getAtlasRegion().packedHeight * CharaImage.UI32_BASE_SCALE * 1);
				return bigGroup;
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return collection.reward_id;
			}
		},
		defence(RewardType.REWARD_TYPE_DEFENCE_CHARA, 17) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData collection) {
				TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.RAID_CHARA, TextureAtlas.class);
				TextureAtlas.AtlasRegion region = atlas.findRegion("d-" + collection.reward_id);
				final AtlasImage charaImage = new AtlasImage(region);
				Group charaGroup = new Group();
				charaGroup.addActor(charaImage);
				charaImage.setPosition(-region.offsetX, -region.offsetY);

				Group bigGroup = new Group();
				// The inner group is scaled by 6 / REMOTE_SCALE, and bigGroup's size uses the same
				// factor so its bounds match what is drawn.
				float scale = 6f / TextureAtlasConstants.REMOTE_SCALE;
				charaGroup.setScale(scale);
				bigGroup.addActor(charaGroup);
				bigGroup.setSize(region.packedWidth * scale, region.packedHeight * scale);
				return bigGroup;
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return collection.reward_id;
			}
		},
		icon(RewardType.REWARD_TYPE_ICON, 19) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData collection) {
				// Icon and nickname rewards provide no actor, so callers must handle null.
				return null;
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return 0;
			}
		},
		nickname(RewardType.REWARD_TYPE_NICKNAME, 20) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData collection) {
				return null;
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return 0;
			}
		};

		static final int REWARD_TYPE_RUBY = 1;
		static final int REWARD_TYPE_SHELL = 2;
		static final int REWARD_TYPE_ITEM = 3;
		static final int REWARD_TYPE_DECO = 4;
		static final int REWARD_TYPE_EXPEDITION_CHARA = 16;
		static final int REWARD_TYPE_DEFENCE_CHARA = 17;
		static final int REWARD_TYPE_ICON = 19;
		static final int REWARD_TYPE_NICKNAME = 20;

		private final int type;
		private final int infoRewardType;

		RewardType(int type, int infoRewardType) {
			this.type = type;
			this.infoRewardType = infoRewardType;
		}

		public int getInfoRewardType() {
			return infoRewardType;
		}

		/**
		 * Unknown codes, such as 5, throw IllegalArgumentException, which the model constructor
		 * does not catch.
		 */
		public static RewardType getType(int type) {
			switch (type) {
				case REWARD_TYPE_RUBY:
					return ruby;
				case REWARD_TYPE_SHELL:
					return shell;
				case REWARD_TYPE_ITEM:
					return item;
				case REWARD_TYPE_DECO:
					return deco;
				case REWARD_TYPE_EXPEDITION_CHARA:
					return expedition;
				case REWARD_TYPE_DEFENCE_CHARA:
					return defence;
				case REWARD_TYPE_ICON:
					return icon;
				case REWARD_TYPE_NICKNAME:
					return nickname;
			}
			throw new IllegalArgumentException("invalid type");
		}

		abstract public Actor getIconImage(RootStage rootStage, CollectionData collection);
		/**
		 * Ruby, shell, icon and nickname return 0; item, deco, expedition and defence return
		 * reward_id.
		 */
		abstract public int getInfoRewardTypeId(CollectionData collection);
	}

	public RewardType getRewardType() {
		return rewardType;
	}

	public boolean isReward() {
		return reward;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isNewStar() {
		return newStar;
	}

	/**
	 * Dereferences rewardType, which is null for positions without a reward.
	 */
	public Actor getIconImage(RootStage rootStage) {
		return rewardType.getIconImage(rootStage, collection);
	}

	public int getInfoRewardTypeId() {
		return rewardType.getInfoRewardTypeId(collection);
	}

	/**
	 * Passes the position as a string to the tab type's reward text.
	 */
	public String getBonusNote() {
		return type.getRewardText(Integer.toString(position));
	}
}
