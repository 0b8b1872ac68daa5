/*
 * Builds the warehouse screen for one WarehouseType: a themed background, header and footer bands,
 * the item count against the limit, buttons to switch warehouse, expand or close, and a
 * horizontally scrolling set of shelves with the owned items laid over them. init loads the
 * warehouse atlas, draws the fixed chrome, then fills itemDataArray from WarehouseManager before
 * building the scroll pane, because the shelf count and the ItemLayer both read that array.
 * Switching warehouse opens a fresh WarehouseScene for the other type and closes this one. A
 * tutorial story is driven through farmScene.storyManager: construction and closing each advance
 * it, and init starts it when the warehouse story is unfinished.
 */
package com.tallerex.kasukabecity.scene.warehouse;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.InfoBalloon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LeftBottomAnimationChara;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.RightBottomAnimationChara;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.logic.WarehouseManager.WarehouseType;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.warehouse.layout.WarehouseExpansionDialog;
import com.tallerex.kasukabecity.scene.warehouse.model.ItemData;

import java.util.HashMap;
import java.util.Map;

public class WarehouseScene extends SceneObject {

	/**
	 * Item capacity of one screen at the base height: 3 shelf rows of 12 items each, 36 in all;
	 * isFitedOneScreen divides it by fitScale.
	 */
	private static final int MAX_NUMBER_OF_ITEM_ON_1SCREEN = 3 * 12;
	private static final float BASE_HEIGHT = 576f;
	/**
	 * Ratio of the actual game height to the 576 layout height; the item holder is scaled by it so
	 * shelves fill the screen vertically on any height.
	 */
	private final float fitScale = RootStage.GAME_HEIGHT / BASE_HEIGHT;
	private static final int NUMBER_OF_SHELF_ON_1SCREEN = 4;
	private static final int NUMBER_OF_ITEM_ON_SHELF = 12;
	final FarmScene farmScene;
	private AtlasImage[] arrows;
	private final Array<ItemData> itemDataArray = new Array<>();
	private LabelObject itemCounts;
	private ItemLayer itemLayer;
	private TextureAtlas keepAtlas;
	final WarehouseType currentType;

	/**
	 * During the tutorial, opening the scene advances the story one step before init runs.
	 */
	public WarehouseScene(final RootStage rootStage, final FarmScene farmScene, final WarehouseType currentType) {
		super(rootStage, false);
		this.farmScene = farmScene;
		this.currentType = currentType;
		if (farmScene.isTutorial()) {
			farmScene.storyManager.nextAction();
		}
	}

	@Override
	protected void init(final Group activeLayer) {

		// Hides the XP display while this scene is open; onCloseAnimation turns it back on.
		farmScene.mainStatus.showXp = false;

		// Atlasの読み込み
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WAREHOUSE);
		// Blocks until the queued warehouse atlas is loaded, so the get calls below find it
		// instead of failing.
		rootStage.assetManager.finishLoading();
		keepAtlas = rootStage.assetManager.get("image/keep.txt", TextureAtlas.class);
		final TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		final TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
		final TextureAtlas shop32Atlas = rootStage.assetManager.get("image/shop32.txt", TextureAtlas.class);

		initBackground(shopAtlas);
		initHeaderFooter(shopAtlas, shop32Atlas);

		// お蔵の名前
		final AtlasImage bgImage = new AtlasImage(keepAtlas.findRegion(currentType.getNameImageRegionName()));
		contentLayer.addActor(bgImage);
		bgImage.setScale(0.7f);
		// The SHELF warehouse shows no icon or count, so its name stays centred; other types shift
		// it 100 left to clear the icon at +50 and the count at +80.
		if (currentType == WarehouseType.SHELF) {
			PositionUtil.setAnchor(bgImage, Align.top, 0, -2);
		} else {
			PositionUtil.setAnchor(bgImage, Align.top, -100, -2);
		}

		// お蔵アイコン
		final AtlasImage bgIcon = new AtlasImage(commonAtlas.findRegion(currentType.getIconRegionName()));
		activeLayer.addActor(bgIcon);
		bgIcon.setScale(0.7f);
		PositionUtil.setAnchor(bgIcon, Align.top, 50, -10);
		bgIcon.setVisible(currentType != WarehouseType.SHELF);

		// アイテム数
		itemCounts = new LabelObject(LabelObject.FontType.BOLD, 26, Color.WHITE, ColorConstants.TEXT_BASIC, LabelObject.BorderType.LIGHT);
		// itemCounts must exist before this call, which sets its text and may shrink its font.
		updateItemCount();
		activeLayer.addActor(itemCounts);
		PositionUtil.setAnchor(itemCounts, Align.top, 80, -40);
		itemCounts.setVisible(currentType != WarehouseType.SHELF);
		// Keeps the label within 110 units by scaling the font by 110 / prefWidth; a preferred
		// width of 132 gives a factor of about 0.83.
		if (110 < itemCounts.getPrefWidth()) {
			itemCounts.setFontScale(itemCounts.getFontScaleX() * (110 / itemCounts.getPrefWidth()));
		}

		// お蔵リスト
		final CommonSmallButton shelfButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// The replacement scene is queued with its opening animation off and this scene
				// closes without its closing animation, so the switch looks like an instant swap.
				final WarehouseScene scene = new WarehouseScene(rootStage, farmScene, WarehouseType.SHELF);
				scene.useAnimation = false;
				scene.showQueue();
				useAnimation = false;
				closeScene();
			}
		};
		shelfButton.setVisible(currentType == WarehouseType.PRODUCT);
		shelfButton.setScale(0.6f);
		shelfButton.se = "se/select.mp3";
		activeLayer.addActor(shelfButton);
		PositionUtil.setAnchor(shelfButton, Align.topRight, -215, -5);
		final AtlasImage iconShelf = new AtlasImage(commonAtlas.findRegion(WarehouseType.SHELF.getIconRegionName()));
		iconShelf.setScale(0.95f);
		shelfButton.imageGroup.addActor(iconShelf);
		PositionUtil.setCenter(iconShelf, 0, 0);

		// お蔵が変わるボタン
		final CommonSmallButton nextButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				final WarehouseScene scene = new WarehouseScene(rootStage, farmScene, currentType.getNextType());
				scene.useAnimation = false;
				scene.showQueue();
				useAnimation = false;
				closeScene();
			}
		};
		nextButton.setScale(0.6f);
		nextButton.se = "se/select.mp3";
		activeLayer.addActor(nextButton);
		PositionUtil.setAnchor(nextButton, Align.topRight, -100, -5);
		final AtlasImage iconNext = new AtlasImage(commonAtlas.findRegion(currentType.getNextType().getIconRegionName()));
		iconNext.setScale(0.95f);
		nextButton.imageGroup.addActor(iconNext);
		PositionUtil.setCenter(iconNext, 0, 0);
		// In the tutorial these buttons ignore taps, so the player cannot leave the scripted
		// warehouse.
		if (farmScene.isTutorial()) {
			nextButton.setTouchable(Touchable.disabled);
			shelfButton.setTouchable(Touchable.disabled);
		}

		// Must run before setupScrollPane, which sizes the shelves and builds the ItemLayer from
		// itemDataArray.
		initItemData();
		setupScrollPane();

		// 増設ボタン
		final CommonButton expandButton = new CommonButton(rootStage, 2) {
			@Override
			public void onClick() {
				// A null result means the warehouse cannot be expanded, which shows the refusal
				// dialog instead of the expansion dialog.
				final HashMap<Integer, Integer> requiredItem = WarehouseManager.requiredItemForExpand(rootStage.gameData, currentType);
				if (requiredItem != null) {
					final WarehouseExpansionDialog dlg = new WarehouseExpansionDialog(rootStage, farmScene, currentType) {
						@Override
						public void onExpand() {
							// After an expansion, the count label is refreshed and every item
							// listed as a cost is redrawn, since the expansion consumed those
							// items.
							WarehouseScene.this.updateItemCount();
							for (final Map.Entry<Integer, Integer> entry : requiredItem.entrySet()) {
								WarehouseScene.this.updateItem(entry.getKey());
							}
							WarehouseScene.this.showExpandedDialog();
						}

						@Override
						protected void onGotoInboxFromPurchaseScene() {
							super.onGotoInboxFromPurchaseScene();
							// Leaving for the inbox from the purchase screen also closes the
							// warehouse so it is not left underneath.
							WarehouseScene.this.closeScene();
						}
					};
					dlg.showScene(WarehouseScene.this);
				} else {
					showCannotExpandDialog();
				}
			}
		};
		expandButton.setVisible(currentType != WarehouseType.SHELF);
		expandButton.setScale(0.7f);
		activeLayer.addActor(expandButton);
		PositionUtil.setAnchor(expandButton, Align.bottom, 0, 6);

		final LabelObject expandText = new LabelObject(LabelObject.FontType.BOLD, 46);
		expandText.setAlignment(Align.center);
		expandText.setText(LocalizeHolder.INSTANCE.getText("si_text2"));
		expandButton.imageGroup.addActor(expandText);
		PositionUtil.setCenter(expandText, 0, 0);
		if (farmScene.isTutorial()) {
			expandButton.setTouchable(Touchable.disabled);
		}

		// クエスチョンボタン
		final QuestionButton questionButton = new QuestionButton(this, currentType.getQuestionUrl());
		activeLayer.addActor(questionButton);
		PositionUtil.setAnchor(questionButton, Align.bottom, 255, 25);

		final InfoBalloon infoBalloon = new InfoBalloon(commonAtlas, 0.4f);
		activeLayer.addActor(infoBalloon);
		infoBalloon.getLabelObject().setText(LocalizeHolder.INSTANCE.getText("si_text3"));
		PositionUtil.setAnchor(infoBalloon, Align.bottomLeft, 175, 0);
		infoBalloon.setVisible(currentType != WarehouseType.SHELF);

		// クローズボタン
		final CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				// Closing during the tutorial advances the story one step first.
				if (farmScene.isTutorial()) {
					farmScene.storyManager.nextAction();
				}
				closeScene();
			}
		};
		if (farmScene.isTutorial()) {
			// Run as an action, so the arrow is attached when the scene next acts rather than
			// during init.
			addAction(getSetTutorialArrowAction(closeButton));
		}
		activeLayer.addActor(closeButton);
		closeButton.setScale(closeButton.getScaleX() * 0.75f, closeButton.getScaleY() * 0.75f);
		PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);

		// クエストの進捗確認
		QuestManager.progressQuestType27(rootStage.gameData);

		// A tutorial already running from the farm is not restarted; otherwise the warehouse story
		// starts only if its progress is below 100.
		if (!farmScene.isTutorial()) {
			// 未進行ならチュートリアル開始
			if (shouldStartTutorial()) {
				startTutorial();
			}
		}
	}

	private boolean shouldStartTutorial() {
		// ストーリー16は進捗100で完了
		return UserDataManager.getStoryProgress(rootStage.gameData, StoryId.WAREHOUSE) < 100;
	}

	/**
	 * Does nothing while another story is active. Progress is set to 100 on the first script
	 * program call and again on completion, so the tutorial is not offered on later visits.
	 */
	private void startTutorial() {
		if (farmScene.storyManager.isActive()) {
			return;
		}
		final StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
		rootStage.helpLayer.addActor(layer);
		farmScene.storyManager.start(layer, StoryId.WAREHOUSE, new StoryManager.ScriptListener() {
			@Override
			public void init() {
				Logger.debug("story init");
			}

			@Override
			public void onProgram(final StoryScript script) {
				UserDataManager.setStoryProgress(rootStage.gameData, StoryId.WAREHOUSE, 100);
				farmScene.storyManager.nextAction();
			}

			@Override
			public void onComplete() {
				Logger.debug("story onComplete");
				UserDataManager.setStoryProgress(rootStage.gameData, StoryId.WAREHOUSE, 100);
			}

		});
	}

	private void initHeaderFooter(final TextureAtlas shopAtlas, final TextureAtlas shop32Atlas) {
		// header
		final AtlasImage headerBand = new AtlasImage(keepAtlas.findRegion(currentType.getHeaderBandRegionName()));
		// Stretches the band horizontally to the full content width while its height is fixed at
		// 65 percent.
		headerBand.setScale(contentLayer.getWidth() / headerBand.getWidth(), 0.65f);
		contentLayer.addActor(headerBand);
		PositionUtil.setAnchor(headerBand, Align.top, 0, 0);

		// footer
		final AtlasImage footerBand = new AtlasImage(keepAtlas.findRegion(currentType.getFooterBandRegionName()));
		// Only the CROP footer band is flipped vertically.
		if (currentType == WarehouseType.CROP) {
			footerBand.setVFlip(true);
		}
		footerBand.setScale(contentLayer.getWidth() / footerBand.getWidth(), 0.65f);
		contentLayer.addActor(footerBand);
		PositionUtil.setAnchor(footerBand, Align.bottom, 0, -5);

		// chara
		final LeftBottomAnimationChara chara = new LeftBottomAnimationChara(rootStage.assetManager);
		chara.setScale(0.65f);
		chara.setOrigin(Align.bottomLeft);
		contentLayer.addActor(chara);
		PositionUtil.setAnchor(chara, Align.bottomLeft, 10, 0);

		final RightBottomAnimationChara rightChara = new RightBottomAnimationChara(rootStage.assetManager);
		rightChara.setScale(0.65f);
		rightChara.setOrigin(Align.bottomRight);
		contentLayer.addActor(rightChara);
		PositionUtil.setAnchor(rightChara, Align.bottomRight, -10, 0);
	}

	/**
	 * Confirms a finished expansion with a message naming the warehouse type; PRODUCT and CROP
	 * also play a voice line, other types are silent.
	 */
	void showExpandedDialog() {
		final String message = LocalizeHolder.INSTANCE.getText("si_text9", currentType.getName());
		final CommonMessageDialog dialog = new CommonMessageDialog(rootStage, "", message, true) {
			@Override
			protected void showContent(final String txt) {
				// After the default content setup, the text is set again and the label recentred
				// inside the dialog.
				super.showContent(txt);
				content.setText(txt);
				PositionUtil.setCenter(content, 0, 0);
			}
		};
		dialog.showScene(this);

		switch (currentType) {
			case PRODUCT:
				rootStage.voiceManager.play("voice/shinchan_1126.mp3");
				break;
			case CROP:
				rootStage.voiceManager.play("voice/shinchan_1127.mp3");
				break;
			default:
				break;
		}
	}

	void showCannotExpandDialog() {
		final String message = LocalizeHolder.INSTANCE.getText("si_text10");
		final CommonMessageDialog dialog = new CommonMessageDialog(rootStage, "", message, true) {
			@Override
			protected void showContent(final String txt) {
				super.showContent(txt);
				content.setText(txt);
				PositionUtil.setCenter(content, 0, 0);
			}
		};
		dialog.showScene(this);
	}

	/**
	 * Shows the current count against the current limit, e.g. "24/50", and shrinks the font when
	 * the text is wider than 110. The font scale is only ever reduced here, never restored.
	 */
	public void updateItemCount() {
		final String countText = String.format("%d/%d", WarehouseManager.currentItemCount(rootStage.gameData, currentType),
			WarehouseManager.currentLimit(rootStage.gameData, currentType));
		itemCounts.setText(countText);

		if (110 < itemCounts.getPrefWidth()) {
			itemCounts.setFontScale(itemCounts.getFontScaleX() * (110 / itemCounts.getPrefWidth()));
		}
	}

	/**
	 * Delegates to the ItemLayer, which exists only after setupScrollPane has run in init.
	 */
	public void updateItem(final int itemId) {
		itemLayer.update(itemId);
	}

	private Action getSetTutorialArrowAction(final CloseButton closeButton) {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				// A non-touchable group holds the arrow so the arrow does not catch taps meant for
				// the close button.
				final Group group = new Group();
				group.setTouchable(Touchable.disabled);
				group.setSize(closeButton.getWidth(), closeButton.getHeight());
				closeButton.addActor(group);
				PositionUtil.setCenter(group, 0, 0);
				farmScene.storyManager.addArrow(group);
				// The arrow is offset 100 inside the group, and the group is then turned 180
				// degrees, which flips the offset and the arrow's direction.
				PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100);
				group.setRotation(180);
			}
		});
	}
	
	/**
	 * A solid rectangle in the type's colour fills the scene, and the shop pattern is stretched
	 * across the width on top of it, more opaque for CROP (0.4) than for the rest (0.2).
	 */
	private void initBackground(final TextureAtlas shopAtlas) {
		final FillRectObject fillRectObject = new FillRectObject(currentType.getBackgroundColor());
		fillRectObject.setSize(getWidth(), getHeight());
		contentLayer.addActor(fillRectObject);
		
		final AtlasImage backImage = new AtlasImage(shopAtlas.findRegion("shop_back"));
		backImage.setScaleX(getWidth() / backImage.getWidth());
		contentLayer.addActor(backImage);
		if (currentType == WarehouseType.CROP) {
			backImage.getColor().a = 0.4f;
		} else {
			backImage.getColor().a = 0.2f;
		}
		PositionUtil.setAnchor(backImage, Align.center, 0, 0);
	}
	
	/**
	 * One shelf column: three copies of the shelf image stacked with 110 spacing. Each image's
	 * width is divided by RootStage.WIDE_SCALE, and the group is sized to its preferred size so
	 * HorizontalGroup can lay columns side by side.
	 */
	private VerticalGroup makeShelf() {
		final VerticalGroup verticalGroup = new VerticalGroup();

		final TextureAtlas.AtlasRegion shelfPain = keepAtlas.findRegion("keep_illust_background3");
		for(int i = 0; i < 3 ; i++) {
			final AtlasImage shelf = new AtlasImage(shelfPain);
			shelf.setScaleX(shelf.getScaleX() / RootStage.WIDE_SCALE);
			verticalGroup.addActor(shelf);
			shelf.setOrigin(Align.bottomLeft);
		}

		verticalGroup.space(110);
		verticalGroup.setSize(verticalGroup.getPrefWidth(), verticalGroup.getPrefHeight());
		return verticalGroup;
	}
	
	/**
	 * Collects the items of the current warehouse type only. Negative counts and ids unknown to
	 * ItemHolder are skipped, while a count of zero is kept. The result is sorted with
	 * ItemData.decendingNumberOwned.
	 */
	private void initItemData() {
		final Map<Integer, Integer> items = WarehouseManager.findAll(rootStage.gameData);
		
		for(Map.Entry<Integer, Integer> entry : items.entrySet()) {
			final int itemId = entry.getKey();
			final int count = entry.getValue();
			
			// 負の所持数は対象外
			if (count < 0) {
				continue;
			}
			
			final Item item = ItemHolder.INSTANCE.findById(itemId);
			if (item == null) {
				Logger.debug("不正なアイテムID " + itemId);
				continue;
			}
			final ItemData itemData = new ItemData(item, count);
			
			if (currentType == WarehouseManager.itemIdToType(itemData.item.id)) {
				itemDataArray.add(itemData);
			}
		}
		
		itemDataArray.sort(ItemData.decendingNumberOwned);
	}

	private void setupScrollPane() {
		final ScrollPaneH scrollPane = createItemScrollPane();
		// Inserted at index 2 instead of appended. With the two background actors from
		// initBackground first, the pane is drawn above them but below the bands, characters and
		// name image added earlier.
		contentLayer.addActorAt(2, scrollPane);
		PositionUtil.setAnchor(scrollPane, Align.left, 0, 0);

		// Arrows from an earlier pane are removed before the new pane's arrows are taken, so two
		// sets never show at once.
		if (arrows != null) {
			arrows[0].remove();
			arrows[1].remove();
		}
		arrows = scrollPane.getAtlasImageArrows();

		contentLayer.addActor(arrows[0]);
		contentLayer.addActor(arrows[1]);
		// Both arrows are inset by the notch offset plus 5 so they stay clear of a display notch
		// on either side.
		final float x = PositionUtil.IPhoneX.getNotchOffset() + 5f;
		PositionUtil.setAnchor(arrows[0], Align.left, x, 0);
		PositionUtil.setAnchor(arrows[1], Align.right, -x, 0);
	}

	private ScrollPaneH createItemScrollPane() {
		
		final Group holder = new Group();
		final HorizontalGroup horizontalGroup = new HorizontalGroup();
		
		// 棚の数
		final int shelfCount = getShelfCount();
		for(int i = 0; i < shelfCount; i++) {
			horizontalGroup.addActor(makeShelf());
		}
		horizontalGroup.bottom();
		horizontalGroup.space(-1);
		horizontalGroup.setScale(0.64f);
		horizontalGroup.setWidth(horizontalGroup.getPrefWidth());
		horizontalGroup.setHeight(horizontalGroup.getPrefHeight());
		// The holder is as wide as the scaled shelves (width times 0.64) and as tall as the game,
		// so shelves and ItemLayer share one coordinate space.
		holder.setSize(horizontalGroup.getWidth() * horizontalGroup.getScaleX(), RootStage.GAME_HEIGHT);
		holder.addActor(horizontalGroup);
		PositionUtil.setAnchor(horizontalGroup, Align.topLeft, 0, -175);

		itemLayer = new ItemLayer(rootStage, farmScene, this, itemDataArray);
		itemLayer.setSize();
		itemLayer.setScale(0.64f);
		holder.addActor(itemLayer);
		PositionUtil.setAnchor(itemLayer, Align.topLeft, 0, -100);
		
		holder.setOrigin(Align.topLeft);
		holder.setScale(fitScale);
		final float notchOffset = PositionUtil.IPhoneX.getNotchOffset() * 2;
		// The holder is scaled by fitScale from its top-left corner, but a scroll pane measures
		// unscaled size. Its size is therefore set to the scaled extent plus room for notches on
		// both sides, so the scroll range matches what is drawn.
		holder.setSize((holder.getWidth() + notchOffset) * fitScale, holder.getHeight() * fitScale);
		
		final ScrollPaneH scrollPane = new ScrollPaneH(rootStage, holder);
		scrollPane.setOverscroll(false, false);
		// Horizontal scrolling is off when all items fit one screen; vertical scrolling is always
		// off, as is overscroll.
		scrollPane.setScrollingDisabled(isFitedOneScreen(), true);
		scrollPane.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		return scrollPane;
	}

	/**
	 * When everything fits, a fixed 4 columns fill the screen. Otherwise one column is counted per
	 * 12 items plus one extra, i.e. size / 12 + 1: 50 items give 50, 38, 26, 14, 2 and then stop,
	 * which is 5 columns; 12 items give 2.
	 */
	private int getShelfCount() {
		if (isFitedOneScreen()) {
			return NUMBER_OF_SHELF_ON_1SCREEN;
		}
		
		// アイテム数を棚1枚分ずつ割り当て、端数に関わらず1枚多く用意する
		int count = 0;
		for(int necessaryCount = itemDataArray.size; necessaryCount >= 0; necessaryCount -= NUMBER_OF_ITEM_ON_SHELF) {
			count++;
		}
		return count;
	}
	
	/**
	 * Scales the one-screen capacity by the screen size and rounds it up to a whole number of
	 * columns. With fitScale 1.25, 36 / 1.25 = 28.8 becomes 29, and ceiling(29, 4) = 32, so up to
	 * 32 items fit.
	 */
	private boolean isFitedOneScreen() {
		final int calcCount = (int) Math.ceil(MAX_NUMBER_OF_ITEM_ON_1SCREEN / fitScale);
		return itemDataArray.size <= ceiling(calcCount, NUMBER_OF_SHELF_ON_1SCREEN);
	}
	
	/**
	 * Rounds dividend up to the next multiple of divisor. For 37 and 4 the loop adds 4 until the
	 * remainder drops below zero: 1 is left after 36, so the result is 40. An exact multiple is
	 * returned unchanged, a negative non-multiple gives 0, and a zero divisor throws
	 * ArithmeticException.
	 */
	static int ceiling(final int dividend, final int divisor) {
		if (dividend % divisor == 0) {
			return dividend;
		}
		
		int answer = 0;
		int remain = dividend;
		while (remain >= 0) {
			answer += divisor;
			remain -= divisor;
		}
		
		return answer;
	}
	
	@Override
	protected void dispose() {
		// Releases the atlas set loaded in init and stops any voice still playing, such as the
		// expansion line.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WAREHOUSE);
		rootStage.voiceManager.stop();
	}
	
	/**
	 * Adds the object to the inherited autoDisposables list so the scene base class can dispose of
	 * it with the scene.
	 */
	public void addAutoDisposable(final Disposable disposable) {
		this.autoDisposables.add(disposable);
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		// Restores the XP display hidden in init once the closing animation runs.
		farmScene.mainStatus.showXp = true;
	}
}
