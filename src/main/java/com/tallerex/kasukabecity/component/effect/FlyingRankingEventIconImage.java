/*
 * Builds a floating badge of the event point icon, supplied by DefenceManager, with a signed count
 * and a shadow. init loads the explore_event atlas synchronously before it asks for the icon.
 * dispose unloads the atlas, and it runs when setParent receives null, so each badge pairs one
 * load with one unload. The badge is scaled to 0.66 around its origin and ignores touch input.
 */
package com.tallerex.kasukabecity.component.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;

public class FlyingRankingEventIconImage extends AbstractComponent {
  private final RootStage rootStage;
  private final int count;
  Actor image;
  LabelObject countText;
  LabelObject countShadow;

  public FlyingRankingEventIconImage(RootStage rootStage, int count) {
    this.rootStage = rootStage;
    this.count = count;
    this.setOrigin(Align.center);
    this.setScale(0.66f);
    this.setTouchable(Touchable.disabled);
  }

  /**
   * Detaching releases the atlas; attaching to any non-null group leaves it loaded.
   */
  protected void setParent(Group newParent) {
    if (newParent == null) {
      dispose();
    }

    super.setParent(newParent);
  }

  @Override
  public void init() {
    // Loading and then finishing the load ensures the atlas is resident before getEventPointIcon
    // runs. The AssetManager reference count is lowered again by dispose.
    rootStage.assetManager.load("image/explore_event.txt", TextureAtlas.class);
    rootStage.assetManager.finishLoading();
    image = DefenceManager.getEventPointIcon(rootStage);
    // scale the icon to a width of 75
    image.setScale(75 / image.getWidth());

    addActor(image);
    image.setPosition(-4, 0, Align.center);

    countText = new LabelObject(LabelObject.FontType.BOLD, 35);
    countText.setScale(1.5f);
    countShadow = new LabelObject(LabelObject.FontType.BOLD, 35);
    countShadow.setScale(1.5f);
    // A negative count shows as is, for example "-2"; any other count gets a plus sign, for
    // example "+7".
    String str = count < 0 ? Integer.toString(count) : "+" + count;
    countText.setText(str);
    countText.setColor(Color.WHITE);
    countShadow.setText(str);
    countShadow.setColor(Color.BLACK);


    // The shadow is added before the text so the text covers it.
    addActor(countShadow);
    addActor(countText);
    // getWidth is the unscaled width, so the label's position ignores the scale set to reach 75.
    // An icon 150 wide places the text at x 79 and the shadow at x 82.
    countText.setPosition(image.getWidth() / 2 + 4, -30, Align.left);

    countShadow.setPosition(image.getWidth() / 2 + 4 + 3, -33, Align.left);
  }

  @Override
  public void dispose() {
    rootStage.assetManager.unload("image/explore_event.txt");
  }
}
