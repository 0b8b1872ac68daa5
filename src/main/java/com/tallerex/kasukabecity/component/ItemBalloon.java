/*
 * Provides a tooltip balloon that starts hidden. init builds a framed 270×120 area once, plus a
 * front group that holds the text. Each show call replaces that text with a name line and a detail
 * line, positions the balloon by its bottom-left alignment at the given stage point, and makes it
 * visible; hide only makes it invisible again. The nested enums and constant tables describe a
 * three-by-three split of a balloon image, pairing each slice's source size and offset with its
 * drawn size and offset.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.levelup.model.LongTappable;

public class ItemBalloon extends AbstractComponent {

	private static final int FONT_SIZE = 18;

	private static final float BALLOON_AREA_HEIGHT = 120f;
	private static final float BALLOON_AREA_WIDTH = 270f;

	private final Array<Disposable> autoDisposables = new Array<Disposable>();

	private final RootStage rootStage;

	private final Group front;

	public ItemBalloon(RootStage rootStage) {
		this.rootStage = rootStage;
		this.front = new Group();
		// The 270×80 size matches the drawn slice widths 32 + 206 + 32 and heights 32 + 16 + 32.
		this.front.setSize(270, 80);
	}

	public void init() {
		setVisible(false);
		// Sizing must come first, because the frame scale below is derived from getWidth().
		setSize(BALLOON_AREA_WIDTH, BALLOON_AREA_HEIGHT);

		Group group = new Group();
		group.setSize(BALLOON_AREA_WIDTH, BALLOON_AREA_HEIGHT);
		{

			TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
			AtlasRegion waku = textureAtlas.findRegion("waku");
			Image img = new Image(waku) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, batch, parentAlpha, 0.45f, 4.0f, -4.0f);
					super.draw(batch, parentAlpha);
				}
			};
			// The frame is scaled to 1.3 times the ratio of balloon width to region width, so it
			// is drawn 351 wide whatever the region's own width is.
			float scale = getWidth() / img.getWidth() * 1.3f;
			img.setScale(scale);
			group.addActor(img);

			PositionUtil.setAnchor(img, Align.top, 0, 0);

			addActor(group);
			PositionUtil.setCenter(group, 0, 0);
		}

		{
			addActor(front);
			// The text group sits 25 above the centre, over the upper part of the frame that is
			// anchored to the top.
			PositionUtil.setCenter(front, 0, 25);
		}
	}

	public void show(LongTappable data, float stageX, float stageY) {
		Lang lang = rootStage.gameData.sessionData.lang;
		// Name and detail are resolved in the session language on every call, so a language change
		// takes effect at the next show.
		show(data.getName(lang), data.getDetail(lang), stageX, stageY);
	}

	public void show(String nameText, String detailText, float stageX, float stageY) {

		{
			// Iterating over an array copy lets children be removed without altering the sequence
			// being walked.
			for (Actor actor : front.getChildren().toArray()) {
				front.removeActor(actor);
			}
		}

		{
			LabelObject label = new LabelObject(FontType.DEFAULT, FONT_SIZE);
			label.setAlignment(Align.center);
			label.setText(nameText);
			// A label wider than 90% of the front group (243 of 270) is scaled down to exactly
			// that width, so a 300-wide label gets 243 / 300 = 0.81. The width is truncated to int
			// both before comparing and before dividing.
			if (front.getWidth() * 0.9f < (int)label.getWidth()) {
				label.setScale((front.getWidth() * 0.9f) / (int)label.getWidth());
			}
			front.addActor(label);
			PositionUtil.setAnchor(label, Align.center, 0, 7);
		}

		{
			LabelObject label = new LabelObject(FontType.DEFAULT, FONT_SIZE);
			label.setAlignment(Align.center);
			label.setText(detailText);
			if (front.getWidth() * 0.9f < (int)label.getWidth()) {
				label.setScale((front.getWidth() * 0.9f) / (int)label.getWidth());
			}
			front.addActor(label);
			PositionUtil.setAnchor(label, Align.center, 0, -21);
		}

		// The given stage coordinates are used as they are, with no clamping against screen edges.
		PositionUtil.setAnchor(this, Align.bottomLeft, stageX, stageY);
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * cut is a slice's width in the source region, and move is its x offset there, equal to the
	 * sum of the preceding cuts. width is the drawn width, and right is the drawn x offset, equal
	 * to the sum of the preceding drawn widths. For example, RIGHT takes pixels from 93 (40 + 53)
	 * and is drawn at 238 (32 + 206), ending at 270.
	 */
	private enum BalloonWidths implements BalloonImage {
		LEFT {
			@Override
			public int cut() {
				return RegionWidths.LEFT;
			}

			@Override
			public int move() {
				return 0;
			}

			@Override
			float width() {
				return ImageWidths.LEFT;
			}

			@Override
			float right() {
				return 0;
			}
		},
		CENTER {
			@Override
			public int cut() {
				return RegionWidths.CENTER;
			}

			@Override
			public int move() {
				return LEFT.cut();
			}

			@Override
			float width() {
				return ImageWidths.CENTER;
			}

			@Override
			float right() {
				return LEFT.width();
			}
		},
		RIGHT {
			@Override
			public int cut() {
				return RegionWidths.RIGHT;
			}

			@Override
			public int move() {
				return LEFT.cut() + CENTER.cut();
			}

			@Override
			float width() {
				return ImageWidths.RIGHT;
			}

			@Override
			float right() {
				return LEFT.width() + CENTER.width();
			}
		};

		abstract float right();

		abstract float width();
	}

	/**
	 * This is the vertical counterpart. BOTTOM is cut from 66 (40 + 26) in the region and drawn 48
	 * (32 + 16) down, so a 106-tall source is drawn 80 tall.
	 */
	private enum BalloonHeights implements BalloonImage {
		TOP {
			@Override
			public int cut() {
				return RegionHeights.TOP;
			}

			@Override
			public int move() {
				return 0;
			}

			@Override
			float height() {
				return ImageHeights.TOP;
			}

			@Override
			float down() {
				return 0;
			}
		},
		MIDDLE {
			@Override
			public int cut() {
				return RegionHeights.MIDDLE;
			}

			@Override
			public int move() {
				return TOP.cut();
			}

			@Override
			float height() {
				return ImageHeights.MIDDLE;
			}

			@Override
			float down() {
				return TOP.height();
			}
		},
		BOTTOM {
			@Override
			public int cut() {
				return RegionHeights.BOTTOM;
			}

			@Override
			public int move() {
				return TOP.cut() + MIDDLE.cut();
			}

			@Override
			float height() {
				return ImageHeights.BOTTOM;
			}

			@Override
			float down() {
				return TOP.height() + MIDDLE.height();
			}
		};

		abstract float down();

		abstract float height();
	}

	private interface BalloonImage {
		int cut();

		int move();
	}

	/**
	 * The source slices total 133 wide. ImageWidths and ImageHeights give the drawn sizes, so the
	 * corners shrink from 40 to 32 while the centre stretches from 53 to 206.
	 */
	private interface RegionWidths {
		int LEFT = 40;
		int CENTER = 53;
		int RIGHT = 40;
	}

	private interface RegionHeights {
		int TOP = 40;
		int MIDDLE = 26;
		int BOTTOM = 40;
	}

	private interface ImageWidths {
		float LEFT = 32;
		float CENTER = 206;
		float RIGHT = 32;
	}

	private interface ImageHeights {
		float TOP = 32;
		float MIDDLE = 16;
		float BOTTOM = 32;
	}

	public void dispose() {
		for (Disposable d : autoDisposables) {
			d.dispose();
		}
	}
}
