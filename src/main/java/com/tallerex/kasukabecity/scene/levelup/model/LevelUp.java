/*
 * Gathers what a player receives on reaching a level. The static Level row supplies the ruby and
 * cropland amounts, UnlockedDeco and RewardChara each build their own list for the same level
 * number, and the item unlocked at that level is wrapped in an Option. Getters hand back the
 * stored arrays themselves, not copies.
 */
package com.tallerex.kasukabecity.scene.levelup.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.framework.RootStage;

public class LevelUp {

	private final int level;
	private final Array<UnlockedDeco> decos;
	private final Array<RewardChara> charas;

	private final int ruby;
	private final int cropland;
	private final Option<Item> item;


	private LevelUp(int level, Array<UnlockedDeco> decos, Array<RewardChara> charas,
					int ruby, int cropland, Option<Item> item) {
		this.level = level;
		this.decos = decos;
		this.charas = charas;
		this.ruby = ruby;
		this.cropland = cropland;
		this.item = item;
	}

	/**
	 * Level 5, for instance, yields the decos and characters unlocked at 5 plus that row's
	 * given_ruby and given_hateke amounts.
	 */
	public static LevelUp to(RootStage stage, int levelAsInt) {
		final Level level = LevelHolder.INSTANCE.findById(levelAsInt);
		final Array<UnlockedDeco> decos = UnlockedDeco.getAvailableDecos(stage, levelAsInt);
		final Array<RewardChara> charas = RewardChara.getRewardCharas(stage, levelAsInt);

		// Option.of turns a null lookup result into the shared empty Option, which makes
		// RewardItem.canShow return false.
		Option<Item> item = Option.of(ItemHolder.INSTANCE.findByUnlockedLevel(levelAsInt));

		return new LevelUp(
				levelAsInt, decos, charas,
				level.given_ruby, level.given_hateke, item);
	}

	public int getLevel() {
		return this.level;
	}

    public String getLevelAsString() {
        return String.format("%d", this.level);
    }

	public Array<UnlockedDeco> getUnlockedDecos() {
		return this.decos;
	}

	public Array<RewardChara> getRewardCharas() {
		return this.charas;
	}

	/**
	 * Always returns three entries in the order ruby, cropland, item, even when an amount is 0 or
	 * no item exists; each entry's canShow decides whether it is worth showing.
	 */
	public Array<Reward> getRewardsExceptForChara() {
		final Array<Reward> ret = Array.of(true, 3, Reward.class);

		ret.add(new RewardRuby(this.ruby));
		ret.add(new RewardCropLand(this.cropland));

		ret.add(new RewardItem(this.item));
		return ret;
	}
}
