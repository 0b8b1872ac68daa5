/*
 * Shows the money2 icon from the common atlas at 1.1 scale, with a signed count label and a black
 * shadow, as a badge scaled to 0.66 that ignores touch input. Unlike the similar badges, the group
 * is sized to the scaled icon, and the labels are packed and then placed by PositionUtil. dispose
 * only writes a debug line after init has run, and setParent calls it on detach.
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
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class FlyingRubyImage extends AbstractComponent {
  private final RootStage rootStage;
  private final int count;
  private AtlasImage image;
  private LabelObject countText;
  private LabelObject countShadow;

  public FlyingRubyImage(RootStage rootStage, int count) {
    this.rootStage = rootStage;
    this.count = count;
    this.setOrigin(Align.center);
    this.setScale(0.66f);
    this.setTouchable(Touchable.disabled);
  }

  /**
   * A null parent means the badge was removed, so dispose runs before the superclass records the
   * change.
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
    AtlasRegion region = texture.findRegion("common_icon_money2");
    image = new AtlasImage(region);
    image.setScale(1.1f);
    addActor(image);
    // The group is sized from the icon's size times 1.1, because scaling leaves width and height
    // unchanged; an 80 by 80 icon gives an 88 by 88 group.
    this.setSize(image.getWidth()*1.1f, image.getHeight()*1.1f);
    PositionUtil.setCenter(image, 0f, 0f);


    countText = new LabelObject(LabelObject.FontType.BOLD, 35);
    countText.setColor(Color.WHITE);
    countShadow = new LabelObject(LabelObject.FontType.DEFAULT, 35);
    countText.setColor(Color.WHITE);

    // Negative counts keep their minus sign, while zero and positive counts are shown with "+".
    final String str = count < 0 ? Integer.toString(count) : "+"+count;
    countText.setText(str);
    countShadow.setText(str);
    countShadow.setColor(Color.BLACK);

    // pack sizes each label to its text, so the getWidth calls used for anchoring below reflect
    // the actual string.
    countText.pack();
    countShadow.pack();

    // Adding the shadow first keeps it behind the white text.
    addActor(countShadow);
    addActor(countText);
    PositionUtil.setAnchor(countText, Align.right, countText.getWidth()+10, 0);
    // The shadow gets the same anchor as the text, shifted 3 more on x and down 3 on y.
    PositionUtil.setAnchor(countShadow, Align.right, countShadow.getWidth()+10+3, -3);
  }

  @Override
  public void dispose() {
    // countText is set only by init, so the debug line appears only for a badge that was
    // initialised.
    if(countText != null) {
      Logger.debug("ruby dispose");
    }
  }
}
