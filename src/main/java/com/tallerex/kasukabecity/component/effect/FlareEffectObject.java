/*
 * Plays the flare frames from the effect atlas once and then takes itself off its parent. init
 * must run before the first act, because act reads the animation, region list and image that init
 * builds. Only one AtlasImage is ever added, and act swaps its region whenever the key frame
 * changes. The group takes the scaled size of the first frame, turns around its centre and ignores
 * touch input.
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

public class FlareEffectObject extends AbstractComponent {
  /**
   * Holds the "flare" regions in the order the atlas returns them. The same array feeds the
   * Animation, so a key frame index from the animation is also a valid index here.
   */
  private Array<TextureAtlas.AtlasRegion> regions;
  private final RootStage rootStage;
  private Animation<TextureRegion> animation;
  /**
   * Starts at 0, which matches regions.first() shown by init, so act swaps nothing until the
   * animation reaches frame 1.
   */
  private int index;
  private float time;
  private static final float SCALE = 1f;

  private AtlasImage currentImage;

  public FlareEffectObject(RootStage rootStage) {
    this.rootStage = rootStage;
    time = 0f;
  }

  @Override
  public void init() {
    TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
    regions = atlas.findRegions("flare");
    // Each frame lasts 0.12 s, and NORMAL plays the frames once without looping. With five frames,
    // for example, isAnimationFinished turns true once time reaches 0.6 s.
    animation = new Animation<TextureRegion>(0.12f,regions, PlayMode.NORMAL);
    currentImage = new AtlasImage(regions.first());
    addActor(currentImage);

    currentImage.setOrigin(Align.bottomLeft);
    // Scales by the reciprocal of EFFECT_SCALE; an EFFECT_SCALE of 2 would draw the flare at half
    // its packed size. The bottom-left origin keeps the shrunken image pinned to the group's
    // corner.
    currentImage.setScale(1f / TextureAtlasConstants.EFFECT_SCALE);

    // Scaling does not change an actor's width or height, so the group is sized from the image's
    // size times its scale. The centre origin is set afterwards so it is taken from that final
    // size.
    this.setSize(currentImage.getWidth() *currentImage.getScaleX(), currentImage.getHeight()* currentImage.getScaleY());
    this.setOrigin(Align.center);
    this.setTouchable(Touchable.disabled);
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    time += delta;
    // plays once, then removes itself from the stage
    if (animation.isAnimationFinished(time)) {
      remove();
    } else {
      // The region is replaced only when the frame index changes, not on every act call.
      if (index != animation.getKeyFrameIndex(time)) {
        index = animation.getKeyFrameIndex(time);
        currentImage.updateAtlasRegion(regions.get(index));
      }
    }
  }

  @Override
  public void dispose() {
    super.dispose();
  }
}
