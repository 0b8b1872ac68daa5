/*
 * Two-state toggle whose state shows one of two images from the firstcamp atlas. init loads that
 * atlas synchronously and must run before setSelected, which shows one image and hides the other;
 * dispose unloads the atlas.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.tallerex.kasukabecity.framework.RootStage;

public class CheckBoxObject extends AbstractComponent {
	RootStage rootStage;
	protected boolean selected;

	AtlasImage inImage, outImage;

	public CheckBoxObject( RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		rootStage.assetManager.load("image/firstcamp.txt", TextureAtlas.class);
		// finishLoading blocks until every queued asset is loaded, so the get below finds the
		// atlas.
		rootStage.assetManager.finishLoading();
		TextureAtlas textureAtlas = rootStage.assetManager.get("image/firstcamp.txt");

		AtlasRegion inAtlas = textureAtlas.findRegion("sale_button_in");
		AtlasRegion outAtlas = textureAtlas.findRegion("sale_button_out");
		inImage = new AtlasImage(inAtlas);
		outImage = new AtlasImage(outAtlas);

		setSize(inImage.getWidth(), inImage.getHeight());

		addActor(inImage);
		addActor(outImage);

        setSelected(false);
	}

	public void setSelected( boolean flag ) {
		this.selected = flag;
		if(flag) {
			inImage.setVisible(true);
			outImage.setVisible(false);
		}
		else {
			inImage.setVisible(false);
			outImage.setVisible(true);
		}
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public void dispose() {
		// Balances the load in init; AssetManager counts references, so the atlas stays loaded
		// while other loads still hold it.
		rootStage.assetManager.unload("image/firstcamp.txt");
	}
}
