/*
 * Plays an SsAnimation from the millisecond timestamps passed to draw. Each draw moves
 * playingFrame forward by the elapsed time multiplied by fps and wraps or stops it according to
 * the loop setting. It then draws the resulting frame and, on the draw that ends the last loop,
 * runs the end callback once. A prevDrawnTime of zero marks a fresh start, on which the current
 * frame is drawn without advancing.
 */
package com.tallerex.kasukabecity.framework.ssplayer;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Playback state of an SsAnimation: the frame is advanced by the time passed to draw.
 */
public class SsSprite {

  private final SsAnimation animation;
  private final SsPartState[] partStates;
  private float x;
  private float y;
  private float playingFrame;
  private long prevDrawnTime;
  /** ループ回数(0は無限) */
  private int loop;
  private int loopCount;
  private Runnable endCallback;

  public SsSprite(SsAnimation animation) {
    this.animation = animation;
    String[] parts = animation.getParts();
    int count = parts == null ? 0 : parts.length;
    this.partStates = new SsPartState[count];
    for (int i = 0; i < count; i++) {
      partStates[i] = new SsPartState(parts[i]);
    }
  }

  public void setPosition(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void setLoop(int loop) {
    this.loop = loop;
  }

  public void clearLoopCount() {
    loopCount = 0;
  }

  public void setEndCallback(Runnable endCallback) {
    this.endCallback = endCallback;
  }

  public void setFrameNo(int frameNo) {
    playingFrame = frameNo;
    // Zero makes the next draw show exactly this frame before time starts counting again.
    prevDrawnTime = 0;
  }

  public void draw(Batch batch, long time) {
    int frameCount = animation.getFrameCount();
    if (frameCount == 0) return;
    boolean ended = false;
    if ((loop == 0 || loopCount < loop) && prevDrawnTime > 0) {
      // Frames elapsed: at 30 fps, 100 ms adds 3 frames.
      playingFrame += (time - prevDrawnTime) / (1000f / animation.getFPS());
      if (playingFrame >= frameCount) {
        // Counts every whole pass: with 10 frames, a playingFrame of 25 adds 2 loops.
        loopCount += (int) (playingFrame / frameCount);
        if (loop == 0 || loopCount < loop) {
          playingFrame %= frameCount;
        } else {
          // Holds on the last frame; later draws do not advance because the loop condition now
          // fails.
          playingFrame = frameCount - 1;
          ended = true;
        }
      }
    }
    prevDrawnTime = time;
    int frameNo = Math.max(0, Math.min(frameCount - 1, (int) playingFrame));
    animation.drawFrame(batch, frameNo, x, y, partStates);
    // Called after the last frame is drawn, as the callbacks usually remove the image.
    if (ended && endCallback != null) endCallback.run();
  }
}
