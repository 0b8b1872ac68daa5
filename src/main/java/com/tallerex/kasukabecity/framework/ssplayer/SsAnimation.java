/*
 * Draws one frame of a SpriteStudio animation with a libGDX Batch, reading each part's values from
 * a float row. drawFrame walks a frame's parts in array order and records each part's screen
 * position into the caller's SsPartState array. It then sets the part's region, flip, blend and
 * alpha, and draws it rotated and scaled about its origin. The batch colour and blend functions
 * are saved first and restored afterwards.
 */
package com.tallerex.kasukabecity.framework.ssplayer;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Frame data of one SpriteStudio animation and the drawing of its parts.
 * The data is in y-down canvas space with the origin at the sprite position.
 */
public class SsAnimation {

  /**
   * Column indices within one part row. ANGLE and both scales are read directly, so every row must
   * reach SCALE_Y; the later columns may be missing and are read through value with a default.
   */
  private static final int PART_NO = 0, IMAGE_NO = 1, SRC_X = 2, SRC_Y = 3, SRC_W = 4, SRC_H = 5,
      DST_X = 6, DST_Y = 7, ANGLE = 8, SCALE_X = 9, SCALE_Y = 10, ORG_X = 11, ORG_Y = 12,
      FLIP_H = 13, FLIP_V = 14, ALPHA = 15, BLEND = 16;
  /** 加算合成 */
  private static final int BLEND_ADD = 2;

  private final SsJsonData.Animation data;
  private final SsImageList imageList;
  private final TextureRegion region = new TextureRegion();

  public SsAnimation(SsJsonData.Animation animation, SsImageList imageList) {
    this.data = animation;
    this.imageList = imageList;
  }

  public int getFPS() {
    return data.fps;
  }

  public int getFrameCount() {
    return data.ssa.length;
  }

  public String[] getParts() {
    return data.parts;
  }

  public float getCanvasWidth() {
    return data.canvasWidth;
  }

  public float getCanvasHeight() {
    return data.canvasHeight;
  }

  public float getMarginWidth() {
    return data.marginWidth;
  }

  public float getMarginHeight() {
    return data.marginHeight;
  }

  /** Draws the parts of a frame in array order (the draw order) and records their positions. */
  public void drawFrame(Batch batch, int frameNo, float x, float y, SsPartState[] states) {
    float r = batch.getColor().r, g = batch.getColor().g, b = batch.getColor().b, a = batch.getColor().a;
    int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
    int srcAlpha = batch.getBlendSrcFuncAlpha(), dstAlpha = batch.getBlendDstFuncAlpha();
    for (float[] part : data.ssa[frameNo]) {
      float dx = x + part[DST_X];
      // Subtracted because the data is y-down and the batch is y-up.
      float dy = y - part[DST_Y];
      int partNo = (int) part[PART_NO];
      // A part whose number falls outside the states array is still drawn; only its position is
      // not recorded.
      if (partNo >= 0 && partNo < states.length) {
        states[partNo].x = dx;
        states[partNo].y = dy;
      }
      float w = part[SRC_W], h = part[SRC_H];
      // A part with no source size records its position and draws nothing.
      if (w <= 0 || h <= 0) continue;
      // Turns the origin from y-down to y-up inside the source rectangle: with h 40 and ORG_Y 10,
      // oy is 30.
      float ox = value(part, ORG_X, 0), oy = h - value(part, ORG_Y, 0);
      region.setTexture(imageList.getImage((int) part[IMAGE_NO]));
      region.setRegion((int) part[SRC_X], (int) part[SRC_Y], (int) w, (int) h);
      // The reference player flips the image about its own centre, which is a flip of the texture.
      region.flip(value(part, FLIP_H, 0) != 0, value(part, FLIP_V, 0) != 0);
      boolean add = value(part, BLEND, 0) == BLEND_ADD;
      if (add) batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
      // The batch tint is replaced by white, so only the part's alpha applies, and that alpha
      // defaults to fully opaque.
      batch.setColor(1f, 1f, 1f, value(part, ALPHA, 1f));
      // Putting the corner at dx - ox, dy - oy places the origin on the recorded position; the
      // stored angle is in radians.
      batch.draw(region, dx - ox, dy - oy, ox, oy, w, h, part[SCALE_X], part[SCALE_Y],
          part[ANGLE] * MathUtils.radiansToDegrees);
      // The separate form also restores the alpha functions that setBlendFunction overwrote.
      if (add) batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
    }
    batch.setColor(r, g, b, a);
  }

  private static float value(float[] part, int index, float defaultValue) {
    return part.length > index ? part[index] : defaultValue;
  }
}
