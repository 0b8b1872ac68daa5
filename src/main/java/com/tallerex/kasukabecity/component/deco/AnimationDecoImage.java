/*
 * Animates a decoration from the AnimationLink found for its shop definition: up to four looping
 * layer animations, plus a second set when the link has flipped art. setupImage builds the
 * animations, sizes the actor from the first sprite found, and starts a 0.05-second timer. The
 * timer samples each animation at stateTime into layers, and act advances stateTime every frame.
 * setState switches between the destroy image for state 6 and the looping animation for other
 * states. draw stacks the layers centred on the actor, and subclasses reuse stateTime,
 * addNormalAction and this drawing.
 */
package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.TextureRegionAnimation;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLinkHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.framework.Logger;

public class AnimationDecoImage extends DecoImage implements DecoState {
  private int state;
  /**
   * Layers 1 to 4 sit at indexes 0 to 3; a slot stays null when that layer has no frames.
   */
  protected TextureRegionAnimation[] animes = new TextureRegionAnimation[4];
  protected TextureRegionAnimation[] animesFlip = new TextureRegionAnimation[4];
  protected float stateTime;
  private final TextureAtlas decoAtlas;
  private final TextureAtlas charaAtlas;

  private final AnimationLink link;

  public AnimationDecoImage(AssetManager assetManager, Shop definition) {
    super(assetManager, definition);
    decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
    charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);

    link = AnimationLinkHolder.INSTANCE.findAnimationDeco(definition.id);
  }

  /**
   * Refreshes at once so the current frames show before the first 0.05-second delay, then keeps
   * refreshing forever.
   */
  protected void addNormalAction() {
    for (int i = 0; i < 5; i++) {
      layers[i] = null;
    }

    TextureRegionAnimation[] anims = animes;
    if (isFlip) if (link != null && link.layer1_flip.length > 0) anims = animesFlip;

    refresh();

    this.addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
      @Override
      public void run() {
        refresh();
      }
    }))));
  }

  private void refresh() {
    TextureRegionAnimation[] anims1 = animes;
    // Flipped frames are used only when the link has layer1_flip frames; otherwise draw mirrors
    // the normal ones.
    if (isFlip) if (link != null && link.layer1_flip.length > 0) anims1 = animesFlip;

    // Slot 4 is cleared too, which removes any fifth layer left by a subclass's tap animation,
    // since only four are refilled.
    for (int i = 0; i < 5; i++) {
      layers[i] = null;
    }

    for(int i = 0 ; i < 4 ; i++){
      TextureRegionAnimation anim = anims1[i];
      if (anim == null) continue;
      TextureRegion texture = anim.getKeyFrame(stateTime);
      if (texture != null) layers[i] = (TextureAtlas.AtlasSprite) texture;
    }
  }

  @Override public void setFlip(boolean isFlip) {
    super.setFlip(isFlip);
    // Refreshing picks up the other frame set at once instead of waiting for the next timer tick.
    refresh();
  }

  @Override
  public void setupImage() {
    // Without a link nothing is built, including the destroy image and the size.
    if(link == null)return;
    destroyImage = getDestroyImage();

    TextureAtlas.AtlasSprite sprite = setupAnimation(animes, false);

    if (link.layer1_flip.length > 0) {
      setupAnimation(animesFlip, true);
    }

    // Relies on layer1 having produced frames; the first frame shows before the timer starts.
    layers[0] = (TextureAtlas.AtlasSprite) animes[0].getKeyFrame(0);

    if (sprite != null) {
      // The size comes from the first sprite found, searching layer1 first, scaled by BASE_SCALE.
      setSize(sprite.getWidth() * BASE_SCALE, sprite.getHeight() * BASE_SCALE);
      setOrigin(sprite.getOriginX(), sprite.getOriginY());
      setScale(BASE_SCALE);
    }

    addNormalAction();
  }

  @Override
  public void act(float delta) {
    // stateTime advances before actions run, so the timer samples the current time.
    stateTime += delta;
    super.act(delta);
  }

  @Override
  public void setState(GameData data, int time, int newState) {
    // Only newState is read. Equal states are ignored; otherwise actions are cleared and the
    // matching mode restarts.
    if (this.state == newState) return;
    this.state = newState;
    clearActions();

    if (newState == 6) {
      layers[0] = destroyImage;
      layers[1] = null;
      layers[2] = null;
      layers[3] = null;
      layers[4] = null;
    } else {
      addNormalAction();
    }
  }

  private TextureAtlas.AtlasSprite setupAnimation(TextureRegionAnimation[] anims, boolean flip) {
    Array<TextureRegion> frames = new Array<TextureRegion>();

    TextureAtlas.AtlasSprite result = null;

    for (int i = 0; i < 4; i++) {
      String[] baseLayers = null;

      if (!flip) {
        switch (i) {
          case 1:
            baseLayers = link.layer2;
            break;
          case 2:
            baseLayers = link.layer3;
            break;
          case 3:
            baseLayers = link.layer4;
            break;
          default:
            baseLayers = link.layer1;
            break;
        }
      } else {
        switch (i) {
          case 1:
            baseLayers = link.layer2_flip;
            break;
          case 2:
            baseLayers = link.layer3_flip;
            break;
          case 3:
            baseLayers = link.layer4_flip;
            break;
          default:
            baseLayers = link.layer1_flip;
            break;
        }
      }

      frames.clear();
      // A missing layer array leaves its slot null.
      if (baseLayers == null) continue;

      for (String baseLayer : baseLayers) {
        // A null name keeps a blank frame so the timing of later frames stays aligned.
        if (baseLayer == null) {
          frames.add(null);
          continue;
        }

        TextureAtlas.AtlasRegion region = null;
        TextureAtlas atlas = decoAtlas;

        String layer = baseLayer;
        // A leading c selects the character atlas with the prefix removed.
        if (layer.startsWith("c")) {
          atlas = charaAtlas;
          layer = layer.substring(1);
        }

        region = atlas.findRegion(layer);
        // A missing region is logged and kept as a blank frame.
        if (region == null) {
          Logger.debug("[ERROR] texture not found /region=" + layer + "/link_id=" + link.id);
          frames.add(null);
          continue;
        }
        TextureAtlas.AtlasSprite sprite = new TextureAtlas.AtlasSprite(region);

        frames.add(sprite);

        if (result == null) result = sprite;
      }
      // anime_speed is milliseconds per frame; for example, 4 frames at 150 ms loop every 0.6 s.
      if (frames.size > 0) anims[i] = new TextureRegionAnimation(link.anime_speed / 1000f, frames, Animation.PlayMode.LOOP);
    }

    return result;
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    boolean currFlip = isFlip;
    // Flipped art is already mirrored, so when it exists sprites are drawn unflipped.
    if (link != null && link.layer1_flip.length > 0) currFlip = false;
    for (int i = layers.length - 1; i >= 0; i--) {
      if (layers[i] != null) {
        TextureAtlas.AtlasSprite layer = layers[i];
        layer.setColor(getColor());
        layer.setScale(getScaleX(), getScaleY());
        layer.setOrigin(getOriginX(), getOriginY());
        float x = (getX() + getWidth() / 2 * getScaleX()) - ((layer.getWidth() / 2) * layer.getScaleX());
        float y = getY();

        layer.setFlip(currFlip, false);

        layer.setPosition(x, y);
        layer.draw(batch, parentAlpha);
      }
    }
  }
}
