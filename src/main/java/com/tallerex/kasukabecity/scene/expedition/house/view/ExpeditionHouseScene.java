/*
 * Builds the expedition house screen over the farm scene: a scrollable row of open doors, one for
 * each enabled character space, then closed doors for spaces that are unlocked but unassigned,
 * then at most one locked door, plus gacha, collection, help and close buttons. The constructor
 * saves the BGM that is playing and queues the expedition atlas. init forces that loading to
 * finish, then builds the header, the door row and the buttons. refresh rebuilds only the door
 * row. Closing restores the saved BGM, and dispose updates the development score and unloads the
 * atlas.
 */
package com.tallerex.kasukabecity.scene.expedition.house.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchHouse;
import com.tallerex.kasukabecity.entity.staticdata.SearchHouseHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.collection.CollectionScene;
import com.tallerex.kasukabecity.scene.collection.layout.CollectionTab;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionHouseRefreshable;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionVoiceDelegate;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionVoiceDelegateHolder;
import com.tallerex.kasukabecity.scene.expedition.house.layout.ExpeditionHouseBackground;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.ExpeditionCloseDoorComponent;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.ExpeditionOpenDoorComponent;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.SelectionCharacter;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionHouseModel;
import com.tallerex.kasukabecity.scene.expedition.house.model.SelectionCharacterModel;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class ExpeditionHouseScene extends SceneObject implements ExpeditionHouseRefreshable<ExpeditionHouseModel> {
	protected final RootStage rootStage;
	/** 親シーン */
	public final FarmScene farmScene;
	protected ScrollPaneH scroll;
	protected CommonButton gachaButton, collectionButton;
	/** 前画面で流していたBGM */
	private final String backupBgm;
	protected CloseButton closeButton;
	private final ExpeditionVoiceDelegate voice;
	private AtlasImage headerImage;
	private final Group headerGroup = new Group();
	/**
	 * Holds only the open doors of the current row, in order, and is cleared at the start of every
	 * rebuild; the arguments give an ordered array with an initial capacity of 64 and a typed
	 * backing array.
	 */
	protected final Array<ExpeditionOpenDoorComponent> doors = new Array<ExpeditionOpenDoorComponent>(true, 64,
			ExpeditionOpenDoorComponent.class);
	/**
	 * Overwritten once per enabled space during a rebuild, so afterwards it holds the model of the
	 * last space, or keeps its old value when no space is enabled.
	 */
	public ExpeditionHouseModel model;
	/**
	 * Null until the first rebuild, then replaced by a new Group on every rebuild; the info window
	 * attaches itself to whichever group is current when it is shown.
	 */
	private Group widget;
	/**
	 * Parent of either the scroll pane or the bare widget, plus the arrows; it is emptied and
	 * refilled on every rebuild.
	 */
	private final Group selectLayer = new Group();
	public InfoWindow infoWindow;

	/**
	 * Leaves rootStage, farmScene and voice null, so init, dispose and onShowAnimationComplete
	 * cannot run on an instance built this way, because each of them dereferences rootStage or
	 * voice.
	 */
	public ExpeditionHouseScene() {
		super(null);
		rootStage = null;
		farmScene = null;
		backupBgm = null;
		voice = null;
	}

	public ExpeditionHouseScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage, false);
		voice = ExpeditionVoiceDelegateHolder.getInstance(rootStage.voiceManager);
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		// A playing "home_b" is saved as "home", so closing this scene resumes "home"; any other
		// track, for example "farm", is saved unchanged.
		backupBgm = "home_b".equals(rootStage.bgmManager.getPlayingBgm()) ? "home" : rootStage.bgmManager.getPlayingBgm();

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.EXPEDITON_HOUSE);
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		rootStage.bgmManager.play("tankentai");
		voice.onShowExpeditionScene();
	}

	private void onTapCharacter(SelectionCharacterModel model) {
		Logger.debug("onTapCharacter");
	}

	@Override
	protected void init(Group contentLayer) {
		// Blocks until every queued asset, including the atlas queued in the constructor, has
		// loaded, so the atlas lookups below find their assets.
		rootStage.assetManager.finishLoading();
		infoWindow = new InfoWindow();
		TextureAtlas atlas = rootStage.assetManager.get("image/expedition.txt", TextureAtlas.class);
		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

		// 背景
		headerImage = new AtlasImage(atlas.findRegion("expeditionhouse_font_expeditionhouse"));
		ExpeditionHouseBackground background = new ExpeditionHouseBackground(rootStage, true);
		contentLayer.addActor(background);
		PositionUtil.setCenter(background, 0, 0);
		autoDisposables.add(background);
		// Must follow the creation of headerImage, because setHeaderGroup adds that image to the
		// header.
		setHeaderGroup();

		// Must run before the info window is added below, because widget is first created inside
		// this call and is null until then.
		refreshCharaSpace();

		infoWindow.setScale(0.8f);
		widget.addActor(infoWindow);
		infoWindow.setVisible(false);
		PositionUtil.setAnchor(infoWindow, Align.center, 0, -30);

		// ガチャを回す
		gachaButton = new CommonButton(rootStage) {
			@Override
			public void init() {
				super.init();
				setScale(0.6f);
				LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 28, ColorConstants.TEXT_BASIC,
						ColorConstants.TEXT_BASIC, LabelObject.BorderType.THIN);
				label.setText(LocalizeHolder.INSTANCE.getText("house_text2"));
				imageGroup.addActor(label);
				AtlasImage image = new AtlasImage(commonAtlas.findRegion("expeditionhouse_icon_gacha"));
				image.setScale(1f);
				imageGroup.addActor(image);
				PositionUtil.setCenter(label, -15, 0);
				PositionUtil.setCenter(image, -75, 0);
			}

			@Override
			public void onClick() {
				// Closes the scene without an animation, shows the farm again and then runs the
				// farm's own gacha button handler, so the gacha flow starts from the farm screen.
				ExpeditionHouseScene.this.useAnimation = false;
				ExpeditionHouseScene.this.closeScene();
				farmScene.setVisible(true);
				farmScene.iconLayer.farmIconLayer.gachaButton.onClick();
			}
		};
		contentLayer.addActor(gachaButton);
		PositionUtil.setAnchor(gachaButton, Align.bottomRight, -210, 10);
		autoDisposables.add(gachaButton);

		// コレクション
		useAnimation = false;
		collectionButton = new CommonButton(rootStage) {

			@Override
			public void init() {
				super.init();

				LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 25, ColorConstants.TEXT_BASIC,
						ColorConstants.TEXT_BASIC, LabelObject.BorderType.THIN);
				setScale(0.6f);
				label.setText(LocalizeHolder.INSTANCE.getText("house_text3"));
				label.setScale(0.8f);
				imageGroup.addActor(label);
				AtlasImage image = new AtlasImage(commonAtlas.findRegion("shop_icon_box"));
				image.setScale(0.65f);
				imageGroup.addActor(image);
				PositionUtil.setCenter(label, -45, 0);
				PositionUtil.setCenter(image, -80, 0);

			}

			@Override
			public void onClick() {
				ExpeditionHouseScene.this.useAnimation = false;
				ExpeditionHouseScene.this.closeScene();
				farmScene.setVisible(true);
				// The farm stays visible behind the collection scene while it animates in, and is
				// hidden only once that animation completes.
				new CollectionScene(rootStage, CollectionTab.Type.EXPEDITION_CHARA, farmScene) {
					@Override
					public void onShowAnimationComplete() {
						super.onShowAnimationComplete();
						farmScene.setVisible(false);
					}
				}.showQueue();
			}
		};
		contentLayer.addActor(collectionButton);
		autoDisposables.add(collectionButton);
		PositionUtil.setAnchor(collectionButton, Align.bottomRight, -20, 10);

		QuestionButton questionButton = new QuestionButton(this, QuestionButton.PageType.EXPEDITION_HOUSE);
		contentLayer.addActor(questionButton);
		PositionUtil.setAnchor(questionButton, Align.bottomLeft, 20, 25);

		closeButton = ExpeditionHouseLayoutDrawer.drawCloseButton(this, rootStage, farmScene, contentLayer);
	}

	@Override
	protected void dispose() {
		UserDataManager.updateDevelopmentScore(rootStage.gameData);
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.EXPEDITON_HOUSE);
	}

	private void setHeaderGroup() {
		if (headerGroup != null) {
			headerGroup.clear();
		}
		// The header starts 80 high and 0 wide, grows by 20 in width after the image is added, and
		// is then anchored to the top of the content layer.
		headerGroup.setSize(0, 80);

		headerGroup.addActor(headerImage);
		headerImage.setScale(0.7f, 0.7f);
		headerGroup.sizeBy(20, 0);
		PositionUtil.setAnchor(headerImage, Align.left, -170, 7);
		contentLayer.addActor(headerGroup);
		PositionUtil.setAnchor(headerGroup, Align.top, 0, 0);
	}

	@Override
	public void refresh(ExpeditionHouseModel param) {
		refreshCharaSpace();
	}

	/**
	 * Rebuilds the door row from the current game data: it clears the old row, builds one open
	 * door per enabled space, lays the doors out in a fresh widget, and decides whether that
	 * widget needs a scroll pane.
	 */
	private void refreshCharaSpace() {
		selectLayer.clear();
		doors.clear();

		// キャラ設定 ---------------------------------------------------
		ExpeditionLogic.initExpeditionHouseData(rootStage.gameData);
		Array<Integer> houseIds = ExpeditionLogic.findEnableCharaSpaces(rootStage.gameData);

		for (int i = 0; i < houseIds.size; i++) {
			// ハウスIDに対応するお気に入りキャラを表示
			int characterId = ExpeditionLogic.getFavoriteCharaId(rootStage.gameData, houseIds.get(i));

			model = ExpeditionHouseModel.of(rootStage, characterId);
			SelectionCharacterModel chara = null;
			// When the model has no characters, no icon is built, and the door receives null
			// together with false.
			if (0 < model.charas.size) {
				chara = model.charas.get(0);
			}

			SelectionCharacter iconGroup = null;
			if (0 < model.charas.size) {
				iconGroup = new SelectionCharacter(rootStage, chara);
			}
			// 扉を表示
			ExpeditionOpenDoorComponent door = new ExpeditionOpenDoorComponent(houseIds.get(i), rootStage, farmScene,
					this, iconGroup, null != iconGroup) {
				@Override
				public void onClick() {
					super.onClick();
				}
			};

			door.setScale(door.getScaleX() * RootStage.WIDE_SCALE);
			doors.add(door);
		}

		// The scroll pane is created once and reused; each rebuild swaps a new widget in as its
		// content.
		if (scroll == null) {
			scroll = new ScrollPaneH(rootStage, widget);
		}
		widget = new Group();
		scroll.setActor(widget);
		scroll.setSize(getWidth(), 460 * RootStage.WIDE_SCALE);
		widget.setHeight(scroll.getHeight());

		PositionUtil.setAnchor(widget, Align.bottom, 0, 100);
		// Open door i is anchored at i * SPACE_WIDTH plus the notch offset, and each door widens
		// the widget by (SPACE_WIDTH - 50 * WIDE_SCALE) * 1.3; with WIDE_SCALE 1, door 2 sits at
		// 540 and each door adds 286 of width.
		float SPACE_WIDTH = 270 * RootStage.WIDE_SCALE;

		float closeNullWidth = SPACE_WIDTH - 50 * RootStage.WIDE_SCALE;
		float offset = PositionUtil.IPhoneX.getNotchOffset();
		for (int i = 0; i < doors.size; i++) {
			ExpeditionOpenDoorComponent door = doors.get(i);
			widget.sizeBy((SPACE_WIDTH - 50 * RootStage.WIDE_SCALE) * 1.3f, 0);
			widget.addActor(door);
			autoDisposables.add(door);
			PositionUtil.setAnchor(door, Align.left, i * SPACE_WIDTH + offset, 60);
		}

		// 開放済みだが未配属
		Array<Integer> freeHouses = ExpeditionLogic.findUnlockedFavoriteCharaSpaces(rootStage.gameData);
		for (int i = 0; i < freeHouses.size; i++) {
			ExpeditionCloseDoorComponent door = new ExpeditionCloseDoorComponent(rootStage,
					SearchHouseHolder.INSTANCE.findById(freeHouses.get(i)), this);
			door.setScale(door.getScaleX() * RootStage.WIDE_SCALE);
			widget.sizeBy((SPACE_WIDTH - 50 * RootStage.WIDE_SCALE) * 1.3f, 0);
			widget.addActor(door);
			autoDisposables.add(door);
			// Closed doors follow the open ones at a spacing of closeNullWidth; with WIDE_SCALE 1
			// and 3 open doors, the second free house (i = 1) sits at 3 * 270 + 220 = 1030, plus
			// the notch offset.
			PositionUtil.setAnchor(door, Align.left, doors.size * SPACE_WIDTH + offset + i * closeNullWidth, 60);
		}

		// 閉鎖
		{
			int lockHouseId = ExpeditionLogic.findLockedLvFavoriteCharaSpace(rootStage.gameData);
			SearchHouse lockHouse = SearchHouseHolder.INSTANCE.findById(lockHouseId);
			if (lockHouse != null) {
				ExpeditionCloseDoorComponent door = new ExpeditionCloseDoorComponent(rootStage, lockHouse, this);
				widget.sizeBy((SPACE_WIDTH - 50 * RootStage.WIDE_SCALE) * 1.3f, 0);
				widget.addActor(door);
				autoDisposables.add(door);
				// The locked door follows all open and free doors, but unlike them its position
				// gets no notch offset.
				PositionUtil.setAnchor(door, Align.left, doors.size * SPACE_WIDTH + freeHouses.size * closeNullWidth,
						60);
			}
		}

		// The single-argument sizeBy adds twice the notch offset to both the width and the height
		// of the widget.
		widget.sizeBy(PositionUtil.IPhoneX.getNotchOffset() * 2f);

		// 幅が収まらない場合のみスクロールさせる
		Group actor;
		// The scroll pane is used only when the doors are wider than the visible area; otherwise
		// the widget is centered directly and cannot scroll.
		if (widget.getWidth() > scroll.getWidth()) {
			actor = scroll;
		} else {
			actor = widget;
		}
		selectLayer.addActor(actor);
		PositionUtil.setCenter(actor, 0, -12);

		// The arrows are added only in the scrolling case; they sit at x = ±485 from the center,
		// moved inward by the notch offset.
		if (widget.getWidth() > scroll.getWidth()) {
			AtlasImage[] arrow = scroll.getAtlasImageArrows();
			selectLayer.addActor(arrow[0]);
			selectLayer.addActor(arrow[1]);
			PositionUtil.setAnchor(arrow[0], Align.center, -485f + offset, 20);
			PositionUtil.setAnchor(arrow[1], Align.center, 485f - offset, 20);
		}

		contentLayer.addActor(selectLayer);
		PositionUtil.setCenter(selectLayer, 0, -20);
	}

	@Override
	public void onCloseAnimation() {
		// The saved BGM resumes before the base close animation runs.
		rootStage.bgmManager.play(backupBgm);
		super.onCloseAnimation();
	}

	@Override
	protected void onBack() {
		farmScene.setVisible(true);
		closeScene();
	}

	/**
	 * A tooltip-like panel showing the special description of the character behind a door; it is
	 * attached to the current door widget and positioned next to that door's info icon.
	 */
	public class InfoWindow extends AbstractComponent {

		public ExpeditionOpenDoorComponent currentItem;
		private final LabelObject desc = new LabelObject(LabelObject.FontType.DEFAULT, 20);

		public InfoWindow() {
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
			AtlasImage base = new AtlasImage(atlas.findRegion("common_window_info"));
			base.setScale(base.getScaleX() * 0.84f);
			setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
			addActor(base);
			PositionUtil.setCenter(base, 0, 0);

			addActor(desc);

			// A tap anywhere on the window hides it and forgets the door it belongs to.
			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent e, float x, float y) {
					reset();
				}
			});
		}

		@Override
		public void init() {
			desc.setAlignment(Align.center);
			// The label is wrapped and packed at the window width minus 20 to get its height, then
			// narrowed to 85% of the window width; the y value is clamped so the text never sits
			// below 65.
			desc.setWidth(getWidth() - 20);
			desc.setWrap(true);
			desc.pack();
			desc.setWidth(getWidth() * 0.85f);
			PositionUtil.setCenter(desc, 0, 10);
			if (desc.getY() < 65) {
				desc.setY(65);
			}
		}

		@Override
		public void dispose() {
		}

		public void setText(final String str) {
			desc.setText(str);
			final float limitHeight = 100;
			// Text taller than 100 is shrunk in proportion; for example, a preferred height of 150
			// multiplies the current font scale by 100/150 ≈ 0.67, and the reduced scale carries
			// over to later calls.
			if (limitHeight < desc.getPrefHeight()) {
				desc.setFontScale(desc.getFontScaleX() * limitHeight / desc.getPrefHeight());
			}

		}

		public void reset() {
			setVisible(false);
			currentItem = null;
		}

		/**
		 * Returns true only when the character's special description is non-empty.
		 */
		public boolean hasInfo(int characterId) {
			String special_descript = SearchCharacterHolder.INSTANCE.findById(characterId).special_descript;
			return !special_descript.isEmpty();
		}

		/**
		 * Works as a toggle: tapping the door that is already shown removes the window and clears
		 * it, while any other door removes the window and shows it again for the new door; a null
		 * description leaves nothing shown.
		 */
		public void showItemInfo(ExpeditionOpenDoorComponent item) {
			if (currentItem != null) {
				remove();
			}
			if (currentItem == item) {
				remove();
				currentItem = null;
				return;
			}
			SearchCharacter data = SearchCharacterHolder.INSTANCE.findById(item.character.model.id);
			String str = data.special_descript;
			if (str == null) {
				currentItem = null;
				return;
			}
			currentItem = item;
			widget.addActor(this);
			setVisible(true);
			setText(str);
			Vector2 vec = new Vector2(item.infoIcon.getX(), item.infoIcon.getY());
			// Converts the info icon's position into widget coordinates, then places the window
			// 170 to the left of it and 10 above it.
			item.infoIcon.localToAscendantCoordinates(widget, vec);
			setPosition(vec.x - 170, vec.y + 10);
		}
	}
}
