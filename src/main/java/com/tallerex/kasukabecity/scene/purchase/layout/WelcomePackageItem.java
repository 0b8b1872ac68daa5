/*
 * A shop card for the welcome package, with a fixed 240-unit width, its own image, a title label,
 * a countdown balloon, a button showing localized text instead of a price, and a present icon that
 * is always shown and always pulses. It replaces the parent's init entirely, reusing only the
 * image region, button and callback set up by the parent constructor. Its click override sends
 * every tap, from the card area or the button, to onClickWelcomePackage. The inner Balloon shows
 * the days and hours left until seven days after the user's stored welcome_package_start,
 * refreshing every 60 seconds.
 */
package com.tallerex.kasukabecity.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.effect.KiraEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.purchase.PurchaseCallback;
import com.tallerex.kasukabecity.scene.purchase.model.PurchaseItemModel;

import java.util.concurrent.TimeUnit;

class WelcomePackageItem extends PurchaseItem {

  WelcomePackageItem(RootStage rootStage, PurchaseItemModel model, PurchaseCallback purchaseCallback) {
    super(rootStage, model, purchaseCallback);
  }

  @Override
  public void init() {
    // Fixed width, unlike the parent, which derives its width from the card and label sizes.
    this.setWidth(240);
    this.setHeight(HEIGHT);

    // Added first so it lies beneath every later child; the button, added later, sits on top and
    // receives its own taps.
    Actor clickArea = new Actor();
    clickArea.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (event.getPointer() > 0) return;
        click();
      }
    });
    clickArea.setSize(getWidth(), getHeight());
    this.addActor(clickArea);

    // 1. カード画像
    AtlasImage image = new AtlasImage(imageRegion) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 4, -6);
        super.draw(batch, parentAlpha);
      }
    };
    this.addActor(image);
    // Artwork is anchored to the top and drawn with a shadow offset 4 right and 6 down.
    PositionUtil.setAnchor(image, Align.top, 0, 25);

    KiraEffectObject kiraEffectObject = new KiraEffectObject(rootStage.assetManager);
    this.addActor(kiraEffectObject);
    kiraEffectObject.setScale(kiraEffectObject.getScaleX() * 0.75F);
    kiraEffectObject.setTouchable(Touchable.disabled);
    // Same anchor as the artwork, so the sparkle overlays it.
    PositionUtil.setAnchor(kiraEffectObject, Align.top, 0, 25);

    // 2. ウェルカムパッケージ文言ラベルのセットアップ
    LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 24, Color.WHITE, new Color(0xFE08A5FF));
    label.setAlignment(Align.center);
    label.setText(model.type.getName());
    this.addActor(label);
    PositionUtil.setAnchor(label, Align.bottom, 0, 90);

    // 3. ふきだし背景のセットアップ
    Balloon balloon = new Balloon();
    this.addActor(balloon);
    // The balloon hangs from the card's top-left corner.
    PositionUtil.setAnchor(balloon, Align.topLeft, 0, 40);

    // This is the parent's button, whose onClick calls click; because click is overridden here,
    // button taps also go to onClickWelcomePackage.
    this.addActor(button);
    PositionUtil.setAnchor(button, Align.bottom, 0, 20);

    TextureAtlas atlas3 = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
    LabelObject okLabel = new LabelObject(LabelObject.FontType.BOLD, 26);
    okLabel.setAlignment(Align.center);
    okLabel.setText(LocalizeHolder.INSTANCE.getText("sh_text15"));
    okLabel.setScale(1.2F);
    button.imageGroup.addActor(okLabel);
    PositionUtil.setAnchor(okLabel, Align.center, 0, 0);

    // Kept in a local variable, so the parent's presentIcon and bonusLabel fields stay null and
    // both refresh methods do nothing for this card.
    AtlasImage presentIcon = new AtlasImage(atlas3.findRegion("top_icon_present"));
    this.addActor(presentIcon);
    presentIcon.setScale(presentIcon.getScaleX() * 0.65F);
    // アニメーションの基準点を微調整
    presentIcon.setOrigin(0, 3);
    // Same placement formula as the parent's badge, but 60 units right and 20 units below the
    // card's middle.
    presentIcon.setPosition(
      getWidth() / 2 + 60 - presentIcon.getWidth() * presentIcon.getScaleX() / 2,
      getHeight() / 2 - presentIcon.getHeight() * presentIcon.getScaleY() / 2 - 20);
    // Pulse.
    presentIcon.addAction(Actions.forever(Actions.sequence(
      Actions.scaleTo(0.6F, 0.6F, 0.4F, Interpolation.fade),
      Actions.scaleTo(0.65F, 0.65F, 0.4F, Interpolation.fade))));
  }

  @Override
  protected void click() {
    Logger.debug("Buy welcome package");
    purchaseCallback.onClickWelcomePackage();
  }

  /**
   * welcome package balloon.
   */
  private class Balloon extends AbstractComponent {
    /**
     * Sizes itself to the scaled round-button image, stacks a day line and an hour line inside it,
     * and starts the countdown refresh.
     */
    @Override
    public void init() {
      TextureAtlas atlas3 = WelcomePackageItem.this.rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
      AtlasImage rect = new AtlasImage(atlas3.findRegion("common_button_round"));
      this.addActor(rect);
      rect.setScale(rect.getScaleX() * 0.48F);
      // The balloon's size equals the scaled background, and both labels are sized from it: 80% of
      // its width and its height divided by 2.25.
      setSize(rect.getWidth() * rect.getScaleX(), rect.getHeight() * rect.getScaleY());
      PositionUtil.setAnchor(rect, Align.top, 0, 10);

      LabelObject dayLabel = new LabelObject(LabelObject.FontType.BOLD, 15, ColorConstants.TEXT_BASIC, Color.WHITE);
      dayLabel.setSize(getWidth() * 0.8F, getHeight() / 2.25F);
      dayLabel.setAlignment(Align.center);
      addActor(dayLabel);
      PositionUtil.setAnchor(dayLabel, Align.top, 0, -7.5F);

      LabelObject hourLabel = new LabelObject(LabelObject.FontType.BOLD, 15, ColorConstants.TEXT_BASIC, Color.WHITE);
      hourLabel.setSize(getWidth() * 0.8F, getHeight() / 2.25F);
      hourLabel.setAlignment(Align.center);
      addActor(hourLabel);
      PositionUtil.setAnchor(hourLabel, Align.bottom, 0, 25);

      Runnable runnable = new Runnable() {
        // The deadline is fixed once, when the runnable is created: start time plus 7 days in
        // milliseconds.
        private final long end = WelcomePackageItem.this.rootStage.gameData.userData.welcome_package_start + TimeUnit.DAYS.toMillis(7);
        private final String remainingText = LocalizeHolder.INSTANCE.getText("w_remaining");
        private final String dayText = LocalizeHolder.INSTANCE.getText("w_day");
        private final String hourText = LocalizeHolder.INSTANCE.getText("w_hr");

        @Override
        public void run() {
          // Whole days are taken first, and the remainder gives hours; e.g. 2 days 5 h 30 min left
          // shows days 2 and hours 5, and with under a day left the day line shows only the
          // remaining text.
          long millis = end - System.currentTimeMillis();
          long days = TimeUnit.MILLISECONDS.toDays(millis);
          millis -= TimeUnit.DAYS.toMillis(days);
          long hours = TimeUnit.MILLISECONDS.toHours(millis);
          Logger.debug(String.format("welcome package %d days %d hours", days, hours));
          if (days > 0) {
            dayLabel.setText(remainingText + days + dayText);
          } else {
            dayLabel.setText(remainingText);
          }
          hourLabel.setText("" + hours + hourText);
        }
      };
      // Refreshes every 60 seconds through a forever-repeating delay; the direct call below fills
      // the labels immediately instead of after the first minute.
      addAction(Actions.forever(Actions.delay(60, Actions.run(runnable))));
      runnable.run();
    }
  }
}
