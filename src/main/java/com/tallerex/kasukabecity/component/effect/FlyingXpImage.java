/*
 * Shows the XP icon from the common atlas with a signed count label and a black shadow, as a
 * floating badge scaled to 0.66 that ignores touch input. The common atlas must already be loaded,
 * because init only calls get. The labels are placed from the region's packed width, and the
 * shadow sits offset behind the text. dispose is empty, so the detach hook in setParent has
 * nothing to free.
 */
package com.tallerex.kasukabecity.component.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public class FlyingXpImage extends AbstractComponent {
  private final RootStage rootStage;
  private final int count;
  AtlasImage image;
  LabelObject countText;
  LabelObject countShadow;
  public FlyingXpImage(RootStage rootStage, int count) {
    this.rootStage = rootStage;
    this.count = count;
    this.setOrigin(Align.center);
    this.setScale(0.66f);
    this.setTouchable(Touchable.disabled);
  }

  /**
   * Runs dispose when the badge loses its parent, and then lets the superclass clear the parent.
   */
  protected void setParent(Group newParent) {
    if (newParent == null) {
      dispose();
    }
    super.setParent(newParent);
  }

  @Override
  public void init() {
    TextureAtlas texture = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
    AtlasRegion region = texture.findRegion("common_icon_XP");
    image = new AtlasImage(region);
    addActor(image);
    image.setPosition(-4, 0, Align.center);

    countText = new LabelObject(LabelObject.FontType.BOLD, 35);
    countText.setScale(1.5f);
    countShadow = new LabelObject(LabelObject.FontType.BOLD, 35);
    countShadow.setScale(1.5f);
    // Negative counts appear as is, for example "-10"; zero and positive counts get "+", for
    // example "+10".
    String str = count < 0 ? Integer.toString(count) : "+"+count;
    countText.setText(str);
    countText.setColor(Color.WHITE);
    countShadow.setText(str);
    countShadow.setColor(Color.BLACK);


    // Adding the shadow before the text keeps the text in front.
    addActor(countShadow);
    addActor(countText);
    // With a packed width of 90, the text's left edge lands at x 49 and y -30, and the shadow at x
    // 52 and y -33.
    countText.setPosition(region.packedWidth/2 +4, -30, Align.left);

    countShadow.setPosition(region.packedWidth/2 +7, -33, Align.left);
  }

  @Override
  public void dispose() {
  }
}
