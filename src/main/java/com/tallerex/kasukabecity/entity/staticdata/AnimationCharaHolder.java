/*
 * Loads "animation_chara" and finds rows by linear scans in file order. One lookup returns the
 * first row for a character and animation pair; the other gathers every row for an animation.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class AnimationCharaHolder extends AbstractHolder<AnimationChara> {

	public static final AnimationCharaHolder INSTANCE = new AnimationCharaHolder();

	public AnimationCharaHolder() {
		super("animation_chara", AnimationChara.class);
	}

	public AnimationChara findAnimation(int character_id, int animationId) {
		// The scan reads the shared INSTANCE's rows, not this object's, and the first match in
		// file order wins.
		for (AnimationChara animationChara : AnimationCharaHolder.INSTANCE.map.values()) {

			if (animationChara.character_id == character_id && animationChara.animation_id == animationId) { return animationChara; }
		}
		return null;
	}

	/**
	 * Returns an empty Array, never null, when nothing matches.
	 */
	public Array<AnimationChara> findByAnimationId(int animationId) {
		Array<AnimationChara> animationCharas = new Array<AnimationChara>();
		for (AnimationChara animation : this.map.values()) {
			if (animation.animation_id == animationId) {
				animationCharas.add(animation);
			}
		}
		return animationCharas;
	}
}
