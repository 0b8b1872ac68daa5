/*
 * Draws an integer as a row of atlas digit images, centred horizontally in the group and
 * vertically at half its height. The constructor loads the ten digit regions for the chosen
 * NumberType and a plus-sign region. Changes to the number, the plus flag or the group's size call
 * refresh, which discards the old images and rebuilds the row. startKirakira places pooled sparkle
 * effects over the rightmost images.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.tallerex.kasukabecity.component.AtlasImage;

public class BattleNumber extends Group {
    /**
     * Holds the summed width of the digit images only; the plus image is not counted, and this
     * value drives centring and getImageWidth.
     */
    float sumWidth;
    TextureAtlas.AtlasRegion[] numRegions;
    TextureAtlas.AtlasRegion plusRegion;
    private int number;
    private boolean plusVisible;
    private final NumberType numberType;
    private final int digit;

    public BattleNumber(BattleScene scene, AssetManager manager, NumberType numberType, int digit) {
        this.number = 0;
        // Indexed by each region's atlas index, so the region with index n is drawn for digit n.
        numRegions = new TextureAtlas.AtlasRegion[10];
        // Must exist before setHeight below, because a height change calls sizeChanged and
        // refresh, which iterates this array.
        numbers = new Array<AtlasImage>();
        this.digit = digit;
        this.numberType = numberType;

        TextureAtlas atlas = manager.get("image/number.txt");
        for (TextureAtlas.AtlasRegion region : atlas.findRegions(numberType.getAssetName())) {
            numRegions[region.index] = region;
        }

        plusRegion = atlas.findRegion("raid_number2_plus");
        // The fixed height of 10 puts each image's vertical centre line at y 5.
        setHeight(10);
        setTouchable(Touchable.disabled);
        refresh();
    }

    public void setPlusVisible(boolean plusVisible) {
        this.plusVisible = plusVisible;
        refresh();
    }

    public void setNumber(int number) {
        // Only rebuilds on a real change, whereas setPlusVisible always rebuilds.
        if (this.number == number) {
            return;
        }
        this.number = number;
        refresh();
    }

    public int getNumber() {
        return number;
    }

    Array<AtlasImage> numbers;

    public void refresh() {
        for (Actor actor : numbers) {
            actor.remove();
        }
        int number = this.number;
        int idx = 0;
        sumWidth = 0f;
        numbers.clear();
        // The do-while draws a single "0" for zero and pads with leading zeros up to digit: number
        // 7 with digit 3 yields 7, 0, 0, shown as "007", while 1234 with digit 2 still shows all
        // four digits.
        do {
            AtlasImage image = new AtlasImage(numRegions[number % 10]);
            addActor(image);
            // Digits come out least significant first, so inserting at the front keeps the array
            // in left-to-right order.
            numbers.insert(0, image);
            sumWidth += image.getWidth();
            number /= 10;
            idx++;
        } while (number > 0 || idx < digit);
        if (plusVisible) {
            AtlasImage image = new AtlasImage(plusRegion);
            addActor(image);
            numbers.insert(0, image);
        }

        // With width 100 and digit widths summing to 40, x starts at 30; a visible plus image
        // comes first and pushes the row right by its own width.
        float x = getWidth() / 2.0f - sumWidth / 2.0f;
        for (Actor actor : numbers) {
            actor.setPosition(x, getHeight() / 2, Align.left);
            x += actor.getWidth();
        }
    }

    @Override
    protected void sizeChanged() {
        refresh();
    }

    public float getImageWidth() {
        return sumWidth;
    }

    /**
     * Each type selects the region name prefix of its digit set; WHITE shares the default branch.
     */
    public enum NumberType {
        WHITE,
        RED,
        DAMAGE_NORMAL,// ダメージ(通常)
        DAMAGE_SPECIAL,
        SMALL;

        public String getAssetName() {
            switch (this) {
                case RED:
                    return "raid_number2";
                case DAMAGE_NORMAL:
                    return "raid_number5";
                case DAMAGE_SPECIAL:
                    return "raid_number4";
                case SMALL:
                    return "raid_number1";
                case WHITE:
                default:
                    return "raid_number3";
            }
        }
    }

    /**
     * Counts from the right end of the row, so a count above the number of digits also reaches the
     * plus image when it is shown; each effect comes from a pool and is positioned 5 units below
     * the image centre before init.
     */
    public void startKirakira(int count) {
        for (int i = 0; i < count; i++) {
            if (numbers.size > i) {
                BattleBonusUpEffect effect = Pools.get(BattleBonusUpEffect.class).obtain();
                addActor(effect);
                Actor number = numbers.get(numbers.size - 1 - i);
                effect.setPosition(number.getX(Align.center), number.getY(Align.center) - 5, Align.center);
                effect.init();
            }
        }
    }
}
