/*
 * Draws text with a solid outline by stacking eight border-coloured copies of the label around a
 * centred main label. Each copy is anchored to one edge or corner of a group that is 6 units
 * larger than the text. Alignment changes go to all nine labels. The preferred width comes from
 * the main label alone.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.LabelObject.BorderType;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;

public class DescriptionLabel extends Group {
  private final LabelObject mainLabel;
  /**
   * These are the eight outline copies, kept so that setAlignment can update them along with the
   * main label.
   */
  final private Array<LabelObject> overLabels = new Array<LabelObject>();
  
  public DescriptionLabel(FontType fontType, int fontSize, Color fontColor, Color overColor, BorderType borderType, Color borderColor, String desc) {
    mainLabel = createLabelObject(fontType, fontSize, fontColor, overColor, borderType, desc);
    // The 6 extra units make each edge-anchored copy sit up to 3 units off the centred main label
    // on each axis.
    setSize(mainLabel.getWidth() + 6, mainLabel.getHeight() + 6);
    // Surround the main label with copies in the border color to draw an outline
    for (int horizontalAnchor : new int[] { Align.left, Align.center, Align.right }) {
      for (int verticalAnchor : new int[] { Align.bottom, Align.center, Align.top }) {
        int anchor = verticalAnchor | horizontalAnchor;
        // Only the centre–centre pair is skipped, which leaves exactly eight surrounding copies.
        if (anchor == (Align.center | Align.center)) {
          continue;
        }
        LabelObject label = createLabelObject(fontType, fontSize, borderColor, borderColor, borderType, desc);
        addActor(label);
        PositionUtil.setAnchor(label, anchor, 0, 0);
        overLabels.add(label);
      }
    }
    // The main label is added after the copies so that it draws over them.
    addActor(mainLabel);
    PositionUtil.setCenter(mainLabel, 0, 0);
  }
  
  public DescriptionLabel(FontType fontType, int fontSize, String desc) {
    // These defaults give white text with a white outline.
    this(fontType, fontSize, Color.WHITE, ColorConstants.TEXT_BASIC, BorderType.DEFAULT, Color.WHITE, desc);
  }
  
  public DescriptionLabel(FontType fontType, int fontSize, Color c, String desc) {
    this(fontType, fontSize, Color.WHITE, ColorConstants.TEXT_BASIC, BorderType.DEFAULT, c, desc);
  }
  
  public DescriptionLabel(FontType fontType, int fontSize, Color fontColor, Color overColor, String desc) {
    this(fontType, fontSize, fontColor, overColor, BorderType.DEFAULT, Color.WHITE, desc);
  }
  
  private LabelObject createLabelObject(FontType fontType, int fontSize, Color fontColor, Color overColor, BorderType borderType, String desc) {
    LabelObject label = new LabelObject(fontType, fontSize, fontColor, overColor, borderType);
    label.setAlignment(Align.left);
    label.setText(desc);
    return label;
  }
  
  public void setAlignment(int alignment) {
    mainLabel.setAlignment(alignment);
    for (LabelObject label : overLabels) {
      label.setAlignment(alignment);
    }
  }
  
  /**
   * This excludes the 6-unit outline margin added to the group size.
   */
  public float getPrefWidth() {
    return mainLabel.getPrefWidth();
  }
}
