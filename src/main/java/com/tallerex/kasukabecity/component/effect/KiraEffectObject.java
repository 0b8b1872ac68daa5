/*
 * Loops the "kira" frames from the effect atlas, wrapping each region in an AtlasSprite and
 * swapping the sprite on a single image as the key frame changes. The AssetManager is passed in
 * directly, and the effect atlas must already be loaded when init runs. init must run before act,
 * and it should run once: the sprites array is created with the field, so a second call would add
 * a further copy of every frame. The group copies the image's adjusted size, turns around its
 * centre and ignores touch input.
 */
package com.tallerex.kasukabecity.component.effect;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;

public class KiraEffectObject extends AbstractComponent {
  private Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
  private final AssetManager assetManager;
  private Animation<TextureRegion> animation;
  private int index;
  private float time = 0f;

  private AtlasImage kiraAnime;

  public KiraEffectObject(AssetManager assetManager) {
    this.assetManager = assetManager;
  }

  @Override
  public void init() {
    TextureAtlas atlas = assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
    for (TextureAtlas.AtlasRegion region :atlas.findRegions("kira")) {
      TextureAtlas.AtlasSprite sprite = new TextureAtlas.AtlasSprite(region);
      sprites.add(sprite);
    }
    // Each frame lasts 0.15 s and the animation loops, so with 4 frames a time of 0.7 s shows
    // frame 4 mod 4, which is 0.
    animation = new Animation<TextureRegion>(0.15f, sprites, PlayMode.LOOP);
    kiraAnime = new AtlasImage(sprites.first());
    addActor(kiraAnime);

    kiraAnime.setOrigin(Align.bottomLeft);
    kiraAnime.setScale(0.8f / TextureAtlasConstants.EFFECT_SCALE);

    // The image's own width and height are set to the scaled values, and its 0.8 over EFFECT_SCALE
    // scale is left in place. The group's size is then taken from these new dimensions.
    kiraAnime.setSize(kiraAnime.getWidth() *kiraAnime.getScaleX(), kiraAnime.getHeight()* kiraAnime.getScaleY());
    this.setSize(kiraAnime.getWidth(), kiraAnime.getHeight());
    this.setOrigin(Align.center);
    this.setTouchable(Touchable.disabled);
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    time += delta;
    // The sprite is swapped only when the frame index changes, and the index is the same for the
    // animation and for the sprites array.
    if (index != animation.getKeyFrameIndex(time)) {
      index = animation.getKeyFrameIndex(time);
      kiraAnime.updateAtlasSprite(sprites.get(index));
    }
  }

  @Override
  public void dispose() {
    super.dispose();
  }
}
