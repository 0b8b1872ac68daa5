/*
 * Renders one ingredient row in a fixed 120×50 box. The item's icon, with a drop shadow, sits at
 * the left edge. At the right are the owned count and a "/required" label, and the owned count
 * turns red when it is below the required count. init must run after construction and after the
 * item atlas is loaded, because it reads that atlas and builds every child there. The two count
 * labels are placed independently, so getPositionX moves the owned label left by the width of the
 * required text.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class InfomationItem extends AbstractComponent {
	private final Array<Disposable> disposables = new Array<Disposable>();
	private final RootStage rootStage;
	private final Item data;
	private final int nOwn;
	private final int nRequire;
	private TextureAtlas itemAtlas;

	public InfomationItem(RootStage rootStage, Item item, int nOwn, int nRequire) {
		this.rootStage = rootStage;
		this.data = item;
		this.nOwn = nOwn;
		this.nRequire = nRequire;
	}

	/*パーツサイズ*/
	private static final float PARTS_WIDTH = 120;
	private static final float PARTS_HEIGHT = 50;

	@Override
	public void init() {
		itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		// This must come before getFitScale, which compares the icon against this height.
		setSize(PARTS_WIDTH, PARTS_HEIGHT);
		//商品部
		{
			AtlasRegion region = itemAtlas.findRegion("item" + data.id);
			AtlasImage actor = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn before the icon so the icon stays on top of it.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2.0f, -2.0f);
					super.draw(batch, parentAlpha);
				}
			};
			actor.setScale(getFitScale(actor.getHeight()));
			addActor(actor);
			PositionUtil.setAnchor(actor, Align.left, 0, 0);
		}

		/*個数表記部*/
		{
			Color color = (nOwn < nRequire) ? Color.RED : ColorConstants.TEXT_BASIC;
			LabelObject label = new LabelObject(FontType.BOLD, 22);
			label.setColor(color);
			label.setAlignment(Align.right);
			label.setText(String.valueOf(nOwn));
			label.pack();
			addActor(label);
			PositionUtil.setAnchor(label, Align.bottomRight, getPositionX(), 6);
		}

		{
			// This label is anchored flush to the right edge, and the owned count is then placed
			// to its left.
			String strRequire = "/" + String.valueOf(nRequire);

			LabelObject label = new LabelObject(FontType.BOLD, 22);
			label.setAlignment(Align.right);
			label.setText(strRequire);
			label.pack();
			addActor(label);
			PositionUtil.setAnchor(label, Align.bottomRight, 0, 6);
		}
	}

	/**
	 * This gives the owned count's offset from the right edge: -28 for a one-digit requirement,
	 * then 12 further left for each extra digit. For example, nRequire 120 gives -28 + 2 × -12 =
	 * -52.
	 */
	private int getPositionX() {
		int len = String.valueOf(nRequire).length();
		len -= 1;
		return -28 + (len * -12);
	}

	/**
	 * Icons taller than the row are shrunk to fit exactly, so a 100-tall icon in the 50-tall row
	 * gets 0.5. Icons of equal or smaller height keep scale 1 and are never enlarged.
	 */
	private float getFitScale(float height) {
		if (height <= getHeight()) {
			return 1.0f;
		}
		return getHeight() / height;
	}

	@Override
	public void dispose() {
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}
}
