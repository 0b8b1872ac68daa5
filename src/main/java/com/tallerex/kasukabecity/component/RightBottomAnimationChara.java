/*
 * Character animation built from eight frames of the shop atlas, which must already be loaded. The
 * frames step through suffixes 1, 2, 3, 2, 1, 2, 3, 4, and the base component receives one timing
 * value, 0.2.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class RightBottomAnimationChara extends AtlasImageAnimationComponent {

    public RightBottomAnimationChara(AssetManager manager) {
        super(manager.get("image/shop.txt", TextureAtlas.class), new String[] { "shop_illust_chara2-1-1", "shop_illust_chara2-1-2", "shop_illust_chara2-1-3",
                "shop_illust_chara2-1-2", "shop_illust_chara2-1-1", "shop_illust_chara2-1-2", "shop_illust_chara2-1-3", "shop_illust_chara2-1-4" }, new float[] { 0.2f });
    }

}
