/*
 * Short dialog for gacha medals: a localized title, a GACHA_MEDAL icon, and a reward map with one
 * entry pairing the common medal icon with the medal count. Callers can pass their own text or use
 * the second constructor's default localized text. init hides the base dialog's shortButton, and
 * the button colour refresh is overridden to do nothing.
 */
package com.tallerex.kasukabecity.scene.gacha;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.dialog.ShortDialog;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class ShortGachaMedalDialog extends ShortDialog {

  public ShortGachaMedalDialog(RootStage rootStage, FarmScene farmScene, int medalCount, String content) {
    // The helpers are static because they are called inside the super(...) argument list, where
    // instance methods cannot yet be used.
    super(rootStage, farmScene, getTitleParam(), content, getMap(rootStage.assetManager, medalCount), GeneralIcon.IconType.GACHA_MEDAL, medalCount);
  }

  public ShortGachaMedalDialog(RootStage rootStage, FarmScene farmScene, int medalCount) {
    super(rootStage, farmScene, getTitleParam(), getContent(), getMap(rootStage.assetManager, medalCount), GeneralIcon.IconType.GACHA_MEDAL, medalCount);
  }

  @Override
  protected void init(Group root) {
    super.init(root);
    // Hidden after super.init, since the button is used after that call.
    shortButton.setVisible(false);
  }

  private static String getTitleParam() {
    return LocalizeHolder.INSTANCE.getText("in_gachamedal");
  }
  
  private static String getContent() {
    return LocalizeHolder.INSTANCE.getText("roulette_text15");
  }

  private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getMap(AssetManager assetManager, int medalCount) {
    ObjectMap<TextureAtlas.AtlasRegion, Integer> map = new ObjectMap<>();
    // The common atlas must already be loaded, as AssetManager.get throws for an asset that is not
    // loaded.
    TextureAtlas commonAtlas = assetManager.get(TextureAtlasConstants.COMMON);
    map.put(commonAtlas.findRegion("common_icon_gmedal"), medalCount);
    return map;
  }

  @Override
  public void refreshButtonLabelColor() {
  }
}
