/*
 * A tab button for the mission screen. Each tab owns one content panel, which its MissionTabType
 * creates when the tab is constructed. init needs the MISSION atlas to be loaded and builds the
 * tab frame, the icon, the tap listener and a "!" badge. setSelected swaps the frame between
 * normal and gray art, shows or hides the content, and slides the tab to y 0 or -10 over 0.1 s;
 * selecting a tab also hides its badge. MissionTabType gives each tab its window and icon region
 * names, its content class, its badge visibility and whether it is shown.
 */
package com.tallerex.kasukabecity.scene.mission;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.BadgeObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.mission.daily_explore.DailyExploreTabContent;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionTabContent;
import com.tallerex.kasukabecity.scene.mission.quest.QuestTabContent;

public abstract class MissionTab extends AbstractComponent {

	private final RootStage rootStage;
	private AtlasImage tabImage;
	private AtlasImage iconImage;
	private TextureAtlas.AtlasRegion selectingTabRegion;
	private TextureAtlas.AtlasRegion notSelectingTabRegion;
	public final MissionTabType tabType;
	public AbstractMissionTabContent content;
	public BadgeObject badge;

	public MissionTab(RootStage rootStage, MissionScene parent, MissionTabType tabType) {
		this.rootStage = rootStage;
		this.tabType = tabType;
		// The content is built before init, so MissionScene can read it and its name as soon as
		// the tab exists.
		this.content = tabType.getTabContent(rootStage, parent);
	}

	@Override
	public void init() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.MISSION);
		selectingTabRegion = atlas.findRegion("mission_tab_normal");
		notSelectingTabRegion = atlas.findRegion("mission_tab_gray");
		tabImage = new AtlasImage(notSelectingTabRegion);
		tabImage.setScale(6.0f / TextureAtlasConstants.SCALE);
		this.addActor(tabImage);
		// The width adds 5 px of spacing. The height uses getScaleX, which equals the Y scale
		// because setScale set both.
		this.setSize(tabImage.getWidth() * tabImage.getScaleX() + 5, tabImage.getHeight() * tabImage.getScaleX());
		PositionUtil.setCenter(tabImage, 0, 5);
		iconImage = new AtlasImage(atlas.findRegion(tabType.getSelectingTabIconImageRegionName()));
		iconImage.setScale(6.0f / TextureAtlasConstants.SCALE);
		this.addActor(iconImage);
		PositionUtil.setCenter(iconImage, 0, 10);

		// Taps go to the abstract onClick, which MissionScene implements to switch tabs.
		this.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				onClick();
			}
		});

		badge = new BadgeObject(rootStage);
		this.addActor(badge);
		PositionUtil.setAnchor(badge, Align.topRight, 5, 10);
		// Of the three types only DAILY_MISSION can start with the badge visible, and only while
		// its daily mission data is not yet marked as displayed.
		badge.setVisible(tabType.showExclamationMark(rootStage.gameData));
		badge.setScale(0.3f);
		badge.updateText("!", ColorConstants.TEXT_SHORT);
	}

	/**
	 * MissionScene calls this before selecting the daily explore tab, so its content receives the
	 * flag and listener.
	 */
	void setAnimation(boolean animation, AbstractMissionTabContent.AnimationListener animationListener) {
		this.content.setAnimation(animation, animationListener);
	}

	public void setSelected(boolean isSelected) {
		if (isSelected) {
			tabImage.updateAtlasRegion(selectingTabRegion);
			content.setVisible(true);
			// moveTo keeps the current x and animates only y, so the selected tab sits 10 px above
			// the unselected tabs at -10.
			this.addAction(Actions.moveTo(this.getX(), 0, 0.1f));
			// Deselecting the tab does not show the badge again once selecting has hidden it.
			badge.setVisible(false);
		} else {
			tabImage.updateAtlasRegion(notSelectingTabRegion);
			content.setVisible(false);
			this.addAction(Actions.moveTo(this.getX(), -10, 0.1f));
		}
	}

	protected abstract void onClick();

	/**
	 * ミッションのタブに対応する画像や処理を持つEnum。
	 * 新しいタブはこのEnumに対応するタブの中身を定義し、getTabContent()からこのEnumに対応する中身のクラスを返すようにすれば良い。
	 */
	public static enum MissionTabType {
		/**
		 * QUEST and DAILY_MISSION use the same window region; only DAILY_EXPLORE uses a different
		 * one.
		 */
		QUEST {
			@Override
			String getWindowRegionName() {
				return "mission_window";
			}

			@Override
			String getSelectingTabIconImageRegionName() {
				return "mission_tab_mission";
			}

			@Override
			AbstractMissionTabContent getTabContent(RootStage rootStage, MissionScene parent) {
				return new QuestTabContent(rootStage, parent, this);
			}

			@Override
			public boolean showExclamationMark(GameData gameData) {
				return false;
			}

			@Override
			public boolean shouldShow() {
				return true;
			}
		},
		DAILY_MISSION {
			@Override
			String getWindowRegionName() {
				return "mission_window";
			}

			@Override
			String getSelectingTabIconImageRegionName() {
				return "mission_tab_daily";
			}

			@Override
			AbstractMissionTabContent getTabContent(RootStage rootStage, MissionScene parent) {
				return new DailyMissionTabContent(rootStage, parent, this);
			}

			@Override
			public boolean showExclamationMark(GameData gameData) {
				return !gameData.userData.daily_mission_data.is_displayed;
			}

			@Override
			public boolean shouldShow() {
				return true;
			}
		},
		DAILY_EXPLORE {
			@Override
			String getWindowRegionName() {
				return "stamp_window";
			}

			@Override
			String getSelectingTabIconImageRegionName() {
				return "mission_tab_stamp";
			}

			@Override
			AbstractMissionTabContent getTabContent(RootStage rootStage, MissionScene parent) {
				return new DailyExploreTabContent(rootStage, parent, this);
			}

			@Override
			public boolean showExclamationMark(GameData gameData) {
				return false;
			}

			@Override
			public boolean shouldShow() {
				return true;
			}
		};

		/**
		 * Names the MISSION atlas region that switchTab loads into the window image when this tab
		 * is selected.
		 */
		abstract String getWindowRegionName();

		/**
		* タブボタンに表示する画像のテクスチャアトラス内における名前。
		*/
		abstract String getSelectingTabIconImageRegionName();

		/**
		 * Called once per tab from the MissionTab constructor, so each tab button gets its own new
		 * content instance.
		 */
		abstract AbstractMissionTabContent getTabContent(RootStage rootStage, MissionScene parent);

		/**
		 * タブボタンに「!」マークを表示するかを返す。
		 */
		public abstract boolean showExclamationMark(GameData gameData);
		/**
		 * MissionScene.createTabButtons skips any type that returns false; all three current types
		 * return true.
		 */
		public abstract boolean shouldShow();
	}
}
