/*
 * Shows a message dialog that, 0.39 s after init, adds one card-backed icon with a count label to
 * its window. Both constructors build the same delayed action that calls showIcons; init schedules
 * it and dispose removes it, so showIcons cannot fire after disposal. The inner Icon reads the
 * outer freeNum and chargedNum fields to choose its label: the plain total when both are zero,
 * otherwise the charged count followed by localized text filled with the free count.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class PurchaseIconNumDialog extends CommonMessageDialog {

	private final AtlasRegion region;
	private final int num;
	private final int freeNum;
	private final int chargedNum;
	/**
	 * Kept in a field so dispose can remove exactly the action that init added.
	 */
	private final DelayAction showIconsAction;

	protected VerticalGroup iconGroup = new VerticalGroup();

	public PurchaseIconNumDialog(RootStage rootStage, String title, String message, AtlasRegion region, int num) {
		super(rootStage, title, message, true);
		this.region = region;
		this.num = num;
		// Both zero marks the single-count form; Icon tests this to print num alone.
		this.freeNum = 0;
		this.chargedNum = 0;
		// Nothing runs yet; the delay starts only once init adds this action to the dialog.
		showIconsAction = Actions.delay(0.39f, Actions.run(new Runnable() {
			@Override
			public void run() {
				showIcons();
			}
		}));
	}

	public PurchaseIconNumDialog(RootStage rootStage, String title, String message, AtlasRegion region, int freeNum, int chargedNum) {
		super(rootStage, title, message, true);
		this.region = region;
		// num is the sum, e.g. 3 free and 2 charged give 5, though the label in this form is built
		// from the two parts rather than from num.
		this.num = freeNum + chargedNum;
		this.freeNum = freeNum;
		this.chargedNum = chargedNum;
		showIconsAction = Actions.delay(0.39f, Actions.run(new Runnable() {
			@Override
			public void run() {
				showIcons();
			}
		}));
	}

	@Override
	protected void init(Group group) {
		super.init(group);

		//animation
		addAction(showIconsAction);
	}

	@Override
	public void dispose() {
		// Dropping the pending delay keeps showIcons from adding actors to a window that is being
		// disposed.
		removeAction(showIconsAction);
		super.dispose();
	}

	protected void showIcons() {
		window.addActor(iconGroup);
		iconGroup.space(10);
		{
			HorizontalGroup iconLine = new HorizontalGroup();
			iconLine.space(50);
			iconLine.addActor(new Icon(region, num));
			// Sized to its preferred size so the outer VerticalGroup can measure the line.
			iconLine.setSize(iconLine.getPrefWidth(), iconLine.getPrefHeight());
			iconGroup.addActor(iconLine);
		}
		iconGroup.setSize(iconGroup.getPrefWidth(), iconGroup.getPrefHeight());

		// Windows that are not mini shrink the icon block to 70% of its current scale.
		if (isMiniWindow == false) {
			iconGroup.setScale(iconGroup.getScaleX() * 0.7f);
		}

		// Centered last so it uses the final size.
		PositionUtil.setCenter(iconGroup, 0, 0);
	}

	private class Icon extends AbstractComponent {

		/**
		 * Shared by the card back and the icon image so the two overlay at the same size.
		 */
		private final float SCALE = 0.66f;

		private final AtlasRegion region;
		private final int value;

		public Icon(AtlasRegion region, int value) {
			super();
			this.region = region;
			this.value = value;
		}

		@Override
		public void init() {
			this.setSize(220, 220);

			TextureAtlas atlas = rootStage.assetManager.get("image/money.txt", TextureAtlas.class);
			AtlasImage back = new AtlasImage(atlas.findRegion("shop_goldcard_back")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, 0.5f, parentAlpha, 4, -4);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(back);
			back.setScale(SCALE);
			// Card back and icon use the same bottom offset of 35, which stacks the icon on the
			// card and leaves room for the label at -10.
			PositionUtil.setAnchor(back, Align.bottom, 0, 35);

			AtlasImage iconImage = new AtlasImage(region);
			addActor(iconImage);
			iconImage.setScale(SCALE);
			PositionUtil.setAnchor(iconImage, Align.bottom, 0, 35);

			// A two-count dialog with 0 free and 0 charged also takes this branch and shows 0.
			if (chargedNum == 0 && freeNum == 0) {
				LabelObject valueLabel = new LabelObject(FontType.BOLD, 28);
				valueLabel.setAlignment(Align.bottom);
				valueLabel.setText(Integer.toString(value));
				addActor(valueLabel);
				PositionUtil.setAnchor(valueLabel, Align.bottom, 0, -10);
			} else {
				// e.g. chargedNum 2 and freeNum 3 give "2" followed by the sh_text29 text filled
				// with "3".
				String txt = Integer.toString(chargedNum) + LocalizeHolder.INSTANCE.getText("sh_text29", Integer.toString(freeNum));
				LabelObject valueLabel = new LabelObject(FontType.BOLD, 28);
				valueLabel.setText(txt);
				valueLabel.pack();

				addActor(valueLabel);
				PositionUtil.setAnchor(valueLabel, Align.bottom, 0, -10);
			}
		}
	}

}
