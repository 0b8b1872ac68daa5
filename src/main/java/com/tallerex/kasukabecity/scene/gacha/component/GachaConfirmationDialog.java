/*
 * Confirms a gacha run before it starts. It shows the cost type's confirmation text, a line for
 * single or multi draws, and an OK button carrying the cost icon with the total cost or a
 * free-of-charge text. Subclasses supply onClickOKButton; clicks reach it through
 * onClickOKButtonInternal, which first sets the closing sound. In tutorial mode the back action
 * does nothing.
 */
package com.tallerex.kasukabecity.scene.gacha.component;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.gacha.model.GachaRunCostType;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;

public abstract class GachaConfirmationDialog extends CommonWindow {
    protected CommonButton okButton;
    private final int totalCost;
    private final int count;
    private final GachaType gachaType;
    private GachaRunCostType costType;
    /**
     * When true, onBack returns early so the dialog cannot be dismissed by going back.
     */
    private final boolean tutorial;

    public GachaConfirmationDialog(RootStage rootStage, int totalCost, int count, GachaType gachaType,
            GachaRunCostType costType) {
        this(rootStage, totalCost, count, gachaType, costType, false);
    }
    
    public GachaConfirmationDialog(RootStage rootStage, int totalCost, int count, GachaType gachaType,
            GachaRunCostType costType, boolean tutorial) {
        super(rootStage);
        this.totalCost = totalCost;
        this.count = count;
        this.gachaType = gachaType;
        this.costType = costType;
        this.tutorial = tutorial;
    }

	public boolean isTutorialMode() {
		return tutorial;
	}


	@Override
    protected void init(Group effectGroup) {
        super.init(effectGroup);

        /** 本当に引く？ */
        LabelObject l = new LabelObject(FontType.DEFAULT, 32);
        l.setText(costType.confirmationText());
        l.pack();
        window.addActor(l);
        PositionUtil.setAnchor(l, Align.top, 0, -80);

        /** "10回"引く？ */
        LabelObject messageLabel = new LabelObject(FontType.DEFAULT, 32);
        String text = null;
        // More than one draw uses a count text, with a separate wording for DECO; a count of 1 or
        // less uses the single-draw text.
        if (count > 1) {
	        if (gachaType == GachaType.DECO) {
	        	text = LocalizeHolder.INSTANCE.getText("roulette_text24", count);
	        }else{
	        	text = LocalizeHolder.INSTANCE.getText("roulette_text23", count);
	        }
        }else{
        	text = LocalizeHolder.INSTANCE.getText("roulette_text3");
        }
        messageLabel.setText(text);
        messageLabel.pack();
        window.addActor(messageLabel);
        PositionUtil.setAnchor(messageLabel, Align.top, 0, -130);

        /** ok button */
        {
            okButton = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    onClickOKButtonInternal();
                }
            };
            // The button is shrunk to 0.75; its image and shadow get the same vertical stretch and
            // the same downward shift so they stay aligned.
            okButton.setScale(0.75f);
            okButton.image.setScaleY(1.3f);
            okButton.image.moveBy(0, -19.5f);
            okButton.shadow.setScaleY(1.3f);
            okButton.shadow.moveBy(0, -19.5f);
            window.addActor(okButton);

			PositionUtil.setAnchor(okButton, Align.bottom, 0, 60);
			{
				HorizontalGroup signGroup = new HorizontalGroup();
				signGroup.space(7.5f);
				{
					Group iconGroup = new Group();
					AtlasImage iconImage = costType.getIconImage(rootStage.assetManager);
					float s = costType.getGachaConfirmationDialogIconScale();
					iconImage.setScale(s);
					// Bottom-left origin keeps the scaled icon inside iconGroup, whose size is set
					// to the scaled size so the HorizontalGroup spaces it by what is visible.
					iconImage.setOrigin(Align.bottomLeft);
					iconImage.setPosition(0, 1);
					iconGroup.addActor(iconImage);
					iconGroup.setSize(iconImage.getWidth() * s, iconImage.getHeight() * s);
					signGroup.addActor(iconGroup);
				}
				{
					LabelObject label;
					// A total cost of zero shows free text in a smaller font instead of the
					// number.
					if (totalCost == 0) {
						label = new LabelObject(FontType.DEFAULT, 25);
						label.setText(LocalizeHolder.INSTANCE.getText("roulette_text9"));
					} else {
						label = new LabelObject(FontType.DEFAULT, 30);
						label.setText(String.valueOf(totalCost));
					}
					label.pack();
					signGroup.addActor(label);
				}
				// Packing fits the group to its icon and label before it is anchored near the
				// button top.
				signGroup.pack();
				okButton.imageGroup.addActor(signGroup);
				PositionUtil.setAnchor(signGroup, Align.top, 0, -15);
			}

			{
				LabelObject okLabel = new LabelObject(FontType.DEFAULT, 32);
				okLabel.setText(LocalizeHolder.INSTANCE.getText("w_ok"));
				okLabel.pack();
				okButton.imageGroup.addActor(okLabel);

				PositionUtil.setAnchor(okLabel, Align.bottom, 0, 17.5f);
			}
		}
	}

	@Override
	protected void onBack() {
		if (isTutorialMode()) return;
		
		super.onBack();
	}

	void onClickOKButtonInternal() {
		// The start sound is set before the subclass handler runs, so it is in place when that
		// handler closes the dialog.
		closeSe = "se/gacha_start.mp3";
		onClickOKButton();
	}

	protected abstract void onClickOKButton();
}
