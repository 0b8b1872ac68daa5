/*
 * Builds one tab model per TabType, each loading its item models at once, keyed by tabNumber, and
 * keeps track of the current tab, which starts as the first declared TabType.
 */
package com.tallerex.kasukabecity.scene.custom.paint.select;

import com.badlogic.gdx.utils.IntMap;
import com.tallerex.kasukabecity.entity.GameData;

public class PaintListModel {
    /**
     * Capacity 3 is only the initial size; the map grows if more tab types exist.
     */
    protected final IntMap<PaintListTabModel> tabs = new IntMap<>(3);
    private PaintListTabModel current;

    protected PaintListModel(GameData gameData) {
        for (PaintListTabModel.TabType type : PaintListTabModel.TabType.values()) {
            PaintListTabModel model = new PaintListTabModel(gameData, type, this);
            model.loadItemModel();
            this.tabs.put(type.tabNumber, model);
        }
        this.current = this.tabs.get(PaintListTabModel.TabType.values()[0].tabNumber);
    }

    protected PaintListTabModel getCurrentTab() {
        return this.current;
    }

    protected void setCurrentTab(PaintListTabModel current) {
        this.current = current;
    }
}
