/*
 * Builds a full-screen curtain effect from numbered atlas regions. During init a subclass's
 * parallel arrays (alignments, spaces, scales, sounds, offsets) place one hidden image per
 * alignment, and the whole animation is attached as a single action. That action closes the
 * curtains, then two colored half-screen rectangles slide together over them. Next it runs an
 * optional hook, opens in reverse order and disposes the rectangles before the component removes
 * itself. The enum decides the timing of close and open, and hooks let subclasses add actions
 * after closing, while opening and at the end.
 */
package com.tallerex.kasukabecity.component.curtain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class LayoutableCurtainAnimation extends AbstractComponent {

	/**
	 * Each constant splits the given duration into one time slot per curtain plus half a slot for
	 * the background rectangles.
	 */
	public enum CurtainOpenCloseActionFactory {
		QUICK {
			private final static float curtainMoveDurationPercentage = 0.9f;

			@Override
			public Action createCloseAction(final LayoutableCurtainAnimation animation, final float duration) {
				final Array<AtlasImage> curtainList = animation.curtainList;

				// The n curtain slots plus a half slot for the background fill the duration
				// exactly. With 6 curtains and 2 s, a slot is 2 / 6.5 ≈ 0.308 s, the move takes ≈
				// 0.277 s and the background 0.154 s.
				final float frameDuration = duration / (curtainList.size + 0.5f);
				final float curtainMoveDuration = frameDuration * curtainMoveDurationPercentage;

				SequenceAction closeAction = Actions.sequence();
				// カーテンが閉じる
				for (int i = curtainList.size - 1; i >= 0; i--) {
					final AtlasImage image = curtainList.get(i);
					final int imageAlign = animation.getImageAligns()[i];
					final String sound = animation.getSounds()[i];
					// Both runnables fire together at the start of the slot, so the sound plays as
					// the move begins; the delay only sets the slot length.
					closeAction.addAction(Actions.parallel(Actions.run(new Runnable() {
						@Override
						public void run() {
							image.setVisible(true);
							// The image is still at its laid-out spot here, which is recorded as
							// the target before it jumps off screen and slides back.
							float x = image.getX();
							float y = image.getY();
							Vector2 position = animation.getOutOfBorderPosition(image, imageAlign);
							image.setPosition(position.x, position.y);
							MoveToAction action = Actions.moveTo(x, y, curtainMoveDuration, Interpolation.pow2Out);
							image.addAction(action);
						}
					}), Actions.delay(frameDuration), Actions.run(new Runnable() {
						@Override
						public void run() {
							if (sound != null) {
								animation.rootStage.seManager.play(sound);
							}
						}
					})));
				}

				//背景を出現させる
				closeAction.addAction(animation.getCloseBackGroundAction(frameDuration / 2));
				return closeAction;
			}

			@Override
			public Action createOpenAction(final LayoutableCurtainAnimation animation, final float duration) {
				final Array<AtlasImage> curtainList = animation.curtainList;

				final float frameDuration = duration / (curtainList.size + 0.5f);
				final float curtainMoveDuration = frameDuration * curtainMoveDurationPercentage;

				SequenceAction openAction = Actions.sequence();

				//背景が開く
				openAction.addAction(animation.getOpenBackgroundAction(frameDuration / 2));
				// カーテンが開く
				for (int i = 0; i < curtainList.size; i++) {
					// Opening walks from the first curtain to the last, after the background has
					// slid away, so the last curtain to close is the first to open.
					final AtlasImage image = curtainList.get(i);
					final int imageAlign = animation.getImageAligns()[i];
					final String sound = animation.getSounds()[i];
					openAction.addAction(Actions.parallel(Actions.run(new Runnable() {
						@Override
						public void run() {
							Vector2 position = animation.getOutOfBorderPosition(image, imageAlign);
							// The curtain stays visible but ends off screen; opening uses linear
							// motion, while closing eases out.
							MoveToAction action = Actions.moveTo(position.x, position.y, curtainMoveDuration);
							image.addAction(action);
						}
					}), Actions.delay(frameDuration), Actions.run(new Runnable() {
						@Override
						public void run() {
							// Subclasses that set isEnabledSeInOpening to false keep the opening
							// silent even where a sound is listed.
							if (animation.isEnabledSeInOpening && sound != null) {
								animation.rootStage.seManager.play(sound);
							}
						}
					})));
				}
				return openAction;
			}
		},
		SMOOTH {
			//カーテン1枚の動作時間のうち、次のカーテンが動作を開始するまでの間隔の割合
			//1未満だと前のカーテンが動き終わる前に次のカーテンが動き始める
			private final static float intervalPercentage = 0.66f;

			@Override
			public Action createCloseAction(final LayoutableCurtainAnimation animation, final float duration) {
				final Array<AtlasImage> curtainList = animation.curtainList;

				// Each move lasts a full frame, but the next one starts after only 0.66 of a
				// frame, so moves overlap. With 6 curtains and 2 s: 5.5 × 0.66 + 1 = 4.63, a frame
				// ≈ 0.432 s, a slot ≈ 0.285 s.
				final float frameDuration = duration / ((curtainList.size - 0.5f) * intervalPercentage + 1);
				final float curtainMoveDuration = frameDuration;

				SequenceAction closeAction = Actions.sequence();
				// カーテンが閉じる
				for (int i = curtainList.size - 1; i >= 0; i--) {
					final AtlasImage image = curtainList.get(i);
					final int imageAlign = animation.getImageAligns()[i];
					final String sound = animation.getSounds()[i];
					// Unlike QUICK, the closing move here uses linear motion.
					closeAction.addAction(Actions.parallel(Actions.run(new Runnable() {
						@Override
						public void run() {
							image.setVisible(true);
							float x = image.getX();
							float y = image.getY();
							Vector2 position = animation.getOutOfBorderPosition(image, imageAlign);
							image.setPosition(position.x, position.y);
							MoveToAction action = Actions.moveTo(x, y, curtainMoveDuration);
							image.addAction(action);
						}
					}), Actions.delay(frameDuration * intervalPercentage), Actions.run(new Runnable() {
						@Override
						public void run() {
							if (sound != null) {
								animation.rootStage.seManager.play(sound);
							}
						}
					})));
				}

				//背景を出現させる
				closeAction.addAction(animation.getCloseBackGroundAction(frameDuration / 2));
				return closeAction;
			}

			@Override
			public Action createOpenAction(final LayoutableCurtainAnimation animation, final float duration) {
				final Array<AtlasImage> curtainList = animation.curtainList;

				final float frameDuration = duration / ((curtainList.size - 0.5f) * intervalPercentage + 1);
				final float curtainMoveDuration = frameDuration;

				SequenceAction openAction = Actions.sequence();

				//背景が開く
				openAction.addAction(animation.getOpenBackgroundAction(frameDuration / 2));
				// カーテンが開く
				for (int i = 0; i < curtainList.size; i++) {
					final AtlasImage image = curtainList.get(i);
					final int imageAlign = animation.getImageAligns()[i];
					final String sound = animation.getSounds()[i];
					openAction.addAction(Actions.parallel(Actions.run(new Runnable() {
						@Override
						public void run() {
							Vector2 position = animation.getOutOfBorderPosition(image, imageAlign);
							MoveToAction action = Actions.moveTo(position.x, position.y, curtainMoveDuration);
							image.addAction(action);
						}
					}), Actions.delay(frameDuration * intervalPercentage), Actions.run(new Runnable() {
						@Override
						public void run() {
							if (animation.isEnabledSeInOpening && sound != null) {
								animation.rootStage.seManager.play(sound);
							}
						}
					})));
				}
				return openAction;
			}
		};

		public abstract Action createCloseAction(LayoutableCurtainAnimation animation, float duration);

		public abstract Action createOpenAction(LayoutableCurtainAnimation animation, float duration);
	}

	protected final RootStage rootStage;
	protected final float totalDuration;
	protected final TextureAtlas atlas;
	/**
	 * Chosen once in the constructor and used for both the close and open halves; QUICK is the
	 * default.
	 */
	private final CurtainOpenCloseActionFactory curtainOpenCloseActionFactory;
	/**
	 * Set by the final dispose action, so that a later dispose call does not dispose the
	 * rectangles a second time.
	 */
	boolean isDisposed = false;
	/**
	 * These stay null until the closing background action runs, and are only filled in by
	 * makeBackgroundRects.
	 */
	protected FillRectObject leftRect, rightRect;
	protected boolean isEnabledSeInOpening = true;

	/**
	 * Index i holds curtain i; images are added to the group in this order, so later ones draw
	 * above earlier ones.
	 */
	protected Array<AtlasImage> curtainList;

	public LayoutableCurtainAnimation(RootStage rootStage, float totalDuration, TextureAtlas atlas) {
		this(rootStage, totalDuration, atlas, CurtainOpenCloseActionFactory.QUICK);
	}

	public LayoutableCurtainAnimation(RootStage rootStage, float totalDuration, TextureAtlas atlas, CurtainOpenCloseActionFactory curtainOpenCloseActionFactory) {
		this.rootStage = rootStage;
		this.totalDuration = totalDuration;
		this.atlas = atlas;
		this.curtainOpenCloseActionFactory = curtainOpenCloseActionFactory;
	}

	@Override
	public void init() {
		// Curtain spaces and off-screen positions are computed from this size, so it must be set
		// before the images are laid out.
		setSize(rootStage.getWidth(), rootStage.getHeight());
		Group group = new Group();
		group.setSize(getWidth(), getHeight());
		addActor(group);
		PositionUtil.setCenter(group, 0, 0);
		initCurtainImages(group);
		addAction(createAnimationAction());
	}

	/**
	 * Every array a subclass returns must be at least as long as getImageAligns, which sets the
	 * curtain count.
	 */
	private void initCurtainImages(Group group) {
		int length = getImageAligns().length;
		String curtain = getCurtainBaseName();
		curtainList = new Array<AtlasImage>(length);
		for (int i = 0; i < length; i++) {
			// Region numbers run backwards: with 6 curtains, index 0 uses region 6 and index 5
			// uses region 1.
			AtlasImage atlasImage = new AtlasImage(atlas.findRegion(curtain, length - i));
			curtainList.add(atlasImage);
			group.addActor(atlasImage);
			atlasImage.setScale(getImageScales()[i]);
			int align = getImageAligns()[i];
			// The offset uses the scaled size, so the scale must be set before this call.
			Vector2 offset = calcOffset(atlasImage, align, getImageSpaces()[i]);
			offset.x += getSpecialOffsets()[i].x;
			offset.y += getSpecialOffsets()[i].y;
			PositionUtil.setAnchor(atlasImage, align, offset.x, offset.y);
			atlasImage.setVisible(false);
		}
	}

	/**
	 * Returns how far the anchored image is pushed outward along each aligned side. It is the
	 * scaled size minus the requested space, in pixels. For example, a 400-pixel-wide image at
	 * scale 1 with space 0.45 on a 1024-pixel-wide component gives 400 − 460.8 = −60.8, negated
	 * for left. Sides not in the alignment get 0.
	 */
	private Vector2 calcOffset(AtlasImage image, int align, Vector2 space) {
		Vector2 result = new Vector2();
		float xSpace = getWidth() * space.x; // align左右時の隙間
		float ySpace = getHeight() * space.y; // align上下時の隙間

		// 隙間の設定
		float imageW = image.getWidth() * image.getScaleX();
		float xOffset = imageW - xSpace;
		if ((align & Align.left) > 1) {
			result.x = -xOffset;
		} else if ((align & Align.right) > 1) {
			result.x = xOffset;
		}

		float imageH = image.getHeight() * image.getScaleY();
		float yOffset = imageH - ySpace;
		if ((align & Align.bottom) > 1) {
			result.y = -yOffset;
		} else if ((align & Align.top) > 1) {
			result.y = yOffset;
		}

		return result;
	}

	/**
	 * カーテンイメージのベース名<br>
	 * 画像はこのベース名に数字をつけたもの<br>
	 * 例・ベース名：hoge_curtain<br>
	 * _1,_2,_3,...と連番が振られている前提
	 */
	protected abstract String getCurtainBaseName();

	/** 画像の位置 */
	protected abstract int[] getImageAligns();

	protected abstract Vector2[] getImageSpaces();

	/** 画像の大きさ */
	protected abstract float[] getImageScales();

	protected abstract String[] getSounds();

	/** カーテンの初期位置の微調整 */
	protected abstract Vector2[] getSpecialOffsets();

	/** カーテンが閉じて開くまでの一連のアニメーション */
	private SequenceAction createAnimationAction() {
		SequenceAction action = Actions.sequence();

		// Close and open each get half of totalDuration. Subclass hook actions add their own time
		// on top, which is why subclasses shorten totalDuration first.
		float duration = (totalDuration) / 2;

		//カーテンを閉じる
		action.addAction(curtainOpenCloseActionFactory.createCloseAction(this, duration));

		//閉じきった後の演出
		Action closedAction = onClosedCurtain();
		if (null != closedAction) {
			action.addAction(closedAction);
		}

		//カーテンを開ける&アニメーション完了後の処理
		{
			Action startToOpenAction = onStartToOpen();
			if (startToOpenAction != null) {
				// The hook action runs alongside the opening rather than before it.
				action.addAction(Actions.parallel(curtainOpenCloseActionFactory.createOpenAction(this, duration), startToOpenAction));
			} else {
				action.addAction(curtainOpenCloseActionFactory.createOpenAction(this, duration));
			}
			Action completeAction = onAnimationComplete();
			// This comes last in the sequence, so the rectangles it disposes were already created
			// by the closing background action.
			RunnableAction disposeAction = Actions.run(new Runnable() {
				@Override
				public void run() {
					leftRect.dispose();
					rightRect.dispose();
					isDisposed = true;
					LayoutableCurtainAnimation.this.remove();
				}
			});

			if (null != completeAction) {
				action.addAction(Actions.sequence(completeAction, disposeAction));
			} else {
				action.addAction(disposeAction);
			}
		}
		return action;
	}

	//閉じきった作用の後から呼ばれる
	protected Action onClosedCurtain() {
		return null;
	}

	//アニメーション終了のタイミングで呼ばれる
	protected Action onAnimationComplete() {
		return null;
	}

	//カーテンが開き始めるタイミングの作用
	protected Action onStartToOpen() {
		return null;
	}

	//カーテンが画面外に出る位置を返す
	Vector2 getOutOfBorderPosition(AtlasImage image, int align) {
		// A bottom-aligned image exits below the screen; any other alignment exits above. Only
		// left or right moves it sideways. For a right-aligned 200-pixel image at scale 1.5 on a
		// 1024-pixel width, x = 1024 + 200 × 0.5 = 1124.
		Vector2 result = new Vector2();
		if ((align & Align.left) > 0) {
			result.x = -image.getWidth() * image.getScaleX();
		} else if ((align & Align.right) > 0) {
			result.x = getWidth() + image.getWidth() * (image.getScaleX() - 1);
		} else {
			result.x = image.getX();
		}
		if ((align & Align.bottom) > 0) {
			result.y = -image.getHeight() * image.getScaleY();
		} else {
			result.y = getHeight() + image.getHeight() * (image.getScaleY() - 1);
		}
		return result;
	}

	//背景色
	protected abstract Color getBackgroundColor();

	/**
	 * The parallel delay holds the sequence for the slide duration, because the runnable itself
	 * returns at once.
	 */
	Action getCloseBackGroundAction(final float duration) {
		return Actions.parallel(Actions.run(new Runnable() {
			@Override
			public void run() {
				makeBackgroundRects(duration);
			}
		}), Actions.delay(duration));
	}

	//背景の四角を作る
	void makeBackgroundRects(final float duration) {
		// Each rectangle covers half the screen. It starts just outside its own edge and slides
		// inward by its width, so the two meet at the center.
		Color color = getBackgroundColor();
		leftRect = new FillRectObject(color);
		rightRect = new FillRectObject(color);
		leftRect.setSize(getWidth() / 2, getHeight());
		rightRect.setSize(getWidth() / 2, getHeight());
		leftRect.setX(-leftRect.getWidth());
		rightRect.setX(getWidth());
		// Both are inserted right after curtain 0, so they draw above it but beneath every other
		// curtain. This needs a non-empty curtain list whose first image has a parent.
		curtainList.get(0).getParent().addActorAfter(curtainList.get(0), leftRect);
		curtainList.get(0).getParent().addActorAfter(curtainList.get(0), rightRect);
		leftRect.addAction(Actions.moveBy(leftRect.getWidth(), 0, duration));
		rightRect.addAction(Actions.moveBy(-rightRect.getWidth(), 0, duration));
	}

	/**
	 * This assumes the close half has already created both rectangles; each slides back out by its
	 * own width.
	 */
	Action getOpenBackgroundAction(final float duration) {
		return Actions.parallel(Actions.run(new Runnable() {
			@Override
			public void run() {
				leftRect.addAction(Actions.moveBy(-leftRect.getWidth(), 0, duration));
				rightRect.addAction(Actions.moveBy(rightRect.getWidth(), 0, duration));
			}
		}), Actions.delay(duration));
	}

	/**
	 * Covers removal before the animation finishes: rectangles that were never created are
	 * skipped, and ones already disposed by the final action are not disposed again.
	 */
	@Override
	public void dispose() {
		if (!isDisposed) {
			if (leftRect != null) {
				leftRect.dispose();
			}
			if (rightRect != null) {
				rightRect.dispose();
			}
		}
	}
}
