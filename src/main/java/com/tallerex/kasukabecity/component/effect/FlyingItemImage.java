/*
 * Shows an item's icon with a signed count label and a black shadow, as a badge scaled to 0.6 that
 * ignores touch input. init expects the ITEM atlas to be loaded already, because it calls get
 * without loading the atlas first. Unlike the event icon badge, dispose holds nothing to release,
 * so the call from setParent on detach has no effect.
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
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.framework.RootStage;

public class FlyingItemImage extends AbstractComponent {
  private final RootStage rootStage;
  private final Item item;
  private final int count;
  AtlasImage image;
  LabelObject countText;
  LabelObject countShadow;

  public FlyingItemImage(RootStage rootStage, Item item, int count) {
    this.rootStage = rootStage;
    this.item = item;
    this.count = count;
    this.setOrigin(Align.center);
    this.setScale(0.6f);
    this.setTouchable(Touchable.disabled);
  }

  /**
   * Calls dispose when the badge is detached, before passing the null parent on to the superclass.
   */
  protected void setParent(Group newParent) {
    if (newParent == null) {
      dispose();
    }
    super.setParent(newParent);
  }

  @Override
  public void init() {
    TextureAtlas texture = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
    // The region name is "item" followed by the item's id, so id 12 looks up "item12".
    AtlasRegion region = texture.findRegion("item" + item.id);
    image = new AtlasImage(region);
    addActor(image);
    image.setPosition(-4, 0, Align.center);

    countText = new LabelObject(LabelObject.FontType.DEFAULT,35);
    countText.setScale(1.5f);
    countShadow = new LabelObject(LabelObject.FontType.DEFAULT,35);
    countShadow.setScale(1.5f);
    // Negative counts keep their own minus sign, while zero and positive counts are prefixed with
    // "+".
    String str = count < 0 ? Integer.toString(count) : "+"+count;
    countText.setText(str);
    countText.setColor(Color.WHITE);
    countShadow.setText(str);
    countShadow.setColor(Color.BLACK);

    // The order of adding matters: the shadow first, then the text, so the text is drawn on top.
    addActor(countShadow);
    addActor(countText);
    // Both labels start half the region's packed width to the right. The shadow sits 3 units
    // further right and 3 units lower than the text, so a packed width of 80 gives x 44 and 47.
    countText.setPosition(region.packedWidth/2 +4, -30, Align.left);

    countShadow.setPosition(region.packedWidth/2 +7, -33, Align.left);
  }

  @Override
  public void dispose() {
  }
}
