/*
 * Shows the defeat popup after a lost raid, with the destroy count and a close button. The
 * constructor queues the fail atlas, clears the lost battle of the given type from session data
 * and updates the stored defence data. init waits for loading and builds its own window around the
 * fail background, adding a three-frame caption swap, a TV illustration animation and the count
 * labels. Showing the dialog plays a voice line, closing it refreshes the badge on the farm's
 * defence button, and dispose unloads the atlas.
 */
package com.tallerex.kasukabecity.scene.defence.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.AtlasImageAnimationComponent;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager.DefenceType;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class DestroyedDialog extends SceneObject {
	private final FarmScene farmScene;
	/**
	 * Only displayed, as the large number in init.
	 */
	private final int destroyCount;
	/**
	 * This dialog has no window base class, so init builds this group and sizes it to the
	 * background image.
	 */
	private final Group window = new Group();

	public DestroyedDialog(RootStage rootStage, FarmScene farmScene, int destroyCount, DefenceType defenceType) {
		super(rootStage);
		this.farmScene = farmScene;
		this.destroyCount = destroyCount;

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_FAILED_POP);

		//敗北したので消す
		if (defenceType == DefenceType.DEFENCE) {
			rootStage.gameData.sessionData.battle = null;
		} else if (defenceType == DefenceType.EVENT) {
			rootStage.gameData.sessionData.eventBattle = null;
		}
		DefenceManager.updateDefenceDataIfNecessary(rootStage.gameData, false);
	}

	@Override
	protected void init(Group windowRoot) {
		// Blocks until the queued fail atlas is loaded, since the get calls below need it.
		rootStage.assetManager.finishLoading();
		TextureAtlas partsTextureAtlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
		TextureAtlas messageTextureAtlas = rootStage.assetManager.get(TextureAtlasConstants.RAID32, TextureAtlas.class);

		TextureAtlas atlas = rootStage.assetManager.get("image/raid_pop_fail.txt", TextureAtlas.class);
		AtlasImage windowBg = new AtlasImage(atlas.findRegion("raid_pop_fail"));
		// The window takes the background's scaled size, so the anchors below are relative to the
		// image.
		window.setSize(windowBg.getWidth() * windowBg.getScaleX(), windowBg.getHeight() * windowBg.getScaleY());

		windowRoot.addActor(window);
		PositionUtil.setCenter(window, 0, -30);
		window.addActor(windowBg);
		PositionUtil.setCenter(windowBg, 0, 0);

		AtlasImage destruction = new AtlasImage(partsTextureAtlas.findRegion("raid_popparts_destruction"));
		destruction.setScale(0.8f);
		window.addActor(destruction);
		PositionUtil.setAnchor(destruction, Align.center, -2, 3);

		AtlasImage text = new AtlasImage(partsTextureAtlas.findRegion("raid_word_coming", 1));
		text.setScale(0.8f);
		window.addActor(text);
		PositionUtil.setAnchor(text, Align.center, -10, 150);

		// Frame 1 shows first. After 1 + 0.15 = 1.15 s it switches to frame 2, and 0.15 s later to
		// frame 3, where it stays.
		text.addAction(Actions.sequence(Actions.delay(1), Actions.delay(0.15f), Actions.run(new Runnable() {
			@Override
			public void run() {
				text.updateAtlasRegion(partsTextureAtlas.findRegion("raid_word_coming", 2));
			}
		}), Actions.delay(0.15f), Actions.run(new Runnable() {
			@Override
			public void run() {
				text.updateAtlasRegion(partsTextureAtlas.findRegion("raid_word_coming", 3));
			}
		})));

		float[] durations = {0.15f};
		// findRegions returns every region with this name in index order, so the animation gets
		// all the numbered TV frames.
		AtlasImageAnimationComponent animationComponent = new AtlasImageAnimationComponent(messageTextureAtlas.findRegions("raid_illust_tvimage"), durations);
		animationComponent.setScale(1);
		window.addActor(animationComponent);
		PositionUtil.setAnchor(animationComponent, Align.center, 0, 0);

		LabelObject labelObject = new LabelObject(FontType.DEFAULT, 16);
		window.addActor(labelObject);
		PositionUtil.setAnchor(labelObject, Align.center, 0, -120);
		labelObject.setText(LocalizeHolder.INSTANCE.getText("df_text10"));
		labelObject.setAlignment(Align.center);

		// The unit text is right-aligned just left of the count at the same height, so the two
		// read as one line.
		LabelObject unitLabel = new LabelObject(FontType.BOLD, 20);
		window.addActor(unitLabel);
		PositionUtil.setAnchor(unitLabel, Align.center, 40, -150);
		unitLabel.setText(LocalizeHolder.INSTANCE.getText("df_text11"));
		unitLabel.setAlignment(Align.right);

		LabelObject label = new LabelObject(FontType.BOLD, 26);
		window.addActor(label);
		PositionUtil.setAnchor(label, Align.center, 70, -150);
		label.setText(String.valueOf(destroyCount));

		// TV
		AtlasImage tv = new AtlasImage(partsTextureAtlas.findRegion("raid_illust_tv"));
		tv.setScale(0.75f);
		window.addActor(tv);
		PositionUtil.setAnchor(tv, Align.center, 290, -100);

		// A click closes the scene directly through the outer instance.
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				DestroyedDialog.this.closeScene();
			}
		};
		// Shrinks the button to 70% of its current scale and tucks it into the top-right corner.
		closeButton.setScale(closeButton.getScaleX() * 0.7f);
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, -10, -20);
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		rootStage.voiceManager.play("voice/shinchan_1079.mp3");
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		// Sets the badge from DefenceManager.unConfirmedBoss for the current game data, checked
		// after this defeat was recorded.
		farmScene.iconLayer.farmIconLayer.defenceButton.useIconBadge(DefenceManager.unConfirmedBoss(rootStage.gameData));
	}

	@Override
	protected void dispose() {
		// Releases the atlas queued in the constructor.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_FAILED_POP);
	}
}
