/*
 * Base class for a free-market tab's page. It takes the stage from the parent scene and sizes
 * itself to the full game width and the game height minus 80. select and unselect do nothing here
 * and are left for subclasses to override.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.tab;

import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.shop.freemarket.FreeMarketScene;

public abstract class FreeMarketTabContent extends AbstractComponent {

    public final FreeMarketScene parentScene;
    protected final RootStage rootStage;

    protected FreeMarketTabContent(FreeMarketScene parentScene) {

        this.rootStage = parentScene.rootStage;
        this.parentScene = parentScene;

        this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 80f);
    }

    public void select() {
    }

    public void unselect() {
    }
}
