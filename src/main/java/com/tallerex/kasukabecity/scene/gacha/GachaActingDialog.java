/*
 * Plays the gacha reveal one obtained item at a time. init builds a dimming backdrop, a halo and a
 * full-screen tap area, then starts the first item's ItemGetAnimation. Each tap either skips the
 * running animation, when skipping is allowed, or, once the animation has finished, disposes it
 * and starts the next index. After the last item, any items the model marks for transforming are
 * listed in a DuplicatedResultsDialog. A GachaBonusDialog follows when the bonus coupon has a
 * positive value, and then the dialog closes. nextShownItemIndex and currentItemGetAnimation are
 * the state that ties tap handling to this sequence.
 */
package com.tallerex.kasukabecity.scene.gacha;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.curtain.BuriBuriZaemonCurtainAnimation;
import com.tallerex.kasukabecity.component.dialog.DuplicatedResultsDialog;
import com.tallerex.kasukabecity.component.effect.HaloEffectObject;
import com.tallerex.kasukabecity.component.effect.KiraKiaraFlareEffectObject;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.gacha.component.GachaResultWindow;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaActingDialogModel;

public class GachaActingDialog extends SceneObject {
	/**
	 * Answers ownership, rarity and transform questions for each item; showNext calls
	 * checkPossessed on every item after it is shown, before the next item is judged by
	 * hasAlreadyOwned.
	 */
	final GachaActingDialogModel model;

	protected final FarmScene farmScene;

	/** 次に表示するアイテム取得演出のインデックス */
	private int nextShownItemIndex;

	/** 画面アニメ中のコンポーネント */
	private ItemGetAnimation currentItemGetAnimation;

	/** 背景タップを受け付けるアクター */
	private Actor wholeTapArea;

	/** アニメーションをスキップ可能か */
	private boolean isAllowedToSkipAnimation = true;
	/** 変換されたアイテムリスト */
	private final Array<ItemModel> transformedItems;
	/** ガチャのボーナス報酬 */
	private final Coupon bonusCoupon;

	protected HaloEffectObject haloEffectObject;

	protected FillRectObject background;

	public GachaActingDialog(RootStage rootStage, FarmScene farmScene, Array<Integer> characterIds, Coupon bonusCoupon, ItemModel... obtaindedItems) {
		super(rootStage, false);
		this.model = new GachaActingDialogModel(characterIds, obtaindedItems);
		this.farmScene = farmScene;
		transformedItems = new Array<>();
		this.bonusCoupon = bonusCoupon;
	}

	public void setAllowedToSkipAnimation(boolean isAllowedToSkipAnimation) {
		this.isAllowedToSkipAnimation = isAllowedToSkipAnimation;
	}

	public boolean isAllowedToSkipAnimation() {
		return isAllowedToSkipAnimation;
	}

	@Override
	protected void init(Group group) {
		background = new FillRectObject(0f, 0f, 0f, 0.5f);
		background.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		autoDisposables.add(background);
		group.addActor(background);
		PositionUtil.setCenter(background, 0f, 0f);

		// The halo stays hidden until a curtain starts opening or the animation is skipped, and is
		// hidden again between items.
		group.addActor(haloEffectObject = new HaloEffectObject(rootStage));
		PositionUtil.setCenter(haloEffectObject, 0f, 0f);
		haloEffectObject.setScale(1.7f);
		haloEffectObject.setVisible(false);
		autoDisposables.add(haloEffectObject);

		// A plain Actor that draws nothing, sized to the whole game area so that a tap anywhere
		// reaches onTap.
		wholeTapArea = new Actor();
		wholeTapArea.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		wholeTapArea.setTouchable(Touchable.enabled);
		group.addActor(wholeTapArea);
		PositionUtil.setCenter(wholeTapArea, 0f, 0f);
		wholeTapArea.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				onTap();
			}
		});

		// init assumes at least one obtained item, because with an empty array index 0 is out of
		// range.
		showActingAnimationOfIndex(0);
	}

	/**
	 * Advances nextShownItemIndex before building the animation and hides the backdrop so the
	 * curtain plays without it. The runnable passed along re-shows the backdrop and halo when the
	 * curtain starts opening. With 3 items, index 2 is the last one, since 3 - 1 == 2.
	 */
	void showActingAnimationOfIndex(int index) {
		final ItemModel item = model.getObtaindedItems()[index];

		nextShownItemIndex = index + 1;

		background.setVisible(false);
		final boolean isNewItem = !model.hasAlreadyOwned(item);
		final boolean isLastItem = (model.getObtaindedItems().length - 1) == index;
		final boolean isSuperRare = model.isSuperRare(item);
		final boolean showsWithSuperRareAnimation = model.showsWithSuperRareAnimation(item);
		final RunnableAction showsBackgroundIfAllowedToSkip = Actions.run(new Runnable() {
			@Override
			public void run() {
				// カーテンが開き始めたら背景とハローを表示
				background.setVisible(true);
				haloEffectObject.setVisible(true);
			}
		});
		currentItemGetAnimation = new ItemGetAnimation(rootStage, item, isNewItem, isLastItem, isSuperRare, showsWithSuperRareAnimation, showsBackgroundIfAllowedToSkip);
		// Disabling touch on the animation keeps it from catching taps meant for wholeTapArea.
		currentItemGetAnimation.setTouchable(Touchable.disabled);
		contentLayer.addActor(currentItemGetAnimation);
	}

	/** アイテム取得演出の背景タップ時の処理。<br>
	 * 演出完了時  => 次の結果表示 or ダイアログクローズ<br>
	 * 演出中 => スキップ可能なら演出をスキップ */
	protected void onTap() {
		// While the animation is still running, a tap never advances: it skips when allowed and is
		// otherwise ignored. A skip shows the backdrop and halo here because the curtain's opening
		// action will not run once the curtain is removed.
		if (!currentItemGetAnimation.hasFinishedAnimation()) {
			if (isAllowedToSkipAnimation) {
				background.setVisible(true);
				haloEffectObject.setVisible(true);
				currentItemGetAnimation.skipAnimation();

			}
			return;
		}

		// The halo is hidden before the next item so that it reappears only when that item's
		// curtain opens.
		haloEffectObject.setVisible(false);
		rootStage.seManager.play("se/ok.mp3");
		showNext();
	}

	private void showNext() {

		// 現在のアイテムを表示から削除して消す
		currentItemGetAnimation.remove();
		// shownItem is a final field, so it can still be read after the animation has been removed
		// and disposed.
		currentItemGetAnimation.dispose();

		// 変換対象のアイテムを記録
		ItemModel currentItem = currentItemGetAnimation.shownItem;

		// shouldTransform is asked before checkPossessed records the item, so it sees the
		// possession state as it was before this item.
		if (model.shouldTransform(currentItem)) {
			transformedItems.add(currentItem);
		}
		model.checkPossessed(currentItem.id);

		// With 3 items, after index 2 is shown nextShownItemIndex is 3, which is not below 3, so
		// the closing branch runs.
		if (nextShownItemIndex < model.getObtaindedItems().length) {
			showActingAnimationOfIndex(nextShownItemIndex);
		} else {
			// 全アイテム表示後、変換アイテムがなければボーナスダイアログ表示またはクローズ
			if (transformedItems.size == 0) {
				// A bonus dialog appears only for a non-null coupon with a value above zero; a
				// value of 0 closes the dialog straight away.
				if (bonusCoupon != null && 0 < bonusCoupon.value) {
					// 報酬がある場合はアイテム報酬ダイアログの表示
					new GachaBonusDialog(rootStage, bonusCoupon) {
						@Override
						public void closeScene() {
							// 同時にアニメーションしないようにする
							useAnimation = false;
							// Both dialogs skip their closing animation, so the bonus dialog and
							// this dialog disappear in the same step: the bonus dialog closes
							// first, then this one.
							GachaActingDialog.this.useAnimation = false;
							super.closeScene();
							GachaActingDialog.this.closeScene();
						}
					}.showScene(this);
					return;
				}
				closeScene();
				return;

			}
			DuplicatedResultsDialog duplicatedResultsDialog = new DuplicatedResultsDialog(rootStage, transformedItems) {
				@Override
				protected void onClickedOkButton() {
					GachaActingDialog.this.rootStage.seManager.play("se/ok.mp3");
					// The OK button repeats the same bonus-or-close choice as the branch with no
					// transformed items.
					if (bonusCoupon != null && 0 < bonusCoupon.value) {
						// 報酬がある場合はアイテム報酬ダイアログの表示
						new GachaBonusDialog(GachaActingDialog.this.rootStage, bonusCoupon) {
							@Override
							public void closeScene() {
								// 同時にアニメーションしないようにする
								useAnimation = false;
								GachaActingDialog.this.useAnimation = false;
								super.closeScene();
								GachaActingDialog.this.closeScene();
							}
						}.showScene(GachaActingDialog.this);
					} else {
						GachaActingDialog.this.closeScene();
					}

				}
			};
			contentLayer.addActor(duplicatedResultsDialog);
			// Registered so that it is disposed along with this scene.
			autoDisposables.add(duplicatedResultsDialog);
			// 背景タップを無効化
			wholeTapArea.setTouchable(Touchable.disabled);
			duplicatedResultsDialog.setScale(0.7f);
			PositionUtil.setCenter(duplicatedResultsDialog, 0f, 0f);
		}
	}

	@Override
	protected void dispose() {

	}

	/**
	 * Back input is ignored, so the dialog closes only through the tap sequence and the dialogs
	 * that follow it.
	 */
	@Override
	protected void onBack() {

	}

	/**
	 * One item's reveal. A result window starts at scale 0 beneath a curtain. When the curtain
	 * starts opening, the phase becomes OPENING and the window scales to 1 over 1.5 s. On
	 * completion the phase becomes FINISHED, the item's voice plays, the hop starts after 0.15 s
	 * and the stretch after a further 0.35 s.
	 */
	private static class ItemGetAnimation extends AbstractComponent {

		private final static float TARGET_SCALE_OF_GACHA_RESULT_WINDOW = 1f;

		/**
		 * The dialog reads only whether this is FINISHED; CLOSING versus OPENING matters only to
		 * skipAnimation.
		 */
		CurtainAnimationPhase phase = CurtainAnimationPhase.CLOSING;

		private BuriBuriZaemonCurtainAnimation curtainAnimation;
		GachaResultWindow showingGachaResultWindow;

		final ItemModel shownItem;

		final RootStage rootStage;

		private final boolean isNewItem;

		private final boolean isLastItem;

		final boolean isSuperRare;

		private final boolean showsWithSuperRare;

		final Action onStartToOpenCurtain;

		ItemGetAnimation(RootStage rootStage, ItemModel item, boolean isNewItem, boolean isLastItem, boolean isSuperRare, boolean showsWithSuperRare, Action onStartToOpenCurtain) {
			this.rootStage = rootStage;
			this.shownItem = item;
			this.isNewItem = isNewItem;
			this.isLastItem = isLastItem;
			this.isSuperRare = isSuperRare;
			this.showsWithSuperRare = showsWithSuperRare;
			this.onStartToOpenCurtain = onStartToOpenCurtain;
		}

		public boolean hasFinishedAnimation() {
			return phase == CurtainAnimationPhase.FINISHED;
		}

		@Override
		public void init() {
			setSize(rootStage.getWidth(), rootStage.getHeight());

			final GachaResultWindow gachaResultWindow = new GachaResultWindow(rootStage, shownItem, isNewItem, isLastItem);
			gachaResultWindow.setScale(0f);
			showingGachaResultWindow = gachaResultWindow;
			addActor(gachaResultWindow);
			PositionUtil.setCenter(showingGachaResultWindow, 0f, 0f);

			// カーテン表示前にアセットのロードを完了させる
			rootStage.assetManager.finishLoading();

			addActor(curtainAnimation = new BuriBuriZaemonCurtainAnimation(rootStage, 4, showsWithSuperRare) {
				@Override
				protected Action onStartToOpen() {
					// Runs together with onStartToOpenCurtain, so the backdrop and halo appear at
					// the same moment the window starts growing.
					final Action openSequence = Actions.parallel(Actions.run(new Runnable() {
						@Override
						public void run() {
							ItemGetAnimation.this.phase = CurtainAnimationPhase.OPENING;
							if (ItemGetAnimation.this.isSuperRare) {
								KiraKiaraFlareEffectObject kiraKiaraFlareEffect = ItemGetAnimation.this.createKiraKiraFlareEffect();
								ItemGetAnimation.this.addActor(kiraKiaraFlareEffect);
								PositionUtil.setCenter(kiraKiaraFlareEffect, 0f, 0f);
							}
							ItemGetAnimation.this.playPopSE();
							gachaResultWindow.addAction(Actions.scaleTo(TARGET_SCALE_OF_GACHA_RESULT_WINDOW, TARGET_SCALE_OF_GACHA_RESULT_WINDOW, 1.5f, Interpolation.fade));
						}
					}), ItemGetAnimation.this.onStartToOpenCurtain);
					return openSequence;
				}

				@Override
				protected Action onAnimationComplete() {
					final SequenceAction action = Actions.sequence();
					action.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							// Setting FINISHED first means a tap during the following delays
							// advances to the next item instead of skipping.
							ItemGetAnimation.this.phase = CurtainAnimationPhase.FINISHED;
							ItemGetAnimation.this.playGotVoice();
						}
					}));
					action.addAction(Actions.delay(0.15f));
					action.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							gachaResultWindow.startHopAnimationIfCharacter();
						}
					}));
					action.addAction(Actions.delay(0.35f));
					action.addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							gachaResultWindow.startStretchAnimation();
						}
					}));
					return action;
				}
			});
			PositionUtil.setCenter(curtainAnimation, 0f, 0f);
		}

		protected void playPopSE() {
			// Rarity 2 or lower plays pop1, and 3 or higher plays pop2; rarity 2 gives pop1.
			if (shownItem.rarity <= 2) {
				rootStage.seManager.play("se/gacha_pop1.mp3");

			} else {
				rootStage.seManager.play("se/gacha_pop2.mp3");
			}
		}

		protected void playGotVoice() {
			final String voicePlayedWhenGot = shownItem.getVoicePlayedWhenGot();
			// Items with no voice play nothing.
			if (voicePlayedWhenGot == null) {
				return;
			}
			rootStage.voiceManager.play(voicePlayedWhenGot);
		}

		KiraKiaraFlareEffectObject createKiraKiraFlareEffect() {
			KiraKiaraFlareEffectObject kiraKiaraFlareEffect = new KiraKiaraFlareEffectObject(rootStage);
			kiraKiaraFlareEffect.setScale(1.2f);
			return kiraKiaraFlareEffect;
		}

		/** 演出をスキップし、すべての演出が完了した状態にする */
		public void skipAnimation() {
			// 表示されているウインドウをスケール1にし、スケールのアクションを消す
			showingGachaResultWindow.setScale(TARGET_SCALE_OF_GACHA_RESULT_WINDOW);
			// Removing the ScaleToAction stops the 1.5 s scale-up from overriding the scale just
			// set.
			for (Action a : showingGachaResultWindow.getActions()) {
				if (a instanceof ScaleToAction) {
					showingGachaResultWindow.removeAction(a);
				}
			}

			// カーテンが開く前なら、開く時の演出を行う
			if (phase == CurtainAnimationPhase.CLOSING) {
				playPopSE();
				if (isSuperRare) {
					KiraKiaraFlareEffectObject kiraKiaraFlareEffect = createKiraKiraFlareEffect();
					addActor(kiraKiaraFlareEffect);
					PositionUtil.setCenter(kiraKiaraFlareEffect, 0f, 0f);
				}
			}
			// カーテンアニメを消す
			curtainAnimation.remove();
			// Removing the curtain means its completion action never runs, so the hop and stretch
			// are scheduled below instead, after 0.1 s and 0.25 s.
			curtainAnimation.dispose();
			// アイテムウインドウ伸び演出を実行
			showingGachaResultWindow.addAction(Actions.sequence(Actions.delay(0.25f), Actions.run(new Runnable() {
				@Override
				public void run() {
					showingGachaResultWindow.startStretchAnimation();
				}
			})));
			// キャラクター表示であれば跳ねをつける
			showingGachaResultWindow.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
				@Override
				public void run() {
					showingGachaResultWindow.startHopAnimationIfCharacter();
				}
			})));
			// After a skip the next tap advances, just as after a full animation.
			phase = CurtainAnimationPhase.FINISHED;
			playGotVoice();

		}

		@Override
		public void dispose() {
			curtainAnimation.dispose();
			showingGachaResultWindow.dispose();
		}

		private static enum CurtainAnimationPhase {
			CLOSING, OPENING, FINISHED,
		}

	}
}
