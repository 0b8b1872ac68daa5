/*
 * Base model for one decoration entry in the collection screen: it keeps the shared GameData and a
 * limited-deco flag, and leaves lock checks, status, localized text, purchase and rarity flags,
 * star count and the display image to subclasses.
 */
package com.tallerex.kasukabecity.scene.collection.component;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class AbstractDecoItemModel {
    public static enum Status {
        VISIBLE,
        GRAY_OUT,
        SILHOUETTE
    }

    protected final GameData gameData;
    protected boolean isLimitedDeco;
    /**
     * Left unset by this class, so it stays null until a subclass assigns it.
     */
    public Status status;

    public AbstractDecoItemModel(GameData gameData, boolean isLimitedDeco) {
        this.gameData = gameData;
        this.isLimitedDeco = isLimitedDeco;
    }

    protected abstract boolean isLocked(GameData gameData);

    protected abstract void setStatus(GameData gameData);

    public abstract String getName(Lang lang);

    public abstract String getDescription(Lang lang);

    // every sixth slot in the background pattern stays unfilled
    public boolean isBgFill(int position) {
        // For non-negative positions the double modulo equals position % 6, since 18 is a multiple
        // of 6: position 11 gives 5 and returns false, while position 12 gives 0 and returns true.
        return (position % 18 % 6 - 5) != 0;
    }

    public abstract boolean isDecoPurchased();

    public abstract boolean isRare();

    public abstract boolean isSuperRare();

    public abstract int getStarCount();

    public abstract Actor getDecoImage(RootStage rootStage);
}
