/*
 * Builds one gacha result card for an expedition character: a capped portrait on top, with a table
 * of stars, name, reward info and reward interval between dashed lines below it. An optional info
 * icon and a blinking "new" mark are laid over the card. The constructor rejects any item model of
 * another gacha type and looks up the matching search character, which the reward rows read. In
 * init, setupItemImage must run first because it sets the card's width, and setupItemInfoGroup
 * uses that width for the table and its rows.
 */
package com.tallerex.kasukabecity.scene.gacha.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.InfoIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaPresentationLogic;

public class ExpeditionCharaItemComponent extends ItemComponent {

	/**
	 * Cards are never narrower than 200, even with a thin portrait.
	 */
	public static final float MIN_WIDTH = 200;
	private static final float ITEM_INFO_GROUP_HEIGHT = 120;
	/**
	 * The total height is 360: 120 for the info table plus 240 for the portrait area.
	 */
	public static final float HEIGHT = ITEM_INFO_GROUP_HEIGHT + 240;
	private static final float STARS_HEIGHT = 24;
	
	private static final float CHARA_NAME_HEIGHT = 24;
	private static final float DASHED_LINE_HEIGHT = 12;
	private static final float REWARD_ITEM_INFO_HEIGHT = 20;
	private static final float REWARD_TIME_INFO_HEIGHT = 20;

	private final RootStage rootStage;

	private Actor image;
	private Table itemInfoGroup;
	private SearchCharacter searchChara;
	private Group newMarkGroup;
	private InfoIcon infoIcon;

	public ExpeditionCharaItemComponent(ItemModel itemModel, RootStage rootStage) {
		super(itemModel, rootStage.gameData, rootStage.assetManager);

		this.rootStage = rootStage;
		GachaType expectedType = GachaType.EXPEDITION_CHARA;
		// Any model not of EXPEDITION_CHARA type fails here, before the search character is looked
		// up.
		if(itemModel.type != expectedType){
			throw new IllegalArgumentException(getClass().getName()
					+"can not be constracted from an itemModel whose type is not "+ expectedType.name());
		}
		
		// The lookup happens once, and both reward rows in setupItemInfoGroup use this object.
		searchChara = SearchCharacterHolder.INSTANCE.findById(itemModel.id);

	}
	
	@Override
	public void init() {
		setupItemImage();
		setupItemInfoGroup();
		setupNewMark();
	}

	private void setupItemImage(){
		image = GachaPresentationLogic.createItemImage(itemModel, assetManager);

		image.setTouchable(Touchable.enabled);

		addActor(image);
		// Portraits 240 or taller are scaled to 240 high, so a 300-high image gets 0.8, before the
		// wide-screen factor is applied.
		if(image.getHeight() >= 240){
			image.setScale(240.0f / image.getHeight());
		}
		// The wide-screen factor multiplies whatever scale the cap left, so the final height is
		// 240 times that factor for a capped image.
		image.setScale(image.getScaleX() * RootStage.WIDE_SCALE);
		// The width uses the scaled image width but never drops below MIN_WIDTH, and the height is
		// always HEIGHT.
		setSize(Math.max(image.getWidth() * image.getScaleX(), MIN_WIDTH), HEIGHT);
		PositionUtil.setAnchor(image, Align.bottom, 0, 125);
	}

	private void setupItemInfoGroup(){

		itemInfoGroup = new Table();
		itemInfoGroup.setSize(getWidth(), ITEM_INFO_GROUP_HEIGHT);
		addActor(itemInfoGroup);
		// Disabling touch on the table lets touches fall through its rows. The info icon is added
		// to the card itself, not the table, so it keeps receiving clicks.
		itemInfoGroup.setTouchable(Touchable.disabled);

		TextureAtlas common = assetManager.get(TextureAtlasConstants.COMMON,
				TextureAtlas.class);



		HorizontalGroup rareStars = GachaPresentationLogic
				.createRareStars(itemModel.rarity, STARS_HEIGHT, assetManager,false);
		// Rows are stacked top to bottom in the order they are added, each with a fixed cell
		// height.
		itemInfoGroup.add(rareStars).expandX().height(STARS_HEIGHT).row();


		LabelObject charaName = new LabelObject(LabelObject.FontType.DEFAULT, 18);
		charaName.setWrap(true);
		charaName.setColor(Color.WHITE);
		charaName.setSize(itemInfoGroup.getWidth() * 0.8f, 120);
		charaName.setText(itemModel.name);
		charaName.setAlignment(Align.center);
		itemInfoGroup.add(charaName).height(CHARA_NAME_HEIGHT).row();

		itemInfoGroup.add(GachaPresentationLogic.createDashedLine(common))
			.height(DASHED_LINE_HEIGHT).top().row();

		itemInfoGroup.add(
				GachaPresentationLogic.createRewardInfo(
						searchChara,
						assetManager,
						itemInfoGroup.getWidth(),
						REWARD_ITEM_INFO_HEIGHT
						))
			.height(REWARD_ITEM_INFO_HEIGHT).row();

		LabelObject rewardInterval = new LabelObject(LabelObject.FontType.DEFAULT, 14);
		rewardInterval.setColor(Color.WHITE);
		rewardInterval.setText(
				GachaPresentationLogic.createRewardIntervalText(
						searchChara
						));
		rewardInterval.setAlignment(Align.center);
		itemInfoGroup.add(rewardInterval).height(REWARD_TIME_INFO_HEIGHT).row();

		itemInfoGroup.add(GachaPresentationLogic.createDashedLine(common))
			.height(DASHED_LINE_HEIGHT).top().row();

		String popUpText = itemModel.popupText;
		// The info icon is created only for a non-null, non-empty popup text, so infoIcon stays
		// null otherwise.
		if(popUpText != null && !popUpText.equals("")){
			infoIcon = new InfoIcon(rootStage) {
				@Override
				public void onClick() {
					super.onClick();
					// The icon's origin is converted into card coordinates so the observer can
					// place the balloon relative to this card. With no observer set, a click does
					// nothing beyond the icon's own handling.
					Vector2 vec = new Vector2(0,0);
					localToAscendantCoordinates(ExpeditionCharaItemComponent.this, vec);
					if(ExpeditionCharaItemComponent.this.observer != null) {
						ExpeditionCharaItemComponent.this.observer.onRequestedToShowInfoBalloon(ExpeditionCharaItemComponent.this,  vec);
					}
				}
			};
			infoIcon.setScale(0.55f);
			addActor(infoIcon);
			// The icon's top lines up with the table's top plus 5. For example, a 60-high icon
			// scaled to 33 gets a y offset of 120 − 33 + 5 = 92.
			PositionUtil.setAnchor(infoIcon,
					Align.bottomRight,
					0,
					itemInfoGroup.getHeight() - (infoIcon.getHeight() * infoIcon.getScaleY()) + 5);
		}

	}

	private void setupNewMark(){

		if(GachaPresentationLogic.isNewItem(gameData, itemModel)){
			newMarkGroup = new Group();
			addActor(newMarkGroup);

			TextureAtlas common = assetManager.get(TextureAtlasConstants.COMMON,
					TextureAtlas.class);
			AtlasImage mark = new AtlasImage(common.findRegion("common_icon_masu1"));
			newMarkGroup.addActor(mark);
			// The group takes the badge's size so the "new" label can be centred on it before both
			// are scaled to 0.4.
			newMarkGroup.setSize(mark.getWidth(), mark.getHeight());

			AtlasImage new_sub = new AtlasImage(common.findRegion("common_icon_new"));
			newMarkGroup.addActor(new_sub);
			PositionUtil.setAnchor(new_sub, Align.center, 0, 0);
			new_sub.rotateBy(25);

			newMarkGroup.setScale(0.4f);
			PositionUtil.setAnchor(newMarkGroup,  Align.topLeft, -20, 10);

			// The mark loops forever through a 2.3-second cycle: 1.4 s visible, 0.2 s fade out,
			// 0.5 s hidden and 0.2 s fade in.
			newMarkGroup.addAction(Actions.forever(Actions.sequence(
					Actions.delay(1.4f),
					Actions.fadeOut(0.2f),
					Actions.delay(0.5f),
					Actions.fadeIn(0.2f))));

		}

	}

	/**
	 * Answers true for every expedition character card.
	 */
	@Override
	public boolean hasInfoIconButton() {
		return true;
	}

}
