/*
 * Builds the quest list window. findQuests takes every available quest, sorts the quests by their
 * orders field and wraps each in a QuestDetailModel, and a QuestList inside a vertical scroll pane
 * shows them. The rows are added a quarter second after init, and scroll arrows appear only when
 * the list is taller than the scroll area. Tutorial progress is shared with the farm's story
 * manager: opening at step 41 moves it to 43, and at step 43 an arrow points at the close button
 * and closing the window advances the story. Closing the window also clears the quests' new flags.
 */
package com.tallerex.kasukabecity.scene.quest;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.entity.staticdata.Quest;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.scene.farm.IconLayer;
import com.tallerex.kasukabecity.scene.quest.layout.QuestList;
import com.tallerex.kasukabecity.scene.mission.quest.QuestDetailModel;

import java.util.Comparator;

public class QuestScene extends CommonWindow {
	private final IconLayer iconLayer;
	private static final int PREF_WIDTH = 800;
	private static final int PREF_HEIGHT = 500;
    public static final int SCROLL_WIDTH = 705;
    public static final int SCROLL_HEIGHT = 380;

	public CloseButton closeButton;

	public QuestScene(RootStage rootStage, IconLayer iconLayer) {
		super(rootStage);
		this.iconLayer = iconLayer;

		// Opening at progress 41 removes the current story arrow and advances the story, and
		// progress becomes 43, the value that init and onCloseAnimation check for.
		if (rootStage.gameData.coreData.tutorial_progress == 41) {
			iconLayer.farmScene.storyManager.removeArrow();
			iconLayer.farmScene.storyManager.nextAction();
			rootStage.gameData.coreData.tutorial_progress = 43;
		}

		openSe = "se/dialog1.mp3";
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		hideCloseButton();

		// This blocks until all queued assets are loaded, so the atlas lookup on the next line can
		// succeed.
		rootStage.assetManager.finishLoading();
		TextureAtlas atlas = rootStage.assetManager.get("image/common/common.txt", TextureAtlas.class);

		//title
		AtlasImage titleLabel = new AtlasImage(atlas.findRegion("top_font_mission"));
		titleLabel.setScale(0.7f);
		window.addActor(titleLabel);
		PositionUtil.setAnchor(titleLabel, Align.center | Align.top, 0, 20);

		Group mainLayer = new Group();
		mainLayer.setSize(864, 564);
		contentLayer.addActor(mainLayer);
		PositionUtil.setCenter(mainLayer, 0, -20);

		final Array<QuestDetailModel> array = findQuests();

		final QuestList questList = new QuestList(rootStage, array);
		autoDisposables.add(questList);
		// The rows are built by the list's run, which is scheduled 0.25 s after this window's
		// init.
		addAction(Actions.delay(0.25f, Actions.run(questList)));

		{
			ScrollPaneV scroll = new ScrollPaneV(rootStage, questList);
			mainLayer.addActor(scroll);
			scroll.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
            PositionUtil.setCenter(scroll, -24, -10);
			scroll.setScale(0.93f);
			// Each row is 79 units tall (78 plus a margin of 1). Against a height of 380, four
			// quests (316) fit without arrows and five quests (395) add them.
			if (scroll.getHeight() < questList.getHeight()) {
				final AtlasImage[] arrow = scroll.getAtlasImageArrows();
				arrow[0].setScale(0.5f);
				mainLayer.addActor(arrow[0]);
				// With the 564-high layer, 564 / 3 * 0.93 - 10 puts the up arrow about 164.8 above
				// center and the down arrow at about -184.8, using the same 0.93 factor as the
				// scroll pane's scale.
				PositionUtil.setCenter(arrow[0], 0, mainLayer.getHeight() / 3 * 0.93f + -10);
				arrow[1].setScale(0.5f);
				mainLayer.addActor(arrow[1]);
				PositionUtil.setCenter(arrow[1], 0, -mainLayer.getHeight() / 3 * 0.93f + -10);
			}
		}
		// This replaces the hidden default close button, and a click goes through closeScene so
		// the new-quest flags are cleared.
		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.7f);
		contentLayer.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.center, 350, 190);

		// Tutorial: point an arrow at the close button
		if (rootStage.gameData.coreData.tutorial_progress == 43) {
			Group target = closeButton;
			// The arrow group is a touch-disabled child of the close button, sized like it, so the
			// story arrow follows the button and does not take its clicks.
			Group arrow = new Group();
			arrow.setTouchable(Touchable.disabled);
			arrow.setSize(target.getWidth(), target.getHeight());
			target.addActor(arrow);
			PositionUtil.setCenter(arrow, 0, 0);
			arrow.setRotation(180f);
			iconLayer.farmScene.storyManager.addArrow(arrow);
			iconLayer.farmScene.storyManager.currentArrow.setPosition(65, 110, Align.bottom);
		}
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();

		// Closing advances the story only at step 43, and the progress value is not changed here.
		if (rootStage.gameData.coreData.tutorial_progress == 43) {
			iconLayer.farmScene.storyManager.nextAction();
		}
	}

	private Array<QuestDetailModel> findQuests() {
		Array<Quest> availableQuests = QuestManager.enableAllQuest(rootStage.gameData);

		// Sorts ascending by orders, using the difference of the two values as the comparison
		// result.
		Comparator<Quest> comparator=new Comparator<Quest>(){
			@Override
			public int compare(Quest e1, Quest e2) {
				return e1.orders - e2.orders;
			}
		};
		availableQuests.sort(comparator);

		Array<QuestDetailModel> questList = new Array<>(availableQuests.size);
		for (Quest quest: availableQuests) {

			// Builds one model per quest, in sorted order, with the session language.
			QuestDetailModel quest_detail = new QuestDetailModel(quest, rootStage.gameData.sessionData.lang, false);

			questList.add(quest_detail);
		}

		return questList;
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// The flags are cleared after super.closeScene. Each row read its new flag when it was
		// built, so a quest flagged as new shows its icon during one viewing only.
		QuestManager.clearNewQuest(rootStage.gameData);
	}

	@Override
	protected void onBack() {
		// Back presses are ignored until tutorial_progress reaches 100.
		if (rootStage.gameData.coreData.tutorial_progress >= 100) {
			super.onBack();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
