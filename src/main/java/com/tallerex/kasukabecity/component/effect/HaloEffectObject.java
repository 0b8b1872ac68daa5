/*
 * Loops the "halo" frames from the effect atlas without end, by swapping the region of one
 * AtlasImage as time passes. init must run before act, because act uses the animation, regions and
 * image that init creates. The image is scaled by SCALE over EFFECT_SCALE, and the group takes
 * that scaled size, turns around its centre and ignores touch input. Unlike the flare, it never
 * removes itself, so its owner must take it off the stage.
 */
package com.tallerex.kasukabecity.component.effect;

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
import com.tallerex.kasukabecity.framework.RootStage;

public class HaloEffectObject extends AbstractComponent {
  private Array<TextureAtlas.AtlasRegion> regions;
  private final RootStage rootStage;
  private Animation<TextureRegion> animation;
  private int index;
  private float time;
  /**
   * Combined with EFFECT_SCALE in init: a SCALE of 2 with an EFFECT_SCALE of 2 would draw the halo
   * at its packed size.
   */
  private static final float SCALE = 2f;

  private AtlasImage currentImage;

  public HaloEffectObject(RootStage rootStage) {
    this.rootStage = rootStage;
    time = 0f;
  }

  @Override
  public void init() {
    TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
    regions = atlas.findRegions("halo");
    // LOOP wraps the frame index, so the accumulated time can grow indefinitely. With 8 frames of
    // 0.1 s, a time of 1.05 s gives frame 10 mod 8, which is 2.
    animation = new Animation<TextureRegion>(0.1f,regions, PlayMode.LOOP);
    currentImage = new AtlasImage(regions.first());
    addActor(currentImage);

    currentImage.setOrigin(Align.bottomLeft);
    currentImage.setScale(SCALE / TextureAtlasConstants.EFFECT_SCALE);

    // The group is sized from the image's width and height times its scale, because setScale alone
    // leaves those dimensions unchanged.
    this.setSize(currentImage.getWidth() *currentImage.getScaleX(), currentImage.getHeight()* currentImage.getScaleY());
    this.setOrigin(Align.center);
    this.setTouchable(Touchable.disabled);
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    time += delta;
    // The region is replaced only when the looped frame index moves.
    if (index != animation.getKeyFrameIndex(time)) {
      index = animation.getKeyFrameIndex(time);
      currentImage.updateAtlasRegion(regions.get(index));
    }
  }

  @Override
  public void dispose() {
    super.dispose();
  }
}
