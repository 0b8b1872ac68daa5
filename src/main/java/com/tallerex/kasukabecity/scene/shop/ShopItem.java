/*
 * Builds one shop entry: a furniture image scaled to fit its area, an optional pulsing new mark, a
 * name label shrunk to one line, a row of per-status price tags and an optional info button. The
 * tags and an invisible touch area over the image share one click listener. That listener sends
 * multi-status items to the callback, or lets the single status's own click handling call it. The
 * first touch removes the new mark and clears the new state in user data. init needs the item
 * already added to a parent, and the model must hold at least one status.
 */
package com.tallerex.kasukabecity.scene.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.shop.model.ShopItemModel;
import com.tallerex.kasukabecity.scene.shop.model.ShopItemModel.Status;

public class ShopItem extends AbstractComponent {
	private final Group decoGroup = new Group();
	/**
	 * Set only when the first status is not locked and the popup text is non-empty; otherwise it
	 * stays null.
	 */
	Actor infoIcon;
	protected final RootStage rootStage;
	public final ShopItemModel model;
	public final ShopCallback shopCallback;
	/**
	 * Set to null once the first touch removes it, so the removal and the user-data update happen
	 * once.
	 */
	protected Actor newIcon;
	/**
	 * Invisible actor over the image that carries the same listener as the tags, so tapping the
	 * image acts like tapping a tag.
	 */
	private Actor touchArea;

	/**
	 * One tag group per status, kept so refresh and disabledTouchArea can reach every tag.
	 */
	private Array<PlaceTagGroup> tagGroupList = new Array<PlaceTagGroup>(2);

	/**
	 * Height of the bottom strip holding the status tags; also the height of each tag.
	 */
	private static final int STATUS_HEIGHT = 60;

	private Array<Disposable> autoDisposables = new Array<Disposable>();

	public ShopItem(RootStage rootStage, ShopItemModel model, ShopCallback shopCallback) {
		this.rootStage = rootStage;
		this.model = model;
		this.shopCallback = shopCallback;
	}

	@Override
	public void dispose() {
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	@Override
	public void init() {
		int itemDecoWidth = (int) (280 * RootStage.WIDE_SCALE);
		int itemDecoHeight = (int) (300 * RootStage.WIDE_SCALE);
		int itemStatusHeight = (int) (30 * RootStage.WIDE_SCALE);
		setSize(itemDecoWidth, itemDecoHeight + itemStatusHeight + STATUS_HEIGHT);
		// Shrinks the whole item to fit the parent's height but never enlarges it. getParent must
		// not be null here, so the item has to be added before init.
		setScale(Math.min(getParent().getHeight() / getHeight(), 1));

		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

		// 家具画像グループ
		decoGroup.setSize(itemDecoWidth, itemDecoHeight);
		addActor(decoGroup);
		PositionUtil.setAnchor(decoGroup, Align.bottom, 0, itemStatusHeight + STATUS_HEIGHT);

		// 家具画像
		Actor image = DecoImage.create(rootStage.assetManager, model.shop.id);
		float limitW = itemDecoWidth - 30;
		float limitH = itemDecoHeight - 35;
		// Scales only images larger than a box 30 px narrower and 35 px shorter than the image
		// area, using the smaller ratio. With WIDE_SCALE 1 the box is 250 by 265. A 500 by 400
		// image gives 0.6625 and 0.5, so it takes 0.5 * 6 / REMOTE_SCALE.
		if (limitH < image.getHeight() || limitW < image.getWidth()) {
			float x1 = limitH / image.getHeight();
			float x2 = limitW / image.getWidth();
			image.setScale((x1 < x2 ? x1 : x2) * 6 / TextureAtlasConstants.REMOTE_SCALE);
		}
		decoGroup.addActor(image);
		PositionUtil.setAnchor(image, Align.bottom, 0, 20);
		if (model.isGrayOut()) {
			image.setColor(Color.GRAY);
		}

		// 新着マークの表示
		if (model.isNew()) {
			newIcon = createNewIcon();
			decoGroup.addActor(newIcon);
			PositionUtil.setAnchor(newIcon, Align.topLeft, 0, -15);
		}

		// 名前ラベル
		int fontSize = 22;
		LabelObject nameLabel = new LabelObject(FontType.DEFAULT, fontSize);
		nameLabel.setAlignment(Align.center);
		nameLabel.setText(model.getName(rootStage.gameData.sessionData.lang));
		int itemWidth;
		// 1行に収まるまでフォントサイズを縮める
		for (itemWidth = (int) nameLabel.getPrefWidth(); itemWidth > itemDecoWidth - 20; itemWidth = (int) nameLabel.getPrefWidth()) {
			if (--fontSize <= 0) {
				break;
			}
			nameLabel.setFontSize(fontSize);
			nameLabel.setText(model.getName(rootStage.gameData.sessionData.lang));
		}
		nameLabel.setSize(nameLabel.getPrefWidth(), nameLabel.getPrefHeight());
		addActor(nameLabel);
		// Raises the label by the status strip height, less the amount its height exceeds the
		// status height, plus 5 px.
		PositionUtil.setAnchor(nameLabel, Align.bottom, 0, STATUS_HEIGHT - (nameLabel.getHeight() - itemStatusHeight) + 5);
		// Right edge of the centered name label in item coordinates: the parent's width plus the
		// label width, halved.
		float labelWidthCenterPositionX = (nameLabel.getParent().getWidth() + itemWidth) / 2;

		// 区切り線
		AtlasImage line = new AtlasImage(commonAtlas.findRegion("common_line"));
		line.setScale(0.6f);
		addActor(line);
		PositionUtil.setAnchor(line, Align.bottom, 0, STATUS_HEIGHT);

		// ステータスグループ
		ShopItemClickListener statusAreaListener = new ShopItemClickListener();
		Group statusGroup = new Group();
		// 110 px per status, matching the PlaceTagGroup width.
		statusGroup.setSize(110 * model.statuses.size, STATUS_HEIGHT);
		addActor(statusGroup);
		PositionUtil.setAnchor(statusGroup, Align.bottom, 0, 5);

		// ステータスごとのタグ
		for (int i = 0; i < model.statuses.size; i++) {
			ShopItemModel.ShopItemStatusModel shopItemStatusModel = model.statuses.get(i);
			PlaceTagGroup placeTagGroup = new PlaceTagGroup(shopItemStatusModel, statusAreaListener);
			statusGroup.addActor(placeTagGroup);
			// Each tag starts its own width plus 5 px right of the previous one.
			PositionUtil.setAnchor(placeTagGroup, Align.bottomLeft, i * (placeTagGroup.getWidth() + 5), 5);
			tagGroupList.add(placeTagGroup);
		}

		// タッチエリア
		touchArea = new Actor();
		// 40 px narrower and shorter than the image area and lifted above the status strip, so it
		// covers the image without overlapping the tags.
		touchArea.setSize(getWidth() - 40, itemDecoHeight - 40);
		addActor(touchArea);
		PositionUtil.setAnchor(touchArea, Align.bottom, 0, itemStatusHeight + 80);
		touchArea.addListener(statusAreaListener);

		// インフォアイコン
		String popupText = model.getPopupText(rootStage.gameData.sessionData.lang);
		// Checks only the first status. A locked item, or one with null or empty popup text, gets
		// no info button.
		if (model.statuses.get(0).status == Status.locked || popupText == null || popupText.isEmpty()) {
			// インフォなし
		} else {
			addActor(infoIcon = createIcon());
			// Placed 5 px right of the name label's right edge, just above the status strip.
			PositionUtil.setAnchor(infoIcon, Align.bottomLeft, labelWidthCenterPositionX + 5, STATUS_HEIGHT - 5);
		}
	}

	private Actor createIcon() {
		// The button image shows the info background with the small i icon laid over it.
		final InfoIcon infoIconGroup = new InfoIcon(createFunctionalIcon());

		AbstractButton button = new AbstractButton(rootStage, rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class)
				.findRegion("common_icon_i")) {

			@Override
			public void init() {
				super.init();

				infoIconGroup.setScale(2.857143f);
				imageGroup.addActor(infoIconGroup);
				PositionUtil.setCenter(infoIconGroup, -1, 8);
			}

			@Override
			public void onClick() {
				// Logs the English text whatever the session language; the callback receives the
				// item itself.
				Logger.debug("popup_text " + model.getPopupText(Lang.EN));
				shopCallback.onClickInfoIcon(ShopItem.this);
			}
		};
		button.se = "se/ok_mes.mp3";
		button.setDefaultScale(0.66f);
		button.setSize(65, 90);
		PositionUtil.setCenter(button.imageGroup, 0, 0);
		// The touch area is 30 px larger than the button in each dimension and centered on it,
		// which gives a bigger tap target than the drawn icon.
		button.setTouchSize(button.getWidth() + 30, button.getHeight() + 30);
		PositionUtil.setCenter(button.touchArea, 0, 0);
		return button;
	}

	private AtlasImage createFunctionalIcon() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		AtlasImage infoIcon = new AtlasImage(atlas.findRegion("common_icon_i"));
		infoIcon.setScale(infoIcon.getScaleX() * 0.68f);
		return infoIcon;
	}

	protected Actor createNewIcon() {
		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		Group group = new Group();
		AtlasImage base = new AtlasImage(commonAtlas.findRegion("common_icon_masu1"));
		// The group is half the base size because the base is drawn at half scale.
		group.setSize(base.getWidth() * 0.5f, base.getHeight() * 0.5f);
		base.setScale(0.5f);
		group.addActor(base);
		PositionUtil.setCenter(base, 0, 0);
		AtlasImage newIcon = new AtlasImage(commonAtlas.findRegion("common_icon_new"));
		newIcon.setScale(0.75f);
		newIcon.setRotation(15);
		group.addActor(newIcon);
		PositionUtil.setCenter(newIcon, 0, 0);
		group.setScale(0.8f);

		// アクションを設定
		group.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f * 1.1f, 0.8f * 1.1f, 0.5f, Interpolation.pow2), Actions.scaleTo(0.8f, 0.8f, 0.5f,
				Interpolation.pow2))));

		// The wrapper keeps a fixed size and position for the caller while the inner group's scale
		// animates, anchored to the wrapper's bottom right.
		Group parent = new Group();
		parent.addActor(group);
		parent.setSize(group.getWidth(), group.getHeight());
		PositionUtil.setAnchor(group, Align.bottomRight, 0, 0);
		return parent;
	}

	/** タグの価格表示色を更新する */
	void refresh() {
		// The color depends on the game data and each tag's price, so calling this after either
		// changes updates the tags without rebuilding the item.
		for (PlaceTagGroup placeTagGroup : tagGroupList) {
			placeTagGroup.cost.setColor(placeTagGroup.statusModel.status.getLabelColor(rootStage.gameData, placeTagGroup.statusModel.price));
		}
	}

	/**
	 * Needs init to have run, since touchArea is null before that. The info button stays
	 * touchable.
	 */
	public void disabledTouchArea() {
		for (PlaceTagGroup placeTagGroup : tagGroupList) {
			placeTagGroup.setTouchable(Touchable.disabled);
		}
		touchArea.setTouchable(Touchable.disabled);
	}

	/**
	 * One status tag, 110 by 60: an optional price-tag button background, a status icon and a cost
	 * label. When the status shows a price tag, the content sits inside the button's image group.
	 * Otherwise it is added directly and aligned to the bottom.
	 */
	private class PlaceTagGroup extends Group {
		private static final float WIDTH = 110;
		private static final float HEIGHT = STATUS_HEIGHT;
		private ShopItemModel.ShopItemStatusModel statusModel;
		private LabelObject cost;

		public PlaceTagGroup(final ShopItemModel.ShopItemStatusModel statusModel, ShopItemClickListener listener) {
			this.statusModel = statusModel;
			setSize(WIDTH, HEIGHT);

			final AbstractButton button;
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
			if (statusModel.status.showPriceTag()) {
				button = new AbstractButton(rootStage, atlas.findRegion("common_window_big")) {

					@Override
					public void init() {
						// 影は描かない
						super.init();
						shadow.setVisible(false);
					}

					@Override
					public void onClick() {
					}
				};
				// The button's onClick is empty; presses reach the item's shared listener instead,
				// so tag and image taps behave the same.
				button.setTouchable(Touchable.enabled);
				button.setScale(0.8f);
				addActor(button);
				PositionUtil.setAnchor(button, Align.bottom, 0, 0);
				// イベントをリスナーに転送
				button.addListener(listener);
			} else {
				button = null;
			}

			Group statusGroup = new Group();
			statusGroup.setHeight(HEIGHT);

			if (!statusModel.status.showPriceTag()) {
				addActor(statusGroup);
			} else {
				button.imageGroup.addActor(statusGroup);
				// Cancels the button's 0.8 scale (1 / 0.8 = 1.25), so the icon and text inside
				// keep their nominal size.
				statusGroup.setScale(1 / button.getScaleX());
			}

			// アイコン
			float nextXPos = 0;
			TextureAtlas.AtlasRegion iconRegion = statusModel.status.getIconRegion(rootStage.assetManager);
			if (iconRegion != null) {
				AtlasImage i = new AtlasImage(iconRegion) {

					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -1);
						super.draw(batch, parentAlpha);
					}
				};
				i.setOrigin(Align.bottomLeft);
				// With the bottom-left origin, scaling by 34 / width makes the drawn icon exactly
				// 34 px wide.
				i.setScale(34f / i.getWidth());
				statusGroup.addActor(i);
				PositionUtil.setAnchor(i, Align.left, 0, 0);

				if (statusModel.status == Status.ruby) {
					// Ruby icons get 5 px more space before the label.
					nextXPos = 0 + (5 + i.getWidth() * i.getScaleX());
				} else {
					nextXPos = 0 + i.getWidth() * i.getScaleX();
				}
			}

			int price = statusModel.price;
			String text = statusModel.status.getLabel(rootStage.gameData, price, model.shop.unlocked_lv, model.storageCount);

			FontType fontType = FontType.BOLD;
			// Sold-out tags, and tags whose text equals one given localized string, use the
			// regular font; all others use bold.
			if (LocalizeHolder.INSTANCE.getText("roulette_text9").equals(text) || statusModel.status == Status.soldout) {
				fontType = FontType.DEFAULT;
			}

			cost = new LabelObject(fontType, 22);
			cost.setColor(statusModel.status.getLabelColor(rootStage.gameData, statusModel.price));
			cost.setText(text);
			statusGroup.addActor(cost);
			PositionUtil.setAnchor(cost, Align.left, nextXPos, 0);

			int labelMaxWidth = 70;
			if (cost.getPrefWidth() > labelMaxWidth) {
				// Caps the label at 70 px by shrinking its font scale. A label measuring 84 px
				// gets its scale multiplied by 70 / 84, about 0.83.
				cost.setFontScale(cost.getFontScaleX() * labelMaxWidth / cost.getPrefWidth());
			}

			// The width covers the icon, the label and 5 px of padding, and must be set before the
			// anchoring below uses it.
			statusGroup.setWidth(nextXPos + (cost.getPrefWidth() + 5));

			if (!statusModel.status.showPriceTag()) {
				// 価格タグなしの場合は下寄せ
				PositionUtil.setAnchor(statusGroup, Align.bottom, 0, 0);
			} else {
				PositionUtil.setAnchor(statusGroup, Align.center, 0, 0);
			}
		}

	}

	/**
	 * Shared by the image touch area and every tag button of one item.
	 */
	private class ShopItemClickListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// Only the first pointer acts, so a second finger cannot trigger a purchase or deploy.
			if (event.getPointer() > 0) {
				return;
			}
			Logger.debug("click:" + model.getName(rootStage.gameData.sessionData.lang));
			// Items with several statuses go to the multi-deploy callback. A single status
			// delegates to that status's onClicked, which picks the callback, and then the tap
			// sound plays.
			if (1 < model.statuses.size) {
				shopCallback.onDeployMultiNewDeco(ShopItem.this);
			} else {
				ShopItemModel.ShopItemStatusModel status = model.statuses.get(0);
				status.status.onClicked(rootStage.gameData, ShopItem.this, shopCallback, status);
				rootStage.seManager.play("se/ok.mp3");
			}
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// super.touchDown runs first and its result is returned, so ClickListener still tracks
			// the press that clicked relies on.
			boolean touchDown = super.touchDown(event, x, y, pointer, button);
			if (event.getPointer() > 0) {
				return touchDown;
			}
			Logger.debug("touchDown:" + model.getName(rootStage.gameData.sessionData.lang));
			// Items with HATAKE_ID keep their new mark and new state on touch.
			if (model.shop.id != UserDataManager.HATAKE_ID) {
				// 新着マークがあった場合は新着マークを非表示にする
				if (newIcon != null) {
					newIcon.remove();
					newIcon = null;
					// 新着状態を解除
					UserDataManager.removeNewDeco(rootStage.gameData, model.shop.id);
					model.onRemoveNewIcon();
				}
			}
			return touchDown;
		}
	}

	private class InfoIcon extends Group {
		private int currentIconIndex = 0;

		/**
		 * Not touchable, so touches fall through to the enclosing button.
		 */
		private InfoIcon(AtlasImage icon) {
			setTouchable(Touchable.disabled);

			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
			AtlasImage infoIcon = new AtlasImage(atlas.findRegion("common_icon_info")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -2);
					super.draw(batch, parentAlpha);
				}
			};
			infoIcon.setScale(infoIcon.getScaleX() * 0.7f);
			// Sized to the scaled background plus 10 px of padding.
			setSize(infoIcon.getWidth() * infoIcon.getScaleX() + 10, infoIcon.getHeight() * infoIcon.getScaleY() + 10);
			addActor(infoIcon);
			PositionUtil.setCenter(infoIcon, 0, 0);

			addActor(icon);
			// The given icon is centered 1 px below the background's center.
			PositionUtil.setCenter(icon, 0, -1);
		}

	}

}
