/*
 * Shows a rarity as a row of up to four identical stars, all created hidden and then made visible
 * from the left according to the rarity. The group is sized to 4.5 star widths by one star height.
 * Each star is centred with a further 40-unit step to the right, and the whole group is then drawn
 * at 60% scale.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class RareStarStatus extends Group {
    public RareStarStatus(RootStage rootStage, int rarity) {
        // 最初から全て非表示にして配置
        // 表示はrarityに応じて重ねて表示のようにする
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common/common.txt");
        AtlasImage first = new AtlasImage(commonAtlas.findRegion("common_rarestar_big"));
        AtlasImage second = new AtlasImage(commonAtlas.findRegion("common_rarestar_big"));
        AtlasImage third = new AtlasImage(commonAtlas.findRegion("common_rarestar_big"));
        AtlasImage forth = new AtlasImage(commonAtlas.findRegion("common_rarestar_big"));
        first.setVisible(false);
        second.setVisible(false);
        third.setVisible(false);
        forth.setVisible(false);
        Array<AtlasImage> stars = Array.with(first, second, third, forth);

        setSize(first.getWidth() * 4.5f, first.getHeight());
        addActor(first);
        addActor(second);
        addActor(third);
        addActor(forth);
        PositionUtil.setCenter(first, 0, 0);
        // Offsets are measured from the group centre, so the stars run rightward from it at 0, 40,
        // 80 and 120.
        PositionUtil.setCenter(second, 40, 0);
        PositionUtil.setCenter(third, 80, 0);
        PositionUtil.setCenter(forth, 120, 0);

        setScale(0.6f);

        // 表示に加える
        for (int i = 0; i < rarity; i++) {
            stars.get(i).setVisible(true);
        }
    }
}
