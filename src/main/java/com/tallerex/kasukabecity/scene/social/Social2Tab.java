/*
 * Draws one tab of the social tab bar and tells the parent component to show its page when tapped.
 * The colored and gray versions of the background and icon are stacked, and setSelected shows one
 * pair and raises or lowers the whole tab. init must run before setBadge or setSelected, since it
 * creates the actors they change.
 */
package com.tallerex.kasukabecity.scene.social;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.BadgeObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2TabComponent;

public class Social2Tab extends AbstractComponent {

    private final RootStage rootStage;
    private final Social2TabComponent parent;
    private final int index;

    Group base;

    private AtlasImage tabBackGround;
    private AtlasImage tabGrayBackGround;

    private AtlasImage tabIcon;
    private AtlasImage tabGrayIcon;

    LabelObject to;
    private BadgeObject badge;

    boolean selected;

    public Social2Tab(RootStage rootStage, Social2TabComponent parent, int index) {
        this.rootStage = rootStage;
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void init() {
        // The social atlas must already be loaded into the asset manager, or this lookup fails.
        TextureAtlas atlas = rootStage.assetManager.get("image/social.txt");

        addActor(base = new Group());
        Group backGround = new Group();
        TextureAtlas.AtlasRegion tabBackGroundOn = atlas.findRegion("social_tab");
        TextureAtlas.AtlasRegion tabBackGroundArpa = atlas.findRegion("social_tab_gray");
        tabBackGround = new AtlasImage(tabBackGroundOn);
        tabGrayBackGround = new AtlasImage(tabBackGroundArpa);
        backGround.addActor(tabBackGround);
        backGround.addActor(tabGrayBackGround);
        base.addActor(backGround);

        // The tab takes its size from the colored background region; the background, base and icon
        // groups are sized to match.
        setSize(tabBackGroundOn.getRegionWidth(), tabBackGroundOn.getRegionHeight());
        backGround.setSize(getWidth(), getHeight());
        base.setSize(getWidth(), getHeight());

        Group tabGroup = new Group();
        tabGroup.setSize(getWidth(), getHeight());
        String str = Social2TabManager.getTabImageName(rootStage, index);
        // The gray icon region is the tab's icon name with "_gray" appended, so both must exist in
        // the atlas.
        String strLock = str + "_gray";

        tabIcon = new AtlasImage(atlas.findRegion(str));

        tabGrayIcon = new AtlasImage(atlas.findRegion(strLock));

        tabGroup.addActor(tabIcon);
        tabGroup.addActor(tabGrayIcon);
        tabGroup.setOrigin(Align.center);
        base.addActor(tabGroup);

        PositionUtil.setAnchor(tabGroup, Align.center, 0, 0);

        String labelName = Social2TabManager.getTabName(rootStage, index);
        // Label text comes from Social2TabManager by the same index as the icon.
        to = new LabelObject(LabelObject.FontType.BOLD, 23);
        to.setAlignment(Align.center);
        to.setText(labelName);
        base.addActor(to);
        to.pack();

        PositionUtil.setAnchor(to, Align.center, -3.5f, -7.5f);

        Group badgeGroup = new Group();
        badgeGroup.setSize(50, 50);
        badgeGroup.addActor(badge = new BadgeObject(rootStage));
        PositionUtil.setAnchor(badge, Align.center, 0, 0);
        base.addActor(badgeGroup);
        // Scales the badge to fit the 50 by 50 group: a badge 100 wide gets scale 0.5. It stays
        // hidden until setBadge gets a positive count.
        badge.setScale(50 / badge.getWidth());
        badge.setVisible(false);

        // Pinned to the tab's top-right corner and raised by 20.
        PositionUtil.setAnchor(badgeGroup, Align.topRight, 0, 20);
        setSelected(false);

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Passes this tab's index to the parent; this listener does not change the
                // selection itself.
                parent.showTab(index);
            }
        });
    }


    public void setBadge(int count) {
        // Zero or a negative count hides the badge; the text is updated either way.
        badge.setVisible(count > 0);
        badge.updateText(String.valueOf(count));
    }


    @Override
    public void dispose() {
        super.dispose();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            // Unselected tabs sit 34 lower, so the selected tab is drawn 34 higher than the rest.
            base.setY(0);
        } else {
            base.setY(-34);
        }

        tabBackGround.setVisible(selected);
        tabIcon.setVisible(selected);
        tabGrayBackGround.setVisible(!selected);
        tabGrayIcon.setVisible(!selected);
    }

    public boolean isSelected() {
        return selected;
    }


}
