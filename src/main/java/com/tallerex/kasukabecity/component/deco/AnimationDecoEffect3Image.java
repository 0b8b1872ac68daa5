/*
 * Extends the looping decoration image with a one-shot tap animation, looked up by the shop
 * definition's id. setupImage builds the normal layers through the parent and then, when a tap
 * link exists, builds the tap layer animations. setState switches among three modes: 6 shows the
 * destroy image, 0 restarts the parent's looping action, and any other value plays the tap
 * animation. The tap runs on a 0.05-second timer until the first tap layer finishes, then the
 * image returns to state 0 and runs the callback. The parent's act advances stateTime, which the
 * timer reads.
 */
package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.TextureRegionAnimation;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLinkHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.framework.Logger;

public class AnimationDecoEffect3Image extends AnimationDecoImage implements Effect3Interface {
  private int state;
  /**
   * Holds up to five tap layers. makeAnime fills them from index 0 and skips empty layers, so a
   * layer's slot can be lower than its layer number.
   */
  TextureRegionAnimation[] tapAnimes = new TextureRegionAnimation[5];
  int frameCount;
  TextureAtlas.AtlasSprite baseSprite = null;
  private Action currentAction;
  private final TextureAtlas decoAtlas;
  private final AnimationLink tapAnimeationlink;

  public AnimationDecoEffect3Image(AssetManager assetManager, Shop definition) {
    super(assetManager, definition);

    decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);

    // Null when the definition has no tap link; setupImage then builds no tap animations.
    tapAnimeationlink = AnimationLinkHolder.INSTANCE.findTap(definition.id);
  }

  @Override
  public void setupImage() {
    super.setupImage();

    if (tapAnimeationlink == null)
      return;

    makeAnime(tapAnimeationlink, tapAnimes);
  }

  private void makeAnime(AnimationLink link, TextureRegionAnimation[] anims){
    // layerlistに格納
    Array<String[]> layerList = new Array<String[]>();
    layerList.add(link.layer1);
    layerList.add(link.layer2);
    layerList.add(link.layer3);
    layerList.add(link.layer4);

    // Every layer is stretched to this length. For example, a 3-frame first layer with loop_num 2
    // gives 6 frames, and a 2-frame layer then repeats as a,b,a,b,a,b. A loop_num of 0 still
    // yields one frame per layer, because the check passes after the first frame.
    frameCount = layerList.first().length * link.loop_num;

    int animeIndex = 0;

    for(String[] layers : layerList){
      // frameList作成
      Array<TextureRegion> frameList = new Array<TextureRegion>();
      // frameを格納
      if(layers.length > 0){
        int cnt = 0;
        // frameCount分になるまでlayersを繰り返す
        frames:
        while (true) {
          for (String layer : layers) {
            try {
              if (layer == null) {
                frameList.add(null);
              } else {
                TextureAtlas.AtlasRegion textureRegion = null;
                textureRegion = decoAtlas.findRegion(layer);
                if (textureRegion == null) {
                  Logger.debug("[ERROR] texture not found /region=" + layer + "/link_id=" + link.id);
                  frameList.add(null);
                }else{
                  frameList.add(new TextureAtlas.AtlasSprite(textureRegion));
                }
              }
            } finally {
              // Counting in finally also counts null and missing-texture frames. With anime_speed
              // in milliseconds, 6 frames at 100 ms give a 0.6-second non-looping animation.
              if(++cnt >= frameCount) {
                anims[animeIndex] = new TextureRegionAnimation(link.anime_speed / 1000f, frameList, Animation.PlayMode.NORMAL);
                animeIndex++;
                break frames;
              }
            }
          }
        }
      }
    }
  }

  private Action createTapAction(final Runnable finish) {
    return Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < 5; i++) {
          if (tapAnimes[i] == null) {
            layers[i] = null;
          } else {
            TextureRegion texture = tapAnimes[i].getKeyFrame(stateTime);
            if (texture == null) {
              layers[i] = null;
            } else {
              layers[i] = (TextureAtlas.AtlasSprite) texture;
            }
          }
        }
        // The first tap layer's duration decides when the tap ends. setState(0) then clears this
        // action, resets stateTime and runs finish.
        if (stateTime >= tapAnimes[0].getAnimationDuration()) {
          removeAction(currentAction);
          currentAction = null;
          setState(0, finish);
        }
      }
    })));
  }

  @Override
  public void setState(int newState, final Runnable finish) {
    // Asking for the current state again does nothing, and finish is not run.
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
    } else if (newState == 0) {
      stateTime = 0;
      addNormalAction();
      finish.run();
    } else {
      stateTime = 0;
      // Here finish is deferred until the tap animation completes.
      currentAction = createTapAction(finish);
      addAction(currentAction);

      Logger.debug("tap anime start");
    }
  }

  @Override
  public int getState() {
    return state;
  }

  @Override
  public AnimationLink getTapAnimeationlink() {
    return tapAnimeationlink;
  }
}
