/*
 * Loads "animation_link" and selects rows by shop, character, type and mode. Each search walks
 * INSTANCE's rows in file order. The find-style wrappers pin chara 0 and a fixed type or mode, and
 * delegate to find, which logs and returns null on a miss. findStartFunc reads the shop's
 * function_type from FunctionDecoHolder to choose the mode, so that holder must be loaded too.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.framework.Logger;

public class AnimationLinkHolder extends AbstractHolder<AnimationLink> {

	public static final AnimationLinkHolder INSTANCE = new AnimationLinkHolder();

	public AnimationLinkHolder() {
		super("animation_link", AnimationLink.class);
	}

	public Array<AnimationLink> getCharas(int shopId) {
		// Built with the element class so the backing array is typed AnimationLink.
		Array<AnimationLink> animationLinks = new Array<AnimationLink>(AnimationLink.class);

		for (AnimationLink animationLink : AnimationLinkHolder.INSTANCE.map.values()) {
			if (animationLink.shop_id == shopId && animationLink.animation_mode == 1) {
				animationLinks.add(animationLink);
			}
		}

		// Puts the matches in ascending id order instead of file order.
		animationLinks.sort();
		return animationLinks;
	}

	/**
	 * All four keys must match. The first row in file order is returned, and a miss is logged and
	 * yields null.
	 */
	public AnimationLink find(int shopId, int charaId, int animationType, int animationMode) {
		for (AnimationLink animationLink : AnimationLinkHolder.INSTANCE.map.values()) {

			if (animationLink.shop_id == shopId) {
				if (animationLink.chara_id == charaId) {
					if (animationLink.animation_type == animationType) {
						if (animationLink.animation_mode == animationMode) { return animationLink; }
					}
				}
			}
		}
		Logger.debug("NOT FOUND LINK:shopId=" + shopId + "/chara=" + charaId + "/type=" + animationType + "/mode:" + animationMode);
		return null;
	}

	public Array<AnimationLink> findStartFunc(int shopId, int animationType) {
		int animationMode;

		// A function_type of 2 selects mode-3 rows, and any other value selects mode-1 rows.
		if (FunctionDecoHolder.INSTANCE.findByShopId(shopId).function_type == 2) {
			animationMode = 3;
		} else {
			animationMode = 1;
		}
		Array<AnimationLink> animationLinks = new Array<AnimationLink>();
		for (AnimationLink animationLink : AnimationLinkHolder.INSTANCE.map.values()) {

			if (animationLink.shop_id == shopId && animationLink.animation_type == animationType && animationLink.animation_mode == animationMode) {
				animationLinks.add(animationLink);
			}
		}
		// An empty result is logged but still returned, never null.
		if (animationLinks.size == 0) {
			Logger.debug("NOT FOUND LINK:shopId=" + shopId + "/type=" + animationType);
		}
		return animationLinks;
	}

	/**
	 * Matches shop and chara only, ignoring type and mode, so the first such row in file order
	 * wins.
	 */
	public AnimationLink getStartFuncAnimationLink(int charaId, int shopId) {

		for (AnimationLink animationLink : AnimationLinkHolder.INSTANCE.map.values()) {
			if (animationLink.shop_id == shopId) {
				if (animationLink.chara_id == charaId) { return animationLink; }
			}
		}
		return null;
	}

	public AnimationLink findActiveFunc(int shopId, int animationType) {
		return find(shopId, 0, animationType, 2);
	}

	public AnimationLink findTap(int shopId) {
		return find(shopId, 0, 0, 1);
	}

	public AnimationLink findUnlockingFunc(int id, int animationType) {
		return find(id, 0, animationType, 5);
	}

	public AnimationLink findAnimationDeco(int id) {
		return find(id, 0, 0, 0);
	}

	/**
	 * Same as findStartFunc with animation type 0.
	 */
	public Array<AnimationLink> findPick(int id) {
		return findStartFunc(id, 0);
	}
}
