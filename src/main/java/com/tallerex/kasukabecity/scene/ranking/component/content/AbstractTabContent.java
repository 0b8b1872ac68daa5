/*
 * Base for the tab panels of the ranking event scene: it keeps the root stage and the owning
 * scene, and reaches the event model through that scene. init fixes every tab at 680 by 450, and
 * subclasses read that size back through getWidth for their own scaling. Subclasses supply a data
 * fetch that reports through a callback and a voice played when the tab opens.
 */
package com.tallerex.kasukabecity.scene.ranking.component.content;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.ranking.RankingEventScene;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel.UpdateRankingDataCallback;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;

public abstract class AbstractTabContent extends AbstractComponent {
    protected final RootStage rootStage;
    protected final RankingEventScene parentScene;
    /**
     * Each entry is disposed when the tab is, after the component's own dispose.
     */
    protected Array<Disposable> disposables = new Array<Disposable>();

    public AbstractTabContent(RootStage rootStage, RankingEventScene parentScene) {
        this.rootStage = rootStage;
        this.parentScene = parentScene;
    }

    @Override
    public void init() {
        setSize(680f, 450f);
    }

    RankingEventScene getParentScene() {
        return parentScene;
    }

    RankingEventModel getRankingEventModel() {
        return parentScene.getRankingEventModel();
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    public abstract void fetchNecessaryDatasBeforeInitialize(UpdateRankingDataCallback callback);

    public abstract void playOpenVoice(RankingEventStatus status, boolean firstTimeOpen);
}
