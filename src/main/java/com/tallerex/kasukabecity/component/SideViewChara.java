/*
 * A character seen from the side that wanders left and right inside its parent. Three images of
 * the same chara (walking, standing and smiling) sit at the same spot, and their visibility
 * decides which one shows. Movement is built from scene2d actions. randomWalkAction chains a
 * random stop or walk with a step that schedules the next random walk, so once added the loop
 * keeps going. Walk steps run in a sequence that stands still while forceStopFlag is true.
 * firstMove sets that flag for half a second after its opening walk. Walk distance is scaled per
 * chara by move_type.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class SideViewChara extends AbstractComponent {
	/**
	 * Seconds per movement unit, so a walk of N units lasts N seconds.
	 */
	public static final float MOVE_TIME_UNIT = 1.f;
	/**
	 * Pixels per movement unit, before the chara's speed factor is applied.
	 */
	public static final int MOVE_UNIT = 75;

	public static final int MOVE_AMOUNT_MAX = 6;
	public static final int MOVE_AMOUNT_MIN = 3;
	public static final int STOP_AMOUNT_MAX = 6;
	public static final int STOP_AMOUNT_MIN = 4;

	private final RootStage rootStage;
	public final Chara chara;
	/**
	 * While this is true, walk steps built by stoppableSeqAction don't advance. Stops and
	 * firstMove keep running.
	 */
	public boolean forceStopFlag = false; // 禁止フラグ

	protected CharaImage walkingImage;
	protected CharaImage standingImage;
	protected CharaImage smileImage;

	public SideViewChara(RootStage rootStage, int charaId) {
		this.rootStage = rootStage;
		chara = CharaHolder.INSTANCE.findById(charaId);
		walkingImage = new CharaImage(rootStage.assetManager, chara, 1);
		standingImage = new CharaImage(rootStage.assetManager, chara, 6);
		smileImage = new CharaImage(rootStage.assetManager, chara, 8);
	}

	@Override
	public void init() {
		// All three images use the same scale so they line up when swapped.
		walkingImage.setScale(0.73170733f);
		addActor(walkingImage);
		PositionUtil.setAnchor(walkingImage, Align.bottomLeft, 0, 0);

		standingImage.setScale(0.73170733f);
		addActor(standingImage);
		PositionUtil.setAnchor(standingImage, Align.bottomLeft, 0, 0);

		smileImage.setScale(0.73170733f);
		addActor(smileImage);
		PositionUtil.setAnchor(smileImage, Align.bottomLeft, 0, 0);
		setWalking(false);
		// The component's size comes from the scaled walking image, and nextAction uses it for the
		// right-edge check.
		setSize(walkingImage.getWidth() * walkingImage.getScaleX(), walkingImage.getHeight() * walkingImage.getScaleY());
	}

	/**
	 * The smile image is always hidden here, so any call leaves either the walking or the standing
	 * image showing.
	 */
	public void setWalking(boolean walking) {
		walkingImage.setVisible(walking);
		standingImage.setVisible(!walking);
		smileImage.setVisible(false);
	}

	public void setSmile() {
		walkingImage.setVisible(false);
		standingImage.setVisible(false);
		smileImage.setVisible(true);
	}

	/**
	 * The smile image is not flipped. moveRight passes true and moveLeft passes false.
	 */
	public void setFlip(boolean flip) {
		walkingImage.setFlip(flip);
		standingImage.setFlip(flip);
	}

	/**
	 * Each round picks new random values from the current position. The trailing run adds a fresh
	 * action of the same kind, so the loop only ends if the actor's actions are cleared.
	 */
	public Action randomWalkAction() {
		return Actions.sequence(nextAction(), Actions.run(new Runnable() {
			@Override
			public void run() {
				addAction(randomWalkAction());
			}
		}));
	}

	public Action nextAction() {
		// 停止時間、移動量の設定
		int stopAmount = MathUtils.random(STOP_AMOUNT_MIN, STOP_AMOUNT_MAX);
		int moveAmount = MathUtils.random(MOVE_AMOUNT_MIN, MOVE_AMOUNT_MAX);

		// Stopping is always an option, so the list is never empty.
		Array<Action> possibleMoves = Array.with(new Action[] { stop(stopAmount) });
		// 左右ループ回避
		if (this.getX() - (moveAmount * MOVE_UNIT) > 0) {
			possibleMoves.add(moveLeft(moveAmount));
		}
		// Needs a parent. The comparison uses the parent's scaled width.
		float fieldW = getParent().getWidth() * getParent().getScaleX();
		float myW = getWidth() * this.getScaleX();
		// Right is offered only if the right edge stays inside the parent after the full distance;
		// for example, with a parent 800 wide, own width 60, x 400 and 4 units, 400 + 300 + 60 =
		// 760 < 800.
		if (getX() + (moveAmount * MOVE_UNIT) + myW < fieldW) {
			possibleMoves.add(moveRight(moveAmount));
		}
		// Picks uniformly among the one to three options.
		return possibleMoves.random();
	}

	/**
	 * amount is in seconds.
	 */
	public Action stop(int amount) {
		return Actions.sequence(Actions.run(new Runnable() {
			@Override
			public void run() {
				setWalking(false);
			}
		}), Actions.delay(amount));
	}

	public Action moveRight(int amount) {
		SequenceAction action = stoppableSeqAction();
		action.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				setWalking(true);
				setFlip(true);
			}
		}));
		// Distance is amount * 75 * the speed factor; for example, 4 units with move_type 1 walks
		// 150 pixels over 4 seconds.
		action.addAction(Actions.moveBy((amount * MOVE_UNIT) * getMoveSpeed(chara.move_type), 0, amount
				* MOVE_TIME_UNIT));
		return action;
	}

	public Action moveLeft(int amount) {
		SequenceAction action = stoppableSeqAction();
		action.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				setWalking(true);
				setFlip(false);
			}
		}));
		// Same as moveRight, with the distance negated.
		action.addAction(Actions.moveBy((amount * MOVE_UNIT) * getMoveSpeed(chara.move_type) * -1.f, 0, amount
				* MOVE_TIME_UNIT));
		return action;
	}

	/**
	 * Walks left 3 units (225 pixels times the speed factor) over 3 seconds, then switches to
	 * standing. It then holds forceStopFlag for 0.5 seconds, so any stoppable walk running
	 * alongside pauses during that time. This sequence is not stoppable itself, so it clears the
	 * flag on its own.
	 */
	public Action firstMove() {
		SequenceAction action = Actions.sequence();
		action.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				setWalking(true);
				setFlip(false);
			}
		}));
		action.addAction(Actions.moveBy((MOVE_UNIT * 3) * getMoveSpeed(chara.move_type) * -1.f, 0, 3 * MOVE_TIME_UNIT));
		action.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				stop(2);
				setWalking(false);
				forceStopFlag = true;
			}
		}));
		action.addAction(Actions.delay(0.5f));
		action.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				forceStopFlag = false;
			}
		}));
		return action;
	}

	public Action moveAction(float moveFirstX, float moveFirstY, float speed) {
		// Time is the straight-line distance divided by speed; for example, from (0,0) to (30,40)
		// at speed 100 takes 50 / 100 = 0.5 seconds. speed must be positive.
		float moveX = Math.abs(moveFirstX - this.getX());
		float moveY = Math.abs(moveFirstY - this.getY());
		float moveAmountLength = (float) Math.sqrt(Math.pow(moveX, 2) + Math.pow(moveY, 2));
		float moveTime = moveAmountLength / speed;
		return Actions.moveTo(moveFirstX, moveFirstY, moveTime);
	}

	// 停止することができるシーケンスアクション
	// forceStopFlagがtrueの時は進行しない
	private SequenceAction stoppableSeqAction() {
		// While the flag is set, returning false tells the actor the sequence isn't finished. The
		// dt of those frames is dropped, so the walk resumes where it paused.
		return new SequenceAction() {
			@Override
			public boolean act(float dt) {
				return forceStopFlag ? false : super.act(dt);
			}
		};
	}

	private static float getMoveSpeed(int move_type) {
		// Unknown move types fall back to full speed.
		switch (move_type) {
		case 0:
			return 1.f;
		case 1:
			return 0.5f;
		case 2:
			return 0.8f;
		default:
			return 1.f;
		}
	}
}
