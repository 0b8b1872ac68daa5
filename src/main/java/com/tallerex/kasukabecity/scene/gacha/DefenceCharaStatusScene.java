/*
 * Shows the status panel of one defence character over a half-transparent black backdrop. The
 * panel is built in the constructor, wired so that its close button closes this whole scene. init
 * then only adds the backdrop and the panel and centres both.
 */
package com.tallerex.kasukabecity.scene.gacha;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.gacha.component.DefenceCharacterStatusComponent;

public class DefenceCharaStatusScene extends SceneObject {
	private FillRectObject background;
	private DefenceCharacterStatusComponent defenceCharacterStatusComponent;

	public DefenceCharaStatusScene(RootStage rootStage, DefenceCharacter defenceCharacter) {
		super(rootStage);
		// The anonymous subclass routes the panel's close button to this scene's closeScene, so
		// closing the panel tears down the backdrop as well.
		defenceCharacterStatusComponent = new DefenceCharacterStatusComponent(rootStage, defenceCharacter) {
			@Override
			protected void onClickCloseButton() {
				DefenceCharaStatusScene.this.closeScene();
			}
		};
	}

	@Override
	protected void init(Group group) {
		background = new FillRectObject(0f, 0f, 0f, 0.5f);
		// The game size is divided by WIDE_SCALE here, so the backdrop's size is given in the
		// group's own units rather than raw game units.
		background.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_HEIGHT / RootStage.WIDE_SCALE);
		autoDisposables.add(background);
		group.addActor(background);
		PositionUtil.setCenter(background, 0f, 0f);

		contentLayer.addActor(defenceCharacterStatusComponent);
		PositionUtil.setCenter(defenceCharacterStatusComponent, 0f, 0f);
	}

	@Override
	protected void dispose() {
		background.dispose();
		defenceCharacterStatusComponent.dispose();
	}
}
