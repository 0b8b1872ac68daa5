/*
 * Shows one paint tab: a horizontally paged grid of paintable decos on the right and, on the left,
 * a detail panel for the selected one. The constructor wraps each PaintListDecoModel in a
 * clickable PaintListDecoComponent whose click rebuilds the left panel. init calls refresh, which
 * lays out 3-by-6 pages with partition lines inside a PagingScrollPaneH and then rebuilds the left
 * panel for currentDecoModel. refresh must run before any click, because the left panel's width is
 * taken from scroll. The left panel lists required items with held/needed counts, the ingredient
 * deco, and a decide button that hands the paint to the callback.
 */
package com.tallerex.kasukabecity.scene.custom.paint.select;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.BubbleObject;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class PaintListTabContents extends AbstractComponent {

	protected static final float WIDTH = RootStage.GAME_WIDTH - 270;
	/**
	 * Each grid cell is 182 wide and a page has 6 columns, so 1092 is the unscaled page width;
	 * scaling by this makes a page exactly WIDTH - 60 wide.
	 */
	private static final float DECO_SCALE = (WIDTH - 60) / 1092;
	/**
	 * 645 is 3 rows of 215, the unscaled page height, so this is one page's scaled height.
	 */
	protected static final float HEIGHT = DECO_SCALE * 645;
	private static final int ROW = 3;
	private static final int COLUMN = 6;
	private static final float SPACE = 30;
	private RootStage rootStage;
	protected FarmScene farmScene;
	/**
	 * Components are built once in the constructor and reused; each refresh adds the same
	 * instances to new page groups, and libGDX addActor detaches them from their old parent.
	 */
	protected final Array<PaintListDecoComponent> items = new Array<>(
			true,
			1024,
			PaintListDecoComponent.class);
	/**
	 * Shared by every required-item balloon in the left panel so that only one shows at a time;
	 * set on touch down, cleared on touch up.
	 */
	private boolean isShowItemBalloon = false;
	private PaintListTabModel.TabType tabType;
	private Array<PaintListDecoModel> itemModels;
	protected ScrollPaneH scroll;
	private PaintDecoSelectScene.PaintListCallBack callBack;
	/**
	 * Last model shown on the left; null until a deco is clicked, and null makes the panel show a
	 * prompt text instead. Kept so refresh can redraw the same selection.
	 */
	private PaintListDecoModel currentDecoModel;

	public PaintListTabContents(final RootStage stage,
	                            final PaintListTabModel.TabType tabType,
	                            Array<PaintListDecoModel> items,
	                            PaintDecoSelectScene.PaintListCallBack callBack) {
		rootStage = stage;
		this.tabType = tabType;
		itemModels = items;
		this.callBack = callBack;
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160);
		for (PaintListDecoModel m : itemModels) {
			// Anonymous subclass so a click both runs the component's own handling and makes this
			// deco the left panel's subject; model is the component's field.
			this.items.add(new PaintListDecoComponent(stage, m) {
				@Override
				public void onClicked() {
					super.onClicked();
					buildLeftGroup(model);
				}
			});
		}
	}

	@Override
	public void init() {
		refresh();
	}

	/**
	 * Rebuilds the right side from scratch and then the left panel. Items are refreshed first so
	 * their state is current before layout, and the old rightGroup is removed so repeated calls
	 * don't stack copies.
	 */
	void refresh() {
		for (PaintListDecoComponent item : items) {
			item.refresh();
		}

		HorizontalGroup topGroup = new HorizontalGroup();
		topGroup.padLeft(SPACE);
		topGroup.space(60);
		topGroup.padRight(SPACE);
		final int maxPage = calcMaxPage();
		for (int i = 0; i < maxPage; i++) {
			Actor decoMatrix = createDecoMatrixWithPartitionLine(i);
			// Shrinks a page that is taller than this component so it fits vertically; width is
			// not checked.
			if (getHeight() < decoMatrix.getHeight()) {
				decoMatrix.setScale(getHeight() / decoMatrix.getHeight());
			}
			topGroup.addActor(decoMatrix);
			PositionUtil.setAnchor(decoMatrix, Align.center, 0, 0);
		}
		topGroup.pack();

		scroll = new PagingScrollPaneH(rootStage, topGroup, maxPage);
		// The viewport is one page's share of the strip width, so the scroll shows a single page
		// at a time.
		scroll.setSize(topGroup.getWidth() / maxPage, getHeight());
		if (rightGroup != null) {
			rightGroup.remove();
		}
		rightGroup = new Group();
		rightGroup.setSize(scroll.getWidth(), scroll.getHeight());
		addActor(rightGroup);
		// Offset 135 right of center, leaving the left side for the detail panel anchored at -365.
		PositionUtil.setAnchor(rightGroup,
				Align.center,
				135,
				0);
		rightGroup.addActor(scroll);
		PositionUtil.setAnchor(scroll,
				Align.center, 0, 0);
		AtlasImage[] arrows = scroll.getAtlasImageArrows();
		rightGroup.addActor(arrows[0]);
		rightGroup.addActor(arrows[1]);
		PositionUtil.setAnchor(arrows[0], Align.left, 5, 0);
		// The right arrow is pulled in by the notch offset as well as 5, keeping it clear of a
		// device notch.
		PositionUtil.setAnchor(arrows[1],
				Align.right,
				-5 - PositionUtil.IPhoneX.getNotchOffset(),
				0);

		// Redraws the previous selection, or the prompt if there is none, so the left panel
		// follows refreshed data.
		buildLeftGroup(currentDecoModel);
	}

	private Group leftGroup, rightGroup;

	/**
	 * Replaces the left panel with details for model, or with a prompt label when model is null.
	 * Reads scroll's width, so refresh must have run first.
	 */
	private void buildLeftGroup(PaintListDecoModel model) {
		currentDecoModel = model;
		// build left Group

		if (leftGroup != null) {
			leftGroup.remove();
		}
		leftGroup = new Group();

		float space = 30;
		// Takes the width left beside the scroll viewport, less 5 (space / 6).
		leftGroup.setSize(getWidth() - scroll.getWidth() - space / 6, getHeight());
		addActor(leftGroup);
		PositionUtil.setAnchor(leftGroup, Align.center, -365, 0);
		leftGroup.setScale(leftGroup.getScaleX() * RootStage.WIDE_SCALE);
		if (model == null) {
			LabelObject lb = new LabelObject(LabelObject.FontType.BOLD, 22);
			lb.setAlignment(Align.center);
			lb.setText(LocalizeHolder.INSTANCE.getText("paint_text1"));
			leftGroup.addActor(lb);
			PositionUtil.setAnchor(lb, Align.center, 0, 0);
			return;
		}
		Group decoTop = new Group();
		decoTop.setSize(leftGroup.getWidth(), 195);
		leftGroup.addActor(decoTop);
		PositionUtil.setAnchor(decoTop, Align.center, 0, 110);
		{
			DecoImage img = DecoImage.create(rootStage.assetManager, model.paint.shop_id);
			// Only an image bigger than the 195-high box in either direction is scaled: the
			// smaller fit ratio wins, e.g. a 390x300 image in a 300-wide box gives 0.5 for height
			// and 1.0 for width, so 0.5, which is then multiplied by 6 / REMOTE_SCALE.
			if (decoTop.getHeight() < img.getHeight() || decoTop.getWidth() < img.getWidth()) {
				float scale = decoTop.getHeight() / img.getHeight();
				float xScale = decoTop.getWidth() / img.getWidth();
				if (xScale <= scale) {
					scale = xScale;
				}
				img.setScale(scale * 6 / TextureAtlasConstants.REMOTE_SCALE);
			}
			decoTop.addActor(img);
			PositionUtil.setAnchor(img, Align.bottom, 0, 0);
		}

		LabelObject labelDeco = new LabelObject(LabelObject.FontType.BOLD, 22);
		labelDeco.setAlignment(Align.center);
		labelDeco.setText(model.shop.getName(rootStage.gameData.sessionData.lang));
		// Names wider than the panel get their font scaled by the ratio, e.g. a 400-wide name in a
		// 300-wide panel keeps 0.75 of its font scale.
		if (labelDeco.getPrefWidth() > leftGroup.getWidth()) {
			labelDeco.setFontScale(labelDeco.getFontScaleX() * leftGroup.getWidth() / labelDeco.getPrefWidth());
		}
		leftGroup.addActor(labelDeco);
		PositionUtil.setAnchor(labelDeco, Align.center, 0, 0);

		final float itemSize = 40;

		TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		AtlasImage window = new AtlasImage(shopAtlas.findRegion("shop_window"));
		window.setScale((leftGroup.getWidth() - space) / window.getWidth(), 60 / window.getHeight());
		leftGroup.addActor(window);
		PositionUtil.setAnchor(window, Align.center, 0, -45);
		// 必要アイテム
		{
			AtlasImage label = new AtlasImage(commonAtlas.findRegion("raid_window_requireditem"));
			label.setScale(0.7f);
			leftGroup.addActor(label);
			final float startY = -30;
			PositionUtil.setAnchor(label, Align.center, 0, startY);

			LabelObject requireLb = new LabelObject(LabelObject.FontType.DEFAULT, 16, Color.WHITE);
			leftGroup.addActor(requireLb);
			PositionUtil.setAnchor(requireLb, Align.center, 0, startY);
			requireLb.setText(LocalizeHolder.INSTANCE.getText("reform_required_item"));
			requireLb.setAlignment(Align.center);

			float itemGroupWidth = 0;
			Group cpLb = new Group();
			cpLb.setSize(185, 35);
			leftGroup.addActor(cpLb);
			PositionUtil.setCenter(cpLb, 0, -60);
			// One 90-wide slot per required item; the row group is 185 wide, room for two.
			for (int i = 0; i < model.paint.ingredient_item_id.length; i++) {
				float cw = 90;
				// itemX adds the gap carried from the previous slot: with two items the slots
				// start at 0 and 95 (5 + 90).
				float itemX = itemGroupWidth + i * cw;
				final Group item = new Group();
				item.setSize(cw, 35);
				cpLb.addActor(item);
				PositionUtil.setAnchor(item, Align.left, itemX, 0);
				// アイテムのアイコン
				GeneralIcon requiredItemIcon = new GeneralIcon(
						rootStage, GeneralIcon.IconType.ITEM, model.paint.ingredient_item_id[i], 0.5f, false);
				item.addActor(requiredItemIcon);
				PositionUtil.setAnchor(requiredItemIcon, Align.left, 0, 0);
				// アイテムの個数
				LabelObject havingCircleLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
				havingCircleLabel.setAlignment(Align.left);
				// Shows how many the warehouse holds over how many the paint needs, e.g. 3/5.
				havingCircleLabel.setText(String.valueOf(
						WarehouseManager.getWarehouse(rootStage.gameData,
								model.paint.ingredient_item_id[i]) + "/" +
								model.paint.ingredient_item_number[i]));
				item.addActor(havingCircleLabel);
				PositionUtil.setAnchor(havingCircleLabel, Align.left, 50, 0);
				// 吹き出し作成
				final BubbleObject balloon = new BubbleObject(rootStage) {
					@Override
					protected void sizeChanged() {
						super.sizeChanged();
						// Recomputes the pointer tail from half the width, minus 5, plus
						// getPosition(), and reapplies the shadow offset on every resize, so the
						// setSize call below places them.
						float point = getWidth() / 2 - 5 + getPosition();
						this.point.setPosition(point, 13, Align.topLeft);
						setShadowOffset(sOffsetX, sOffsetY);
					}
				};
				balloon.setVisible(false);
				final LabelObject balloonLb = new LabelObject(LabelObject.FontType.DEFAULT, 18, ColorConstants.TEXT_BASIC);
				balloonLb.setText(ItemHolder.INSTANCE.findById(model.paint.ingredient_item_id[i]).getItemDescription(rootStage.gameData.sessionData.lang));
				balloonLb.setAlignment(Align.center);
				// The bubble is the text plus 40 padding, never under 80 high or 130 wide; a
				// 60-wide text gives 100, raised to 130.
				float height = balloonLb.getPrefHeight() + 40;
				if (height < 80) {
					height = 80;
				}
				float width = balloonLb.getPrefWidth() + 40;
				if (width < 130) {
					width = 130;
				}
				balloon.setSize(width, height);
				item.addActor(balloon);
				PositionUtil.setAnchor(balloon, Align.center, 50, 80);
				balloon.setPointerPosition(-50);
				balloon.addActor(balloonLb);
				PositionUtil.setAnchor(balloonLb, Align.center, 0, 0);
				{
					// If the bubble would start left of the stage edge, shift it right by the
					// overflow and move its pointer back by the same amount, so it stays on screen
					// while still pointing at the icon; e.g. x = -20 anchors at 70 and adds -20 to
					// the pointer position.
					Vector2 vector2 = item.localToStageCoordinates(new Vector2(balloon.getX(), balloon.getY()));
					if (vector2.x < 0) {
						PositionUtil.setAnchor(balloon, Align.center, -vector2.x + 50, 80);
						balloon.setPointerPosition(balloon.getPosition() + vector2.x);
					}
				}
				item.addListener(new ActorGestureListener() {

					@Override
					public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
						super.touchDown(event, x, y, pointer, button);
						// Ignores extra fingers, and any touch while another item's balloon is
						// already open.
						if (event.getPointer() > 0 || isShowItemBalloon) {
							return;
						}
						balloon.setVisible(true);
						isShowItemBalloon = true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						super.touchUp(event, x, y, pointer, button);
						// Only a touch that opened a balloon closes it, and it clears the shared
						// flag.
						if (!isShowItemBalloon) {
							return;
						}
						balloon.setVisible(false);
						isShowItemBalloon = false;
					}
				});
				// Carries the slot start plus 5 into the next iteration's itemX.
				itemGroupWidth = itemX + space / 6;
			}
		}
		// デコのラベル
		AtlasImage windowDeco = new AtlasImage(shopAtlas.findRegion("shop_window"));
		windowDeco.setScale((leftGroup.getWidth() - space) / windowDeco.getWidth(), 70 / windowDeco.getHeight());
		leftGroup.addActor(windowDeco);
		final float startY = -115;
		PositionUtil.setAnchor(windowDeco, Align.center, 0, startY);

		AtlasImage label = new AtlasImage(commonAtlas.findRegion("raid_window_requireditem"));
		label.setScale(0.7f);
		leftGroup.addActor(label);
		final float startY2 = -95;
		PositionUtil.setAnchor(label, Align.center, 0, startY2);

		LabelObject requireLb = new LabelObject(LabelObject.FontType.DEFAULT, 16, Color.WHITE);
		leftGroup.addActor(requireLb);
		PositionUtil.setAnchor(requireLb, Align.center, 0, startY2);
		requireLb.setText(LocalizeHolder.INSTANCE.getText("paint_use_deco"));
		requireLb.setAlignment(Align.center);

		Group decoLabel = new Group();
		Group decoImageGroup = new Group();
		DecoImage decoImage = DecoImage.create(rootStage.assetManager, model.paint.ingredient_shop_id);
		int maxHeightLayer = 0;
		float maxHeight = 0;
		// Finds the tallest non-null layer; its region sets the box that holds the ingredient deco
		// image.
		for (int i = 0; i < decoImage.layers.length; i++) {
			TextureAtlas.AtlasSprite sprite = decoImage.layers[i];
			if (sprite != null && maxHeight < sprite.getRegionHeight()) {
				maxHeight = sprite.getRegionHeight();
				maxHeightLayer = i;
			}
		}

		TextureAtlas.AtlasRegion image = decoImage.layers[maxHeightLayer].getAtlasRegion();
		decoImageGroup.setSize(
				image.getRegionWidth() * decoImage.getScaleX(),
				image.getRegionHeight() * decoImage.getScaleY()
		);

		decoImageGroup.addActor(decoImage);
		// Shifts the image down by the tallest region's scaled offsetY, the trimmed space the
		// atlas recorded below that region.
		PositionUtil.setAnchor(decoImage, Align.bottom, 0, -image.offsetY * decoImage.getScaleY());

		// Caps the ingredient image at itemSize (40) high, e.g. an 80-high box is scaled by 0.5;
		// decoLabel then takes the scaled width plus 30.
		if (itemSize < decoImageGroup.getHeight()) {
			decoImageGroup.setScale(itemSize / decoImageGroup.getHeight());
		}
		decoLabel.setSize(decoImageGroup.getWidth() * decoImageGroup.getScaleX() + space, itemSize);
		leftGroup.addActor(decoLabel);
		PositionUtil.setAnchor(decoLabel, Align.center, -space, startY2 - 33);
		decoLabel.addActor(decoImageGroup);
		PositionUtil.setAnchor(decoImageGroup, Align.center, -space, 0);
		LabelObject ingredientCountLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
		ingredientCountLabel.setAlignment(Align.center);
		ingredientCountLabel.setText("x " + model.paint.ingredient_shop_number);
		decoLabel.addActor(ingredientCountLabel);
		PositionUtil.setAnchor(ingredientCountLabel, Align.center, space, 0);

		Group decoDescription = new Group();
		decoDescription.setSize(200, 60);
		leftGroup.addActor(decoDescription);
		// This 200x60 touch area sits on the use-deco window at the same startY; holding it shows
		// the ingredient deco's shop name in a balloon.
		PositionUtil.setAnchor(decoDescription, Align.center, 0, startY);

		final BubbleObject descriptionBalloon = new BubbleObject(rootStage);
		descriptionBalloon.setVisible(false);

		LabelObject descriptionLb = new LabelObject(LabelObject.FontType.DEFAULT, 18, ColorConstants.TEXT_BASIC);
		descriptionLb.setText(ShopHolder.INSTANCE.findById(model.paint.ingredient_shop_id).getName(rootStage.gameData.sessionData.lang));
		descriptionLb.setAlignment(Align.center);
		float height = descriptionLb.getPrefHeight() + 40;
		if (height < 80) {
			height = 80;
		}
		float width = descriptionLb.getPrefWidth() + 40;
		if (width < 130) {
			width = 130;
		}
		descriptionBalloon.setSize(width, height);
		decoDescription.addActor(descriptionBalloon);
		PositionUtil.setAnchor(descriptionBalloon, Align.center, 0, 80);
		descriptionBalloon.addActor(descriptionLb);
		PositionUtil.setAnchor(descriptionLb, Align.center, 0, 0);
		decoDescription.addListener(new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
				// Secondary pointers are ignored; unlike the item balloons, this one does not
				// check isShowItemBalloon.
				if (event.getPointer() > 0) {
					return;
				}
				descriptionBalloon.setVisible(true);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				descriptionBalloon.setVisible(false);
				// Touch up here also clears the shared item-balloon flag.
				isShowItemBalloon = false;
			}
		});

		CommonSmallButton craftButton = new CommonSmallButton(rootStage, 2) {
			@Override
			public void onClick() {
				// Passes the chosen paint to the scene's callback, then plays the confirm sound.
				callBack.onSelectedPaintDeco(model.paint);
				rootStage.seManager.play("se/ok.mp3");
			}
		};
		craftButton.setScale(craftButton.getScaleX() * 0.6f);
		leftGroup.addActor(craftButton);
		PositionUtil.setAnchor(craftButton, Align.right, -10, -180);
		LabelObject craftLb = new LabelObject(LabelObject.FontType.BOLD, 32);
		craftButton.imageGroup.addActor(craftLb);
		craftLb.setAlignment(Align.center);
		craftLb.setText(LocalizeHolder.INSTANCE.getText("w_decide"));
		PositionUtil.setCenter(craftLb, 0, 0);
		// Anything not MAKEABLE leaves the button in its selected state with a gray image.
		if (model.status != PaintListDecoModel.Status.MAKEABLE) {
			craftButton.select();
			craftButton.image.setColor(Color.GRAY);
		}
	}

	/**
	 * Ceiling division by the 18 cells per page, with at least one page: 19 items give (19 + 17) /
	 * 18 = 2, and 0 items give 0, raised to 1.
	 */
	private int calcMaxPage() {
		return Math.max(1, (items.size + ROW * COLUMN - 1) / (ROW * COLUMN));
	}

	/**
	 * Lays out one page and draws its grid lines over it: ROW - 1 horizontal lines between rows
	 * and COLUMN + 1 vertical lines, including both outer edges.
	 */
	private Actor createDecoMatrixWithPartitionLine(final int page) {
		Group group = createDecoMatrix(items, page * ROW * COLUMN, ROW, COLUMN);
		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		// Each horizontal line is stretched to the page width and centered on the boundary i rows
		// down.
		for (int i = 1; i < ROW; i++) {
			AtlasImage image = new AtlasImage(commonAtlas.findRegion("recycle_line_side"));
			image.setScale(group.getWidth() / image.getWidth());
			group.addActor(image);
			PositionUtil.setAnchor(image,
					Align.topLeft,
					0,
					-i * group.getHeight() / ROW + image.getHeight() / 2);
		}
		// Vertical lines are stretched to full height and centered on each column boundary, nudged
		// half a unit right.
		for (int i = 0; i < COLUMN + 1; i++) {
			AtlasImage image = new AtlasImage(commonAtlas.findRegion("recycle_line_length"));
			image.setScale(group.getHeight() / image.getHeight());
			group.addActor(image);
			PositionUtil.setAnchor(image,
					Align.topLeft,
					i * group.getWidth() / COLUMN - image.getWidth() / 2 + 0.5f,
					0);
		}
		return group;
	}

	/**
	 * Builds a row x column grid starting at startIndex in items and fills indices past the end
	 * with empty 182x215 actors, so a partial last page keeps its shape. The grid is scaled by
	 * DECO_SCALE and hung from the top of a base group sized to the scaled grid.
	 */
	private static Group createDecoMatrix(Array<PaintListDecoComponent> items, int startIndex, int row, int column) {
		VerticalGroup deco = new VerticalGroup();
		for (int i = 0; i < row; i++) {
			HorizontalGroup hg = new HorizontalGroup();
			for (int j = 0; j < column; j++) {
				// Row-major: on page 1 (startIndex 18), row 1 column 2 is 6 + 18 + 2 = 26.
				int index = column * i + startIndex + j;
				if (index >= items.size) {
					Actor empty = new Actor();
					empty.setSize(182, 215);
					hg.addActor(empty);
				} else {
					hg.addActor(items.get(index));
				}
			}
			deco.addActor(hg);
		}
		deco.setScale(DECO_SCALE);
		// Origin at center so the scale shrinks around the middle; layout makes the vertical group
		// arrange its rows now.
		deco.setOrigin(Align.center);
		deco.layout();
		Group base = new Group();
		base.setSize(column * 182f * DECO_SCALE, row * 215f * DECO_SCALE);
		base.addActor(deco);
		PositionUtil.setAnchor(deco, Align.top, 0, 0);
		return base;
	}
}
