/*
 * Plays a story as an ordered list of scripted steps fetched by story id, acting each step out on
 * the farm scene or inside a talk scene. start() loads the steps, empties the farm of its
 * characters, marks the story active, preloads voices and runs the first step. next() dispatches
 * the step at index by its action code and then advances index. Each handler ends by calling
 * nextAction(), either at once or from an animation or UI callback; that only raises a flag, which
 * act() turns into the following next() call. Program steps hand control to the ScriptListener,
 * and once the steps run out end() restores the farm and the listener's onComplete fires.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.entity.staticdata.StoryScriptHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.FarmScroll;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.FarmChara;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.StoryChara;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.EffectDecoObject;
import com.tallerex.kasukabecity.scene.talk.TalkMessageWindow.FontSize;
import com.tallerex.kasukabecity.scene.talk.TalkMessageWindow.MessageWindowType;
import com.tallerex.kasukabecity.scene.talk.TalkMessageWindow.ShakeMode;
import com.tallerex.kasukabecity.scene.talk.TalkScene;

public class StoryManager {
	/**
	 * Action codes matched against StoryScript.action in next(); any code without a case there is
	 * logged and passed over.
	 */
	public final static int TALK_TEXT = 0;
	public final static int SOUND_SE_VOICE = 90;
	public final static int SOUND_BGM = 91;
	public final static int ACTION_CHAR_NEW = 1;
	public final static int ACTION_CHAR_STATE = 2;
	public final static int ACTION_CHAR_MOVE = 3;
	public final static int ACTION_CHAR_ANIMATION = 4;
	public final static int ACTION_CHAR_MODE = 5;
	public final static int ACTION_CHAR_DELETE = 9;
	public final static int TALK_SCENE_START = 70;
	public final static int TALK_SCENE_END = 71;
	public final static int TALK_WINDOW_START = 60;
	public final static int TALK_WINDOW_END = 62;
	public final static int TALK_WINDOW_CHANGE = 61;
	public final static int TALK_TEXT_SHAKE1 = 63;
	public final static int TALK_TEXT_SHAKE2 = 64;
	public final static int TALK_TEXT_SHAKE3 = 65;
	public final static int TALK_CHAR_TOFRONT = 81;
	public final static int TALK_CHAR_TOBACK = 82;
	public final static int TALK_CHAR_PREV = 83;
	public final static int TALK_CHAR_NEXT = 84;
	public final static int TALK_CHAR_NEW_FADE = 51;
	public final static int TALK_CHAR_NEW = 52;
	public final static int TALK_CHAR_CHANGE = 53;
	public final static int TALK_CHAR_DELETE_FADE = 54;
	public final static int TALK_CHAR_DELETE = 55;
	public final static int TALK_CHAR_MOVE56 = 56;
	public final static int TALK_CHAR_MOVE57 = 57;

	public final static int ACTION_SCREEN_FADEIN = 100;
	public final static int ACTION_SCREEN_FADEOUT = 101;
	public final static int ACTION_SCREEN_WHITE = 102;
	public final static int ACTION_STORY_START = 1000;
	public final static int ACTION_STORY_END = 1001;
	public final static int ACTION_SCREEN_CAMERA_IMMEDIATE = 500;
	public final static int ACTION_SCREEN_CAMERA = 501;
	public final static int ACTION_PROGRAM = 9999;
	public final static int ACTION_WAIT = 9000;
	public final static int ACTION_CHAR_HELP_TEXT = 30;
	public final static int ACTION_CHAR_HELP_WINDOW = 31;
	public final static int ACTION_BLACKOUT_ENABLE = 103;
	public final static int ACTION_BLACKOUT_DISABLE = 104;
	public final static int TALK_SKIP = 105;

	/**
	 * Story characters keyed by their chara id; later steps look them up by the script's
	 * target_id, so a step that targets an id no earlier step created gets null.
	 */
	public ObjectMap<Integer, StoryChara> storyCharas = new ObjectMap<Integer, StoryChara>();
	/**
	 * Holds the shared arrow while it is attached to a group, and null otherwise.
	 */
	public TutorialArrow currentArrow;

	private final RootStage rootStage;
	private final FarmScene farmScene;
	private final TutorialArrow arrow;

	/**
	 * Steps of the running story; index is the position of the next step to dispatch, because
	 * next() increments it after each dispatch.
	 */
	Array<StoryScript> scriptArray;
	int index;

	private StoryTalkLayer storyTalkLayer;
	public ScriptListener scriptListener;
	private TalkScene talk;
	public int story_id;

	/**
	 * Raised by nextAction() and consumed by act(), so that the following step starts from act()
	 * and never re-enters next() while a handler is still running.
	 */
	private boolean nextActionTrigger;

	/**
	 * Voice paths queued for the current talk block, remembered so that unloadVoice() can release
	 * exactly those.
	 */
	private Array<String> talkVoiceList = new Array<String>();
	/**
	 * Voice paths of every SOUND_SE_VOICE step in the story, loaded in start() and released in
	 * end().
	 */
	private Array<String> voice90List = new Array<String>();

	public StoryManager(RootStage rootStage, FarmScene farmScene) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		arrow = new TutorialArrow(rootStage);
	}

	/**
	 * Runs at most one step per call, and only once a handler has signalled completion through
	 * nextAction().
	 */
	public void act() {
		if (nextActionTrigger) {
			nextActionTrigger = false;
			next();
		}
	}

	/**
	 * A story id with no steps closes the layer and returns without touching the farm, the session
	 * flags or the listener, so onComplete never fires for it.
	 */
	public void start(StoryTalkLayer storyTalkLayer, int story_id, ScriptListener scriptListener) {
		this.storyTalkLayer = storyTalkLayer;
		this.story_id = story_id;
		this.scriptListener = scriptListener;

		Logger.debug("story start:story_id=" + story_id);

		scriptArray = StoryScriptHolder.INSTANCE.findByStoryId(story_id);

		if (scriptArray == null || scriptArray.size == 0) {
			Logger.debug("story not found:story_id=" + story_id);
			Logger.debug("story skip:story_id=" + story_id);
			storyTalkLayer.close();
			return;
		}

		// Cancels the animation of every EffectDecoObject on the tile grid; null rows entries are
		// skipped.
		for (TileData[] data1 : rootStage.gameData.tiles) {
			for (TileData tileData : data1) {
				if (tileData != null && tileData.deco instanceof EffectDecoObject) {
					((EffectDecoObject) tileData.deco).cancelAnimation();
				}
			}
		}

		farmScene.farmLayer.farmCharas.clear();
		farmScene.farmLayer.refresh();

		// The suspension save and the storyActive flag are set before any step runs, and end()
		// clears both again.
		rootStage.gameData.sessionData.setSuspensionSaveData(rootStage, this, true);

		rootStage.gameData.sessionData.storyActive = true;

		action90load();

		// The first step is dispatched directly; every step after it goes through nextAction() and
		// act().
		index = 0;
		next();
	}

	/**
	 * Releases the preloaded story voices and clears the active state, then branches on tutorial
	 * progress. Below 100 the layer just closes. Otherwise farm characters are set up again and
	 * the layer fades in before closing, after which the tutorial or the gacha tutorial may start.
	 */
	public void end() {
		Logger.debug("script end");
		action90unload();

		rootStage.gameData.sessionData.setSuspensionSaveData(rootStage, this, false);
		rootStage.gameData.sessionData.storyActive = false;

		if (rootStage.gameData.coreData.tutorial_progress < 100) {
			storyTalkLayer.close();
			storyTalkLayer = null;
			return;
		}

		farmScene.farmLayer.setupFarmChara();
		farmScene.farmLayer.refresh();
		storyTalkLayer.fadeIn(new Runnable() {
			@Override
			public void run() {
				storyTalkLayer.close();
				storyTalkLayer = null;
				if (rootStage.gameData.coreData.tutorial_progress < 100) {
					farmScene.startTutorial();
				} else {
					farmScene.startDefenceCharaGachaTutorialIfAllowed(null);
				}
			}
		});
	}

	/**
	 * When index reaches the end, end() runs first and the listener is then called once; the field
	 * is cleared before onComplete, so a nested call cannot fire it again.
	 */
	public void next() {
		if (index >= scriptArray.size) {
			end();
			if (scriptListener != null) {
				ScriptListener l = scriptListener;
				scriptListener = null;
				l.onComplete();
			}
			return;
		}
		StoryScript script = scriptArray.get(index);
		Logger.debug("script_id=" + script.id);

		// The talk layer is hidden only for program steps, which leaves the screen free to
		// whatever the listener shows.
		if (script.action == ACTION_PROGRAM) {
			storyTalkLayer.setVisible(false);
		} else {
			storyTalkLayer.setVisible(true);
		}

		switch (script.action) {
		case ACTION_CHAR_NEW:
			charaNew(script);
			break;
		case ACTION_CHAR_STATE:
			charaState(script);
			break;
		case ACTION_CHAR_MOVE:
			charaMove(script);
			break;
		case ACTION_CHAR_ANIMATION:
			charaAnimation(script);
			break;
		case ACTION_CHAR_MODE:
			charaMode(script);
			break;
		case ACTION_PROGRAM:
			program(script);
			break;

		case ACTION_WAIT:
			wait(script);
			break;
		case ACTION_CHAR_HELP_TEXT:
			helpText(script);
			break;
		case ACTION_CHAR_HELP_WINDOW:
			helpWindow(script);
			break;
		case ACTION_CHAR_DELETE:
			charaDelete(script);
			break;

		// TALK
		case TALK_SCENE_START:
			talkSceneStart(script);
			break;
		case TALK_SCENE_END:
			talkSceneEnd(script);
			break;

		case TALK_WINDOW_START:
					showWindow(script);
			break;
		case TALK_WINDOW_END:
					hideWindow(script);
			break;
		case TALK_WINDOW_CHANGE:
			changeWindow(script);
			break;

		case TALK_CHAR_TOFRONT:
			charaToFront(script);
			break;
		case TALK_CHAR_TOBACK:
			charaToBack(script);
			break;
		case TALK_CHAR_PREV:
			charaPrev(script);
			break;
		case TALK_CHAR_NEXT:
			charaNext(script);
			break;

		case TALK_CHAR_NEW_FADE:
		case TALK_CHAR_NEW:
			showChara(script);
			break;

		case TALK_CHAR_DELETE_FADE:
		case TALK_CHAR_DELETE:
			hideChara(script);
			break;

		case TALK_CHAR_CHANGE:
			changeChara(script);
			break;
		case TALK_CHAR_MOVE56:
			moveChara56(script);
			break;
		case TALK_CHAR_MOVE57:
			moveChara57(script);
			break;

		case TALK_TEXT:
			showText(script);
			break;
		case TALK_TEXT_SHAKE1:
			showTextShake(script, ShakeMode.LARGE_SLOW);
			break;
		case TALK_TEXT_SHAKE2:
			showTextShake(script, ShakeMode.LARGE);
			break;
		case TALK_TEXT_SHAKE3:
			showTextShake(script, ShakeMode.SMALL);
			break;

		case ACTION_BLACKOUT_ENABLE:
			this.blackout(true);
			break;

		case ACTION_BLACKOUT_DISABLE:
			this.blackout(false);
			break;

		case ACTION_STORY_START:
			storyStart(script);
			break;
		case ACTION_STORY_END:
			storyEnd(script);
			break;

		case ACTION_SCREEN_FADEIN:
			screenFadeIn(script);
			break;
		case ACTION_SCREEN_FADEOUT:
			screenFadeOut(script);
			break;
		case ACTION_SCREEN_WHITE:
			screenWhite(script);
			break;
		case ACTION_SCREEN_CAMERA:
			screenCamera(script);
			break;
		case ACTION_SCREEN_CAMERA_IMMEDIATE:
			screenCameraImmediate(script);
			break;
		case SOUND_SE_VOICE:
			soundSeVoice(script);
			break;
		case SOUND_BGM:
			soundBgm(script);
			break;
		case TALK_SKIP:
			showSkip(script);
			break;
		default:
			Logger.debug("skip script_id=" + script.id + "/action=" + script.action);
			nextAction();
			break;
		}

		// Incremented after the handler returns. A handler that calls nextAction() synchronously
		// therefore still finds index on the following step when act() runs next().
		index++;
	}

	public void nextAction() {
		this.nextActionTrigger = true;
	}

	/**
	 * Only one arrow instance exists, so adding it to a new owner first detaches it from wherever
	 * it was.
	 */
	public void addArrow(Group owner) {
		removeArrow();
		currentArrow = arrow;
		owner.addActor(currentArrow);
	}

	public void removeArrow() {
		if (currentArrow == null)
			return;
		currentArrow.remove();
		currentArrow = null;
	}

	/**
	 * Creates the character from target_id, registers it in both the map and the farm layer, and
	 * then reuses charaState() for its position, angle and advance.
	 */
	private void charaNew(StoryScript script) {
		Logger.debug("story chara new");
		StoryChara chara = new StoryChara(rootStage, script.target_id);
		storyCharas.put(chara.chara.id, chara);
		farmScene.farmLayer.farmCharas.add(chara);
		farmScene.farmLayer.refresh();
		charaState(script);
	}

	private void charaState(StoryScript script) {
		Logger.debug("story chara state");

		// position_x and position_y are truncated to ints and turned into farm coordinates, and
		// the character is placed by its bottom edge.
		StoryChara chara = storyCharas.get(script.target_id);
		float scaleX = script.position_x;
		float scaleY = script.position_y;

		float[] position = PositionUtil.getFarmPosition((int) scaleX, (int) scaleY);
		chara.setPosition(position[0], position[1], Align.bottom);
		chara.setAngle(script.position_angle);

		nextAction();
	}

	/**
	 * attribute is a duration in milliseconds, so 1500 gives 1.5 seconds; zero or below leaves
	 * time at -1 and hands timing to moveTo. The target x is shifted left by half the character's
	 * width.
	 */
	private void charaMove(final StoryScript script) {
		final StoryChara storyChara = storyCharas.get(script.target_id);
		float time = -1;
		if (script.attribute > 0) {
			time = script.attribute / 1000f;
		}
		String charaName = storyChara.chara.getName(rootStage.gameData.sessionData.lang);
		String telop = script.getSentence(rootStage.gameData.sessionData.lang);
		Runnable onArrive = new Runnable() {
			@Override
			public void run() {
				// On arrival the character is reset to mode 0 before the story advances.
				storyChara.setMode(0);
				nextAction();
			}
		};

		float scaleX = script.position_x;
		float scaleY = script.position_y;

		float[] position = PositionUtil.getFarmPosition((int) scaleX, (int) scaleY);
		storyChara.moveTo(position[0] - storyChara.getWidth() / 2, position[1], time, onArrive);
	}

	/**
	 * The step finishes only when the character reports that the animation has ended.
	 */
	private void charaAnimation(final StoryScript script) {
		final StoryChara storyChara = storyCharas.get(script.target_id);
		Runnable onFinish = new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		};
		storyChara.setAnimation(script.attribute, script.adjust_position, onFinish);
	}

	private void charaMode(final StoryScript script) {
		final StoryChara storyChara = storyCharas.get(script.target_id);
		storyChara.setMode(script.attribute);
		storyChara.setAngle(script.position_angle);
		nextAction();
	}

	/**
	 * Removes the character from the map, then removes the first StoryChara in the farm layer
	 * whose id matches, compared by identity; an id with no match still refreshes the layer and
	 * advances.
	 */
	private void charaDelete(StoryScript script) {
		storyCharas.remove(script.target_id);
		FarmChara del = null;
		for (FarmChara chara : farmScene.farmLayer.farmCharas) {
			if (chara instanceof StoryChara) {
				if (chara.chara.id == script.target_id) {
					del = chara;
					break;
				}
			}
		}
		if (del != null) {
			farmScene.farmLayer.farmCharas.removeValue(del, true);
		}
		farmScene.farmLayer.refresh();

		nextAction();
	}

	/**
	 * Needs a non-null scriptListener, because init() is called without a check. Before the
	 * tutorial is done (progress below 100) the setup runs at once; otherwise it runs after the
	 * layer fades out.
	 */
	private void storyStart(StoryScript script) {
		Logger.debug("story start");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				scriptListener.init();
				FarmScroll scroll = farmScene.scroll;
				scroll.updateVisualScroll();
				float startScale = farmScene.farmLayer.startScale;
				// The visual scroll is brought up to date on both sides of the rescale, so the
				// rescale starts from and leaves the current scroll position.
				farmScene.farmLayer.setFarmScale(0.75f / startScale, startScale, scroll.getScrollX(), scroll.getScrollY());
				scroll.updateVisualScroll();
				nextAction();
			}
		};
		if (rootStage.gameData.coreData.tutorial_progress < 100) {
			r.run();
			return;
		}
		storyTalkLayer.fadeOut(r);
	}

	private void storyEnd(StoryScript script) {
		Logger.debug("story end");
		nextAction();
	}

	private void screenCameraImmediate(StoryScript script) {
		Logger.debug("story camera immediate");
		farmScene.scrollToImmediate(script.position_x, script.position_y, 1);
		nextAction();
	}

	/**
	 * Scrolls the camera, then waits one second on the talk layer's action queue before syncing
	 * the visual scroll and advancing.
	 */
	private void screenCamera(StoryScript script) {
		Logger.debug("story camera");
		farmScene.scrollTo(script.position_x, script.position_y, 1);
		DelayAction delay = Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run() {
				farmScene.scroll.updateVisualScroll();
				nextAction();
			}
		}));
		storyTalkLayer.addAction(delay);
	}

	private void screenFadeIn(StoryScript script) {
		Logger.debug("story fade in");
		storyTalkLayer.fadeIn(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void screenFadeOut(StoryScript script) {
		Logger.debug("story fade out");
		storyTalkLayer.fadeOut(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void screenWhite(StoryScript script) {
		Logger.debug("story white");
		rootStage.fadeLayer.white(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * Advances nothing by itself; the listener has to call nextAction() to resume the story, and
	 * with no listener set the story stays on this step.
	 */
	private void program(StoryScript script) {
		Logger.debug("story program");

		if (scriptListener != null) {
			scriptListener.onProgram(script);
		}
	}

	/**
	 * target_id holds the wait in milliseconds, so 2000 gives 2 seconds. For that time a
	 * full-stage empty group sits on the stage and farm touch is turned off; both are undone
	 * before advancing.
	 */
	private void wait(final StoryScript script) {
		final Group blocker = new Group();
		blocker.setSize(rootStage.getWidth(), rootStage.getHeight());
		storyTalkLayer.addAction(Actions.sequence(Actions.run(new Runnable() {
			@Override
			public void run() {
				rootStage.addActor(blocker);
				farmScene.setFarmTouchEnabled(false);
			}
		}), Actions.delay(script.target_id / 1000f), Actions.run(new Runnable() {
			@Override
			public void run() {
				farmScene.setFarmTouchEnabled(true);
				blocker.remove();
				nextAction();
			}
		})));
	}

	/**
	 * attribute is passed through to the help layer, and the story resumes when the help closes.
	 */
	private void helpText(StoryScript script) {
		Logger.debug("story help text");

		String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
		String[] sentence = script.getHelpSentence(rootStage.gameData.sessionData.lang);
		rootStage.helpLayer.showHelpText(title, sentence, script.attribute, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void helpWindow(StoryScript script) {
		Logger.debug("story help window");
		String[] imageFiles = script.image_file;
		String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
		String[] sentence = script.getHelpSentence(rootStage.gameData.sessionData.lang);
		rootStage.helpLayer.showHelpWindow(script.target_id, imageFiles, title, sentence, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * Reads the session flag, which start() sets and end() or abort() clears, rather than any
	 * state held here.
	 */
	public boolean isActive() {
		return rootStage.gameData.sessionData.storyActive;
	}

	// ---------------------------------------------
	private void talkSceneStart(StoryScript script) {
		loadVoice();
		talk = new TalkScene(rootStage, this) {
			@Override
			public void onSkip(StoryScript script) {
				StoryManager.this.talkSkip(script);
			}
		};
		talk.start(storyTalkLayer, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * Releases the conversation voices before closing the scene.
	 */
	private void talkSceneEnd(StoryScript script) {
		unloadVoice();
		talk.closeScene();
		nextAction();
	}

	private void showWindow(StoryScript script) {
		MessageWindowType windowType = createWindowType(script.attribute);
		talk.showMessageWindow(windowType, 0.01f, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * The skip button is hidden before the window closes.
	 */
	private void hideWindow(StoryScript script) {
		talk.hideSkipButton();
		talk.hideMessageWindow(0.01f, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void changeWindow(StoryScript script) {
		MessageWindowType windowType = createWindowType(script.attribute);
		talk.changeMessageWindow(windowType, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * Ignores a skip sent for another story. Otherwise it finds the skipped script's position,
	 * scans forward to the first TALK_WINDOW_END and lands one step past it. For example, a skip
	 * at position 3 with the window end at 6 gives nextIndex 7, so the window-end step itself is
	 * not run. If index has already moved past that point, the skip is dropped.
	 */
	private void talkSkip(StoryScript script) {
		Logger.debug("talk skip");
		if (script.story_id != getCurrentScript().story_id) {
			return;
		}

		int targetIndex = 0;
		for (StoryScript s : scriptArray) {
			if (s.id == script.id) {
				break;
			}
			targetIndex++;
		}

		int nextIndex = targetIndex;
		StoryScript next;
		do {
			next = scriptArray.get(nextIndex);
			nextIndex++;
			Logger.debug("talk skip予定 : script_id=" + next.id);
		} while (next.action != TALK_WINDOW_END);

		if (index > nextIndex) {
			Logger.debug("すでに会話終了のためスキップしない/current scriptid=" + scriptArray.get(this.index).id);
			return;
		}

		Logger.debug("talk skip 決定: script_id=" + scriptArray.get(nextIndex).id);

		this.index = nextIndex;
		nextAction();
	}

	/**
	 * Maps attribute 1, 2 and 3 to left, right and strong windows; any other value gives
	 * TYPE_NONE.
	 */
	private MessageWindowType createWindowType(int attribute) {
		switch (attribute) {
		case 1:
			return MessageWindowType.TYPE_LEFT;
		case 2:
			return MessageWindowType.TYPE_RIGHT;
		case 3:
			return MessageWindowType.TYPE_STRONG;
		default:
			return MessageWindowType.TYPE_NONE;
		}
	}

	/**
	 * The talk asset name is "talkchara-" followed by character_asset, and position_angle 1
	 * mirrors the character.
	 */
	private void showChara(StoryScript script) {
		boolean fadeIn = script.action == TALK_CHAR_NEW;
		String assetSuffix = "talkchara-" + script.character_asset;
		boolean reverse = script.position_angle == 1;
		talk.showChara(script.target_id, assetSuffix, script.position_x, script.position_y, reverse, fadeIn, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void hideChara(StoryScript script) {
		boolean fadeOut = script.action == TALK_CHAR_NEW;
		talk.hideChara(script.target_id, fadeOut, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void changeChara(StoryScript script) {
		boolean reverse = script.position_angle == 1;
		String assetSuffix = "talkchara-" + script.character_asset;
		talk.changeChara(script.target_id, assetSuffix, reverse, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * Same as moveChara57 apart from the fixed duration, 0.16 seconds here against 0.33 there.
	 */
	private void moveChara56(StoryScript script) {
		float duration = 0.16f;
		talk.moveChara(script.target_id, script.position_x, script.position_y, duration, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void moveChara57(StoryScript script) {
		float duration = 0.33f;
		talk.moveChara(script.target_id, script.position_x, script.position_y, duration, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * attribute 0 selects the small font and any other value the large one; talk_voice is handed
	 * to the talk scene along with the text.
	 */
	private void showText(StoryScript script) {
		String name = script.getCharaName(rootStage.gameData.sessionData.lang);
		FontSize fontSize = script.attribute == 0 ? FontSize.SMALL : FontSize.LARGE;
		String sentence = script.getSentence(rootStage.gameData.sessionData.lang);
		talk.showText(name, fontSize, sentence, script.talk_voice, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * Same as showText, with a shake mode chosen by the action code and a swing time taken from
	 * the script.
	 */
	private void showTextShake(StoryScript script, ShakeMode mode) {
		String name = script.getCharaName(rootStage.gameData.sessionData.lang);
		FontSize fontSize = script.attribute == 0 ? FontSize.SMALL : FontSize.LARGE;
		String sentence = script.getSentence(rootStage.gameData.sessionData.lang);
		int swingTime = script.swing_time;
		talk.showTextAndShake(name, fontSize, mode, swingTime, sentence, script.talk_voice, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void charaToFront(final StoryScript script) {
		talk.toFrontChara(script.target_id);
		nextAction();
	}

	private void charaToBack(final StoryScript script) {
		talk.toBackChara(script.target_id);
		nextAction();
	}

	private void charaPrev(final StoryScript script) {
		talk.toPrevChara(script.target_id);
		nextAction();
	}

	private void charaNext(final StoryScript script) {
		talk.toNextChara(script.target_id);
		nextAction();
	}

	private void showSkip(final StoryScript script) {
		talk.showSkipButton();
		nextAction();
	}

	private void blackout(boolean b) {
		storyTalkLayer.blackout(b, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * The sound effect path drops a .mp3 or .wav extension and adds .mp3 under "se/", so "hit.wav"
	 * becomes "se/hit.mp3". Either sound plays only if its asset is already loaded, and the step
	 * advances at once without waiting for playback.
	 */
	private void soundSeVoice(StoryScript script) {
		if (script.talk_sound != null && !script.talk_sound.isEmpty()) {
			String fileName = "se/" + script.talk_sound.replace(".mp3", "").replace(".wav", "") + ".mp3";
			if (rootStage.assetManager.isLoaded(fileName)) {
				rootStage.seManager.play(fileName);
			}
		}
		if (script.talk_voice != null && !script.talk_voice.isEmpty()) {
			String fileName = "voice/" + script.talk_voice.replace(".wav", ".mp3");
			Logger.debug("play voice:" + fileName);
			if (rootStage.assetManager.isLoaded(fileName)) {
				rootStage.voiceManager.play(fileName);
			} else {
				Logger.debug("load error:" + fileName);
			}
		}
		nextAction();
	}

	private void soundBgm(StoryScript script) {
		// The extensions are stripped to leave a BGM id; an empty id stops the music, and any
		// other id plays it.
		String bgm_id = script.talk_sound.replace(".mp3", "").replace(".wav", "");
		if (bgm_id.equals("") || bgm_id.isEmpty() || bgm_id.length() <= 0) {
			this.rootStage.bgmManager.stop();
		} else {
			this.rootStage.bgmManager.play(bgm_id);
		}
		nextAction();
	}

	/**
	 * Clears the active flag and closes the layer without running end() or the listener, so the
	 * farm restoration and onComplete do not happen.
	 */
	public void abort() {
		rootStage.gameData.sessionData.storyActive = false;
		if (storyTalkLayer != null) {
			storyTalkLayer.close();
			storyTalkLayer = null;
		}
	}

	/**
	 * While a step is in progress index has already moved past it, so this returns the step queued
	 * to run next.
	 */
	public StoryScript getCurrentScript() {
		return scriptArray.get(index);
	}

	/**
	 * init() runs on the story-start step, onProgram() on each program step, and onComplete() once
	 * after end().
	 */
	public interface ScriptListener {
		public void init();

		public void onProgram(StoryScript script);

		public void onComplete();
	}

	// Preloads the voices of the current talk block, up to its window-end script
	private void loadVoice() {
		// Scans from the talk-scene-start step to the first TALK_WINDOW_END. Each non-empty
		// talk_voice is turned into a "voice/…mp3" path, so "v01.wav" becomes "voice/v01.mp3", and
		// queued as Music. finishLoading() then blocks until all of them are ready.
		talkVoiceList.clear();

		int i = this.index;
		while (true) {
			StoryScript curTalkScript = scriptArray.get(i);
			String curFileName = curTalkScript.talk_voice;
			if (curFileName != null && !curFileName.isEmpty()) {
				curFileName = curFileName.replace(".wav", ".mp3");
				curFileName = "voice/" + curFileName;
				this.talkVoiceList.add(curFileName);
				this.rootStage.assetManager.load(curFileName, Music.class);
				Logger.debug("load voice:" + curFileName);
			}
			if (curTalkScript.action == TALK_WINDOW_END) {
				this.rootStage.assetManager.finishLoading();
				return;
			}
			++i;
		}
	}

	private void unloadVoice() {
		for (String curFileName : this.talkVoiceList) {
			this.rootStage.assetManager.unload(curFileName);
			Logger.debug("unload voice:" + curFileName);
		}
		this.talkVoiceList.clear();
	}

	// -------------- 90番SE読み込み処理 ----------------//
	private void action90load() {
		// Covers the whole story in one pass, so SOUND_SE_VOICE steps find their voices already
		// loaded; finishLoading() blocks until they are.
		this.voice90List.clear();
		Logger.debug("action90load");
		for (StoryScript cur90Script : scriptArray) {
			if (cur90Script.action != SOUND_SE_VOICE) {
				continue;
			}
			String curFileName = cur90Script.talk_voice;
			if (curFileName == null || curFileName.isEmpty()) {
				continue;
			}
			curFileName = curFileName.replace(".wav", ".mp3");
			curFileName = "voice/" + curFileName;
			this.voice90List.add(curFileName);
			this.rootStage.assetManager.load(curFileName, Music.class);
			Logger.debug("load voice90:" + curFileName);
		}
		this.rootStage.assetManager.finishLoading();
	}

	private void action90unload() {
		Logger.debug("action90unload");
		for (String curFileName : this.voice90List) {
			this.rootStage.assetManager.unload(curFileName);
			Logger.debug("unload voice90:" + curFileName);
		}
		this.voice90List.clear();
	}

}
