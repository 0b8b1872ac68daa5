/*
 * Shows the ranking event as a window with a row of tabs, one for each `RankingEventTabType` whose
 * `shouldShow` accepts the current `RankingEventModel`. The constructor queues the event atlas,
 * and `init` waits for it before building the layout. Choosing a tab for the first time asks its
 * content to fetch data; only on success is the content added to `contentArea` and the tab marked
 * selected. Later choices just switch the selection and replay the voice. The profile popup is
 * guarded by a flag so that only one profile fetch or scene is active at a time. `dispose`
 * releases the tab contents that were created and the atlas.
 */
package com.tallerex.kasukabecity.scene.ranking;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.BossSelectScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.menu.ProfileEditScene;
import com.tallerex.kasukabecity.scene.ranking.component.RankingEventTab;
import com.tallerex.kasukabecity.scene.ranking.component.content.AbstractTabContent;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel.UpdateRankingDataCallback;
import com.tallerex.kasukabecity.scene.ranking.model.presentation.RankingEventTabType;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;

/**
 * Ranking event window: one tab per tab type shown in the current event state. A tab's content
 * fetches its data the first time the tab is chosen and is then kept.
 */
public class RankingEventScene extends CommonWindow {

    public final FarmScene farmScene;
    private final RankingEventModel model;
    private final Array<RankingEventTab> tabs = new Array<RankingEventTab>();
    private final Group contentArea = new Group();
    private boolean isShowProfileScene;

    public RankingEventScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        // Only queued here; `init` calls `finishLoading` before any layout that needs the atlas.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_EVENT);
        model = new RankingEventModel(rootStage);
    }

    @Override
    protected void init(Group layer) {
        // This runs before `super.init`, which builds the window that the tab and content layout
        // below rely on.
        rootStage.assetManager.finishLoading();
        super.init(layer);

        contentArea.setSize(680f, 450f);
        window.addActor(contentArea);
        PositionUtil.setCenter(contentArea, 0, 0);

        HorizontalGroup tabGroup = new HorizontalGroup();
        for (RankingEventTabType type : RankingEventTabType.values()) {
            if (!type.shouldShow(model)) continue;
            RankingEventTab tab = new RankingEventTab(rootStage, this, type) {
                @Override
                protected void onClick() {
                    selectTab(this);
                }
            };
            tabGroup.addActor(tab);
            // Every tab starts unselected, so the `isSelected` guard in `selectTab` lets the first
            // selection through.
            tab.setSelected(false);
            tabs.add(tab);
        }
        tabGroup.pack();
        window.addActor(tabGroup);
        tabGroup.setPosition(40, window.getHeight() - 10, Align.bottomLeft);

        // Tabs are in type order and a shown tab is selectable, so the first one opens.
        if (tabs.size > 0) {
            selectTab(tabs.first());
        }
    }

    private void selectTab(final RankingEventTab tab) {
        // Choosing the tab that is already selected does nothing, which also blocks repeated
        // clicks.
        if (tab.isSelected()) return;
        // `firstTimeOpen` decides between fetching and adding the content or only reselecting it;
        // `dispose` uses the same check.
        final boolean firstTimeOpen = !tab.hasCreatedContent();
        final AbstractTabContent content = tab.getTabContent();
        if (!firstTimeOpen) {
            showTab(tab);
            content.playOpenVoice(model.eventStatus, false);
            return;
        }
        // On failure the selection does not change and the previous tab stays selected; only a
        // network error dialog is shown over this window.
        content.fetchNecessaryDatasBeforeInitialize(new UpdateRankingDataCallback() {
            @Override
            public void onSuccess() {
                contentArea.addActor(content);
                PositionUtil.setCenter(content, 0, 0);
                showTab(tab);
                // `true` tells the content this is its first opening, unlike the `false` used when
                // reselecting.
                content.playOpenVoice(model.eventStatus, true);
            }

            @Override
            public void onFailure() {
                new NetworkErrorDialog(rootStage).showScene(RankingEventScene.this);
            }
        });
    }

    /**
     * Leaves exactly one tab selected: the given one.
     */
    private void showTab(RankingEventTab selected) {
        for (RankingEventTab tab : tabs) {
            tab.setSelected(tab == selected);
        }
    }

    public RankingEventModel getRankingEventModel() {
        return model;
    }

    public void showBossSelectScene() {
        new BossSelectScene(rootStage, farmScene).showScene(this);
    }

    public void showProfileScene(String userCode) {
        // One profile at a time: the flag is cleared when it closes or the fetch fails.
        if (isShowProfileScene) return;
        isShowProfileScene = true;
        Social2DataManager.fetchFriendValley(rootStage, userCode, new Social2DataManager.SocialCallback<GameData>() {
            @Override
            public void onSuccess(final GameData response) {
                // The fetch callback hands the scene creation to the game thread through
                // `runGameThread`.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        new ProfileEditScene(rootStage, response) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                // The flag is cleared after the base `closeScene`, so another
                                // profile can be opened only once this one has closed.
                                isShowProfileScene = false;
                            }
                        }.showScene(RankingEventScene.this);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, GameData response) {
                isShowProfileScene = false;
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        // Only contents that were created are disposed; tabs never chosen, or whose fetch failed
        // before creation, are skipped.
        for (RankingEventTab tab : tabs) {
            if (tab.hasCreatedContent()) {
                tab.getTabContent().dispose();
            }
        }
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_EVENT);
    }
}
