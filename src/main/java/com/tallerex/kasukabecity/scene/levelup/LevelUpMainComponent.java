/*
 * Builds the level-up popup and then runs its short celebration animation. init lays out a
 * shadowed background, a scrolling row of new characters and decorations, a row of other rewards
 * with amounts, a receive button, the level label, an illustration and scroll arrows. init must
 * run before startStretchAnimation, which animates actors that init creates. One ItemBalloon is
 * shared by every long-press listener: a press shows it beside the item, and releasing, dragging
 * or scrolling hides it. Rewards flagged for a get effect are collected for callers through
 * getEffectTarget, and dispose releases the balloon and the receive button.
 */
package com.tallerex.kasukabecity.scene.levelup;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.ItemBalloon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.levelup.layout.DecoImageWrapper;
import com.tallerex.kasukabecity.scene.levelup.layout.ReceiveButton;
import com.tallerex.kasukabecity.scene.levelup.model.LevelUp;
import com.tallerex.kasukabecity.scene.levelup.model.Reward;
import com.tallerex.kasukabecity.scene.levelup.model.RewardChara;
import com.tallerex.kasukabecity.scene.levelup.model.UnlockedDeco;

public class LevelUpMainComponent extends AbstractComponent {
	/**
	 * AVAILABLE_ITEM_* size each cell of the upper scrolling row, and REWARD_* size the lower
	 * reward row and its cells.
	 */
	private static final float REWARDS_SPACE = 100;
	private static final float AVAILABLE_ITEMS_SPACE = 40;
	private static final float AVAILABLE_ITEM_WIDTH = 190;
	private static final float AVAILABLE_ITEM_HEIGHT = 250;
	private static final float REWARD_HEIGHT = 95;
	private static final float REWARD_ITEM_WIDTH = 60;
	private static final float REWARD_ITEM_HEIGHT = 80;

	/**
	 * Insets the horizontal bounds within which a decoration balloon is clamped.
	 */
	private static final float BALLOON_MARGIN = 5;

	private final RootStage rootStage;
	private final LevelUp levelUp;
	private final Runnable receiveAction;

	private AtlasImage bottomLeftChara;
	private AtlasImage kirakiraTopLeft;
	private AtlasImage kirakiraTopRight;
	
	/**
	 * Only the objects added here are disposed: the balloon and the receive button.
	 */
	private final Array<Disposable> autoDisposables = new Array<Disposable>();
	/**
	 * Filled only by createRewardContent during init, so it stays empty until init has run.
	 */
	private Array<Actor> effectTarget = new Array<Actor>();
	/**
	 * A single balloon serves every item, so a new long press first hides whatever it was showing.
	 */
	final ItemBalloon balloon;

	public LevelUpMainComponent(RootStage rootStage, LevelUp levelUp, Runnable receiveAction) {
		this.rootStage = rootStage;
		this.levelUp = levelUp;
		this.receiveAction = receiveAction;
		this.balloon = new ItemBalloon(rootStage);
		autoDisposables.add(balloon);
	}

	@Override
	public void init() {
		Group background = createStaticBackground();
		addActor(background);
		// The component size must be set before the content builders run, because they read
		// getWidth() for the scroll pane width and for reward balloon positions.
		setSize(background.getWidth(), background.getHeight());

		ScrollPaneH newItems = createNewItemContents();
		addActor(newItems);
		PositionUtil.setCenter(newItems, 0, 50);

		Group getItems = createRewardContents();
		addActor(getItems);
		PositionUtil.setAnchor(getItems, Align.center, -90, -180);

		ReceiveButton receiveButton = new ReceiveButton(rootStage, receiveAction);
		addActor(receiveButton);
		PositionUtil.setCenter(receiveButton, 250, -170);
		autoDisposables.add(receiveButton);
		
		LabelObject levelLabel = new LabelObject(LabelObject.FontType.BOLD, 56);
		levelLabel.setText(levelUp.getLevelAsString());
		levelLabel.setAlignment(Align.center);
		levelLabel.pack();
		addActor(levelLabel);
		PositionUtil.setAnchor(levelLabel, Align.top, -242, 2);
		
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		bottomLeftChara = new AtlasImage(atlas.findRegion("LvUP_illust_chara")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 5, -5);
				
				super.draw(batch, parentAlpha);
			}
		};
		bottomLeftChara.setScale(0.7f);
		bottomLeftChara.setOrigin(Align.bottom);
		addActor(bottomLeftChara);
		PositionUtil.setAnchor(bottomLeftChara, Align.bottomLeft, -60, -10);

		// 新規の表示アイテムx個の左右にスクロールの矢印を追加する
		getArrowsOf(newItems).addToSidesOf(this, -15, 0);
		
		// Added last so that scene2d draws it above every other child.
		this.addActor(balloon);
	}

	/**
	 * 演出アニメーションの開始。
	 * @param delay アニメーション開始までのディレイ。
	 */
	public void startStretchAnimation(float delay) {
		// The current scale is captured, so the pulse returns to 0.7 rather than 1. Each cycle
		// squashes Y to 0.686 for 0.02 s, holds 0.05 s, restores and holds again, giving 0.28 s
		// for two cycles.
		float scale = bottomLeftChara.getScaleX();
		final RepeatAction action = Actions.repeat(2,
			Actions.sequence(Actions.scaleTo(scale, scale * 0.98f, 0.02f), Actions.delay(0.05f),
				Actions.scaleTo(scale, scale, 0.02f), Actions.delay(0.05f)));
		bottomLeftChara.addAction(Actions.sequence(Actions.delay(delay), action));
		
		// The flowers shrink to 0.675 on both axes toward the origin corner set in
		// createStaticBackground. Each cycle is 0.54 s, so three cycles take 1.62 s after the
		// delay.
		scale = kirakiraTopLeft.getScaleX();
		final RepeatAction action2 = Actions.repeat(3,
			Actions.sequence(Actions.scaleTo(scale * 0.9f, scale * 0.9f, 0.02f), Actions.delay(0.25f),
				Actions.scaleTo(scale, scale, 0.02f), Actions.delay(0.25f)));
		kirakiraTopLeft.addAction(Actions.sequence(Actions.delay(delay), action2));
		
		scale = kirakiraTopRight.getScaleX();
		final RepeatAction action3 = Actions.repeat(3,
			Actions.sequence(Actions.scaleTo(scale * 0.9f, scale * 0.9f, 0.02f), Actions.delay(0.25f),
				Actions.scaleTo(scale, scale, 0.02f), Actions.delay(0.25f)));
		kirakiraTopRight.addAction(Actions.sequence(Actions.delay(delay), action3));
		
		// The voice starts at call time, not after the delay.
		rootStage.voiceManager.play("voice/shinchan_1128.mp3");
	}

	@Override
	public void dispose() {
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	public Array<Actor> getEffectTarget() {
		return effectTarget;
	}

	private Group createStaticBackground() {
		Group group = new Group();

		final AssetManager manager = rootStage.assetManager;
		final TextureAtlas community = manager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		final TextureAtlas lvup = manager.get("image/lvup.txt", TextureAtlas.class);
		final TextureAtlas saleBg = manager.get("image/sale_banner_ruby_bg.txt", TextureAtlas.class);

		AtlasImage bgImage = new AtlasImage(saleBg.findRegion("sale_banner_ruby_bg")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
				
				super.draw(batch, parentAlpha);
			}
		};
		group.addActor(bgImage);
		group.setSize(bgImage.getWidth(), bgImage.getHeight());
		PositionUtil.setAnchor(bgImage, Align.center, 0, 0);

		// Both corners use one region; the right copy is flipped to mirror the left.
		TextureAtlas.AtlasRegion kirakiraTex = community.findRegion("LvUP_illust_flower1");
		
		group.addActor(kirakiraTopLeft = new AtlasImage(kirakiraTex));
		kirakiraTopLeft.setScale(0.75f);
		// The offset grows with the region size: a region 200 wide gives sx = 200 * 0.25 + 30 =
		// 80.
		float sx = kirakiraTopLeft.getWidth() * 0.25f + 30;
		float sy = kirakiraTopLeft.getHeight() * 0.25f + 20;
		PositionUtil.setAnchor(kirakiraTopLeft, Align.topLeft, -sx, sy);
		// The inner corner becomes the origin, so the pulse shrinks the flower toward the window.
		kirakiraTopLeft.setOrigin(Align.bottomRight);

		group.addActor(kirakiraTopRight = new AtlasImage(kirakiraTex));
		kirakiraTopRight.setScale(0.75f);
		kirakiraTopRight.setFlip(true);
		sx = kirakiraTopRight.getWidth() * 0.25f + 30;
		sy = kirakiraTopRight.getHeight() * 0.25f + 20;
		PositionUtil.setAnchor(kirakiraTopRight, Align.topRight, sx, sy);
		kirakiraTopRight.setOrigin(Align.bottomLeft);

		AtlasImage logoImage = new AtlasImage(lvup.findRegion("LvUP_font_logo"));
		group.addActor(logoImage);
		PositionUtil.setAnchor(logoImage, Align.top, 35, 25);

		AtlasImage receiveGroupBg = new AtlasImage(community.findRegion("common_icon_masu1"));
		receiveGroupBg.setScale(0.8f);
		group.addActor(receiveGroupBg);
		PositionUtil.setAnchor(receiveGroupBg, Align.top, -240, 35);

		Image stretch = new Image(community.findRegion("LvUP_window_base", -1));
		stretch.setScale(5f / 7f);
		group.addActor(stretch);
		PositionUtil.setAnchor(stretch, Align.center, 0, -110);

		return group;
	}

	/**
	 * Characters come first and decorations after them in one row. The pane width depends on the
	 * size set in init.
	 */
	private ScrollPaneH createNewItemContents() {
		final HorizontalGroup contents = new HorizontalGroup();
		final Array<RewardChara> rewardCharas = levelUp.getRewardCharas();
		final Array<UnlockedDeco> unlockedDecos = levelUp.getUnlockedDecos();
		contents.space(AVAILABLE_ITEMS_SPACE);
		final ScrollPaneH scrollPane = new ScrollPaneH(rootStage, contents);
		scrollPane.setupFadeScrollBars(0, 0);

		for (final RewardChara rewardChara : rewardCharas) {
			Actor actor = createRewardCharaContent(rewardChara);
			contents.addActor(actor);
		}
		
		for(int i = 0; i < unlockedDecos.size; i++) {
			final UnlockedDeco unlockedDeco = unlockedDecos.get(i);
			// The index counts the characters before this decoration, so the balloon offset
			// matches the cell position. With two characters, decoration i = 1 gets index 3.
			contents.addActor(createDecoContent(unlockedDeco, rewardCharas.size + i, scrollPane));
		}

		contents.setSize(contents.getPrefWidth(), AVAILABLE_ITEM_HEIGHT);
		scrollPane.setSize(getWidth() - 150, AVAILABLE_ITEM_HEIGHT);
		
		// Scrolling hides any open balloon, since its position was fixed at press time.
		scrollPane.addListener(new DragListener() {

			@Override
			public void dragStart(InputEvent event, float x, float y, int pointer) {
				balloon.hide();
			}
			
		});
		
		return scrollPane;
	}
	
	private Group createRewardCharaContent(RewardChara rewardChara) {
		Group group = new Group();
		group.setSize(AVAILABLE_ITEM_WIDTH, AVAILABLE_ITEM_HEIGHT);

		Actor charaImage = rewardChara.createImage(rootStage.assetManager);
		group.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottom, 0, 30);
		// Fits the image into the cell. A 380 x 300 image first gets 190 / 380 = 0.5. Its height
		// of 300 exceeds 250 * 0.82 = 205, but min(0.5, 205 / 300 ≈ 0.68) keeps 0.5. Both checks
		// compare unscaled sizes.
		if (charaImage.getWidth() > AVAILABLE_ITEM_WIDTH) {
			charaImage.setScale(AVAILABLE_ITEM_WIDTH / charaImage.getWidth());
		}
		if (charaImage.getHeight() > (AVAILABLE_ITEM_HEIGHT * 0.82f)) {
			charaImage.setScale(Math.min(charaImage.getScaleY(), (AVAILABLE_ITEM_HEIGHT * 0.82f) / charaImage.getHeight()));
		}

		Actor getIconImage = rewardChara.createGetIcon(rootStage.assetManager);
		// Blinks forever on a 2.3 s cycle: 0.2 s fade out, 0.5 s hold, 0.2 s fade in, 1.4 s hold.
		getIconImage.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f), Actions.delay(1.4f))));
		group.addActor(getIconImage);
		PositionUtil.setAnchor(getIconImage, Align.bottom, 0, 0);

		return group;
	}
	
	private Group createDecoContent(final UnlockedDeco unlockedDeco, final int index, final ScrollPaneH parentScrollPane) {
		final Group group = new Group();
		group.setSize(AVAILABLE_ITEM_WIDTH, AVAILABLE_ITEM_HEIGHT);
		
		// This is the cell's x offset inside the row before scrolling, for example 3 * 190 = 570.
		final float xPos = index * AVAILABLE_ITEM_WIDTH;

		DecoImageWrapper decoImage = unlockedDeco.createImageWith(rootStage).to(group).scale(DecoImageWrapper.fitTo(AVAILABLE_ITEM_WIDTH, AVAILABLE_ITEM_HEIGHT - 30));
		PositionUtil.setAnchor(decoImage, Align.bottom, 0, 30);
		
		// In libGDX's ActorGestureListener the third argument is the long-press duration, so the
		// balloon appears after holding for 0.2 s.
		decoImage.addListener(new ActorGestureListener(15, 0.1f, 0.2f, 1) {
			
			@Override
			public boolean longPress(Actor actor, float x, float y) {
				if (balloon.isVisible()) {
					balloon.hide();
				}

				// Treats the component as horizontally centred in the game area. The right bound
				// mirrors the left and leaves room for the balloon's width.
				final float screenPosLeftX = (RootStage.GAME_WIDTH - getWidth()) / 2 + BALLOON_MARGIN;
				final float screenPosRightX = (RootStage.GAME_WIDTH - screenPosLeftX - balloon.getWidth());
				
				// Converts the touch into screen space: component left edge plus cell offset,
				// minus the current scroll, plus half the scaled touch x.
				float balloonX = (x * actor.getScaleX()) / 2 + screenPosLeftX + xPos - (parentScrollPane.getScrollX()) - BALLOON_MARGIN;
				float balloonY = (RootStage.GAME_HEIGHT + getWidth()) / 2f - 40 - balloon.getHeight();

				// SafeArea内に捕まるように
				if(balloonX < screenPosLeftX) {
					balloonX = screenPosLeftX;
				} else if(balloonX > screenPosRightX) {
					balloonX = screenPosRightX;
				}
				
				// フキダシが上限の高さを超えないように抑える
				float deltaY = (RootStage.GAME_HEIGHT - AVAILABLE_ITEM_HEIGHT) / 2 + 70 + y * actor.getScaleY();
				// This keeps the lower of the two heights. A press low on the image moves the
				// balloon down with the finger.
				if (!(deltaY > balloonY)) {
					balloonY = deltaY;
				}
				
				balloon.show(unlockedDeco, balloonX, balloonY);
				
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				balloon.hide();
			}
			
		});
		
		decoImage.addListener(new DragListener() {

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer) {
				balloon.hide();
			}
			
		});
		

		AtlasImage newIcon = createNewIcon();
		group.addActor(newIcon);
		PositionUtil.setAnchor(newIcon, Align.bottom, 0, 0);

		return group;
	}
	
	private AtlasImage createNewIcon() {
		final TextureAtlas icon = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		
		AtlasImage newIcon = new AtlasImage(icon.findRegion("common_icon_new"));
		newIcon.setScale(0.7f);
		newIcon.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f), Actions.delay(1.4f))));
		
		return newIcon;
	}

	/**
	 * Rewards that cannot be shown are skipped here. The row is then sized to its preferred width
	 * at the fixed reward height.
	 */
	private Group createRewardContents() {
		final HorizontalGroup contents = new HorizontalGroup();
		contents.space(REWARDS_SPACE);

		final Array<Reward> rewards = levelUp.getRewardsExceptForChara();
		for (int i = 0; i < rewards.size; i++) {
			final Reward reward = rewards.get(i);
			// i still counts skipped rewards, so the balloon offset follows the position in the
			// full list, not in the visible row.
			Actor actor = createRewardContent(reward, i);
			if(actor != null) {
				contents.addActor(actor);
			}
		}

		contents.setSize(contents.getPrefWidth(), REWARD_HEIGHT);
		return contents;
	}

	private Actor createRewardContent(final Reward reward, final int index) {
		if (!reward.canShow()) {
			return null;
		}

		Group group = new Group();
		group.setSize(REWARD_ITEM_WIDTH, REWARD_ITEM_HEIGHT);

		final TextureAtlas itemAtlas = rootStage.assetManager.get(reward.getAtlas(), TextureAtlas.class);
		TextureAtlas.AtlasRegion itemRegion = itemAtlas.findRegion(reward.getRegion());
		
		AtlasImage itemImage = new AtlasImage(itemRegion) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.35f, 5, -5);
				
				super.draw(batch, parentAlpha);
			}
		};
		// Only images wider than the reward's own width are shrunk; narrower ones keep scale 1.
		if (itemImage.getWidth() > reward.getWidth()) {
			itemImage.setScale(reward.getWidth() / itemImage.getWidth());
		}
		group.addActor(itemImage);
		PositionUtil.setAnchor(itemImage, Align.bottom, 0, 35);

		if (reward.isGetEffect()) {
			// The reward is attached as the user object so that whoever consumes getEffectTarget
			// can recover it from the actor.
			itemImage.setUserObject(reward);
			effectTarget.add(itemImage);
		}

		if (reward.hasPop()) {
			// Reward cells are treated as thirds of the component width: index 2 in a component
			// 600 wide gives 2 * 600 / 3 = 400.
			final float posX = index * getWidth() / 3;
			itemImage.addListener(new ActorGestureListener(15, 0.1f, 0.2f, 1) {
				@Override
				public boolean longPress(Actor actor, float x, float y) {
					if (balloon.isVisible()) {
						balloon.hide();
					}
					
					// Centres the balloon on the touch point within the assumed cell position,
					// with no clamping to the screen.
					float balloonX = (RootStage.GAME_WIDTH - getWidth()) / 2 + posX - balloon.getWidth() / 2 + x * actor.getScaleX();
					float balloonY = (RootStage.GAME_HEIGHT - REWARD_HEIGHT) / 2 - 140 + y * actor.getScaleY();
					
					balloon.show(reward, balloonX, balloonY);

					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					balloon.hide();
				}
			});
			// Like decorations, a drag that ends on the image also hides the balloon.
			itemImage.addListener(new DragListener() {
				@Override
				public void dragStop(InputEvent event, float x, float y, int pointer) {
					balloon.hide();
				}
			});
		}

		if (reward.isNewItem()) {
			AtlasImage newIcon = createNewIcon();
			group.addActor(newIcon);
			PositionUtil.setAnchor(newIcon, Align.center, 0, 10);
		}

		LabelObject labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 22);
		labelObject.setText("+" + reward.getAmount());
		labelObject.setAlignment(Align.center);
		labelObject.setSize(labelObject.getPrefWidth(), labelObject.getPrefHeight());
		group.addActor(labelObject);
		PositionUtil.setAnchor(labelObject, Align.bottom, 0, 0);

		return group;
	}

	// 左右にボタン
	private static ArrowGroup getArrowsOf(ScrollPaneH scrollPane) {
		// Slot 0 is taken as the left arrow and slot 1 as the right. Group.addActor in ArrowGroup
		// moves them out of the pane into this component.
		AtlasImage[] atlasImages = scrollPane.getAtlasImageArrows();
		AtlasImage leftArrow = atlasImages[0];
		AtlasImage rightArrow = atlasImages[1];
		return new ArrowGroup(leftArrow, rightArrow);
	}

	private static class ArrowGroup {
		private AtlasImage left;
		private AtlasImage right;

		ArrowGroup(AtlasImage left, AtlasImage right) {
			this.left = left;
			this.right = right;
		}

		/**
		 * The x offset is negated for the right arrow, so the two placements mirror each other.
		 * The second argument is used as the y offset for both arrows.
		 */
		public void addToSidesOf(Group parent, float adjustXLeft, float adjustXRight) {
			parent.addActor(left);
			PositionUtil.setAnchor(left, Align.left, adjustXLeft, adjustXRight);
			parent.addActor(right);
			PositionUtil.setAnchor(right, Align.right, -adjustXLeft, adjustXRight);
		}
	}

	/**
	 * Exposes the reward cell width, 60, to code outside this component.
	 */
	public static float getRewardItemWidth() {
		return REWARD_ITEM_WIDTH;
	}
}
