/*
 * Shows the money1 icon from the common atlas with a signed count label and a black shadow, as a
 * floating badge scaled to 0.66 that ignores touch input. init reads the common atlas with get, so
 * that atlas must already be loaded. The label positions come from the region's packed width
 * rather than the image's size. dispose is empty, so the call from setParent on detach releases
 * nothing.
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

public class FlyingShellImage extends AbstractComponent {
  private final RootStage rootStage;
  private final int count;
  AtlasImage image;
  LabelObject countText;
  LabelObject countShadow;

  public FlyingShellImage(RootStage rootStage, int count) {
    this.rootStage = rootStage;
    this.count = count;
    this.setOrigin(Align.center);
    this.setScale(0.66f);
    this.setTouchable(Touchable.disabled);
  }

  /**
   * Detaching with a null parent triggers dispose before the superclass stores the change.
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
    AtlasRegion region = texture.findRegion("common_icon_money1");
    image = new AtlasImage(region);
    addActor(image);
    image.setPosition(-4, 0, Align.center);

    countText = new LabelObject(LabelObject.FontType.BOLD, 35);
    countText.setScale(1.5f);
    countShadow = new LabelObject(LabelObject.FontType.BOLD, 35);
    countShadow.setScale(1.5f);
    // A count of -4 becomes "-4", while 4 becomes "+4" and 0 becomes "+0".
    String str = count < 0 ? Integer.toString(count) : "+"+count;
    countText.setText(str);
    countText.setColor(Color.WHITE);
    countShadow.setText(str);
    countShadow.setColor(Color.BLACK);

    // The shadow is added before the text, so the text is drawn over its shadow.
    addActor(countShadow);
    addActor(countText);
    // The text starts at half the packed width plus 4 and 30 below the centre line. The shadow is
    // 3 further right and 3 lower, so a packed width of 60 puts them at x 34 and 37.
    countText.setPosition(region.packedWidth/2 +4, -30, Align.left);

    countShadow.setPosition(region.packedWidth/2 +7, -33, Align.left);
  }

  @Override
  public void dispose() {
  }
}
