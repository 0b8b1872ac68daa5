/*
 * Shows the icon for a ticket or medal type, taken from GeneralIcon, with a signed count label and
 * a black shadow, as a badge scaled to 0.66 that ignores touch input. The icon type comes from the
 * TicketMedalType given to the constructor. Both labels are aligned left, and they are placed from
 * the icon's width. dispose only logs once init has created the labels, and setParent calls
 * dispose on detach.
 */
package com.tallerex.kasukabecity.component.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;

public class FlyingTicketMedalImage extends AbstractComponent {
  private final RootStage rootStage;
  private final int count;
  TicketMedalType ticketType;
  GeneralIcon image;
  LabelObject countText;
  LabelObject countShadow;

  public FlyingTicketMedalImage(RootStage rootStage, int count, TicketMedalType ticketType) {
    this.rootStage = rootStage;
    this.count = count;
    this.ticketType = ticketType;
    this.setOrigin(Align.center);
    this.setScale(0.66f);
    this.setTouchable(Touchable.disabled);
  }

  /**
   * A null parent is treated as removal and calls dispose first.
   */
  protected void setParent(Group newParent) {
    if (newParent == null) {
      dispose();
    }

    super.setParent(newParent);
  }

  @Override
  public void init() {
    // The icon is built from ticketType.iconType, so a null ticketType fails here with a
    // NullPointerException rather than in the constructor.
    image = new GeneralIcon(rootStage, this.ticketType.iconType, 0, 1.0F, false);
    addActor(image);
    image.setPosition(-4, 0, Align.center);

    countText = new LabelObject(LabelObject.FontType.DEFAULT, 35, Color.WHITE);
    countText.setScale(1.5f);
    countShadow = new LabelObject(LabelObject.FontType.DEFAULT, 35);
    countShadow.setScale(1.5f);
    // Negative counts print with their own minus sign; any count of zero or more is prefixed with
    // "+".
    String str = count < 0 ? Integer.toString(count) : "+" + count;
    countText.setAlignment(Align.left);
    countShadow.setAlignment(Align.left);
    countText.setText(str);
    countShadow.setText(str);
    countShadow.setColor(Color.BLACK);

    // The shadow is added first so that it renders under the white text.
    addActor(countShadow);
    addActor(countText);
    // Offsets are taken from the icon's unscaled width. An icon 100 wide puts the text at x 54 and
    // the shadow at x 57, which is 3 lower.
    countText.setPosition(image.getWidth() / 2 + 4, -30, Align.left);

    countShadow.setPosition(image.getWidth() / 2 + 7, -33, Align.left);
  }

  @Override
  public void dispose() {
    // countText is null before init, so a badge detached without being initialised logs nothing.
    if (countText != null) {
      Logger.debug("rouletteTicket dispose");
    }
  }
}
