/*
 * Draws a row of image sprites: a total-power word followed by the digits of number and, when
 * bonus is positive, a plus sign, the bonus digits and a closing sprite. Digit images come from a
 * ten-slot array filled from the number atlas in the constructor. Each refresh throws away all
 * children and rebuilds them. It first sums the sprite widths to size the group, then places the
 * sprites left to right with an advancing x offset. setNumber and any size change both trigger a
 * refresh.
 */
package com.tallerex.kasukabecity.scene.defence.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.PositionUtil;

public class DefenceAllPowerObject extends Group {
    private TextureAtlas atlas, numberAtlas;
    private int number = 0, bonus = 0;

    /**
     * Slot d holds the image for digit d, keyed by each region's atlas index, so a digit character
     * maps straight to its slot.
     */
    TextureAtlas.AtlasRegion[] numRegions = new TextureAtlas.AtlasRegion[10];

    public DefenceAllPowerObject(AssetManager assetManager) {
        this.atlas = assetManager.get("image/raid/raid.txt", TextureAtlas.class);
        this.numberAtlas = assetManager.get("image/number.txt", TextureAtlas.class);
        // findRegions returns every region sharing this name; an index the atlas lacks leaves that
        // slot null.
        for (TextureAtlas.AtlasRegion num : this.numberAtlas.findRegions("raid_number1")) {
            numRegions[num.index] = num;
        }

        // Touches pass through this display to actors beneath it.
        setTouchable(Touchable.disabled);

        // With number and bonus both 0, nothing is drawn and the width is 0.
        refresh();
    }

    public void setNumber(int number, int bonus) {
        this.number = number;
        this.bonus = bonus;
        refresh();
    }

    public void refresh() {
        // Removing old children first keeps repeated refreshes from stacking images.
        clear();

        // measure the total width first, then lay out the images
        float width = 0;
        if (number > 0) {
            // Each sprite advances x by its width minus an overlap, so the images tuck together:
            // 10 for the word, 5 per digit. For example, a word 100 wide and digits "25" each 20
            // wide give 90 + 15 + 15 = 120.
            width += atlas.findRegion("raid_word_totalpower").getRegionWidth() - 10;
            // The > 0 guard keeps a minus sign from ever reaching parseInt.
            for (int i = 0; i < String.valueOf(number).length(); i++) {
                char c = String.valueOf(number).charAt(i);
                width += numRegions[Integer.parseInt(String.valueOf(c))].getRegionWidth() - 5;
            }
        }

        if (bonus > 0) {
            width += numberAtlas.findRegion("raid_number1_plus").getRegionWidth() - 7;
            for (int i = 0; i < String.valueOf(bonus).length(); i++) {
                char c = String.valueOf(bonus).charAt(i);
                width += numRegions[Integer.parseInt(String.valueOf(c))].getRegionWidth() - 5;
            }
            width += numberAtlas.findRegion("raid_number1_close").getRegionWidth() - 5;
        }

        // Height is fixed at 40 whatever the sprites' heights. A changed width re-enters refresh
        // once through sizeChanged, and the second pass measures the same width, so it stops
        // there.
        setSize(width, 40);

        float offsetX = 0;
        if (number > 0) {
            TextureAtlas.AtlasRegion totalpower = atlas.findRegion("raid_word_totalpower");
            AtlasImage totalpowerImage = new AtlasImage(totalpower);
            addActor(totalpowerImage);
            // The word is anchored by its left middle, while the digits below use their bottom
            // left.
            PositionUtil.setAnchor(totalpowerImage, Align.left, 0 + offsetX, 0);
            offsetX += totalpower.getRegionWidth() - 10;

            for (int i = 0; i < String.valueOf(number).length(); i++) {
                char c = String.valueOf(number).charAt(i);
                TextureAtlas.AtlasRegion region = numRegions[Integer.parseInt(String.valueOf(c))];
                AtlasImage regionImage = new AtlasImage(region);
                addActor(regionImage);
                // region.offsetX is the whitespace the packer trimmed from the left; subtracting
                // it lines up the visible pixels.
                PositionUtil.setAnchor(regionImage, Align.bottomLeft, 0 + offsetX - region.offsetX, 0);
                offsetX += region.getRegionWidth() - 5;
            }
        }

        if (bonus > 0) {
            TextureAtlas.AtlasRegion plus = numberAtlas.findRegion("raid_number1_plus");
            AtlasImage plusImage = new AtlasImage(plus);
            addActor(plusImage);
            PositionUtil.setAnchor(plusImage, Align.bottomLeft, 0 + offsetX - plus.offsetX, 0);
            offsetX += plus.getRegionWidth() - 5;

            for (int i = 0; i < String.valueOf(bonus).length(); i++) {
                char c = String.valueOf(bonus).charAt(i);
                TextureAtlas.AtlasRegion region = numRegions[Integer.parseInt(String.valueOf(c))];
                AtlasImage regionImage = new AtlasImage(region);
                addActor(regionImage);
                PositionUtil.setAnchor(regionImage, Align.bottomLeft, 0 + offsetX - region.offsetX, 0);
                offsetX += region.getRegionWidth() - 5;
            }

            TextureAtlas.AtlasRegion close = numberAtlas.findRegion("raid_number1_close");
            AtlasImage closeImage = new AtlasImage(close);
            addActor(closeImage);
            // The closing sprite is last, so offsetX is not advanced after it.
            PositionUtil.setAnchor(closeImage, Align.bottomLeft, 0 + offsetX - close.offsetX, 0);
        }

    }

    @Override
    protected void sizeChanged() {
        refresh();
    }
}
