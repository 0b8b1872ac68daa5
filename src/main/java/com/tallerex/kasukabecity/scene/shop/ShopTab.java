/*
 * Implements a shop category tab button that shows the category's icon and a half-scale badge
 * counting the new items in its model. A forever-repeating action compares model.newCount against
 * a cached count to show the badge and refresh its number, while the badge's own act hides it when
 * the count is zero. Clicking hands the tab to shopCallback.onTabSwitch, and the tab's contents
 * are built on first request and then reused. search() reads a number from the platform text
 * dialog and scrolls the contents to the item whose shop id matches.
 */
package com.tallerex.kasukabecity.scene.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.BadgeObject;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel;

public class ShopTab extends CommonSmallButton {
    protected final ShopTabModel model;
    protected final ShopCallback shopCallback;

    private FarmScene farmScene;

    private ShopTabContents contentGroup;
    private BadgeObject badge;
    /**
     * The last count written to the badge, so the text is rebuilt only when the size changes.
     */
    private int newCount;

    protected ShopTab(RootStage rootStage, FarmScene farmScene, ShopTabModel model, ShopCallback shopCallback) {
        super(rootStage, "common_button_halfsquare1", -1);
        this.farmScene = farmScene;
        this.model = model;
        this.shopCallback = shopCallback;

        // Sets the inherited se field to a selection sound.
        se = "se/select.mp3";
    }

    @Override
    public void init() {
        super.init();

        TextureAtlas textureAtlas = rootStage.assetManager.get(model.type.getAtlasName(), TextureAtlas.class);
        AtlasImage icon = new AtlasImage(textureAtlas.findRegion(model.type.getIconKey()));
        imageGroup.addActor(icon);
        PositionUtil.setAnchor(icon, Align.center, 0, 2);

        // This act override hides the badge whenever the count is zero, and badgeUpdate shows it
        // when the count is above zero, so visibility follows the count every frame.
        badge = new BadgeObject(rootStage) {
            @Override
            public void act(float delta) {
                super.act(delta);

                if (ShopTab.this.model.newCount.size > 0) return;

                setVisible(false);
            }
        };
        imageGroup.addActor(badge);
        // Halves whatever scale BadgeObject starts with.
        badge.setScale(badge.getScaleX() * 0.5f);

        newCount = model.newCount.size;
        badge.updateText(Integer.toString(newCount), ColorConstants.TEXT_SHORT);
        // Starts hidden; the first badgeUpdate run shows it if there are new items.
        badge.setVisible(false);

        PositionUtil.setAnchor(badge, Align.bottomLeft, 20, 0);

        // Runs badgeUpdate on every act pass of this tab for as long as the action stays attached.
        addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                badgeUpdate();
            }
        })));
    }

    private void badgeUpdate() {
        if (model.newCount.size > 0) {
            badge.setVisible(true);
        }

        if (newCount != model.newCount.size) {
            newCount = model.newCount.size;
            badge.updateText(Integer.toString(newCount), ColorConstants.TEXT_SHORT);
        }
    }

    @Override
    public void dispose() {
        badge.dispose();
    }

    @Override
    public final void onClick() {
        Logger.debug(model.type.name());
        shopCallback.onTabSwitch(this);
    }

    protected ShopTabContents getContents() {
        // Builds the contents once and caches them; the starting scroll comes from the session's
        // shopScroll for this tab type's index, defaulting to 0.
        if (contentGroup != null) return contentGroup;
        contentGroup = model.type.getContent(rootStage, farmScene, model.type, model.items, shopCallback, rootStage.gameData.sessionData.shopScroll.get(
                model.type.index,
                0f));
        return contentGroup;
    }

    public void search() {
        Gdx.input.getTextInput(new Input.TextInputListener() {
            @Override
            public void input(String text) {
                final int id;
                try {
                    id = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    // Text that is not a whole number is logged and ignored.
                    Logger.debug("Invalid number:" + text, e);
                    return;
                }
                // The scroll change is posted through runGameThread, so the scene is changed on
                // the game thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        ScrollPaneH pane = getContents().scroll;
                        float x = 0;
                        for (ShopItem item : getContents().items) {
                            if (item.model.shop.id == id) {
                                pane.setScrollX(x);
                                pane.updateVisualScroll();
                                return;
                            }
                            // Each item takes its width plus a 20-unit gap, so with widths of 150
                            // the third item starts at x = 340; the loop stops at the first
                            // matching id.
                            x += item.getWidth() + 20f;
                        }
                        Logger.debug("deco id:" + id + " not found in " + model.type + " tab.");
                    }
                });
            }

            @Override
            public void canceled() {

            }
        }, "デコID検索", "", "検索したいデコのIDを入力してください。");
    }

}
