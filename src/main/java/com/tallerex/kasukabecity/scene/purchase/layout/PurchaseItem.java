/*
 * Builds one shop card actor: a scaled product image on a shadowed card back, a type label, an
 * amount-and-unit line, an optional sale or present badge, a bonus label and a button showing the
 * price. The constructor only resolves the product image and creates the button. Layout, including
 * the item's width and height, happens in init, so init must run before the item is measured or
 * shown. Taps on the card area and on the button both reach click, which sends ruby items to
 * onClickActionCard and every other type to onClickCoin on the shared PurchaseCallback. The two
 * refresh methods re-read the model to toggle badges built by init, and do nothing before init.
 */
package com.tallerex.kasukabecity.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.effect.KiraEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.purchase.PurchaseCallback;
import com.tallerex.kasukabecity.scene.purchase.model.PurchaseItemModel;

public class PurchaseItem extends AbstractComponent {
  public AbstractButton button;
  /**
   * Fixed card height in local units; WelcomePackageItem uses the same value.
   */
  protected static final int HEIGHT = 320;

  /**
   * Each entry is disposed when this item is disposed; the field is protected so subclasses can
   * register their own resources.
   */
  protected final Array<Disposable> autoDisposables = new Array<>();
  protected final RootStage rootStage;
  public final PurchaseItemModel model;
  protected final PurchaseCallback purchaseCallback;
  /**
   * Product artwork from the atlas named by the entity; WelcomePackageItem draws this same region.
   */
  public final TextureAtlas.AtlasRegion imageRegion;
  /**
   * Created only when the item has no sale but does have a first-purchase campaign or purchase
   * bonus; otherwise it stays null, which refreshPresentIcon checks.
   */
  private AtlasImage presentIcon;
  private LabelObject bonusLabel;

  PurchaseItem(RootStage rootStage, PurchaseItemModel model, PurchaseCallback purchaseCallback) {
    this.rootStage = rootStage;
    this.model = model;
    this.purchaseCallback = purchaseCallback;
    // Both atlases must already be loaded, since AssetManager.get throws for an asset that has not
    // been loaded.
    this.imageRegion = rootStage.assetManager.get(model.entity.getAtlasName(), TextureAtlas.class).findRegion(model.entity.getImageName());
    TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
    this.button = new AbstractButton(rootStage, atlas.findRegion("common_window_big")) {
      @Override
      public void onClick() {
        PurchaseItem.this.click();
      }
    };
    // Enlarges the button by 25% relative to whatever scale it already has.
    button.setScale(button.getScaleX() * 1.25F);
  }

  /**
   * Creates every child and sets this actor's size, so callers should only read the width after
   * this has run.
   */
  public void init() {
    Color color = ColorConstants.TEXT_BASIC;

    int itemPrice;

    // CARD
    // 1. カード画像のセットアップ
    AtlasImage card = new AtlasImage(imageRegion);
    card.setScale(card.getScaleX() * 0.66F);

    // 2. 種類ラベルのセットアップ
    LabelObject typeLabel = new LabelObject(LabelObject.FontType.DEFAULT, 18);
    typeLabel.setAlignment(Align.center);
    typeLabel.setColor(color);
    String type = model.type.getName();
    typeLabel.setText(type);
    typeLabel.validate();
    // validate forces the label layout before its preferred size is read, so the width used below
    // matches the text.
    typeLabel.setSize(typeLabel.getPrefWidth() * typeLabel.getScaleX(), typeLabel.getPrefHeight() * typeLabel.getScaleY());

    // 3-A. 個数ラベルコンポーネントを作成
    LabelObject itemLabel = new LabelObject(LabelObject.FontType.BOLD, 26);
    itemLabel.setAlignment(Align.center);
    itemLabel.setColor(color);
    // itemPriceを設定
    itemPrice = model.entity.getAmount();
    itemLabel.setText(Integer.toString(itemPrice));
    itemLabel.setSize(itemLabel.getPrefWidth() * itemLabel.getScaleX(), itemLabel.getPrefHeight() * itemLabel.getScaleY());

    // 3-B. 単位コンポーネントを作成
    LabelObject unitLabel = new LabelObject(LabelObject.FontType.DEFAULT, 18);
    unitLabel.setAlignment(Align.center);
    unitLabel.setColor(color);
    unitLabel.setText(LocalizeHolder.INSTANCE.getText("w_number", ""));
    unitLabel.setSize(unitLabel.getPrefWidth() * unitLabel.getScaleX(), unitLabel.getPrefHeight() * unitLabel.getScaleY());

    // Widths are truncated to whole units before they are used for centering below.
    int price_labelWidth = (int) typeLabel.getWidth();
    int itemLabelWidth = (int) itemLabel.getWidth();
    int unitLabelWidth = (int) unitLabel.getWidth();

    int sumLabelWidth = itemLabelWidth + unitLabelWidth;

    float Width_Max = Math.max(price_labelWidth, sumLabelWidth);

    // Item width is the widest of the scaled card, the type label and the amount-plus-unit run;
    // e.g. a 200-wide card at 0.66 gives 132, a type label of 90 and a run of 40 + 30 = 70 leave
    // the width at 132.
    this.setWidth(Math.max(card.getWidth() * card.getScaleX(), Width_Max));
    this.setHeight(HEIGHT);

    // CARD (背景画像 + 本体画像)
    Group cardGroup = new Group();
    // 1. 背景画像
    TextureAtlas atlas2 = rootStage.assetManager.get("image/money.txt", TextureAtlas.class);
    AtlasImage cardBack = new AtlasImage(atlas2.findRegion("shop_goldcard_back")) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        ShadowUtils.drawShadow(this, sprite, batch, 0.5f, parentAlpha, 4, -4);
        super.draw(batch, parentAlpha);
      }
    };
    // カードグループにカード背景を追加
    cardGroup.setSize(getWidth(), getHeight());
    cardBack.setScale(card.getScaleX(), card.getScaleY());
    cardGroup.addActor(cardBack);
    // Back and card get the same offset, so the artwork sits on its back.
    PositionUtil.setCenter(cardBack, 0, 75);

    // 2. カード本体画像
    cardGroup.addActor(card);
    PositionUtil.setCenter(card, 0, 75);
    this.addActor(cardGroup);
    PositionUtil.setAnchor(cardGroup, Align.top, 0, -30);

    // 2.5 キラエフェクト画像
    KiraEffectObject kiraEffectObject = new KiraEffectObject(rootStage.assetManager);
    this.addActor(kiraEffectObject);
    kiraEffectObject.setScale(kiraEffectObject.getScaleX() * 0.75F);
    // The sparkle ignores touches so taps pass to the click area and button beneath it.
    kiraEffectObject.setTouchable(Touchable.disabled);
    PositionUtil.setAnchor(kiraEffectObject, Align.center, 0, 75);

    this.addActor(typeLabel);
    PositionUtil.setAnchor(typeLabel, Align.bottom, 0, 90);

    // 個数ラベルの表示
    this.addActor(itemLabel);
    // Amount and unit are laid out as one centered run: with sum 70, amount 40 and unit 30 the
    // amount centers at -15 (spanning -35..5) and the unit at +20 (spanning 5..35), so they meet
    // with no gap.
    PositionUtil.setAnchor(itemLabel, Align.bottom, -sumLabelWidth / 2 + itemLabelWidth / 2, 60);

    this.addActor(unitLabel);
    PositionUtil.setAnchor(unitLabel,
      Align.bottom,
      -sumLabelWidth / 2 + itemLabelWidth + unitLabelWidth / 2,
      65);

    TextureAtlas atlas3 = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
    // A sale badge takes precedence; at most one badge is added, and only the present badge is
    // kept in a field for later refreshes.
    if (model.entity.isSale()) {
      AtlasImage saleIcon = new AtlasImage(atlas3.findRegion("common_off"));
      this.addActor(saleIcon);
      saleIcon.setScale(saleIcon.getScaleX() * 0.75F);
      // The loop below pulses between absolute scales 0.70 and 0.75, 0.4 s each way, indefinitely.
      PositionUtil.setAnchor(saleIcon, Align.center, 40, -5);

      // Pulse.
      saleIcon.addAction(Actions.forever(Actions.sequence(
        Actions.scaleTo(0.7F, 0.7F, 0.4F, Interpolation.fade),
        Actions.scaleTo(0.75F, 0.75F, 0.4F, Interpolation.fade))));
    } else if (model.hasFirstPurchaseCampaign() || model.entity.isPurchaseBonus()) {
      presentIcon = new AtlasImage(atlas3.findRegion("top_icon_present"));
      this.addActor(presentIcon);
      presentIcon.setScale(presentIcon.getScaleX() * 0.65F);
      // アニメーションの基準点を微調整
      presentIcon.setOrigin(0, 3);
      // Positioned by hand from the scaled icon size: centered 50 units right of the card's middle
      // and 15 units below its vertical middle.
      presentIcon.setPosition(
        getWidth() / 2 + 50 - presentIcon.getWidth() * presentIcon.getScaleX() / 2,
        getHeight() / 2 - presentIcon.getHeight() * presentIcon.getScaleY() / 2 - 15);
      // Pulse.
      presentIcon.addAction(Actions.forever(Actions.sequence(
        Actions.scaleTo(0.6F, 0.6F, 0.4F, Interpolation.fade),
        Actions.scaleTo(0.65F, 0.65F, 0.4F, Interpolation.fade))));
    }

    // Covers the whole card; it is added before the button, so the button sits on top and handles
    // its own taps.
    Actor clickArea = new Actor();
    clickArea.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Only the first pointer triggers a purchase, so a second finger on the card is ignored.
        if (event.getPointer() > 0) return;
        click();
      }
    });
    clickArea.setSize(getWidth(), getHeight());
    this.addActor(clickArea);
    this.addActor(button);
    PositionUtil.setAnchor(button, Align.bottom, 0, 20);

    LabelObject priceLabel = new LabelObject(LabelObject.FontType.DEFAULT, 30);
    priceLabel.setAlignment(Align.center);
    priceLabel.setColor(color);
    priceLabel.setText(model.entity.getPriceText());
    priceLabel.setSize(priceLabel.getPrefWidth() * priceLabel.getScaleX(), priceLabel.getPrefHeight() * priceLabel.getScaleY());
    // Scale is applied after setSize, so getWidth below returns the unscaled width used for the
    // icon offset.
    priceLabel.setScale(1.2F);
    // Non-ruby items show a money icon left of the price; ruby items show the price alone,
    // centered on the button.
    if (model.type != PurchaseItemModel.Type.ruby) {
      AtlasImage iconMoney = new AtlasImage(atlas3.findRegion("common_icon_money2")) {
        @Override
        public void draw(Batch batch, float parentAlpha) {
          ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
          super.draw(batch, parentAlpha);
        }
      };
      iconMoney.setScale(iconMoney.getScaleX() * 0.5F);
      button.imageGroup.addActor(iconMoney);
      // The icon shifts left by half the price width plus 7, and the price shifts right by half
      // the scaled icon width minus 5, keeping the pair roughly centered.
      PositionUtil.setAnchor(iconMoney, Align.center, -priceLabel.getWidth() / 2 - 7, 2);
      button.imageGroup.addActor(priceLabel);
      PositionUtil.setAnchor(priceLabel, Align.center, iconMoney.getWidth() * iconMoney.getScaleX() / 2 - 5, 0);
    } else {
      button.imageGroup.addActor(priceLabel);
      PositionUtil.setAnchor(priceLabel, Align.center, 0, 0);
    }

    // Always created; its visibility follows isPurchaseBonus through refreshBonusLabel, starting
    // with the call at the end of init.
    bonusLabel = new LabelObject(LabelObject.FontType.DEFAULT, 24);
    bonusLabel.setText(LocalizeHolder.INSTANCE.getText("sh_text37"));
    bonusLabel.setAlignment(Align.center);
    addActor(bonusLabel);
    PositionUtil.setAnchor(bonusLabel, Align.bottom, 0, 0);
    refreshBonusLabel();
  }

  /**
   * Only toggles an icon made in init; an item that got no present badge then will not gain one
   * here.
   */
  public void refreshPresentIcon() {
    if (presentIcon == null) {
      return;
    }
    presentIcon.setVisible(model.hasFirstPurchaseCampaign() || model.entity.isPurchaseBonus());
  }

  public void refreshBonusLabel() {
    if (bonusLabel == null) {
      return;
    }
    bonusLabel.setVisible(model.entity.isPurchaseBonus());
  }

  @Override
  public void dispose() {
    for (Disposable disposable : autoDisposables) {
      disposable.dispose();
    }
  }

  /**
   * Overridden by WelcomePackageItem, and the button's onClick calls this too, so both tap paths
   * share the same routing.
   */
  protected void click() {
    // rubyであれば引き渡し先をpurchaseCallback.onClickActionCard(this);に変更する
    switch (model.type) {
      case ruby:
        purchaseCallback.onClickActionCard(this);
        break;
      default:
        purchaseCallback.onClickCoin(this);
        break;
    }
  }

}
