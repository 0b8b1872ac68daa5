/*
 * Builds the mission screen on top of the farm scene. init creates one tab button per
 * MissionTabType that should be shown, a scaled window image inside contentGroup and a close
 * button, then opens a start tab through switchTab. switchTab swaps the window art, marks only the
 * chosen tab as selected, and adds that tab's content to contentGroup the first time it is chosen.
 * The second constructor opens straight onto a given tab with the tab buttons hidden. Tutorial
 * steps 41 and 43 advance the farm's story manager when the screen opens and when it closes.
 */
package com.tallerex.kasukabecity.scene.mission;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

/**
 * クエスト・ミッション画面
 */
public class MissionScene extends SceneObject {

	private Array<MissionTab> tabs;
	public MissionTab selectTab;
	private AtlasImage windowImage;
	private CloseButton closeButton;
	private Group contentGroup = new Group();
	/**
	 * Set only by the second constructor; it hides the tab buttons and forces the start tab to
	 * unitTabType.
	 */
	private boolean isUnitOpen = false;
	private boolean isStamp = false;
	private boolean arrowPlaced = false;
	private final MissionTab.MissionTabType unitTabType;
	/**
	 * Handed to the daily explore content only when isStamp is set and the screen opened on
	 * DAILY_EXPLORE.
	 */
	private AbstractMissionTabContent.AnimationListener animationListener;
	public FarmScene farmScene;

	public MissionScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
		this.unitTabType = null;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.MISSION);
		// At tutorial step 41 the constructor clears the current arrow and advances the story
		// before init runs.
		if (rootStage.gameData.coreData.tutorial_progress == 41) {
			farmScene.storyManager.removeArrow();
			farmScene.storyManager.nextAction();
		}
	}

	public MissionScene(RootStage rootStage, FarmScene farmScene, MissionTab.MissionTabType unitTabType, boolean isStamp, AbstractMissionTabContent.AnimationListener animationListener) {
		super(rootStage);
		this.farmScene = farmScene;
		this.unitTabType = unitTabType;
		this.isStamp = isStamp;
		this.animationListener = animationListener;
		this.isUnitOpen = true;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.MISSION);
	}

	@Override
	protected void init(Group renderLayer) {
		farmScene.mainStatus.setVisible(false);
		// Blocks until every queued asset load has finished, so the MISSION atlas lookups below
		// and in MissionTab.init find the atlas loaded.
		rootStage.assetManager.finishLoading();

		tabs = createTabButtons();
		HorizontalGroup tabButtonGroup = new HorizontalGroup();
		for (MissionTab tabButton : tabs) {
			tabButtonGroup.addActor(tabButton);
			// In unit-open mode the buttons are still built and laid out but hidden, so the user
			// cannot leave unitTabType.
			tabButton.setVisible(!isUnitOpen);
		}
		tabButtonGroup.pack();
		renderLayer.addActor(tabButtonGroup);
		PositionUtil.setAnchor(tabButtonGroup, Align.left, 320, 220);

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.MISSION);
		windowImage = new AtlasImage(atlas.findRegion("mission_window"));
		windowImage.setScale(6.2999997f / TextureAtlasConstants.SCALE);
		// contentGroup takes the window's scaled size, so centred content and the anchored close
		// button line up with the window's bounds.
		contentGroup.setSize(windowImage.getWidth() * windowImage.getScaleX(), windowImage.getHeight() * windowImage.getScaleY());
		renderLayer.addActor(contentGroup);
		PositionUtil.setCenter(contentGroup, 0, -35);
		contentGroup.addActor(windowImage);
		PositionUtil.setCenter(windowImage, 0, 0);
		// Scaling the whole group after layout enlarges the window, the content and the close
		// button together by 8%.
		contentGroup.setScale(1.08f);


		updateCloseButton();

		// The repeating check only runs when the screen opened at tutorial step 41. It polls every
		// 0.5 s until step 43 and places the arrow only once.
		if (rootStage.gameData.coreData.tutorial_progress == 41) {
			// チュートリアルが43まで進んだら閉じるボタンに矢印を置く
			this.addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
				@Override
				public void run() {
					if (!arrowPlaced && rootStage.gameData.coreData.tutorial_progress == 43) {
						arrowPlaced = true;
						MissionScene.this.placeArrow();
					}
				}
			}))));
		}
		// The default start tab is QUEST when QuestManager reports at least one enabled quest, and
		// DAILY_MISSION otherwise.
		MissionTab.MissionTabType startTab = QuestManager.enableQuest(rootStage.gameData).size > 0 ? MissionTab.MissionTabType.QUEST : MissionTab.MissionTabType.DAILY_MISSION;
		if (isUnitOpen) {
			startTab = unitTabType;
		}
		// If no shown tab matches startTab, no tab is selected and no content is added.
		for (MissionTab tabButton : tabs) {
			if (tabButton.tabType == startTab) {
				this.switchTab(tabButton);
				break;
			}
		}
	}

	/**
	 * Removes any existing close button and adds a new one as the last child of contentGroup, so
	 * it draws above every content panel added so far. switchTab calls this after each new panel.
	 */
	private void updateCloseButton() {
		if (closeButton != null) closeButton.remove();
		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				MissionScene.this.closeScene();
			}
		};
		// Shrinks the button to three quarters of the scale that CloseButton itself set.
		closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
		contentGroup.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 25, 25);
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.MISSION);
	}

	@Override
	public void onCloseAnimation() {
		farmScene.mainStatus.setVisible(true);
		// Closing once the tutorial has reached step 43 advances the story by one more action.
		if (rootStage.gameData.coreData.tutorial_progress == 43) {
			farmScene.storyManager.nextAction();
		}
	}

	/**
	 * Attaches an untouchable group the size of the close button as its child, centred on it and
	 * rotated 180°, and gives it to the story manager as the arrow's parent. The arrow's position
	 * is then set in that rotated group's coordinates.
	 */
	private void placeArrow() {
		Group closeButton = this.closeButton;
		Group storyGroup = new Group();
		storyGroup.setTouchable(Touchable.disabled);
		storyGroup.setSize(closeButton.getWidth(), closeButton.getHeight());
		closeButton.addActor(storyGroup);
		PositionUtil.setCenter(storyGroup, 0, 0);
		storyGroup.setRotation(180f);
		farmScene.storyManager.addArrow(storyGroup);
		farmScene.storyManager.currentArrow.setPosition(65, 110, Align.bottom);
	}

	private Array<MissionTab> createTabButtons() {
		Array<MissionTab> tabButtons = new Array<MissionTab>();
		for (MissionTab.MissionTabType tabType : MissionTab.MissionTabType.values()) {
			if (!tabType.shouldShow()) continue;
			tabButtons.add(new MissionTab(rootStage, this, tabType) {
				@Override
				protected void onClick() {
					// Taps on a tab are ignored while the farm scene is in its tutorial.
					if (farmScene.isTutorial()) return;
					switchTab(this);
				}
			});

		}
		return tabButtons;
	}

	private void switchTab(MissionTab tabButton) {
		// Tapping the tab that is already selected does nothing.
		if (selectTab != tabButton) {
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.MISSION);
			windowImage.updateAtlasRegion(atlas.findRegion(tabButton.tabType.getWindowRegionName()));
			selectTab = tabButton;
			for (MissionTab tabButton2 : tabs) {
				if (selectTab == tabButton2) {
					// The animation is set only when the screen opened on DAILY_EXPLORE with
					// isStamp true. It is applied before setSelected makes the content visible.
					if (isStamp && unitTabType == MissionTab.MissionTabType.DAILY_EXPLORE && isUnitOpen) {
						if (tabButton2.tabType == MissionTab.MissionTabType.DAILY_EXPLORE) {
							tabButton2.setAnimation(true, animationListener);
						}
					}
					tabButton2.setSelected(true);
				} else {
					tabButton2.setSelected(false);
				}
			}
			AbstractMissionTabContent tabContent = selectTab.content;

			// A panel is added only the first time its tab is selected. After that, setSelected
			// only toggles its visibility, so each panel joins the group once.
			if (contentGroup.findActor(selectTab.content.getName()) == null) {
				contentGroup.addActor(tabContent);
				PositionUtil.setCenter(tabContent, 0, 0);
				updateCloseButton();
			}
		}
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// Each time this screen closes, QuestManager clears the new-quest state in the game data.
		QuestManager.clearNewQuest(rootStage.gameData);
	}

	@Override
	protected void onBack() {
		// The back action is ignored until tutorial_progress reaches 100.
		if (rootStage.gameData.coreData.tutorial_progress < 100) return;
		super.onBack();
	}
}
