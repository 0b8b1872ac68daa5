/*
 * Shows a decoration with character interaction animations. Each AnimationLink returned for the
 * shop id gets up to five layer animations, a mirrored set, and an offset for its character layer.
 * setState picks the link to play; a tap state starts a 0.048-second timer that samples the link's
 * frames into layers. The timer returns the image to state 0 half a second after the animation
 * ends. While a link is set, draw positions and fades the character layer itself; with no link it
 * falls back to the parent's drawing.
 */
package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.tallerex.kasukabecity.component.TextureRegionAnimation;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLinkHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.framework.Logger;

public class AnimationDecoEffect4Image extends AnimationDecoImage implements Effect4Interface {
  private int state;
  private AnimationLink currentLink;
  Array<AnimationLink> links;
  IntMap<Animation<TextureRegion>[]> animeMap = new IntMap<>();
  IntMap<Animation<TextureRegion>[]> animeFlipMap = new IntMap<>();
  /**
   * Maps each link id to {index of the character layer, x offset, y offset}, which draw reads.
   */
  IntMap<int[]> offsetPositionMap = new IntMap<>();

  private final TextureAtlas charaAtlas;
  private final TextureAtlas decoAtlas;

  public AnimationDecoEffect4Image(AssetManager assetManager, Shop definition) {
    super(assetManager, definition);

    charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
    decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
  }

  @Override
  public void setupImage() {
    super.setupImage();

    // Links must be loaded before makeAnime runs, because it reads this field.
    links = AnimationLinkHolder.INSTANCE.getCharas(shop.id);
    makeAnime(animeMap, false);
    makeAnime(animeFlipMap, true);
  }

  private void makeAnime(IntMap<Animation<TextureRegion>[]> map, boolean isFlip) {
    if(links != null){
      for(AnimationLink link : links){
        // layerlistに格納
        Array<String[]> layerList = new Array<String[]>();
        layerList.add(link.layer1);
        layerList.add(link.layer2);
        layerList.add(link.layer3);
        layerList.add(link.layer4);

        // The character layer is inserted at index chara_priority-1. For example, priority 2 gives
        // layer1, chara, layer2, layer3, layer4. A priority of 0 or less adds no character layer
        // and keeps four.
        if(link.chara_priority > 0){
          if(isFlip){
            // The mirrored set uses chara_layer_flip when present, and otherwise the same
            // character frames as the unflipped set.
            if(link.chara_layer_flip != null){
              layerList.insert(link.chara_priority-1, link.chara_layer_flip);
            }else{
              layerList.insert(link.chara_priority-1, link.chara_layer);
            }
          }else{
            layerList.insert(link.chara_priority-1, link.chara_layer);
          }
        }
        // Every layer is repeated to the first entry's length times loop_num. With priority 1,
        // that first entry is the character layer.
        int loop = layerList.first().length * link.loop_num;
        TextureRegionAnimation[] anims = new TextureRegionAnimation[5];
        int animeIndex = 0;
        for(String[] layers : layerList){
          // frameList作成
          Array<TextureRegion> frameList = new Array<TextureRegion>();
          // frameを格納
          if(layers.length > 0){
            int cnt = 0;
            // loop分になるまでlayersを繰り返す
            frames:
            while (true) {
              for (String layer : layers) {
                try {
                  if (layer == null) {
                    frameList.add(null);
                  } else {
                    TextureAtlas.AtlasRegion textureRegion = null;
                    // A leading c selects the character atlas with the prefix removed; other names
                    // come from the deco atlas.
                    if(layer.startsWith("c")){
                      textureRegion = charaAtlas.findRegion(layer.substring(1));
                    }else{
                      textureRegion = decoAtlas.findRegion(layer);
                    }
                    if (textureRegion == null) {
                      Logger.debug("[ERROR] texture not found /region=" + layer + "/link_id=" + link.id);
                      frameList.add(null);
                    } else {
                      frameList.add(new TextureAtlas.AtlasSprite(textureRegion));
                    }
                  }
                } finally {
                  if(++cnt >= loop){
                    anims[animeIndex] = new TextureRegionAnimation(link.anime_speed / 1000f, frameList, Animation.PlayMode.NORMAL);
                    animeIndex++;
                    break frames;
                  }
                }
              }
            }
          }
        }
        map.put(link.id, anims);
        int positionX = 0, positionY = 0;
        // With fewer than two position values the offset stays at 0,0. Both makeAnime calls write
        // the same offset entry.
        if(link.chara_position.length >= 2){
          positionX =  link.chara_position[0];
          positionY = link.chara_position[1];
        }
        int[] offset = new int[] { link.chara_priority-1, positionX, positionY };
        offsetPositionMap.put(link.id, offset);
      }
    }
  }

  @Override
  public void setState(int newState, AnimationLink currentLink, final Runnable finish) {
    if (this.state == newState) return;
    this.state = newState;
    clearActions();

    if (newState == 6) {
      layers[0] = destroyImage;
      layers[1] = null;
      layers[2] = null;
      layers[3] = null;
      layers[4] = null;
      finish.run();
    } else {
      // A null link makes draw and refresh fall back to the parent's behaviour. The tap end passes
      // null here.
      if(currentLink != null){
        this.currentLink = currentLink;
      }else{
        this.currentLink = null;
      }
      if (newState == 0) {
        stateTime = 0;
        addNormalAction();
        finish.run();
      } else {
        // Starting at -0.25 gives a quarter second in which refresh holds frame 0 and draw fades
        // the character layer in.
        stateTime = -0.25f;
        // Refreshing before the timer's first 0.048-second delay shows the new link's frames at
        // once.
        refresh();
        this.addAction(createTapAction(finish));
        Logger.debug("tap anime start");
      }
    }
  }

  @Override
  public float getAnimationTime(AnimationLink checkLink){
    // Only the first unflipped layer's duration is used, and the link must have been built by
    // setupImage for the lookup to find it.
    return animeMap.get(checkLink.id)[0].getAnimationDuration();
  }

  @Override
  public int getState() {
    return state;
  }

  private Action createTapAction(final Runnable finish){
    return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
      @Override
      public void run() {
        refresh();
        // The tap ends 0.5 s after the animation, which leaves room for the 0.25 s fade-out in
        // draw. For example, a 1.2 s animation returns to state 0 at stateTime 1.7.
        if(currentLink != null && stateTime >= getAnimationTime(currentLink) + 0.5f){
          setState(0, null, finish);
        }
      }
    })));
  }

  private void refresh() {
    Animation<TextureRegion>[] anims1 = null;
    if (currentLink == null) return;
    // Mirrored frames are used only when the link has flipped character art; otherwise draw
    // mirrors the normal frames.
    if (isFlip) {
      if (currentLink.chara_layer_flip.length > 0) anims1 = animeFlipMap.get(currentLink.id);
      else anims1 = animeMap.get(currentLink.id);
    } else {
      anims1 = animeMap.get(currentLink.id);
    }

    for (int i = 0; i < 5; i++) {
      layers[i] = null;
    }

    for(int i = 0 ; i < 5 ; i++){
      Animation<TextureRegion> anim = anims1[i];
      if (anim == null) continue;
      // During the fade-in, a negative stateTime is clamped to the first frame.
      TextureRegion texture = anim.getKeyFrame(stateTime < 0 ? 0 : stateTime);
      if (texture != null) layers[i] = (TextureAtlas.AtlasSprite) texture;
    }
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    if(currentLink == null){
        super.draw(batch, parentAlpha);
        return;
    }
    int[] offset = offsetPositionMap.get(currentLink.id);
    // Layers are drawn from the last index down to 0, so layer 0 ends up on top.
    for (int i = layers.length - 1; i >= 0; i--) {
      if (layers[i] != null) {
        TextureAtlas.AtlasSprite layer = layers[i];
        layer.setColor(getColor());
        layer.setScale(getScaleX(), getScaleY());
        layer.setOrigin(getOriginX(), getOriginY());
        // Centres each sprite horizontally on the actor's scaled width and aligns its bottom with
        // the actor.
        float x = (getX() + getWidth() / 2 * getScaleX()) - ((layer.getWidth() / 2) * layer.getScaleX());
        float y = getY();

        // Only in state 1 is the character layer offset (scaled by 0.7 and mirrored in x when
        // flipped) and faded.
        if (state == 1 && i == offset[0]) {
          if(isFlip){
            x -= offset[1] * 0.7f;
          }else{
            x += offset[1] * 0.7f;
          }
          y += offset[2] * 0.7f;

          if(stateTime < 0){
            // Fade-in: stateTime -0.25 gives alpha 0, -0.125 gives 0.5 and 0 gives 1.
            float alpha = 1f+(stateTime*4);
            if(alpha < 0)
              alpha=0;
            layer.setAlpha(alpha);
          }


          if (stateTime > getAnimationTime(currentLink)) {
            // Fade-out over 0.25 s past the end: 0.125 s past gives alpha 0.5, and the value is
            // clamped to 0..1.
            float alpha = 1 - ((stateTime - getAnimationTime(currentLink))*4);
            if(alpha < 0)
              alpha=0;
            if(alpha > 1)
              alpha=1;
            layer.setAlpha(alpha);
          }

        }

        // With dedicated flipped character art, the character layer is left unmirrored because its
        // frames are already mirrored. Every other layer is mirrored by isFlip.
        if(currentLink.chara_layer_flip.length == 0){
          layer.setFlip(isFlip, false);
        }else{
          if(i == currentLink.chara_priority-1){
            layer.setFlip(false, false);
          }else{
            layer.setFlip(isFlip, false);
          }
        }

        layer.setPosition(x, y);
        layer.draw(batch, parentAlpha);
      }
    }
  }

}
