/*
 * Abstract base for gacha item views. It holds the item model, game data, asset manager and an
 * optional observer, and subclasses report clicks, info-balloon requests and scene-open requests
 * to that observer.
 */
package com.tallerex.kasukabecity.scene.gacha.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;

public abstract class ItemComponent extends AbstractComponent {
    public ItemModel getItemModel() {
        return this.itemModel;
    }

    public interface ItemComponentObserver {
        public void onClick(ItemComponent component);

        public void onRequestedToShowInfoBalloon(ItemComponent gachaItemComponent, Vector2 vector2);

        public void onRequestToOpenNewScene(SceneObject sceneObject);
    }

    protected final ItemModel itemModel;
    protected final GameData gameData;
    protected final AssetManager assetManager;
    /**
     * Null until setObserver is called.
     */
    protected ItemComponentObserver observer;

    public ItemComponent(ItemModel item, GameData gameData, AssetManager assetManager) {
        this.itemModel = item;
        this.gameData = gameData;
        this.assetManager = assetManager;
    }

    public void setObserver(ItemComponentObserver observer) {
        this.observer = observer;
    }

    public abstract boolean hasInfoIconButton();

    /**
     * Does nothing by default; subclasses override it to redraw from current data.
     */
    public void refresh(){

    }
}
