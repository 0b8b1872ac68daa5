/*
 * Builds a collection panel for expedition characters, with a detail pane on the left and a
 * horizontally paged grid of numbered character thumbnails on the right. The constructor lays
 * everything out once and shows the first model in the detail pane before the grid is built.
 * Tapping a thumbnail's hit area calls onClick, which rebuilds the left pane for that model.
 * getCharaImage makes the trimmed, 0.76-scaled character group that both the grid cells and the
 * detail pane size themselves from. The paging pane's two arrow images are taken over by this
 * component and placed beside the grid.
 */
package com.tallerex.kasukabecity.scene.collection.component.expeditionchara;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;

public class ExpeditionCharaComponent extends AbstractComponent {
	private PagingScrollPaneH pagingScrollPaneH;
	private AtlasImage[] arrows;

	/**
	 * Size of the left detail pane; onClick positions the window, name, image, stars and
	 * description inside this square.
	 */
	public static final int LEFT_WIDTH = 375;
	public static final int LEFT_HEIGHT = 375;
	public static final int COLUMN = 4;
	public static final int ROW = 3;
	public static final int SPACE = 10;
	public static final int ITEM_WIDTH = 135;
	public static final int ITEM_HEIGHT = 135;
	/**
	 * Twelve cells per page with COLUMN 4 and ROW 3; it is used both to count pages and to decide
	 * where a new page group starts.
	 */
	public static final int ITEMS_PER_PAGE = COLUMN * ROW;
	/**
	 * Animation id passed to CharaImage for every thumbnail and for the detail image.
	 */
	public static final int STANDING_ANIME_ID = 6;


	private Group leftGroup;
	private final Array<ExpeditionCharaModel> expeditionCharaModels;

	private final RootStage rootStage;

	public ExpeditionCharaComponent(RootStage rootStage,
			Array<ExpeditionCharaModel> expeditionCharaModels) {
		this.rootStage = rootStage;
		this.expeditionCharaModels = expeditionCharaModels;
		initComponent();
		// Layout above uses unscaled local coordinates; the whole component is scaled only at the
		// end.
		setScale(RootStage.WIDE_SCALE);
	}

	private void initComponent() {
		// Width covers the left pane plus one grid page (375 + 540 = 915, with five units to
		// spare); height is three item rows, 405.
		setSize(920, ROW * ITEM_HEIGHT);

		leftGroup = new Group();
		leftGroup.setSize(LEFT_WIDTH, LEFT_HEIGHT);
		addActor(leftGroup);
		PositionUtil.setAnchor(leftGroup, Align.left, 0, 0);
		// Shows the first model straight away, so the array must hold at least one model;
		// leftGroup has to exist before this call because onClick fills it.
		onClick(expeditionCharaModels.first());

		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

		// Ceiling division of the model count by 12: 12 models give 1 page, 13 give 2.
		int maxPage = (expeditionCharaModels.size - 1) / ITEMS_PER_PAGE + 1;
		HorizontalGroup pagesGroup = new HorizontalGroup();
		pagesGroup.setSize(
				maxPage * (COLUMN * ITEM_WIDTH),
				ROW * ITEM_HEIGHT);
		pagesGroup.space(SPACE);

		Group tempGroup = new Group();

		// Models are placed in array order; every twelfth index opens a new page group, and
		// tempGroup collects the cells that follow.
		for (int i = 0; i < expeditionCharaModels.size; i++) {
			if (i % ITEMS_PER_PAGE == 0) {
				tempGroup = new Group();
				tempGroup.setSize((COLUMN * ITEM_WIDTH), ROW * ITEM_HEIGHT);

				pagesGroup.addActor(tempGroup);
			}

			final ExpeditionCharaModel expeditionCharaModel = expeditionCharaModels.get(i);

			Group itemGroup = new Group();
			itemGroup.setSize(ITEM_WIDTH, ITEM_HEIGHT);

			Group charaImageGroup = getCharaImage(expeditionCharaModel, STANDING_ANIME_ID);

			// The checks below compare the unscaled size, because setScale does not change
			// getWidth or getHeight: a 180x120 image first gets 135/180 = 0.75, then the 90-wide
			// cap gives min(0.75, 90/180) = 0.5.
			int paddingWidth=5;
			if (charaImageGroup.getWidth()>ITEM_WIDTH){
				charaImageGroup.setScale(ITEM_WIDTH/charaImageGroup.getWidth());
			}
			// Keeps the height within 130 (item height less padding), and keeps any smaller scale
			// already chosen.
			if (charaImageGroup.getHeight()>ITEM_HEIGHT-paddingWidth){
				charaImageGroup.setScale(Math.min(charaImageGroup.getScaleX(),(ITEM_HEIGHT-paddingWidth)/charaImageGroup.getHeight()));
			}
			if (charaImageGroup.getWidth()>90){
				charaImageGroup.setScale(Math.min(charaImageGroup.getScaleX(),90/charaImageGroup.getWidth()));
			}

			itemGroup.addActor(charaImageGroup);
			PositionUtil.setAnchor(charaImageGroup, Align.bottom, paddingWidth, 0);

			// Number badge in the top-left corner; it ignores touches, so it never takes a tap
			// itself.
			Group txtGroup = new Group();
			txtGroup.setSize(50,50);
			txtGroup.setTouchable(Touchable.disabled);
			AtlasRegion number = commonAtlas.findRegion("common_icon_masu1");
			AtlasImage txtImage = new AtlasImage(number);
			txtImage.setScale(0.2f);
			txtGroup.addActor(txtImage);
			PositionUtil.setCenter(txtImage, 0, 0);
			LabelObject labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 15);
			labelObject.setAlignment(Align.center);
			// Shows the 1-based position in the whole list, not within the page, so the first cell
			// of page two reads 13.
			labelObject.setText(String.valueOf(i + 1));
			labelObject.pack();
			txtGroup.addActor(labelObject);
			PositionUtil.setCenter(labelObject, 0, 0);

			itemGroup.addActor(txtGroup);
			PositionUtil.setAnchor(txtGroup, Align.topLeft, -paddingWidth, 0);

			// Invisible 128x130 hit area over the image; the image is untouchable (see
			// getCharaImage), so taps reach onClick through this actor, and each listener opens
			// the model captured for its own cell.
			Actor areaActor = new Actor();
			areaActor.setSize(128, ITEM_HEIGHT-paddingWidth);
			areaActor.addListener(new ActorGestureListener(){
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					onClick(expeditionCharaModel);
				}
			});

			itemGroup.addActor(areaActor);
			PositionUtil.setAnchor(areaActor, Align.bottom, paddingWidth, 0);

			tempGroup.addActor(itemGroup);
			// Column is i % 4 and row is (i / 4) % 3 within the page: i = 13 lands in column 1,
			// row 0 of page two, at x 135, y 0.
			PositionUtil.setAnchor(itemGroup, Align.topLeft,
					(i % COLUMN) * ITEM_WIDTH,
					-((i / COLUMN) % ROW) * ITEM_HEIGHT);
		}
		// The pane is sized to one page (540x405) and gets the page count so it can step through
		// pagesGroup.
		pagingScrollPaneH = new PagingScrollPaneH(rootStage, pagesGroup, maxPage);
		pagingScrollPaneH.setSize(COLUMN * ITEM_WIDTH, ROW * ITEM_HEIGHT);
		addActor(pagingScrollPaneH);
		PositionUtil.setAnchor(pagingScrollPaneH, Align.right, 0, 0);

		// The pane's arrow images are detached from it and reattached to this component at 80% of
		// their scale, so they sit beside the pane.
		arrows = pagingScrollPaneH.getAtlasImageArrows();
		if(arrows != null) {
			arrows[0].remove();
			arrows[1].remove();
		}
		arrows = pagingScrollPaneH.getAtlasImageArrows();
		arrows[0].setScale(0.8f * arrows[0].getScaleX());
		arrows[1].setScale(0.8f * arrows[1].getScaleX());
		this.addActor(arrows[0]);
		this.addActor(arrows[1]);
		// The left arrow is offset from the right edge by the pane's width, toward the pane's left
		// side; the right arrow is pushed outward by its own scaled width.
		PositionUtil.setAnchor(arrows[0], Align.right, -pagingScrollPaneH.getWidth(), 0);
		PositionUtil.setAnchor(arrows[1], Align.right, (arrows[1].getWidth()*arrows[1].getScaleX()), 0);
	}

	/**
	 * Rebuilds the detail pane for one model: it clears leftGroup, then adds the window, name and
	 * image, and for owned characters only the rarity stars and the wrapped description. It plays
	 * the confirm sound on every call, including the first call made during construction.
	 */
	private void onClick(final ExpeditionCharaModel expeditionCharaModel){
		rootStage.seManager.play("se/ok.mp3");
		//leftGroupの中身クリア
		leftGroup.clear();
		TextureAtlas ta = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

		//window作成
		AtlasImage window = new AtlasImage(ta.findRegion("collection_window_detail1"));
		window.setScale(0.6f);

		leftGroup.addActor(window);
		PositionUtil.setCenter(window,0,0);
		//キャラ名ラベル作成
		LabelObject nameLabel = new LabelObject(LabelObject.FontType.DEFAULT,24);
		nameLabel.setAlignment(Align.center);
		nameLabel.setText(expeditionCharaModel.getName());
		nameLabel.pack();
		leftGroup.addActor(nameLabel);
		PositionUtil.setAnchor(nameLabel, Align.top, 0, -30);

		//キャラActor作成
		Group charaImageGroup = new Group();
		charaImageGroup.setSize(240, 190);
		Group cardActor = getCharaImage(expeditionCharaModel, STANDING_ANIME_ID);
		// Fits the image into 240x190 without going past 1.3x: a 100x200 image gets min(1.3, 2.4,
		// 0.95) = 0.95.
		cardActor.setScale(Math.min(1.3f, Math.min(charaImageGroup.getWidth() / cardActor.getWidth(), charaImageGroup.getHeight() / cardActor.getHeight())));
		// Unowned characters appear as a half-transparent black silhouette, and getName returns a
		// placeholder text for them.
		if (!expeditionCharaModel.isOwned()) {
			cardActor.setColor(0, 0, 0,0.5f);
		}
		charaImageGroup.addActor(cardActor);
		PositionUtil.setAnchor(cardActor, Align.bottom, 0, 0);
		leftGroup.addActor(charaImageGroup);
		PositionUtil.setAnchor(charaImageGroup,Align.bottom,0,115);

		if (expeditionCharaModel.isOwned()){
			HorizontalGroup starImage = new HorizontalGroup();
			// One big star per rarity point; the group is then sized to its preferred size so the
			// bottom anchor can center the row.
			for (int i = 0 ; i < expeditionCharaModel.getRarity() ; i++){
				TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
				AtlasRegion star = commonAtlas.findRegion("common_rarestar_big");
				AtlasImage starTmp = new AtlasImage(star);
				starImage.addActor(starTmp);
			}
			starImage.setSize(starImage.getPrefWidth(),starImage.getPrefHeight());
			starImage.setScale(0.6f);
			leftGroup.addActor(starImage);
			PositionUtil.setAnchor(starImage, Align.bottom,0,80);


			//キャラ説明文
			LabelObject description = new LabelObject(LabelObject.FontType.DEFAULT,15);
			description.setAlignment(Align.center);
			// Fixed 350 width with wrapping, so a long description breaks into lines inside the
			// 375-wide pane before pack sets the height.
			description.setWidth(350);
			description.setWrap(true);
			description.setText(expeditionCharaModel.getDescription());
			description.pack();
			leftGroup.addActor(description);
			PositionUtil.setAnchor(description, Align.bottom, 0, 15);
		}
	}

	/**
	 * Wraps a CharaImage in two groups, so callers get a Group sized to the visible, trimmed
	 * character at 0.76 of the UI base scale, with the image's packed area at its origin.
	 */
	private Group getCharaImage(ExpeditionCharaModel expeditionCharaModel, int animeId) {
		CharaImage charaImage = new CharaImage(this.rootStage.assetManager,
				CharaHolder.INSTANCE.findById(expeditionCharaModel.getId()), animeId, true);
		charaImage.setTouchable(Touchable.disabled);
		if (!expeditionCharaModel.isOwned()) {
			charaImage.setColor(0, 0, 0,0.5f);
		}
		Group charaImageGroup = new Group();
		charaImageGroup.addActor(charaImage);
		//キャラ画像の調整
		charaImage.setPosition(
				-charaImage.layer1.getAtlasRegion().offsetX * CharaImage.UI32_BASE_SCALE,
				-charaImage.layer1.getAtlasRegion().offsetY * CharaImage.UI32_BASE_SCALE
		);

		Group group = new Group();

		charaImageGroup.setScale(0.76f);
		group.addActor(charaImageGroup);
		// The size repeats the inner group's 0.76 scale because a Group's size does not follow its
		// children; callers measure and scale this outer group.
		group.setSize(charaImage.layer1.getAtlasRegion().packedWidth * CharaImage.UI32_BASE_SCALE*0.76f,
				charaImage.layer1.getAtlasRegion().packedHeight * CharaImage.UI32_BASE_SCALE *0.76f);

		return group;
	}

	@Override
	public void init() {
	}
}
