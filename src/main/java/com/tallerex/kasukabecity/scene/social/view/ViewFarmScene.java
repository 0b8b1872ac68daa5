/*
 * A full-screen scene for browsing friends' farms one at a time. It keeps a copy of the friend id
 * list and an index into it. When the list is not empty, it builds a ViewFarmLayer inside a
 * FarmScroll, and it adds wrap-around previous and next buttons when there are at least two
 * friends. Subclasses implement showFarm, which next and prev call after moving the index.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.FarmLogic;
import com.tallerex.kasukabecity.scene.farm.FarmScroll;

public abstract class ViewFarmScene extends SceneObject {
	final FarmLogic farmLogic;
	GameData currentData;
	Array<String> friendList = new Array<String>();

	ViewFarmLayer farmLayer;
	FarmScroll scroll;
	FillRectObject bgcolor;
	/**
	 * Position in friendList. It stays 0 if user_id is not in the list.
	 */
	int currentIndex;

	public ViewFarmScene(RootStage rootStage, Array<String> friendList, String user_id) {
		super(rootStage, false);
		// The elements are copied in, so later changes to the caller's array do not affect
		// browsing.
		this.friendList.addAll(friendList);
		for (int n = 0; n < friendList.size; n++) {
			if (friendList.get(n).equals(user_id)) {
				currentIndex = n;
				break;
			}
		}
		setName("ViewFarmScene");
		farmLogic = new FarmLogic(rootStage, null);
	}

	@Override
	protected void init(Group scene) {
		setSize(getParent().getWidth(), getParent().getHeight());
		// The inherited fill is hidden and replaced by an opaque background in the plain colour.
		fill.setVisible(false);
		Color bg = ColorConstants.PLAIN;
		bgcolor = new FillRectObject(bg.r, bg.g, bg.b, 1);
		bgcolor.setSize(getWidth(), getHeight());
		scene.addActor(bgcolor);

		// With no friends, only the background and the close button are built, and farmZoom does
		// nothing.
		if (friendList.size > 0) {
			farmLayer = new ViewFarmLayer(rootStage, this);
			// Registered so it is disposed together with the scene.
			autoDisposables.add(farmLayer);
			scroll = new FarmScroll(farmLayer);
			scroll.setSmoothScrolling(true);
			scroll.setOverscroll(false, false);
			scroll.setSize(scene.getWidth(), scene.getHeight());
			// Inserted directly above the background, so the buttons added later draw over the
			// farm.
			scene.addActorAfter(bgcolor, scroll);
			// Records the zoom baseline before the first layout and centring.
			farmLayer.beginFarmScale();
			scroll.layout();
			scroll.setScrollPercentX(0.5f);
			scroll.setScrollPercentY(0.5f);
			scroll.updateVisualScroll();
			scroll.setFlingTime(0.33f);
			if (friendList.size >= 2) {

				// Both buttons use the same arrow graphic. The back button sits 80 units left of
				// the bottom-right corner, and the next button at the corner has its image and
				// shadow flipped.
				TextureAtlas.AtlasRegion next = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_button_next");
				AbstractButton backButton = new AbstractButton(rootStage, next) {
					@Override
					public void onClick() {
						prev();
					}
				};
				scene.addActor(backButton);
				PositionUtil.setAnchor(backButton, Align.bottomRight, -80, 0);
				backButton.setTouchSize(150, 150);
				backButton.setDefaultScale(0.7f);

				TextureAtlas.AtlasRegion next2 = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_button_next");
				AbstractButton nextButton = new AbstractButton(rootStage, next2) {
					@Override
					public void onClick() {
						next();
					}
				};
				scene.addActor(nextButton);
				PositionUtil.setAnchor(nextButton, Align.bottomRight, 0, 0);
				nextButton.setTouchSize(150, 150);
				nextButton.setDefaultScale(0.7f);
				nextButton.image.setFlip(true);
				nextButton.shadow.setFlip(true);
			}
		}
		CloseButton close = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}

		};
		// Shrinks the close button to 79% of its default scale.
		close.setScale(close.getScaleX() * 0.79f);
		scene.addActor(close);
		PositionUtil.setAnchor(close, Align.topRight, -5, -5);
	}

	@Override
	protected void dispose() {

	}

	public abstract void showFarm();

	/**
	 * fingerCount is passed on as the layer's initialDistance, so a negative value only resets the
	 * pinch baseline.
	 */
	public void farmZoom(int fingerCount, float distance) {
		if (farmLayer == null) {
			return;
		}
		farmLayer.farmZoom(fingerCount, distance);
	}

	/**
	 * Wraps around: with three friends, next from index 2 goes to 0, and prev from 0 goes to 2.
	 */
	public void next() {
		currentIndex++;
		if (currentIndex >= friendList.size) {
			currentIndex = 0;
		}
		showFarm();
	}

	public void prev() {
		currentIndex--;
		if (currentIndex < 0) {
			currentIndex = friendList.size - 1;
		}
		showFarm();
	}

	public GameData getCurrentUserData() {
		return currentData;
	}
}
