/*
 * Shows one character's looping animation as an actor. The constructor finds the animation data,
 * builds a sprite per frame from the normal or UI atlas and sizes the actor from the first frame.
 * act picks the current frame from a libGDX Animation clock, and draw fits that frame to the
 * actor's bounds. setFlip mirrors the frames, either by swapping to pre-flipped sprites or by
 * flipping the sprites in place.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.AnimationChara;
import com.tallerex.kasukabecity.entity.staticdata.AnimationCharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.framework.Logger;

public class CharaImage extends Actor {
	/**
	 * Scale from atlas pixels to actor units. The INV constant is its reciprocal,
	 * ORIGIN_COEFFICIENCY is one minus that reciprocal, and the UI32 constants below repeat this
	 * for the UI atlas.
	 */
	public static final float BASE_SCALE = 7 / TextureAtlasConstants.REMOTE_SCALE;
	public static final float BASE_SCALE_INV = TextureAtlasConstants.REMOTE_SCALE / 7;
	public static final float ORIGIN_COEFFICIENCY = 1 - TextureAtlasConstants.REMOTE_SCALE / 7;

    public static final float UI32_BASE_SCALE = (7f / 6) / TextureAtlasConstants.REMOTE_SCALE * 4.8f;
    public static final float UI32_BASE_SCALE_INV = TextureAtlasConstants.REMOTE_SCALE * (6f / 7) / 4.8f;
    public static final float UI32_ORIGIN_COEFFICIENCY = 1 - (TextureAtlasConstants.REMOTE_SCALE * (6f / 7) / 4.8f);

	Array<AtlasSprite> sprites = new Array<AtlasSprite>();
	Array<AtlasSprite> flipSprites = new Array<AtlasSprite>();
	private final Chara chara;
	private final int animeId;
	private final boolean ui;
	AnimationChara animationChara;
	Animation<TextureRegion> anime;
	public AtlasSprite layer1;
	/**
	 * Points at either sprites or flipSprites. act indexes it with the Animation's frame index,
	 * which works because both lists hold one entry per layer1 frame.
	 */
	Array<AtlasSprite> currentSprite;
	boolean isFlip;
	private float time;

	public CharaImage( AssetManager assetManager, Chara chara, int animeId ) {
		this(assetManager, chara, animeId, false);
	}
	
	public CharaImage( AssetManager assetManager, Chara chara, int animeId, boolean ui  ) {
		this.chara = chara;
		this.animeId = animeId;
		this.ui = ui;
		String str = TextureAtlasConstants.CHARA;
		if(ui) {
			str = TextureAtlasConstants.CHARA_UI;
		}
		TextureAtlas atlas = assetManager.get(str, TextureAtlas.class);

		// Without matching data the constructor stops here with anime, layer1 and currentSprite
		// null and the size at zero, so act, draw and setFlip all return early.
		animationChara = AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animeId);
		if(animationChara == null) {
			return;
		}
		for(int i: animationChara.layer1) {
			AtlasRegion ar = atlas.findRegion(String.format("%d-%d-%d", animationChara.character_id, animationChara.animation_id, i));
			sprites.add(new AtlasSprite(ar));
		}
		// Types above 1 keep pre-flipped frames at frame number + animation_type; each failure is
		// logged and replaced by a flipped copy of the plain frame, so flipSprites matches sprites.
		if( animationChara.animation_type > 1 ) {
			for( int i: animationChara.layer1 ) {
				try {
					AtlasRegion ar = atlas.findRegion(String.format("%d-%d-%d", animationChara.character_id, animationChara.animation_id, animationChara.animation_type + i));
					flipSprites.add(new AtlasSprite(ar));
				} catch( Exception e) {
					Logger.debug("error chara=" + chara.name_ja + "/frame=" + i, e );
					// flipSprites.size equals the loop position here, so this copies the plain
					// frame at the same index.
					AtlasSprite fs = new AtlasSprite(sprites.get(flipSprites.size).getAtlasRegion());
					fs.flip(true, false);
					flipSprites.add(fs);
				}
			}
		}
		currentSprite = sprites;
		layer1 = currentSprite.first();
    	if(ui) {
    		setSize(layer1.getWidth() * UI32_BASE_SCALE, layer1.getHeight() * UI32_BASE_SCALE);
    	}
    	else {
    		setSize(layer1.getWidth() * BASE_SCALE, layer1.getHeight() * BASE_SCALE);
    	}
    	setOrigin(Align.center);
		// speed is divided by 1000, so it counts milliseconds per frame.
		anime = new Animation<TextureRegion>( animationChara.speed / 1000f, sprites);
		anime.setPlayMode(Animation.PlayMode.LOOP);
	}

	@Override
	public void act( float delta ) {
		super.act(delta);
		if( anime == null ) {
			return;
		}
		time += delta;
		// LOOP mode wraps the ever-growing time: at speed 100 with 4 frames, time 0.25 gives index
		// 2 and time 0.65 gives 6 % 4 = 2.
		int index = anime.getKeyFrameIndex(time);
		AtlasSprite as = currentSprite.get(index);
		layer1 = as;
	}

	@Override
	public void draw( Batch batch, float parentAlpha ) {
		if(layer1 == null ) {
			return;
		}
		layer1.setColor(getColor());
		float ox = getOriginX();
		float oy = getOriginY();

		// The sprite keeps its atlas size, is scaled around the actor origin divided by the base
		// scale, and is moved by the origin times the coefficient, so it fills the actor's bounds.
		// With scale 2 and origin 50, the sprite origin is 25, its position x + 25, its pivot x +
		// 50 and its scaled left edge x + 50 - 25 * 2 = x.
		if(ui) {
			layer1.setPosition(getX() + ox * UI32_ORIGIN_COEFFICIENCY, getY() + oy  * UI32_ORIGIN_COEFFICIENCY);
			layer1.setOrigin(ox * UI32_BASE_SCALE_INV, oy * UI32_BASE_SCALE_INV);
			layer1.setScale(getScaleX() * UI32_BASE_SCALE, getScaleY() * UI32_BASE_SCALE);
		}

		else {
			layer1.setPosition(getX() + ox * ORIGIN_COEFFICIENCY, getY() + oy  * ORIGIN_COEFFICIENCY);
			layer1.setOrigin(ox * BASE_SCALE_INV, oy * BASE_SCALE_INV);
			layer1.setScale(getScaleX() * BASE_SCALE, getScaleY() * BASE_SCALE);
		}
		layer1.draw(batch, parentAlpha);
	}

	public void setFlip( boolean flip ) {
		if( animationChara == null ) {
			return;
		}
		// Repeated calls with the same value are ignored, which keeps in-place flipping, itself a
		// toggle, in step with isFlip.
		if( isFlip != flip ) {
			isFlip = flip;
			if( animationChara.animation_type > 1 ) {
				if( currentSprite == sprites ) {
					currentSprite = flipSprites;
				} else {
					currentSprite = sprites;
				}
			} else {
				// layer1 is one of these sprites, so the shown frame flips at once rather than at
				// the next act.
				for( Sprite s: sprites ) {
					s.flip(true, false);
				}
			}
		}
	}
	
	public boolean isFlip() {
		return isFlip;
	}

    
}
