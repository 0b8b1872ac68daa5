/*
 * Speech bubble made of a stretchable nine-patch body and a pointer image, each drawn over a black
 * shadow copy at 35% of its alpha. sizeChanged stretches the body to the group, places the pointer
 * along the bottom according to position, and then calls setShadowOffset so the shadows track the
 * new spots.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.framework.RootStage;

public class BubbleObject extends Group {
	public RootStage rootStage;
    Image bg;
    /**
     * Horizontal pointer offset from the bubble's center; its sign picks which side the pointer
     * faces.
     */
    float position;
    protected Image point;

	protected float sOffsetX = 0;
	protected float sOffsetY = 0;
    private Image shadowBg;
    private Image shadowPoint;
	TextureRegion info2;
    public BubbleObject(final RootStage rootStage) {
		this.rootStage = rootStage;
        TextureAtlas ta = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
        AtlasRegion info1 = ta.findRegion("product_window_infomation1");
        info2 = ta.createSprite("product_window_infomation2");
        // The last four arguments are the left, right, top and bottom borders that stay
        // unstretched.
        NinePatch patch = new NinePatch(info1, 59, 52, 40, 40);

        shadowBg = new Image(patch);
        shadowPoint = new Image(info2);
        bg = new Image(patch);
        point = new Image(info2);

        shadowBg.setColor(new Color(0f, 0f, 0f, bg.getColor().a * 0.35f));
        shadowPoint.setColor(new Color(0f, 0f, 0f, point.getColor().a * 0.35f));
        sOffsetX = 5f;
        sOffsetY = -6f;
        setShadowOffset(5f, -6f);
        point.setScale(1.1f);
        shadowPoint.setScale(1.1f);
        addActor(shadowBg);
        addActor(shadowPoint);
        addActor(bg);
        addActor(point);
        setSize(400, 150);
        sizeChanged();
    }

    @Override
    protected void sizeChanged() {
        bg.setSize(getWidth(), getHeight());
        shadowBg.setSize(getWidth(), getHeight());
        // With width 400 and position 0 the anchor x is 195 and the pointer's top-right corner
        // goes there; with position -50 it is 145, the top-left corner is used and the region is
        // mirrored.
        float pX = getWidth()/2 - 5 + position;
        if(position >= 0){
    		// info2 is shared by point and shadowPoint, so flipping it flips both at once.
    		if(info2.isFlipX()){
    			info2.flip(true, false);
    		}
            point.setPosition(pX, 13, Align.topRight);
        }
        else{
    		if(!info2.isFlipX()){
    			info2.flip(true, false);
    		}
            point.setPosition(pX, 13, Align.topLeft);
        }
        // Shadows are positioned from the current bg and point, so this must follow every move of
        // them.
        setShadowOffset(sOffsetX, sOffsetY);

    }

    public void setPointerPosition(float position) {
        this.position = position;
        sizeChanged();
    }

    public void removePointer(){
        removeActor(point);
        removeActor(shadowPoint);
    }

    public float getPosition() {
        return position;
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        // Only the body and pointer take the tint; the shadows keep their own color.
        bg.setColor(color);
        point.setColor(color);
    }

    public void setShadowOffset(float x, float y) {
        this.sOffsetX = x;
        this.sOffsetY = y;
        shadowBg.setPosition(bg.getX() + x, bg.getY() + y);
        shadowPoint.setPosition(point.getX() + x, point.getY() + y);
    }
}
