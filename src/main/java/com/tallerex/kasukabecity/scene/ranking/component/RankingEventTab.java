/*
 * Base for one selectable tab of the ranking event screen, pairing a tab background and an icon
 * image with a content panel. init loads the selected and unselected regions and shows the
 * unselected look. setSelected swaps the regions and shows or hides the content, and getTabContent
 * creates that content lazily through the tab type. A tap only calls the abstract onClick; the
 * selection itself changes only through setSelected.
 */
package com.tallerex.kasukabecity.scene.ranking.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.ranking.RankingEventScene;
import com.tallerex.kasukabecity.scene.ranking.component.content.AbstractTabContent;
import com.tallerex.kasukabecity.scene.ranking.model.presentation.RankingEventTabType;

public abstract class RankingEventTab extends AbstractComponent {
    private final RootStage rootStage;
    private final RankingEventScene rankingEventScene;
    private AtlasImage tabImage;
    private AtlasImage iconImage;
    private final RankingEventTabType tabType;
    /**
     * Kept so that content created later by getTabContent starts with the right visibility.
     */
    private boolean selected;

    /**
     * Null until getTabContent is first called.
     */
    private AbstractTabContent content;

    private TextureAtlas.AtlasRegion selectingTabRegion;
    private TextureAtlas.AtlasRegion notSelectingTabRegion;
    private TextureAtlas.AtlasRegion selectingIconRegion;
    private TextureAtlas.AtlasRegion notSelectingIconRegion;

    /**
     * Only stores references; the images are built in init, which must run before setSelected
     * because that method uses tabImage and iconImage.
     */
    public RankingEventTab(RootStage rootStage, RankingEventScene rankingEventScene, RankingEventTabType tabType) {
        this.rootStage = rootStage;
        this.rankingEventScene = rankingEventScene;
        this.tabType = tabType;
    }

    @Override
    public void init() {
        TextureAtlas textureAtlas = rootStage.assetManager.get("image/event.txt");
        selectingTabRegion = textureAtlas.findRegion("event_tab");
        notSelectingTabRegion = textureAtlas.findRegion("event_tab_gray");

        selectingIconRegion = textureAtlas.findRegion(tabType.getSelectingTabIconImageRegionName());
        notSelectingIconRegion = textureAtlas.findRegion(tabType.getNotSelectingTabIconImageRegionName());

        // Starts with the gray unselected look, matching selected being false until
        // setSelected(true).
        tabImage = new AtlasImage(notSelectingTabRegion);
        addActor(tabImage);
        // The tab takes the unscaled size of its background, and the icon is centered on it.
        setSize(tabImage.getWidth(), tabImage.getHeight());
        PositionUtil.setCenter(tabImage, 0, 0);

        iconImage = new AtlasImage(notSelectingIconRegion);
        addActor(iconImage);
        PositionUtil.setCenter(iconImage, 0, 0);

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                onClick();
            }
        });

    }

    protected abstract void onClick();

    public void setSelected(boolean selected) {
        this.selected = selected;

        if(selected) {
            Logger.debug("select tab:"+tabType.name());
            tabImage.updateAtlasRegion(selectingTabRegion);
            iconImage.updateAtlasRegion(selectingIconRegion);
        } else {
            tabImage.updateAtlasRegion(notSelectingTabRegion);
            iconImage.updateAtlasRegion(notSelectingIconRegion);
        }

        // Before getTabContent is called there is no content to show or hide; the stored flag is
        // applied when the content is created.
        if(this.content != null) {
            this.content.setVisible(this.selected);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Creates the content on the first call through the tab type and applies the current
     * selection, so content made for an unselected tab stays hidden. This method does not add the
     * content to any parent.
     */
    public AbstractTabContent getTabContent() {
        if (content == null) {
            this.content = tabType.createTabContent(rootStage, rankingEventScene);
            this.content.setVisible(selected);
        }
        return content ;
    }

    /**
     * Checks for content without creating it, unlike getTabContent.
     */
    public boolean hasCreatedContent() {
        return this.content != null;
    }
}
