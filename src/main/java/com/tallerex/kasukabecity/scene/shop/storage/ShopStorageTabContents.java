/*
 * Builds the shop's storage tab, where each stored deco model becomes a clickable
 * StorageDecoComponent. The components are laid out in pages of 6 columns by 3 rows with grid
 * lines, inside a horizontally paging scroll pane. Clicking an item rebuilds a detail panel on the
 * left with the deco image, its name, optional popup and skill texts, and a button that forwards
 * to the item's first status handler. init must run after the constructor, because it places the
 * scroll pane built there and then shows the unselected guide text. The starting scroll position
 * is applied only after a short delay.
 */
package com.tallerex.kasukabecity.scene.shop.storage;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.tutorial.GachaDecoScriptListener;
import com.tallerex.kasukabecity.scene.shop.ShopCallback;
import com.tallerex.kasukabecity.scene.shop.ShopItem;
import com.tallerex.kasukabecity.scene.shop.ShopTabContents;
import com.tallerex.kasukabecity.scene.shop.model.ShopItemModel;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel;

// 倉庫デコは 6列の 3行で表示する
public class ShopStorageTabContents extends ShopTabContents{

	private static final int COLUMN = 6; // 列
	private static final int ROW = 3; // 行
	public static final float WIDTH = RootStage.GAME_WIDTH - 270;
	/**
	 * Shrinks the grid so that six components fit in WIDTH minus a 30 px margin on each side, with
	 * a further 5% taken off as slack.
	 */
	private static final float DECO_SCALE = ((ShopStorageTabContents.WIDTH-30*2)/(COLUMN*StorageDecoComponent.WIDTH)) * 0.95f;
	private static final float SPACE = 30; // スクロールパネル左右の余白
	private Group leftGroup;

	public ShopStorageTabContents(RootStage rootStage, FarmScene farmScene, ShopTabModel.TabType tabType, Array<ShopItemModel> itemModels, ShopCallback shopCallback, float startScrollX) {
		super(rootStage, farmScene, tabType, itemModels, shopCallback, startScrollX);

		// Each item overrides onClicked so that the base behaviour runs first and the left detail
		// panel is then rebuilt for that item.
		for(final ShopItemModel model : this.itemModels) {
			this.items.add(new StorageDecoComponent(rootStage, model, shopCallback){
				@Override
				public void onClicked(){
					super.onClicked();
					buildLeftGroup(this);
				}
			});
		}

		HorizontalGroup group = new HorizontalGroup();
		group.padLeft(SPACE);
		group.space(SPACE*2);
		group.padRight(SPACE);

		// Each page is one 6x3 grid, and the pages sit side by side in the horizontal group.
		int maxPage = calcMaxPage();
		for(int i=0;i<maxPage;i++) {
			group.addActor(createDecoMatrixWithPartitionLine(i));
		}
		group.pack();

		this.scroll = new PagingScrollPaneH(rootStage, group, maxPage);
		// The group width is maxPage*pageWidth plus (maxPage-1)*2*SPACE between pages plus 2*SPACE
		// of outer padding, which equals maxPage*(pageWidth+2*SPACE). Dividing by maxPage
		// therefore gives a viewport exactly one page plus its margins wide. The height is divided
		// by WIDE_SCALE so that after the setScale below it matches this actor's height.
		this.scroll.setSize(group.getWidth()/maxPage, getHeight()/RootStage.WIDE_SCALE);

		setScale(RootStage.WIDE_SCALE);

	}

	@Override
	public void init (){

		Group scrollGroup = new Group();
		scrollGroup.setSize(this.scroll.getWidth(), this.scroll.getHeight());
		addActor(scrollGroup);
		// Shifts the scroll area 135 right of centre, leaving the left side free for the detail
		// panel anchored at -365 in buildLeftGroup.
		PositionUtil.setAnchor(scrollGroup, Align.center, 135, 0);

		scrollGroup.addActor(this.scroll);
		PositionUtil.setAnchor(this.scroll, Align.center, 0, -3);

		AtlasImage[] arrows = this.scroll.getAtlasImageArrows();
		scrollGroup.addActor(arrows[0]);
		scrollGroup.addActor(arrows[1]);
		PositionUtil.setAnchor(arrows[0], Align.left, 5, 0);
		PositionUtil.setAnchor(arrows[1], Align.right, -5, 0);

		// 開始位置をセット
		this.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {

			@Override
			public void run() {
				// Deferred by 0.1 s through an action, so the page is set on a later act() rather
				// than inside init.
				setScrollX(startScrollX);
			}
		})));

		// Passing null shows the guide text until an item is clicked.
		buildLeftGroup(null);
	}

	@Override
	public void setScrollX(float x) {
		if(this.scroll instanceof PagingScrollPaneH) {
			PagingScrollPaneH scroll = (PagingScrollPaneH)this.scroll;
			// Zero goes straight to the first page; any other offset snaps to the nearest page
			// before the visual scroll is updated.
			if(x==0) {
				scroll.setPage(0);
			}
			else {
				scroll.setPage(getPageFromScrollX(scroll, x));
			}
			scroll.updateVisualScroll();
		}
		else {
			super.setScrollX(x);
		}
	}

	/**
	 * Pages are spaced diff = maxX/(maxPage-1) apart, and the first page i that is strictly closer
	 * to x than page i+1 wins. For example, with maxX 2000 and 3 pages, diff is 1000; for x=1400,
	 * i=0 compares 1400 with 400 and fails, then i=1 compares 400 with 600 and returns 1. Ties go
	 * to the higher page. With a single page the loop is skipped and 0 is returned.
	 */
	private static int getPageFromScrollX(PagingScrollPaneH scroll ,float x) {
		float diff = scroll.getMaxX()/(scroll.getMaxPage()-1);
		for(int i=0;i<scroll.getMaxPage()-1;i++) {
			// x の値から一番近いページを計算
			if(Math.abs(i*diff-x)<Math.abs((i+1)*diff-x)) {
				return i;
			}
		}
		return scroll.getMaxPage()-1;
	}

	// 左側の詳細枠
	private void buildLeftGroup(final StorageDecoComponent shopItem) {
		// Created once and sized to the width left beside the scroll pane, minus 5. Every later
		// call clears it and fills it again.
		if(leftGroup==null) {
			leftGroup = new Group();
			leftGroup.setSize(getWidth()-this.scroll.getWidth()-5, getHeight());
			addActor(leftGroup);
			PositionUtil.setAnchor(leftGroup, Align.center, -365, 0);
		}

		leftGroup.clear();

		if(shopItem==null) {

			// 未選択時の案内文
			LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 22);
			label.setAlignment(Align.center);
			label.setText(LocalizeHolder.INSTANCE.getText("sh_text38"));
			leftGroup.addActor(label);
			PositionUtil.setAnchor(label, Align.center, 0, 0);

			return;
		}
		{
			Group group = new Group();
			group.setSize(leftGroup.getWidth(), 195);
			leftGroup.addActor(group);
			PositionUtil.setAnchor(group, Align.center, 0, 110);

			// Deco
			Actor decoImage = DecoImage.create(rootStage.assetManager, shopItem.model.shop.id);
			// The image is scaled only when it overflows the 195-high box. The smaller of the two
			// ratios is used, so the limiting dimension decides; images that already fit keep
			// their scale.
			if (group.getHeight() < decoImage.getHeight() || group.getWidth() < decoImage.getWidth()) {
				float ratio1 = group.getHeight() / decoImage.getHeight();
				float ratio2 = group.getWidth() / decoImage.getWidth();
				if (ratio1 < ratio2) {
					decoImage.setScale(ratio1 * 6f / TextureAtlasConstants.REMOTE_SCALE);
				} else {
					decoImage.setScale(ratio2 * 6f / TextureAtlasConstants.REMOTE_SCALE);
				}
			}

			group.addActor(decoImage);
			PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
		}

		LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 22);
		label.setAlignment(Align.center);
		label.setText(shopItem.model.getName(rootStage.gameData.sessionData.lang));
		// Shrinks the font proportionally to fit the panel; for example, a preferred width of 300
		// in a 250-wide panel multiplies the font scale by about 0.83.
		if(label.getPrefWidth()>leftGroup.getWidth()) {
			label.setFontScale(label.getFontScaleX()*leftGroup.getWidth()/label.getPrefWidth());
		}
		leftGroup.addActor(label);
		PositionUtil.setAnchor(label, Align.center, 0, 0);

		// y is the vertical offset of the next text row. The skill row lands at -95 when a popup
		// row exists and at -40 otherwise.
		int y = -40;
		TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
		String text = shopItem.model.shop.getPopupText(rootStage.gameData.sessionData.lang);
		// A framed row is added only when the text is non-empty, with the frame stretched to the
		// panel width minus 30 and to 50 high.
		if(!text.isEmpty() && text.length()>0) {
			AtlasImage frame = new AtlasImage(atlas.findRegion("shop_window"));
			frame.setScale((leftGroup.getWidth()-30)/frame.getWidth(), 50/frame.getHeight());
			leftGroup.addActor(frame);
			PositionUtil.setAnchor(frame, Align.center, 0, y);

			label = new LabelObject(LabelObject.FontType.BOLD, 18);
			label.setAlignment(Align.center);
			label.setText(text);
			// Long texts are shrunk to at most 230 px of preferred width.
			if(230<label.getPrefWidth()) {
				label.setFontScale(label.getFontScaleX()*230/label.getPrefWidth());
			}
			leftGroup.addActor(label);
			PositionUtil.setAnchor(label, Align.center, 0, y);
			y = y-55;
		}
		// Same framed-row layout as above, placed at the current y.
		text = shopItem.model.shop.getDecoSkillInfoText(rootStage.gameData.sessionData.lang);
		if(!text.isEmpty() && text.length()>0) {
			AtlasImage frame = new AtlasImage(atlas.findRegion("shop_window"));
			frame.setScale((leftGroup.getWidth()-30)/frame.getWidth(), 50/frame.getHeight());
			leftGroup.addActor(frame);
			PositionUtil.setAnchor(frame, Align.center, 0, y);

			label = new LabelObject(LabelObject.FontType.BOLD, 18);
			label.setAlignment(Align.center);
			label.setText(text);
			if(230<label.getPrefWidth()) {
				label.setFontScale(label.getFontScaleX()*230/label.getPrefWidth());
			}
			leftGroup.addActor(label);
			PositionUtil.setAnchor(label, Align.center, 0, y);
		}
		CommonButton button = new CommonButton(rootStage, 2){
			@Override
			public void onClick() {
				StorageDecoComponent item = shopItem;
				// Always uses the first status, so the model must have at least one entry in
				// statuses.
				ShopItemModel.ShopItemStatusModel status = item.model.statuses.get(0);
				status.status.onClicked(rootStage.gameData, shopItem, ShopStorageTabContents.this.shopCallback, status);
				rootStage.seManager.play("se/ok.mp3");
			}
		};
		button.setScale(button.getScaleX()*1.4f);
		leftGroup.addActor(button);
		PositionUtil.setAnchor(button, Align.center, 0, -160);

		label = new LabelObject(LabelObject.FontType.BOLD, 32);
		button.imageGroup.addActor(label);
		label.setAlignment(Align.center);
		label.setText(LocalizeHolder.INSTANCE.getText("sh_text39"));
		PositionUtil.setCenter(label, 0, 0);

		// When the tutorial progress equals 47 or the GACHA_DECO story is at CHOOSE_DECO, a
		// tutorial arrow points at the button, unrotated and 60 above its centre.
		if(rootStage.gameData.coreData.tutorial_progress==47 || GachaDecoScriptListener.CHOOSE_DECO==UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GACHA_DECO)) {
			farmScene.storyManager.addArrow(button);
			farmScene.storyManager.currentArrow.setRotation(0);
			PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, 60);
		}
	}

	private int calcMaxPage() {
		// Ceiling division with a minimum of one page: 19 items give (19+17)/18 = 2 pages, and 0
		// items still give 1.
		return Math.max(1,(this.items.size+(COLUMN*ROW-1))/(COLUMN*ROW));
	}

	private Actor createDecoMatrixWithPartitionLine(int p) {
		// Page p shows items from index p*18 onward.
		Group group = createDecoMatrix(this.items, p*(COLUMN*ROW), ROW, COLUMN);

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

		// 横線
		for(int i=1;i<ROW;i++) {
			AtlasImage line = new AtlasImage(atlas.findRegion("recycle_line_side"));
			line.setScale(group.getWidth()/line.getWidth());
			// Inserted at index 0 so the lines draw behind the deco cells.
			group.addActorAt(0, line);
			// Places horizontal lines at 1/3 and 2/3 of the grid height, each centred on its row
			// boundary.
			PositionUtil.setAnchor(line, Align.topLeft, 0, -(group.getHeight()/3*i)+line.getHeight()/2);
		}

		// 縦線
		for(int i=0;i<COLUMN+1;i++) {
			AtlasImage line = new AtlasImage(atlas.findRegion("recycle_line_length"));
			line.setScale(group.getHeight()/line.getHeight());
			group.addActorAt(0, line);
			// Draws COLUMN+1 vertical lines, including both outer edges, each centred on x =
			// width/6*i.
			PositionUtil.setAnchor(line, Align.topLeft, (group.getWidth()/COLUMN*i)-line.getWidth()/2+0.5f, 0);
		}

		return group;
	}
	/**
	 * Decoをマトリックスに並べたGroupを返す
	 * @param array 表示させるDecoのリスト
	 * @param first 表示を開始するindex
	 * @param row 行
	 * @param column 列
	 */
	private static Group createDecoMatrix(Array<ShopItem> array,int first,int row,int column) {
		VerticalGroup decoGroup = new VerticalGroup();
		for(int i=0;i<row;i++) {
			HorizontalGroup group = new HorizontalGroup();
			for(int j=0;j<column;j++) {
				int x = i*column+first+j;
				// Slots past the end of the array get blank actors of cell size, so a partly
				// filled last page keeps its full grid shape.
				if(x>=array.size) {
					Actor actor = new Actor();
					actor.setSize(StorageDecoComponent.WIDTH, StorageDecoComponent.HEIGHT);
					group.addActor(actor);
				}
				else {
					// Page index ranges do not overlap, so each item actor is added to exactly one
					// page.
					group.addActor(array.get(x));
				}
			}
			decoGroup.addActor(group);
		}
		// Scaling does not change the layout size, so the wrapper below is sized explicitly to the
		// scaled grid and the vertical group is anchored to its top.
		decoGroup.setScale(DECO_SCALE);
		decoGroup.setOrigin(Align.center);
		decoGroup.layout();

		Group ret = new Group();
		ret.setSize(column*StorageDecoComponent.WIDTH*DECO_SCALE, row*StorageDecoComponent.HEIGHT*DECO_SCALE);
		ret.addActor(decoGroup);
		PositionUtil.setAnchor(decoGroup, Align.top, 0, 0);
		return ret;
	}

}
