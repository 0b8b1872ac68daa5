/*
 * Shows the farm's post screen: a scrollable list of InfoData entries with a header image, a help
 * button, a receive-all button and a close button. The constructor builds the entries with
 * InfoManager and loads the INFO atlas, and dispose unloads it. refreshInfoData rebuilds the
 * scroll pane, and after a 0.5 s delay it adds one row per frame. While the scene is open the
 * farm's XP display is hidden, and closing refreshes the shop badge. If the INFO story is below
 * 100 and no farm tutorial or story is active, it starts a story that sets the progress to 100.
 */
package com.tallerex.kasukabecity.scene.info;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.info.layout.InfoModelAdapter;
import com.tallerex.kasukabecity.scene.info.layout.MultipleReceiveButton;

import java.util.Comparator;

public class InfoScene extends SceneObject {

	/**
	 * Each InfoModelAdapter row is added here at the moment it is placed on the list.
	 */
	public Array<Actor> actorArray = new Array<Actor>();
	public final FarmScene farmScene;

	/**
	 * Current entries: replaced by refreshInfoData and read by refreshMultipleReceiveButtonVisible
	 * and getArray.
	 */
	private Array<InfoData> array;
	private ScrollPaneV scroll;
	/**
	 * The scroll pane is 30 narrower and 120 shorter than the game area.
	 */
	private static final float SCROLL_WIDTH = RootStage.GAME_WIDTH - 30;
	private static final float SCROLL_HEIGHT = RootStage.GAME_HEIGHT - 120;

	private MultipleReceiveButton multipleReceiveButton;

	public InfoScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
		this.array = InfoManager.createInfoList(rootStage.gameData);
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.INFO);
		useAnimation = false;
	}

	@Override
	protected void init(Group group) {
		rootStage.seManager.play("se/dialog1.mp3");
		// Blocks until the asset manager's queued loads are done, so the atlas lookups below find
		// their regions.
		rootStage.assetManager.finishLoading();
		// Restored in onCloseAnimation.
		farmScene.mainStatus.showXp = false;
		AlphaAction fadeIn = Actions.fadeIn(0.5f, Interpolation.fade);
		fill.addAction(fadeIn);
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		AtlasImage atlasImage = new AtlasImage(atlas.findRegion("top_font_post"));
		atlasImage.setScale(.7f);
		group.addActor(atlasImage);
		PositionUtil.setAnchor(atlasImage, Align.top, 0, -5f);
		QuestionButton questionButton = new QuestionButton(this, QuestionButton.PageType.POST);
		group.addActor(questionButton);
		// The horizontal offset works out to -240 from the top anchor.
		PositionUtil.setAnchor(questionButton, Align.top, -320f + 80f, -25f);

		refreshInfoData(array);
		multipleReceiveButton = new MultipleReceiveButton(rootStage, this);
		group.addActor(multipleReceiveButton);
		autoDisposables.add(multipleReceiveButton);
		PositionUtil.setAnchor(multipleReceiveButton, Align.topRight, -130f, -3f);
		// Must follow the button's creation, because the method dereferences
		// multipleReceiveButton.
		refreshMultipleReceiveButtonVisible();
		CloseButton close = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				InfoScene.this.closeScene();
			}
		};
		// Shrinks to three quarters of the current scale, for example 1.0 becomes 0.75.
		close.setScale(close.getScaleX() * 3f / 4f);
		group.addActor(close);
		PositionUtil.setAnchor(close, Align.topRight, -10, -10);
		// Skipped while the farm's own tutorial runs, so the two tutorials never overlap.
		if(!farmScene.isTutorial() && shouldStartTutorial()) {
			startTutorial();
		}
	}

	/**
	 * Stores the new entries and removes the previous scroll pane, so only one list is on screen.
	 * The entries are sorted in the list component's init, and the rows are built after a 0.5 s
	 * delay.
	 */
	public void refreshInfoData(Array<InfoData> queue) {
		array = queue;
		if (scroll != null) {
			scroll.remove();
		}
		final float rowWidth = SCROLL_WIDTH;
		AbstractComponent list = new AbstractComponent() {
			@Override
			public void init() {
				queue.sort(new Comparator<InfoData>() {
					@Override
					public int compare(InfoData  reward1, InfoData reward2) {
						long diff = (reward1.createDateTime * 1000l) - (reward2.createDateTime * 1000l);
						if (diff == 0l) {
							return 0;
						} else if (diff < 0l) {
							return -1;
						} else {
							return 1;
						}
					}
				});
				float height = 0;
				if (queue.size != 0) {
					int num = queue.size;
					// Each row is 80 high, so 5 entries give 400, and an empty queue keeps 0.
					height = num * 80 - (0);
				}
				setSize(rowWidth, height);
			}
		};

		scroll = new ScrollPaneV(rootStage, list);
		contentLayer.addActor(scroll);
		scroll.setSize(rowWidth, SCROLL_HEIGHT);
		PositionUtil.setCenter(scroll, 0f, -20 - 15f);
		addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				// An ordered array typed as Action, sized to the queue, so that toArray yields an
				// Action[] for Actions.sequence.
				Array<Action> actions = Array.of(true, queue.size, Action.class);
				for (int i = 0; i < queue.size; i++) {
					final InfoData data = queue.get(i);
					final InfoModelAdapter row = new InfoModelAdapter(getRootStage(), InfoScene.this, data);
					autoDisposables.add(row);
					// Row i's top sits at -80i: row 0 at 0 and row 2 at -160, matching the
					// 80-per-row height.
					final float y = -i * 80;
					// add one row per frame
					Action delay = Actions.delay(1f / 60f, Actions.run(new Runnable() {
						@Override
						public void run() {
							actorArray.add(row);
							list.addActor(row);
							PositionUtil.setAnchor(row, Align.topLeft, 0f, y);
						}
					}));
					actions.add(delay);
				}
				// The delays run one after another, so row i appears about (i+1)/60 s after the
				// initial 0.5 s delay.
				addAction(Actions.sequence(actions.toArray()));
			}
		})));

		// The scroll arrows are added only when the list is taller than the visible pane.
		if (list.getHeight() > scroll.getHeight()) {
			AtlasImage[] atlasImages = scroll.getAtlasImageArrows();
			atlasImages[0].setScale(0.6f);
			atlasImages[1].setScale(0.6f);
			contentLayer.addActor(atlasImages[0]);
			PositionUtil.setCenter(atlasImages[0], 0f, scroll.getHeight() / 2 - 30f);
			contentLayer.addActor(atlasImages[1]);
			PositionUtil.setCenter(atlasImages[1], 0f, -(scroll.getHeight() / 2) - 40f);
		}
	}

	public RootStage getRootStage() {
		return rootStage;
	}

	public Array<InfoData> getArray() {
		return array;
	}

	private String localizedText(String key) {
		return LocalizeHolder.INSTANCE.getText(key);
	}

	public void refreshMultipleReceiveButtonVisible() {
		// Starts hidden and becomes visible at the first entry that is not a locked chara reward,
		// so it stays hidden when the array is empty.
		multipleReceiveButton.setVisible(false);
		for (InfoData each : array) {
			if (!InfoManager.isBeingLockedCharaReward(each, rootStage.gameData)) {
				multipleReceiveButton.setVisible(true);
				break;
			}
		}
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.INFO);
	}

	/** 通信中などに戻るキーが押されたら無視する */
	@Override
	protected void onBack() {
		if (rootStage.loadingLayer.isVisible()) {
			return;
		}
		super.onBack();
	}

	@Override
	public void closeScene() {
		super.closeScene();

		rootStage.seManager.play("se/dialog2.mp3");

		// The badge count is the size of the user's new_decos collection.
		farmScene.iconLayer.showShopBadge(rootStage.gameData.userData.new_decos.size());
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		farmScene.mainStatus.showXp = true;
	}

	private boolean shouldStartTutorial() {
		if (farmScene.storyManager.isActive()) {
			return false;
		}

		int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.INFO);

		// Any progress below 100, 0 included, starts the tutorial.
		return progress < 100;
	}

	private void startTutorial() {
		// Checked again so that a story started after shouldStartTutorial is not replaced.
		if (farmScene.storyManager.isActive()) {
			return;
		}

		final StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
		rootStage.helpLayer.addActor(layer);
		farmScene.storyManager.start(layer, StoryId.INFO, new StoryManager.ScriptListener() {
			@Override
			public void init() {
				Logger.debug("story init");
			}

			@Override
			public void onProgram(StoryScript script) {
				// Both this and onComplete store 100, so after either one shouldStartTutorial
				// returns false from then on.
				UserDataManager.setStoryProgress(rootStage.gameData, StoryId.INFO, 100);
				farmScene.storyManager.nextAction();
			}

			@Override
			public void onComplete() {
				Logger.debug("story onComplete");
				UserDataManager.setStoryProgress(rootStage.gameData, StoryId.INFO, 100);
			}
		});
	}

}
