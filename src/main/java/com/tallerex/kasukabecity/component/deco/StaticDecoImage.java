/*
 * Draws a one-sprite decoration found by the shop's id in the deco atlas, with an optional
 * pre-mirrored "<id>_f" variant and a destroy image shown in state 6. Only layer 0 is drawn, and
 * each transform, colour and position setter forwards the actor's change to that sprite. The
 * sprite is centred horizontally on the actor, with its bottom at the actor's y. setFlip and
 * setState both go through refreshLayer0, which picks the sprite for the current state and flip
 * and re-applies colour, origin, scale and position. setupImage must run first because it creates
 * these sprites.
 */
package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Shop;

public class StaticDecoImage extends DecoImage implements DecoState {
    protected AtlasSprite defaultImage;
    /**
     * Pre-mirrored artwork; null when the atlas lacks the "_f" region, in which case flipping
     * mirrors the current layer 0 sprite instead.
     */
    private AtlasSprite flipImage;
    private int state;

    public StaticDecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
    }

    @Override
    public void setupImage() {
        String name = Integer.toString(shop.id);
        AtlasRegion region = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class).findRegion(name);
        // A missing region leaves layer 0 null and the size unchanged; the draw and setter
        // overrides then skip their sprite work.
        if (region != null) {
            defaultImage = new AtlasSprite(region);
            layers[0] = defaultImage;
            this.setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
        }
        region = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class).findRegion(name + "_f");
        if (region != null) {
            flipImage = new AtlasSprite(region);
        }
        destroyImage = getDestroyImage();
        // Puts the destroy image's origin at its bottom centre; refreshLayer0 does not overwrite
        // it in state 6.
        destroyImage.setOriginCenter();
        destroyImage.setOrigin(destroyImage.getOriginX(), 0);
        // Called after layer 0 exists so the setScale override copies the scale to the sprite.
        this.setScale(BASE_SCALE);

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (layers[0] == null) {
            return;
        }
        layers[0].draw(batch, parentAlpha);
    }

    @Override
    public void setOriginY(float originY) {
        super.setOriginY(originY);
        if (layers[0] == null) {
            return;
        }
        layers[0].setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void setOriginX(float originX) {
        super.setOriginX(originX);
        if (layers[0] == null) {
            return;
        }
        layers[0].setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        if (layers[0] == null) {
            return;
        }
        layers[0].setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void setOrigin(int align) {
        super.setOrigin(align);
        if (layers[0] == null) {
            return;
        }
        layers[0].setOrigin(getOriginX(), getOriginY());
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        if (layers[0] == null) {
            return;
        }
        layers[0].setScale(getScaleX(), getScaleY());
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        if (layers[0] == null) {
            return;
        }
        layers[0].setScale(getScaleX(), getScaleY());
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        if (layers[0] == null) {
            return;
        }
        layers[0].setScale(getScaleX(), getScaleY());
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        if (layers[0] == null) {
            return;
        }
        layers[0].setScale(getScaleX(), getScaleY());
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        if (layers[0] == null) {
            return;
        }
        layers[0].setColor(color);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        super.setColor(r, g, b, a);
        if (layers[0] == null) {
            return;
        }
        layers[0].setColor(r, g, b, a);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        if (layers[0] == null) {
            return;
        }
        // Horizontal centring: actor x 10, width 200, scale 0.5 give centre 60, and an 80-wide
        // sprite at scale 0.5 subtracts 20, so x_offset is 40.
        float x_offset = getX() + getWidth() / 2 * getScaleX() - (layers[0].getWidth() / 2 * layers[0].getScaleX());
        float y_offset = getY();
        layers[0].setPosition(x_offset, y_offset);

    }

    @Override
    public void setPosition(float x, float y, int alignment) {
        // super applies the alignment first, so the offsets below use the resulting bottom-left
        // corner.
        super.setPosition(x, y, alignment);
        if (layers[0] == null) {
            return;
        }
        float x_offset = getX() + getWidth() / 2 * getScaleX() - (layers[0].getWidth() / 2 * layers[0].getScaleX());
        float y_offset = getY();
        layers[0].setPosition(x_offset, y_offset);
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        if (layers[0] == null) {
            return;
        }
        float x_offset = getX() + getWidth() / 2 * getScaleX() - (layers[0].getWidth() / 2 * layers[0].getScaleX());
        layers[0].setX(x_offset);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        if (layers[0] == null) {
            return;
        }
        float y_offset = getY();
        layers[0].setY(y_offset);
    }

    @Override
    public void setFlip(boolean isFlip) {
        this.isFlip = isFlip;
        refreshLayer0();
        // refreshLayer0 has just chosen flipImage only when flipped outside state 6; that art is
        // already mirrored, so it is drawn unflipped while destroyImage is still mirrored.
        if (flipImage != null && flipImage == layers[0]) {

            layers[0].setFlip(false, false);
            destroyImage.setFlip(isFlip, false);
        } else {
            if (layers[0] == null) {
                // With no sprite, destroyImage keeps its previous flip.
                return;
            }
            layers[0].setFlip(isFlip, false);
            destroyImage.setFlip(isFlip, false);
        }
    }

    @Override
    public boolean isFlip() {
        return isFlip;
    }

    @Override
    public void setState(GameData gameData, int level, int state) {
        this.state = state;
        refreshLayer0();
        // A plain decoration has no extra layers, so layers 1..4 are cleared on every state
        // change, even a repeated one.
        layers[1] = layers[2] = layers[3] = layers[4] = null;
    }

    /**
     * Picks layer 0 for the current state and flip, then copies the actor's colour, scale and
     * position onto it.
     */
    private void refreshLayer0() {
        float align_x = 0;
        float align_y = 0;
        if (state == 6) {
            layers[0] = destroyImage;
            // Centres the destroy image over the default sprite: widths 200 and 120 give align_x
            // 40.
            align_x = defaultImage.getWidth() / 2 - destroyImage.getWidth() / 2;
            if (shop.grid_position == 1) {
                // Raises the destroy image for grid_position 1: height 100 and size 2 give 50 − 42
                // = 8.
                align_y = getHeight() / 2 - shop.size * 30 * 0.7f;
            }
        } else {
            if (flipImage != null) {
                if (isFlip)
                    layers[0] = flipImage;
                else
                    layers[0] = defaultImage;
            } else {
                layers[0] = defaultImage;
            }
        }
        if (layers[0] == null) {
            return;
        }
        layers[0].setColor(getColor());
        // In state 6 the destroy image keeps the bottom-centre origin set in setupImage.
        if (state != 6) {
            layers[0].setOrigin(getOriginX(), getOriginY());
        }
        layers[0].setScale(getScaleX(), getScaleY());
        // This pivot uses the actor's width rather than the sprite's: x 0, width 100, scale 0.5
        // give 25 − 50 = −25.
        float pivot_x = getX() + getWidth() / 2 * getScaleX() - getWidth() / 2;
        float pivot_y = getY() + align_y;

        float x_offset = pivot_x + align_x;
        layers[0].setPosition(x_offset, pivot_y);
    }
}
