/*
 * Scrollable grid of reward cells for one collection: one RewardItem per model, laid out five to a
 * row inside a vertical scroll pane that shows three rows at a time. The constructor creates the
 * cells, and init places them and collects those whose model is a new star into animeItems.
 * getScrollAction, getOnePageScrollAction and setFilter let a caller page through the grid and
 * isolate one cell, while dispose forwards to every cell.
 */
package com.tallerex.kasukabecity.scene.collection.component.reward;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class RewardComponent extends AbstractComponent {

	private final RootStage rootStage;

	//リワードのアイテムリスト
	private final Array<RewardItem> items = new Array<RewardItem>();
	//一度だけ演出されるリワードアイテム
	private final Array<RewardItem> animeItems = new Array<RewardItem>();

	static final int ROW = 3;
	static final int COLUMN = 5;
	/**
	 * Fifteen cells make one page; the arrow check and the page math in getScrollAction both use
	 * it.
	 */
	static final int ITEMS_PER_PAGE = ROW * COLUMN;

	/**
	 * Shared backgrounds that every RewardItem reads in its own constructor, so both must be set
	 * before the item loop below.
	 */
	public final TextureAtlas.AtlasRegion baseRegion;
	public final TextureAtlas.AtlasRegion edgeRegion;

	private ScrollPaneV scrollV;
	private final Array<RewardItemModel> models;

	RewardComponent(RootStage rootStage, Array<RewardItemModel> models) {
		this.rootStage = rootStage;
		this.models = models;

		TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		baseRegion = atlas.findRegion("collection_sheet2");
		edgeRegion = atlas.findRegion("collection_sheet1");

		for (RewardItemModel model : models) {
			items.add(new RewardItem(rootStage, model, this));
		}
	}

	@Override
	public void init() {
		VerticalGroup verticalGroup = new VerticalGroup();
		Group group = new Group();
		float groupHeight = 0;
		int count = 0;
		for (RewardItem item : items) {
			// Every fifth cell opens a new row Group and resets the x offset: items 0–4 fill row
			// one and item 5 starts row two.
			if (count % COLUMN == 0) {
				group = new Group();
				group.setSize(RewardItem.WIDTH * 5, RewardItem.HEIGHT);
				verticalGroup.addActor(group);
				groupHeight = 0;
			}
			group.addActor(item);
			// groupHeight holds the running x offset within the row, growing by one cell width per
			// item: 0, 181, 362 and so on.
			PositionUtil.setAnchor(item, Align.left, groupHeight, 0 );
			if (item.getModel().isNewStar()) {
				animeItems.add(item);
			}
			groupHeight += RewardItem.WIDTH;
			count++;
		}

		scrollV = new ScrollPaneV(rootStage, verticalGroup);
		scrollV.setSize(RewardItem.WIDTH * COLUMN, RewardItem.HEIGHT * ROW);
		addActor(scrollV);
		setSize(scrollV.getWidth(), scrollV.getHeight());

		// Arrows appear only when there are more than 15 cells, placed at the top and bottom edges
		// of the pane.
		if (items.size > ITEMS_PER_PAGE) {
			AtlasImage[] arrows = scrollV.getAtlasImageArrows();
			addActor(arrows[0]);
			PositionUtil.setCenter(arrows[0], 0, scrollV.getHeight() / 2);
			addActor(arrows[1]);
			PositionUtil.setCenter(arrows[1], 0, -scrollV.getHeight() / 2);
		}
	}

	@Override
	public void dispose() {
		for (RewardItem item : items) {
			item.dispose();
		}
	}

	/**
	 * Positions start at 1 and must follow the order of the models, so position 1 maps to index 0.
	 */
	public RewardItem getItemWithPosition(int position) {
		return items.get(position - 1);
	}

	public Array<RewardItem> getAnimeItems() {
		return animeItems;
	}

	/**
	 * Hides every cell whose position differs from the given one; nothing here makes them visible
	 * again.
	 */
	public void setFilter(int position) {
		for (RewardItem item : items) {
			if (item.getPosition() != position) {
				item.setVisible(false);
			}
		}
	}

	public Action getScrollAction(final RewardItem rewardItem) {
		// Zero-based page of the cell: position 16 gives 15 / 15 = 1, so the pane jumps down one
		// full height; the jump sits between two one-second delays.
		final int targetPage = (rewardItem.getPosition() - 1) / ITEMS_PER_PAGE;
		return Actions.sequence(
				Actions.delay(1),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						scrollV.setScrollY(scrollV.getHeight() * targetPage);
					}
				}),
				Actions.delay(1));
	}

	public Action getOnePageScrollAction() {
		return Actions.sequence(
				Actions.delay(1),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						// Moves one page down from the current scroll offset instead of jumping to
						// an absolute page.
						scrollV.setScrollY(scrollV.getScrollY() + scrollV.getHeight());
					}
				}),
				Actions.delay(1));
	}

	public ScrollPaneV getScroll() {
		return scrollV;
	}
}
