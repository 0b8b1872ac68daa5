/*
 * Listener for the deco-link story. Step 10 points the arrow at the shop button and waits for the
 * shop to advance the story. Step 20 starts a poll on the farm scene that fires once one more deco
 * with id 1054 stands on the farm; the poll then removes itself and its arrow and advances. Any
 * other step goes on at once.
 */
package com.tallerex.kasukabecity.scene.farm.tutorial;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

/**
 * Story 20, deco links: open the shop (it advances at 10 and moves the progress to 20 itself,
 * then points at deco 1054), buy and place that deco, then the link is explained.
 */
public class DecoLinkScriptListener extends StoryProgressListener {
    static final int OPEN_SHOP = 10;
    static final int PLACE_DECO = 20;
    static final int LINK_DECO_ID = 1054;

    /**
     * Held so the running action can remove itself from the farm scene.
     */
    private Action placeWatcher;

    public DecoLinkScriptListener(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, farmScene, StoryId.DECO_LINK);
    }

    @Override
    protected boolean onStep(int step) {
        switch (step) {
            case OPEN_SHOP:
                arrowOn(farmScene.iconLayer.farmIconLayer.shopButton);
                return false;
            case PLACE_DECO:
                watchPlacement();
                return false;
            default:
                return true;
        }
    }

    /** Goes on once one more deco 1054 stands on the farm. */
    private void watchPlacement() {
        // Baseline taken when the step begins, so decos of this id already on the farm don't
        // count. With 2 placed, the story moves on when a third appears.
        final int placed = countPlaced();
        // Checked every 0.2 seconds on the farm scene until the count rises.
        placeWatcher = Actions.forever(Actions.delay(0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (countPlaced() > placed) {
                    farmScene.removeAction(placeWatcher);
                    farmScene.storyManager.removeArrow();
                    farmScene.storyManager.nextAction();
                }
            }
        })));
        farmScene.addAction(placeWatcher);
    }

    private int countPlaced() {
        int count = 0;
        for (TileData[] row : rootStage.gameData.tiles) {
            for (TileData tile : row) {
                // Null entries are skipped, and only tiles whose blocker is 0 are counted.
                if (tile != null && tile.blocker == 0 && tile.id == LINK_DECO_ID) count++;
            }
        }
        return count;
    }
}
