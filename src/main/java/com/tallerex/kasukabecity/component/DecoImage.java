/*
 * Builds decoration actors from shop data through a factory that chooses the subclass. Each actor
 * draws up to five stacked atlas sprites as one flippable image. create picks the class and then
 * calls setupImage, which loads the base layers from the deco atlas and sizes the actor. draw
 * copies the actor's colour, scale, origin and flip onto each layer. It places each layer
 * bottom-aligned and centred horizontally. Subclasses may fill more layers and the destroyed
 * image.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tallerex.kasukabecity.component.deco.AnimationDecoEffect3Image;
import com.tallerex.kasukabecity.component.deco.AnimationDecoEffect4Image;
import com.tallerex.kasukabecity.component.deco.AnimationDecoImage;
import com.tallerex.kasukabecity.component.deco.Effect3DecoImage;
import com.tallerex.kasukabecity.component.deco.Effect4DecoImage;
import com.tallerex.kasukabecity.component.deco.Func2DecoImage;
import com.tallerex.kasukabecity.component.deco.Func3DecoImage;
import com.tallerex.kasukabecity.component.deco.Func4DecoImage;
import com.tallerex.kasukabecity.component.deco.NoharaHouseDecoImage;
import com.tallerex.kasukabecity.component.deco.SaitamaCameraDecoImage;
import com.tallerex.kasukabecity.component.deco.SaitamaCameraLockDecoImage;
import com.tallerex.kasukabecity.component.deco.StaticDecoImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDeco;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.NoharaHouseDecoObject;

public class DecoImage extends Actor {
  
  public static final float BASE_SCALE = 7f / TextureAtlasConstants.REMOTE_SCALE;
  protected final AssetManager assetManager;
  /**
   * draw walks this array from the last entry to the first, so layers[0] is painted last and
   * appears on top.
   */
  public AtlasSprite[] layers = new AtlasSprite[5];
  public boolean isFlip;
  public Shop shop;
  public FunctionDeco func;
  /**
   * Subclasses assign this; setFlip dereferences it, so it must be set before setFlip is called.
   */
  protected AtlasSprite destroyImage;
  
  protected DecoImage(AssetManager assetManager, Shop shop) {
    this.shop = shop;
    this.assetManager = assetManager;
    // This is null for decorations that have no function entry, which makes setupImage name the
    // region after the shop id.
    this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
  }
  
  /**
   * The checks run in a fixed order of precedence: special shop ids, then function_type 2, 3 or 4,
   * then animation combined with effect, then effect alone, then static. Example: a shop with no
   * function entry, animation 0 and effect 4 gives an Effect4DecoImage.
   */
  public static DecoImage create(AssetManager assetManager, int shopId) {
    Shop shop = ShopHolder.INSTANCE.findById(shopId);
    if (shopId == NoharaHouseDecoObject.SHOP_ID) {
      NoharaHouseDecoImage decoImage = new NoharaHouseDecoImage(assetManager, shop);
      decoImage.setupImage();
      return decoImage;
    } else if (shopId == 10008) {
      SaitamaCameraDecoImage decoImage = new SaitamaCameraDecoImage(assetManager, shop);
      decoImage.setupImage();
      return decoImage;
    } else if (shopId == 10108) {
      SaitamaCameraLockDecoImage decoImage = new SaitamaCameraLockDecoImage(assetManager, shop);
      decoImage.setupImage();
      return decoImage;
    }
    FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findByShopId(shopId);
    // A function_type other than 2, 3 or 4 falls through to the animation and effect checks below.
    if (functionDeco != null) {
      if (functionDeco.function_type == 2) {
        Func2DecoImage decoImage = new Func2DecoImage(assetManager, shop);
        decoImage.setupImage();
        return decoImage;
      }
      if (functionDeco.function_type == 3) {
        Func3DecoImage decoImage = new Func3DecoImage(assetManager, shop);
        decoImage.setupImage();
        return decoImage;
      }
      if (functionDeco.function_type == 4) {
        Func4DecoImage decoImage = new Func4DecoImage(assetManager, shop);
        decoImage.setupImage();
        return decoImage;
      }
    }
    // Any non-zero animation value selects an animated class, even when effect is neither 3 nor 4.
    if (shop.animation != 0) {
      if (shop.effect == 3) {
        AnimationDecoEffect3Image decoImage = new AnimationDecoEffect3Image(assetManager, shop);
        decoImage.setupImage();
        return decoImage;
      } else if (shop.effect == 4) {
        AnimationDecoEffect4Image decoImage = new AnimationDecoEffect4Image(assetManager, shop);
        decoImage.setupImage();
        return decoImage;
      }
      AnimationDecoImage animationDecoImage = new AnimationDecoImage(assetManager, shop);
      animationDecoImage.setupImage();
      return animationDecoImage;
    }
    if (shop.effect == 3) {
      Effect3DecoImage effect3DecoImage = new Effect3DecoImage(assetManager, shop);
      effect3DecoImage.setupImage();
      return effect3DecoImage;
    } else if (shop.effect == 4) {
      Effect4DecoImage effect4DecoImage = new Effect4DecoImage(assetManager, shop);
      effect4DecoImage.setupImage();
      return effect4DecoImage;
    }
    StaticDecoImage staticDecoImage = new StaticDecoImage(assetManager, shop);
    staticDecoImage.setupImage();
    return staticDecoImage;
    
  }
  
  public void setupImage() {
    TextureAtlas atlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
    if (func != null) {
      // Asset file names become region names. For example, "Deco_A.PNG" is lowercased to
      // "deco_a.png" and then stripped to "deco_a".
      String layerFileName1 = func.default_asset_file1.toLowerCase().replace(".png", "");
      layers[0] = new AtlasSprite(atlas.findRegion(layerFileName1));
      String layerAsset2 = func.default_asset_file2;
      if (layerAsset2 != null && !layerAsset2.isEmpty()) {
        String layerFileName2 = layerAsset2.toLowerCase().replace(".png", "");
        layers[1] = new AtlasSprite(atlas.findRegion(layerFileName2));
      }
    } else {
      // A plain decoration's region is named by its shop id; shop 2005 looks up region "2005".
      String layerFileName1 = Integer.toString(shop.id);
      layers[0] = new AtlasSprite(atlas.findRegion(layerFileName1));
    }
    float scaleX = DecoImage.BASE_SCALE;
    float scaleY = DecoImage.BASE_SCALE;
    // The size comes from layers[0] only, so any second layer does not affect the bounds.
    setSize(layers[0].getWidth() * scaleX, layers[0].getHeight() * scaleY);
    setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
    setScale(scaleX);
  }
  
  @Override
  public void draw(Batch batch, float parentAlpha) {
    for (int i = layers.length - 1; i >= 0; i--) {
      AtlasSprite layer = layers[i];
      
      if (layer != null) {
        layer.setColor(getColor());
        layer.setScale(getScaleX(), getScaleY());
        layer.setOrigin(getOriginX(), getOriginY());
        // Each layer is centred on the scaled actor width. With actor width 100 and scale 0.5, and
        // layer width 80 at scale 0.5, layerX is x + 25 − 20 = x + 5.
        float layerX = getX() + getWidth() / 2 * getScaleX() - layer.getWidth() / 2 * layer.getScaleX();
        float layerY = getY();
        // Only horizontal flipping is applied, and it is reapplied on every draw.
        layer.setFlip(isFlip, false);
        layer.setPosition(layerX, layerY);
        layer.draw(batch, parentAlpha);
      }
    }
  }
  
  public void setFlip(boolean isFlip) {
    this.isFlip = isFlip;
    destroyImage.setFlip(isFlip, false);
  }
  
  public boolean isFlip() {
    return isFlip;
  }
  
  protected AtlasSprite getDestroyImage() {
    // The footprint is capped at 8, and the region index is 120 × size. Size 3 uses "destroyed"
    // index 360, and size 12 is clamped to index 960.
    int destroySize = shop.size > 8 ? 8 : shop.size;
    TextureAtlas atlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
    AtlasRegion atlasRegion = atlas.findRegion("destroyed", 120 * destroySize);
    return new AtlasSprite(atlasRegion);
  }
}
