/*
 * Abstract button whose face and shadow both come from the numbered "common_button_halfsquare2"
 * variants in the common atlas. The same index picks both images, and init tints the shadow
 * translucent black before the base class setup runs.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class CommonButton extends AbstractButton {
  
  public CommonButton(RootStage rootStage) {
    // -1 matches the atlas region that has no index number.
    this(rootStage, -1);
  }
  
  public CommonButton(RootStage rootStage, int index) {
    super(rootStage, findRegion(rootStage, index));
    AtlasRegion region = findRegion(rootStage, index);
    shadow = new AtlasImage(region);
  }
  
  @Override
  public void init() {
    // The shadow is tinted to 55% black before super.init(), so the base setup already sees the
    // final colour.
    shadow.setColor(0, 0, 0, 0.55f);
    super.init();
  }
  
  static final AtlasRegion findRegion(RootStage rootStage, int index) {
    return rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_button_halfsquare2", index);
  }
}
