/*
 * Overlay that, only in debug-mode packages, shows frames per second and two memory figures in a
 * red label at the right edge, refreshed every 2 seconds. It ignores touches. setVisible keeps it
 * hidden unless the package is a debug one and bit 1 of rootStage.debugMode is set.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.LabelObject;

public class DebugLayer extends Group implements Disposable {

	private final RootStage rootStage;

	public DebugLayer(RootStage rootStage) {
		this.rootStage = rootStage;

		// デバッグパッケージ以外では動かさない
		if (!PackageType.isDebugModePackage()) {
			// In other packages the constructor stops here, leaving the group empty with no size,
			// label or action.
			return;
		}

		setSize(rootStage.getWidth(), rootStage.getHeight());
		setTouchable(Touchable.disabled);

		final LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 18);
		label.setColor(Color.RED);
		label.setAlignment(Align.right);
		label.setSize(64f, 64f);
		addActor(label);
		// On iPhone X layouts the label's x offset is -45 instead of 0.
		PositionUtil.setAnchor(label, Align.right, RootStage.isIPhoneX ? 0 - 45f : 0, 65f);

		addAction(Actions.forever(Actions.delay(2f, Actions.run(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				
				sb.append(Gdx.graphics.getFramesPerSecond()).append("fps\n");
				// Divides by 1024 twice to give whole megabytes, so the text reads like "60fps",
				// then "120/256" on the next line: Java heap, then the runtime's total memory.
				sb.append(Gdx.app.getJavaHeap() / 1024 / 1024);
				sb.append("/");
				sb.append(Runtime.getRuntime().totalMemory() / 1024 / 1024);
				
				label.setText(sb.toString());
			}
		}))));
		
		// This call still goes through the override, so the layer only appears if the debug bit is
		// set.
		setVisible(true);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// デバッグパッケージ以外では動かさない
		if (!PackageType.isDebugModePackage()) {
			super.setVisible(false);
			return;
		}
		
		if ((rootStage.debugMode & 1) == 0) {// フレームレート表示が必要なら立てる
			super.setVisible(false);
			return;
		}
		
		super.setVisible(visible);
	}

	@Override
	public void dispose() {
	}
}
