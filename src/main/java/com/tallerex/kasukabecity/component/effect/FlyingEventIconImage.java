/*
 * Builds a small floating badge of an event icon with a signed count beside it, and the count text
 * has a black shadow offset behind it. init loads the explore_event atlas and waits for it, and
 * dispose unloads it again. dispose runs when setParent sees a null parent, so the load and unload
 * are paired per instance. The whole badge is scaled to 0.66 around its origin and ignores touch
 * input.
 */
package com.tallerex.kasukabecity.component.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.framework.RootStage;

public class FlyingEventIconImage extends AbstractComponent {
  private final RootStage rootStage;
  private final int count;
  AtlasImage image;
  LabelObject countText;
  LabelObject countShadow;

  public FlyingEventIconImage(RootStage rootStage, int count) {
    this.rootStage = rootStage;
    this.count = count;
    this.setOrigin(Align.center);
    this.setScale(0.66f);
    this.setTouchable(Touchable.disabled);
  }

  // disposes as soon as it is detached from its parent
  protected void setParent(Group newParent) {
    // Only a null parent, meaning the badge was detached, releases the atlas. Moving it to another
    // group keeps the atlas loaded.
    if (newParent == null) {
      dispose();
    }

    super.setParent(newParent);
  }

  @Override
  public void init() {
    // finishLoading blocks until the atlas is ready, so the get on the next line cannot fail for
    // being unfinished. AssetManager counts references, so this load is balanced by the unload in
    // dispose.
    rootStage.assetManager.load("image/explore_event.txt", TextureAtlas.class);
    rootStage.assetManager.finishLoading();
    TextureAtlas explore_event = rootStage.assetManager.get("image/explore_event.txt");
    TextureAtlas.AtlasRegion eventIconRegion = explore_event.findRegion("explore_event_icon_himawari");
    image = new AtlasImage(eventIconRegion);

    image.setScale(0.3f);
    addActor(image);
    image.setPosition(-4, 0, Align.center);

    countText = new LabelObject(LabelObject.FontType.BOLD, 35);
    countText.setScale(1.5f);
    countShadow = new LabelObject(LabelObject.FontType.BOLD, 35);
    countShadow.setScale(1.5f);
    // A negative count already carries its minus sign, so -3 shows as "-3". Zero and positive
    // counts get a plus sign, so 5 shows as "+5" and 0 as "+0".
    String str = count < 0 ? Integer.toString(count) : "+" + count;
    countText.setText(str);
    countText.setColor(Color.WHITE);
    countShadow.setText(str);
    countShadow.setColor(Color.BLACK);


    // The shadow is added first so the white text draws over it.
    addActor(countShadow);
    addActor(countText);
    // The label's left edge goes to half the region's packed width plus 4. For a packed width of
    // 100 the text sits at x 54 and the shadow at x 57, which is 3 right and 3 lower.
    countText.setPosition(eventIconRegion.packedWidth/2 +4, -30, Align.left);

    countShadow.setPosition(eventIconRegion.packedWidth/2 +7, -33, Align.left);
  }

  @Override
  public void dispose() {
    rootStage.assetManager.unload("image/explore_event.txt");
  }
}
