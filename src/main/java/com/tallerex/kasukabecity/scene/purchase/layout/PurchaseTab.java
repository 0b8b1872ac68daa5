/*
 * A shop tab button that owns the cards for one PurchaseTabModel. init adds the tab's icon, and
 * tapping the tab reports onTabSwitch to the callback. getScroll builds a horizontal scroll pane
 * of cards on its first call and returns the same pane afterwards. resetScroll rebuilds the pane's
 * contents in place after the model changes, which removeWelcomePackage relies on. The items array
 * records every card built, so dispose, refreshItemIcons and rebuilds can reach them.
 */
package com.tallerex.kasukabecity.scene.purchase.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.purchase.PurchaseCallback;
import com.tallerex.kasukabecity.scene.purchase.model.PurchaseItemModel;
import com.tallerex.kasukabecity.scene.purchase.model.PurchaseTabModel;

/**
 * Shop tab.
 */
public class PurchaseTab extends CommonSmallButton {
  /**
   * Ordered array typed to PurchaseItem, with room for 512 cards before it grows.
   */
  private final Array<PurchaseItem> items = new Array<>(true, 512, PurchaseItem.class);
  final PurchaseTabModel model;
  private final PurchaseCallback purchaseCallback;
  /**
   * Null until getScroll first runs.
   */
  private ScrollPaneH scroll;

  public PurchaseTab(RootStage rootStage, PurchaseTabModel model, PurchaseCallback purchaseCallback) {
    super(rootStage);
    this.model = model;
    this.purchaseCallback = purchaseCallback;
    // Sound played on tap, a field of the button superclass.
    se = "se/select.mp3";
  }

  @Override
  public void init() {
    super.init();
    // アイコンを設定
    TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
    // The icon region is chosen by the tab type.
    AtlasImage icon = new AtlasImage(atlas.findRegion(model.type.getIconKey())) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 4, -4);
        super.draw(batch, parentAlpha);
      }
    };
    icon.setScale(0.7f);
    imageGroup.addActor(icon);
    PositionUtil.setAnchor(icon, Align.center, 0, 0);
  }

  @Override
  public void dispose() {
    // Disposes and forgets the cards; the scroll pane itself is kept.
    for (PurchaseItem item : items) {
      item.dispose();
    }
    items.clear();
  }

  @Override
  public void onClick() {
    Logger.debug(model.type.name());
    purchaseCallback.onTabSwitch(this);
  }

  public ScrollPaneH getScroll() {
    if (scroll != null) return scroll;
    Group task = createWidget();
    scroll = new ScrollPaneH(rootStage, task);
    scroll.setWidth(RootStage.GAME_WIDTH);
    scroll.setHeight(task.getHeight());
    return scroll;
  }

  /**
   * Without a pane there is nothing to rebuild; a later getScroll builds from the already-updated
   * model.
   */
  private void resetScroll() {
    if (scroll == null) return;
    // Old cards are detached and disposed before new ones are created, so the array never holds
    // both generations.
    scroll.clearChildren();
    for (PurchaseItem item : items) {
      item.remove();
      item.dispose();
    }
    items.clear();
    Group task = createWidget();
    scroll.setActor(task);
    scroll.setWidth(RootStage.GAME_WIDTH);
    scroll.setHeight(task.getHeight());
  }

  /**
   * Width starts at 60 as a left margin, and each card adds its scaled width times 1.2 and sits at
   * the right end: for a 200-wide card at scale 1 the width goes 60→300 with x = 60, then 300→540
   * with x = 300, leaving 40 units between cards.
   */
  private Group createWidget() {
    Group group = new Group();
    float group_height = RootStage.GAME_HEIGHT - 158;
    group.setHeight(group_height);
    group.setWidth(60);
    for (PurchaseItemModel item : model.items) {
      PurchaseItem purchaseItem;
      switch (item.type) {
        case welcome:
          purchaseItem = new WelcomePackageItem(rootStage, item, purchaseCallback);
          break;
        default:
          purchaseItem = new PurchaseItem(rootStage, item, purchaseCallback);
          break;
      }
      if (RootStage.isWideScreen()) {
        // Wide screens shrink or grow each card by WIDE_SCALE × 0.9 before its spacing is
        // computed.
        purchaseItem.setScale(purchaseItem.getScaleX() * RootStage.WIDE_SCALE * 0.9f);
      }
      items.add(purchaseItem);
      group.addActor(purchaseItem);
      float width = purchaseItem.getWidth() * purchaseItem.getScaleX() * 1.2F;
      group.sizeBy(width, 0);
      purchaseItem.setX(group.getWidth() - width);
      // Vertically centered on the group, then lowered by 15 divided by the card's scale.
      purchaseItem.setY(group.getHeight() / 2 - purchaseItem.getHeight() * purchaseItem.getScaleY() / 2 - 15 * (1 / purchaseItem.getScaleY()));
    }
    // Adds twice the notch offset to the total scroll width.
    group.sizeBy(PositionUtil.IPhoneX.getNotchOffset() * 2.0F, 0);
    return group;
  }

  public PurchaseTabModel.TabType getType() {
    return model.type;
  }

  /**
   * Removes only the first welcome entry, compared by identity, and stops there, so the loop never
   * continues over the changed array.
   */
  public void removeWelcomePackage() {
    for (PurchaseItemModel item : model.items) {
      if (item.type == PurchaseItemModel.Type.welcome) {
        model.items.removeValue(item, true);
        resetScroll();
        break;
      }
    }
  }

  /**
   * Re-applies the badge and bonus visibility of every card from its current model.
   */
  public void refreshItemIcons() {
    for (PurchaseItem item : items) {
      item.refreshPresentIcon();
      item.refreshBonusLabel();
    }
  }
}
