/*
 * Abstract small button that takes its face and shadow from one region of the common atlas,
 * "common_button_halfsquare1" unless a name is given. The button is drawn at twice the scale left
 * by the base constructor. init tints the shadow translucent black before the base setup runs.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class CommonSmallButton extends AbstractButton {
  
  public CommonSmallButton(RootStage rootStage) {
    // Index -1 matches the region that has no index number in the atlas.
    this(rootStage, "common_button_halfsquare1", -1);
  }
  
  public CommonSmallButton(RootStage rootStage, int index) {
    this(rootStage, "common_button_halfsquare1", index);
  }
  
  public CommonSmallButton(RootStage rootStage, String regionName, int index) {
    super(rootStage, findRegion(rootStage, regionName, index));
    TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
    AtlasRegion region = findRegion(rootStage, regionName, index);
    shadow = new AtlasImage(region);
    // This doubles whatever scale the base constructor set, so a base scale of 1 becomes 2.
    setScale(getScaleX() * 2);
  }
  
  @Override
  public void init() {
    // The shadow becomes 55% black before super.init(), the same as in the larger common button.
    shadow.setColor(0, 0, 0, 0.55f);
    super.init();
  }
  
  static final AtlasRegion findRegion(RootStage rootStage, String regionName, int index) {
    return rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion(regionName, index);
  }
}
