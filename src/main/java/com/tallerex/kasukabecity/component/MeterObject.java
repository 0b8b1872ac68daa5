/*
 * Horizontal gauge that crops a private copy of an atlas region to a percentage of the region's
 * width, so the source region stays unchanged.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;

public class MeterObject extends Group {
	private float percent = 100f; // 表示している比率
	private final TextureAtlas.AtlasRegion base; // 基本の画像
	private TextureAtlas.AtlasRegion current; // 比率から出来た画像(deplicateしてる)

	AtlasImage image;

	/**
	 * 0~regionWidthImageのサイズのメータをつくります
	 */
	public MeterObject(TextureAtlas.AtlasRegion base) {
		this.base = base;
		// A copy is made because setPercent narrows the region, and the base region may be shared
		// with other users.
		this.current = new TextureAtlas.AtlasRegion(base);
		setSize(current.originalWidth, current.originalHeight);
		image = new AtlasImage(current);
		addActor(image);
	}

	public void setPercent(float percent) {
		this.percent = MathUtils.clamp(percent, 0, 100);
		// The percentage is clamped to 0–100 and the width is truncated: 37.5% of a 200-pixel
		// region gives 75 pixels.
		int width = (int) (this.percent * base.getRegionWidth() / 100);
		current.setRegionWidth(width);
		image.updateAtlasRegion(current);
	}

	public float getPercent() {
		return percent;
	}

}
