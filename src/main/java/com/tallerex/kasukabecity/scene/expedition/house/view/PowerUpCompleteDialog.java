/*
 * Shows the result of a character power-up: the character image bounces in front of a sparkle
 * effect, two flower decorations pulse, a voice line plays, and the text describing the change
 * fades in over the window. The constructor only queues the animations and builds showTextAction.
 * init lays out the window, attaches that action and picks the title image and voice from the
 * type. At 0.4 s showTextAction calls showLevelUpTitle or showLimitUpTitle, and at 0.41 s it calls
 * showContent. The OK button closes the scene, and dispose releases everything collected in
 * autoDisposables.
 */
package com.tallerex.kasukabecity.scene.expedition.house.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.RubyBgWindow;
import com.tallerex.kasukabecity.component.effect.KiraKiraEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionVoiceDelegate;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionVoiceDelegateHolder;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionCharaModel;

public class PowerUpCompleteDialog extends RubyBgWindow {
  /**
   * Added to every text row's vertical anchor when the window is the mini variant, moving the rows
   * 15 units.
   */
  protected static final float OFFSETY_MINI = 15;
  private final ExpeditionVoiceDelegate voice;
  private final PowerUpCharacterDialog.Type type;
  /**
   * Built in the constructor but only started in init, so the 0.4 s and 0.41 s text delays count
   * from layout rather than from construction.
   */
  private final Action showTextAction;
  private final CharaImage charaImage;

  PowerUpCompleteDialog(RootStage rootStage, final ExpeditionCharaModel model, CharaImage charaImage, final PowerUpCharacterDialog.Type type,boolean isMini) {
    super(rootStage,isMini);
    voice = ExpeditionVoiceDelegateHolder.getInstance(rootStage.voiceManager);
    this.charaImage = charaImage;
    // This runs on the character image's first act, so the effect is created once the image is on
    // stage. addActorBefore puts the effect behind the character in draw order.
    charaImage.addAction(Actions.run(new Runnable() {
      @Override
      public void run() {
        KiraKiraEffectObject effect = new KiraKiraEffectObject(rootStage);
        effect.setScale(0.5f);
        window.addActorBefore(charaImage, effect);
        autoDisposables.add(effect);
        PositionUtil.setCenter(effect, 0, 0);
      }
    }));
    // After one second the character rises 10 units and returns over 0.4 s, ending where it
    // started.
    charaImage.addAction(Actions.sequence(Actions.delay(1.0f), Actions.moveBy(0, 10, 0.2f, Interpolation.pow2),
        Actions.moveBy(0, -10, 0.2f, Interpolation.pow2)));
    final LocalizeHolder holder = LocalizeHolder.INSTANCE;
    showTextAction = Actions.parallel(Actions.delay(0.4f, Actions.run(new Runnable() {
      public void run() {
        switch (type) {
        case LEVEL:
          // The model already holds the new level, so the old level is derived. With level 5,
          // oldlv is 4 and is padded to "4 " so one- and two-digit values take the same width, and
          // newlv is 5.
          int oldlv = model.level - 1;
          final int newlv = model.level;
          final String oldlvStr = oldlv < 10 ? oldlv + " " : String.valueOf(oldlv);
          String text = holder.getText("house_text21") + "  " + oldlvStr + holder.getText("adventure_text4");
          showLevelUpTitle(text, newlv, holder.getText("house_text57"));
          break;
        case LIMIT:
          // For LIMIT only this title is shown. Any other type shows no title at all.
          String text2 = LocalizeHolder.INSTANCE.getText("house_text25");
          showLimitUpTitle(text2);
          break;
        default:
          break;
        }

      }
    })), Actions.delay(0.41f, Actions.run(new Runnable() {
      public void run() {
        // Level-ups get empty content labels. For limit-ups the info text gets limitLevel minus 5
        // and the value is the limit itself, so limitLevel 10 gives 5 and "10".
        final String infoTxt = type == PowerUpCharacterDialog.Type.LEVEL ? "" : holder.getText("house_text24", model.limitLevel - 5);
        final String value = type == PowerUpCharacterDialog.Type.LEVEL ? "" : String.valueOf(model.limitLevel);
        showContent(infoTxt, value);
      }
    })));
    this.type = type;
  }

  @Override
  protected void init(Group group) {
    super.init(group);
    // The window's own close button is hidden, so the OK button added below is the only way to
    // dismiss the dialog.
    closeButton.setVisible(false);

    TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON,TextureAtlas.class);
    TextureAtlas.AtlasRegion region = commonAtlas.findRegion("LvUP_illust_flower1");
    AtlasImage image = new AtlasImage(region);
    image.setScale(0.65f);
    window.addActor(image);
    // The flower is anchored from the window's right-hand edge offsets so that it sits at the
    // opposite top corner from the flipped copy below. Dividing by 1.7 lets part of the image
    // extend past the window edge.
    PositionUtil.setAnchor(image, Align.bottomRight, -window.getWidth() + image.getWidth() / 1.7f, window.getHeight()-image.getHeight() / 1.7f);
    // After a one-second wait the flower shrinks by 0.2 and recovers twice, taking 0.8 s, and ends
    // at its original scale.
    Action blankAct = Actions.sequence(Actions.delay(1f), Actions.scaleBy(-0.2f, -0.2f, 0.2f), Actions.scaleBy(0.2f, 0.2f, 0.2f),
        Actions.scaleBy(-0.2f, -0.2f, 0.2f), Actions.scaleBy(0.2f, 0.2f, 0.2f));
    image.addAction(blankAct);

    TextureAtlas commonAtlas2 = rootStage.assetManager.get(TextureAtlasConstants.COMMON,TextureAtlas.class);
    TextureAtlas.AtlasRegion region2 = commonAtlas2.findRegion("LvUP_illust_flower1");
    AtlasImage image2 = new AtlasImage(region2);
    image2.setFlip(true);
    image2.setScale(0.65f);
    image2.addAction(Actions.sequence(Actions.delay(1f), Actions.scaleBy(-0.2f, -0.2f, 0.2f), Actions.scaleBy(0.2f, 0.2f, 0.2f),
        Actions.scaleBy(-0.2f, -0.2f, 0.2f), Actions.scaleBy(0.2f, 0.2f, 0.2f)));
    window.addActor(image2);
    PositionUtil.setAnchor(image2, Align.bottomLeft, window.getWidth()-image2.getWidth() / 1.7f, window.getHeight()-image2.getHeight() / 1.7f);
    // The text timeline starts here. The labels it creates are added to window after the layout
    // below, so they draw on top of it.
    addAction(showTextAction);
    setSize(rootStage.getWidth() * 0.8f, rootStage.getHeight() * 0.8f);

    // The type selects both the voice line and the header image. A type other than LEVEL or LIMIT
    // gets neither.
    switch (type) {
    case LEVEL:
      voice.onLevelupCharacter();
      levelUpLayout();
      break;
    case LIMIT:
      voice.onLimitupCharacter();
      limitUpLayout();
      break;
    default:
      break;
    }

    // The character is added after the title images so it draws over them. The sparkle effect is
    // inserted just before it once its run action fires.
    window.addActor(charaImage);
    PositionUtil.setAnchor(charaImage, Align.bottom | Align.center, 0, 150);

    CommonSmallButton button = new CommonSmallButton(rootStage) {

      @Override
      public void init() {
        super.init();
        setScale(0.8f);
        String text = LocalizeHolder.INSTANCE.getText("w_ok");
        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 30);
        imageGroup.addActor(label);
        label.setText(text);
        PositionUtil.setCenter(label, -20, 0);
      }

      @Override
      public void onClick() {
        PowerUpCompleteDialog.this.closeScene();
      }
    };
    // This scale is set on the button after construction and is separate from the setScale call
    // inside its init override.
    button.setScale(0.6f, 0.8f);
    window.addActor(button);
    autoDisposables.add(button);
    PositionUtil.setAnchor(button, Align.bottom, 0, 80);
  }

  private void levelUpLayout() {
    TextureAtlas atlas = rootStage.assetManager.get("image/expedition.txt", TextureAtlas.class);
    TextureAtlas.AtlasRegion region = atlas.findRegion("expeditionhouse_popup_font_lvup");
    AtlasImage image = new AtlasImage(region);
    image.setScale(0.8f);
    window.addActor(image);
    PositionUtil.setAnchor(image, Align.top, 0, 40);
  }

  private void limitUpLayout() {
    TextureAtlas atlas = rootStage.assetManager.get("image/expedition.txt", TextureAtlas.class);
    TextureAtlas.AtlasRegion region = atlas.findRegion("expeditionhouse_popup_font_maxlvup");
    AtlasImage image = new AtlasImage(region);
    image.setScale(0.8f);
    window.addActor(image);
    PositionUtil.setAnchor(image, Align.top, 0, 40);
  }

  /**
   * Builds three labels on one row at the same height: the old-level text on the left, the new
   * level in bold in the next-level colour, and a notice on the right. Each starts fully
   * transparent and fades in over 0.3 s.
   */
  protected void showLevelUpTitle(String oldLevelText, int newlv, String noticeText) {
    LabelObject oldLevelLabel = new LabelObject(LabelObject.FontType.DEFAULT, 30);
    LabelObject newLevelLabel = new LabelObject(LabelObject.FontType.BOLD, 42, ColorConstants.ExpeditionHouse.NEXT_LEVEL);
    LabelObject noticeLabel = new LabelObject(LabelObject.FontType.DEFAULT, 30);

    oldLevelLabel.setText(oldLevelText);
    oldLevelLabel.getColor().a = 0;
    window.addActor(oldLevelLabel);
    // The row sits 100 units below the top anchor, or 85 in the mini window.
    float f = (isMiniWindow ? OFFSETY_MINI : 0) - 100;
    PositionUtil.setAnchor(oldLevelLabel, Align.top | Align.center, -200, f);
    oldLevelLabel.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

    newLevelLabel.setText(String.valueOf(newlv));
    newLevelLabel.getColor().a = 0;
    window.addActor(newLevelLabel);
    PositionUtil.setAnchor(newLevelLabel, Align.top | Align.center, 10, f);
    newLevelLabel.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

    noticeLabel.setText(noticeText);
    noticeLabel.getColor().a = 0;
    window.addActor(noticeLabel);
    PositionUtil.setAnchor(noticeLabel, Align.top | Align.center, 70, f);
    noticeLabel.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
  }

  /**
   * A single transparent title anchored 80 units down, or 65 in the mini window, which then fades
   * in over 0.3 s.
   */
  protected void showLimitUpTitle(String titleText) {
    LabelObject title = new LabelObject(LabelObject.FontType.DEFAULT, 32);
    title.setText(titleText);
    title.getColor().a = 0;
    window.addActor(title);
    PositionUtil.setAnchor(title, Align.top | Align.center, -200, (isMiniWindow ? OFFSETY_MINI : 0) - 80);
    title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    title.setText(titleText);
  }

  /**
   * Places the info text and its bold value on one row 120 units down, or 105 in the mini window.
   * Both are empty strings for level-ups.
   */
  protected void showContent(String infoText, String valueText) {
    final LabelObject preText = new LabelObject(LabelObject.FontType.DEFAULT, 27);
    final LabelObject target = new LabelObject(LabelObject.FontType.BOLD, 38);
    float nextLevelY = isMiniWindow ? OFFSETY_MINI : 0;
    preText.setText(infoText);
    preText.getColor().a = 0;
    target.setText(valueText);
    target.setColor(ColorConstants.ExpeditionHouse.NEXT_LEVEL);
    window.addActor(preText);
    window.addActor(target);
    PositionUtil.setAnchor(preText, Align.top | Align.center, -120, nextLevelY - 120);
    PositionUtil.setAnchor(target, Align.top | Align.center, 80, nextLevelY - 120);
    // The value label keeps the colour set above with its alpha untouched before this fade-in,
    // while the info label starts at alpha 0.
    preText.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    target.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
  }

  @Override
  protected void dispose() {
    super.dispose();
    // The effect and the OK button were registered in autoDisposables, so they are released here
    // after the superclass dispose.
    for (Disposable d : autoDisposables) {
      d.dispose();
    }
  }

}
