/*
 * Draws a see-through debug overlay over the battle grid. Each weak-point cell from battleLogic
 * with the value 1, 2 or 3 gets its own fill colour, and other values are skipped. Grid lines for
 * 13 columns by 5 rows of 73-pixel cells are drawn on top of the fills. The overlay covers the
 * whole scene and ignores touches, so taps reach the actors beneath it.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.framework.RootStage;

public class BattleDebugCell extends AbstractComponent {

	private final BattleScene battleScene;

	public BattleDebugCell(BattleScene battleScene) {
		this.battleScene = battleScene;
		setSize(battleScene.getWidth(), battleScene.getHeight());
        setTouchable(Touchable.disabled);
	}
	
	@Override
	protected void drawChildren (Batch batch, float parentAlpha) {
		// Ending and restarting the batch flushes the sprites drawn so far, so the shapes appear
		// above them.
		batch.end();
		batch.begin();
		ShapeRenderer shapeRenderer = RootStage.SHAPE_RENDERER;
		// The shared renderer's matrices and colour are read here and handed back at the end.
		Matrix4 matrix = shapeRenderer.getProjectionMatrix();
		Matrix4 transform = shapeRenderer.getTransformMatrix();
		Color color = shapeRenderer.getColor();
		Gdx.gl.glEnable(GL20.GL_BLEND);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		// Uses the batch's matrices so the shapes line up with the scene's actors.
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
		int[] cells = battleScene.battleLogic.getWeakPointCell();
		for (int i = 0; i < cells.length; i++) {
			switch (cells[i]) {
			case 1:
				shapeRenderer.setColor(0.75f, 0, 0, 0.5f);
				break;
			case 2:
				shapeRenderer.setColor(1, 1, 0, 0.5f);
				break;
			case 3:
				shapeRenderer.setColor(1, 0, 0, 0.85f);
				break;
			default:
				continue;
			}
			int col = i % 13;
			int row = i / 13;
			// Cell index is col + 13 × row. rect takes the bottom-left corner, hence row + 1. For
			// example, index 27 gives col 1, row 2, and a rect at (110, H_POS − 234).
			shapeRenderer.rect(col * 73 + 37, BattleLogic.H_POS - ((row + 1) * 73 + 15), 73f, 73f);
		}
		shapeRenderer.end();
		
		shapeRenderer.setColor(0, 0, 0, 0.5f);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		// Six lines bound five rows. The lines run from 37 to 986, which is 37 + 13 × 73.
		for (int i = 0; i < 6; i++) {
			float y = BattleLogic.H_POS - (i * 73 + 15);
			shapeRenderer.line(37, y, 986, y);
		}
		for (int i = 0; i < 14; i++) {
			float x = i * 73 + 37;
			shapeRenderer.line(x, BattleLogic.H_POS - 15, x, BattleLogic.H_POS - 380);
		}
		shapeRenderer.end();
		
		shapeRenderer.setProjectionMatrix(matrix);
		shapeRenderer.setTransformMatrix(transform);
		shapeRenderer.setColor(color);
		
		// Restarts the batch so sprite drawing can continue after the shapes.
		batch.end();
		batch.begin();
	}
	
	@Override
	public void init() {
	}

}
