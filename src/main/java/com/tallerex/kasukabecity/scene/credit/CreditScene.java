/*
 * Shows the credits page in a platform web view above a full-screen coloured background, with a
 * white base area below a top bar that holds a localized title and a close button. init gets the
 * web view from the environment for a URL chosen by the session language and makes it visible.
 * closeScene removes that web view before the base scene closes, so the web view does not stay on
 * screen after the scene goes. The top bar height and the title scale both come from the game
 * height divided by 320.
 */
package com.tallerex.kasukabecity.scene.credit;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;

public class CreditScene extends SceneObject{
	public static final int TOPBAR_BASE_HEIGHT = 40;
	private Environment.WebView webView;
	public CreditScene(RootStage rootStage) {
		super(rootStage, false);
	}

	@Override
	protected void init(Group contentLayer) {
		{//set webview
			// The credits URL depends on the session language, so a language change only takes
			// effect the next time the scene is built.
			String creditUrl = Url.getCreditsUrl(rootStage.gameData.sessionData.lang);
			webView = rootStage.environment.getWebViewForCredit(creditUrl);
			webView.setVisible(true);
		}
		{//set background
			// The colour channels are written as 0–255 values divided by 255 to give the 0–1 range
			// that FillRectObject takes.
			FillRectObject rectObject = new FillRectObject(77f / 255f, 118f / 255f, 25f / 255f, 1.0f);
			rectObject.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
			contentLayer.addActor(rectObject);
			PositionUtil.setCenter(rectObject, 0, 0);
		}
		{//base
			FillRectObject fillRectObject = new FillRectObject(1f, 1f, 1f, 1.0f);
			// The white base stops short of the top by the top bar height, so the green background
			// shows through as the top bar.
			fillRectObject.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - getTopbarHeight());
			contentLayer.addActor(fillRectObject);
			PositionUtil.setAnchor(fillRectObject, Align.bottomLeft, 0, 0);
		}
		{//set title
			Group group = new Group();
			group.setSize(RootStage.GAME_WIDTH, getTopbarHeight());

			String crTitle = LocalizeHolder.INSTANCE.getText("op_text8");
			// The font is created at the 40-unit base height, and the fit scale is then halved.
			// For a game height of 640, the label scale is 640/320/2 = 1.
			LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, TOPBAR_BASE_HEIGHT);
			label.setAlignment(Align.center);
			label.setColor(Color.WHITE);
			label.setScale(getFitScale() / 2);
			label.setText(crTitle);

			group.addActor(label);
			PositionUtil.setCenter(label, 0, 0);
			contentLayer.addActor(group);
			PositionUtil.setAnchor(group, Align.topRight, 0, 0);

			CloseButton closeScene = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					CreditScene.this.closeScene();
				}
			};
			// The final scale is 2.75/4 of the button's own scale, times WIDE_SCALE.
			closeScene.setScale(2.75f / 4f * closeScene.getScaleX() * RootStage.WIDE_SCALE);
			group.addActor(closeScene);
			// On iPhoneX layouts the button is moved 20 units in from the right edge.
			PositionUtil.setAnchor(closeScene, Align.topRight, RootStage.isIPhoneX ? -20 : 0, 0);
		}
	}

	/**
	 * This is 40 base units scaled by game height / 320. A game height of 640 gives 80.
	 */
	public static float getTopbarHeight(){
		return getFitScale() * TOPBAR_BASE_HEIGHT;
	}

	private static float getFitScale(){
		return RootStage.GAME_HEIGHT / 320f;
	}

	@Override
	public void closeScene() {
		// The web view is removed before the base close runs.
		webView.remove();
		super.closeScene();
	}

	@Override
	protected void dispose() {
	}

}
