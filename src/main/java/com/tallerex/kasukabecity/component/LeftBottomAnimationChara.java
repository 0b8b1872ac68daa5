/*
 * Shop character image that animates two atlas frames and forwards tap gestures to onTap; the
 * atlas must already be loaded in the AssetManager, whose get fails otherwise.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class LeftBottomAnimationChara extends AtlasImageAnimationComponent {
	public LeftBottomAnimationChara(AssetManager assetManager) {
		super(assetManager.get("image/shop32.txt", TextureAtlas.class), new String[] { "shop_illust_chara1-1-1",
				"shop_illust_chara1-1-2" }, new float[] { 1.0f, 0.2f, 0.2f, 0.2f });

		addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				onTap();
			}
		});
	}

	/**
	 * Empty hook run on every tap, which subclasses or anonymous instances can override to react.
	 */
	public void onTap() {
	};
}
