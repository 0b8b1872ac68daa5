/*
 * Dialog that reports collection bonuses: a localized title, then either a count message when
 * several rewards were earned or the icon and amount of a single reward, plus a button that leaves
 * for the info scene. init builds all of this from the models array given to the constructor. That
 * array must hold at least one model before init runs. The button's click handler climbs the actor
 * tree to the two enclosing SceneObjects and closes them together with the dialog, each with
 * animation turned off.
 */
package com.tallerex.kasukabecity.scene.collection.component.reward;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.info.InfoScene;

class BonusDialog extends CommonWindow {

	private final Array<RewardItemModel> models;
	private final FarmScene farmScene;

	private static final float ITEM_WIDTH = 150;
	private static final float ITEM_HEIGHT = 100;
	private static final float ICON_WIDTH = 90;

	/**
	 * farmScene is kept only for the button, which makes it visible again and hands it to the new
	 * InfoScene.
	 */
	public BonusDialog(RootStage rootStage, Array<RewardItemModel> models, FarmScene farmScene) {
		super(rootStage, true);
		this.models = models;
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);

		LabelObject title = new LabelObject(LabelObject.FontType.DEFAULT, 34);
		title.setAlignment(Align.center);
		parent.addActor(title);
		PositionUtil.setCenter(title, 0, 100);
		title.setText(LocalizeHolder.INSTANCE.getText("co_text4"));

		// Exactly one model takes the else branch; an empty array would also land there and fail
		// on models.get(0).
		if (models.size > 1) {
			LabelObject multiBonusText = getMultiBonusText();
			parent.addActor(multiBonusText);
			PositionUtil.setCenter(multiBonusText, 0, 0);
		} else {
			Group singleBonusGroup = getSingleBonusGroup();
			parent.addActor(singleBonusGroup);
			PositionUtil.setCenter(singleBonusGroup, 0, -15);
		}

		//おたからボックスボタン
		CommonSmallButton goToBoxButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// Steps run in this order: the InfoScene is queued, farmScene is made visible, the
				// ancestors are resolved and the hook runs; then the dialog, its parent scene and
				// that scene's parent close innermost first, each with useAnimation cleared.
				new InfoScene(rootStage, farmScene).showQueue();
				farmScene.setVisible(true);
				// Both ancestors are looked up before any closeScene call, while the dialog is
				// still attached to its parent chain.
				SceneObject parentScene = getParentScene(BonusDialog.this);
				SceneObject parentParentScene = getParentScene(parentScene);
				onGotoMailBox();
				BonusDialog.this.useAnimation = false;
				BonusDialog.this.closeScene();
				parentScene.useAnimation = false;
				parentScene.closeScene();
				parentParentScene.useAnimation = false;
				parentParentScene.closeScene();
			}
		};
		parent.addActor(goToBoxButton);
		PositionUtil.setCenter(goToBoxButton, 0, -150);

		LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 18);
		label.setAlignment(Align.center);
		label.setText(LocalizeHolder.INSTANCE.getText("co_text6", ""));
		goToBoxButton.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);

		goToBoxButton.setScale(1f);

		rootStage.voiceManager.play("voice/shinchan_1131.mp3");
	}

	/**
	 * Walks up from the given actor's parent until it reaches an actor that is a SceneObject; the
	 * loop has no stop for a null parent, so the scene passed in must sit inside a SceneObject.
	 */
	private SceneObject getParentScene(SceneObject scene) {
		Group group = scene.getParent();
		while (!(group instanceof SceneObject)) {
			group = group.getParent();
		}
		return (SceneObject) group;
	}

	private Group getSingleBonusGroup() {
		Group group = new Group();
		group.setSize(ITEM_WIDTH, ITEM_HEIGHT);

		Actor actor = models.get(0).getIconImage(rootStage);
		// Fits the icon to 90 px wide, then the min caps its height at 120 px: a 180×300 icon gets
		// 0.5 from its width and 0.4 from its height, so 0.4 is used.
		actor.setScale(ICON_WIDTH / actor.getWidth());
		actor.setScale(Math.min(actor.getScaleX(), 120 / actor.getHeight()));
		group.addActor(actor);
		PositionUtil.setCenter(actor, 0, 30);

		LabelObject count = new LabelObject(LabelObject.FontType.BOLD, 30);
		count.setAlignment(Align.center);
		count.setText(Integer.toString(models.get(0).collection.reward_number));
		group.addActor(count);
		PositionUtil.setCenter(count, 0, -60);

		return group;
	}

	private LabelObject getMultiBonusText() {
		LabelObject title = new LabelObject(LabelObject.FontType.DEFAULT, 34);
		title.setAlignment(Align.center);
		title.setText(LocalizeHolder.INSTANCE.getText("co_text8", models.size));
		return title;
	}

	@Override
	protected void onBack() {
		super.onBack();
	}

	/**
	 * Empty hook called from the button handler before the scenes close; a subclass can override
	 * it to act on that path.
	 */
	protected void onGotoMailBox() {
	}
}
