/*
 * Shows a full-screen, horizontally scrolling gallery of decoration previews with one page per
 * model, opened at the page given by position. init creates an empty wrapper Group for every
 * model, but setupWindow fills only the chosen page and its two neighbours. Each filled page is a
 * card showing the rarity badge, the decoration image, its name, an optional info button that
 * opens a description popup, rarity stars and a close button. The preview atlas is loaded in the
 * constructor and unloaded in dispose, so these two calls must stay paired.
 */
package com.tallerex.kasukabecity.scene.collection.component.deco;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.ResourceManager.TextureAtlasSet;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.collection.component.AbstractDecoItemModel;

public class DecoWindow extends SceneObject {
    /**
     * Created in init; the content is a HorizontalGroup of screen-sized wrappers, so page n starts
     * at n * GAME_WIDTH.
     */
    private ScrollPaneH scroll;
    /**
     * One empty placeholder per model, in model order; setupWindow puts the built card into the
     * wrapper at the same index.
     */
    private final Array<Group> wrappers = new Array<>();
    private final Array<? extends AbstractDecoItemModel> models;
    /**
     * Zero-based index of the model whose page is shown first.
     */
    private int position;

    public DecoWindow(RootStage rootStage, Array<? extends AbstractDecoItemModel> models, int position) {
        super(rootStage);
        this.models = models;
        this.position = position;
        ResourceManager.INSTANCE.loadTextureAtlas(TextureAtlasSet.DECO_PREVIEW);
    }

    @Override
    protected void init(final Group layer) {
        // Every page gets a wrapper even if it is never filled, so the content width and the
        // scroll offsets are the same for any position.
        HorizontalGroup temp = new HorizontalGroup();
        for (AbstractDecoItemModel model : models) {
            final Group window = new Group();
            window.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            temp.addActor(window);
            wrappers.add(window);
        }
        // Sizes the row to its preferred size (models.size screen widths wide) so the scroll pane
        // sees the full content extent.
        temp.setSize(temp.getPrefWidth(), temp.getPrefHeight());
        scroll = new ScrollPaneH(rootStage, temp);
        scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // With flick scrolling off, the page does not follow a drag gesture.
        scroll.setFlickScroll(false);
        layer.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);
        // The pane is laid out first so it knows the content width; otherwise the offset set next
        // could be limited to an empty range.
        scroll.layout();
        // For example, position 2 scrolls to 2 * GAME_WIDTH, which is the left edge of the third
        // wrapper.
        scroll.setScrollX(RootStage.GAME_WIDTH * position);
        // Moves the visible scroll straight to the target instead of animating toward it.
        scroll.updateVisualScroll();
        // Only the current page and its neighbours are built here; an index outside the list is
        // ignored inside setupWindow, so the first and last pages need no special case.
        setupWindow(position - 1);
        setupWindow(position + 1);
        setupWindow(position);
    }

    private void setupWindow(int wrapperIndex) {
        // Blocks until queued assets have finished loading, so the atlas lookups with get below do
        // not fail on an asset that is still loading.
        rootStage.assetManager.finishLoading();
        // Indices below 0 or at or beyond models.size are skipped. This happens for position - 1
        // when position is 0 and for position + 1 on the last page.
        if (wrapperIndex > models.size - 1 || wrapperIndex < 0) {
            return;
        }
        AbstractDecoItemModel model = models.get(wrapperIndex);
        Group window = new Group();
        TextureAtlas.AtlasRegion windowBG = rootStage.assetManager.get("image/collection_window_detail2.txt", TextureAtlas.class)
                .findRegion("collection_window_detail2");
        // The card background draws its shadow before itself so the shadow appears behind it.
        AtlasImage temp = new AtlasImage(windowBG) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
                super.draw(batch, parentAlpha);
            }
        };
        temp.setScale(temp.getScaleX() * .75f);
        // The card group is sized to the scaled background, and all later anchors are relative to
        // that size.
        window.setSize(temp.getWidth() * temp.getScaleX(), temp.getHeight() * temp.getScaleY());
        PositionUtil.setCenter(window, 0, -26);
        window.addActor(temp);
        PositionUtil.setCenter(temp, 0, 0);
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage pop = new AtlasImage(commonAtlas.findRegion("common_pop", 2));

        // Scales the overlay so its width covers about 99.5% of the card width.
        pop.setScale(window.getWidth() * window.getScaleX() / (pop.getWidth() * pop.getScaleY()) * .995f);
        pop.setColor(1, 1, 1, .5f);
        window.addActor(pop);
        PositionUtil.setCenter(pop, -7, 0);

        // rare, super rare
        TextureAtlas gachaAtlas = rootStage.assetManager.get("image/gacha.txt", TextureAtlas.class);
        // The else-if means a model that reports both flags shows only the rare badge.
        if (model.isRare()) {
            AtlasImage rare = new AtlasImage(gachaAtlas.findRegion("gacha_popup_font_rare"));
            rare.setScale(.6f);
            window.addActor(rare);
            PositionUtil.setAnchor(rare, Align.top, 0, 0);
        } else if (model.isSuperRare()) {
            AtlasImage superRare = new AtlasImage(gachaAtlas.findRegion("gacha_popup_font_superrare"));
            superRare.setScale(.6f);
            window.addActor(superRare);
            PositionUtil.setAnchor(superRare, Align.top, 0, 0);
        }
        // image
        Actor image = model.getDecoImage(rootStage);
        float sizeX = window.getWidth() * .85f;
        // Keeps 85% of the card for the image and reserves the bottom 150 units for the name, the
        // info button and the stars.
        float sizeY = window.getHeight() * .85f - 150;

        // The image is only ever scaled down. A height that does not fit sets the scale from the
        // available height.
        if (sizeY < image.getHeight() / getScaleY()) {
            image.setScale(sizeY / (image.getHeight() / image.getScaleY()));
        }
        if (sizeX < image.getWidth() / getScaleX()) {
            float tempScale = sizeX / (image.getWidth() / image.getScaleX());
            // The width-based scale is applied only if it is smaller than the scale already
            // chosen, so the image ends up fitting both limits.
            if (tempScale < image.getScaleX()) {
                image.setScale(tempScale);
            }
        }
        window.addActor(image);
        // The image sits on a baseline 150 units above the card bottom, matching the space
        // reserved above.
        PositionUtil.setAnchor(image, Align.bottom, 0, 150);

        // name label
        LabelObject name = new LabelObject(LabelObject.FontType.DEFAULT, 32);
        name.setAlignment(Align.center);
        name.setText(model.getName(rootStage.gameData.sessionData.lang));
        name.pack();
        window.addActor(name);
        PositionUtil.setAnchor(name, Align.bottom, 0, 100);
        // info button
        String description = model.getDescription(rootStage.gameData.sessionData.lang);
        // The info button is added only when the description in the current language is non-null
        // and non-empty.
        if (description != null && !description.equals("")) {
            TextureAtlas mapAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            AbstractButton descriptionButton = new AbstractButton(rootStage, mapAtlas.findRegion("common_icon_info")) {
                @Override
                public void init() {
                    super.init();
                    se = "se/ok_mes.mp3";
                    AtlasImage iMark = new AtlasImage(mapAtlas.findRegion("common_icon_i"));
                    imageGroup.addActor(iMark);
                    PositionUtil.setCenter(iMark, 0, 0);
                }

                @Override
                public void onClick() {
                    showPopupText(model, this);
                }
            };
            descriptionButton.setScale(descriptionButton.getScaleX() * 1.5f, descriptionButton.getScaleY() * 1.5f);
            window.addActor(descriptionButton);
            // The x offset is half the name width plus half the button width, which places the
            // button just to the right of the centred name.
            PositionUtil.setAnchor(descriptionButton, Align.bottom, name.getWidth() * name.getScaleX() / 2 + descriptionButton.getWidth() * descriptionButton.getScaleX() / 2,
                    100);
        }

        TextureAtlas commonS = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        HorizontalGroup stars = new HorizontalGroup();
        // Adds one star per getStarCount(); a count of zero or less leaves the row empty.
        for (int i = 0; i < model.getStarCount(); i++) {
            AtlasImage star = new AtlasImage(commonS.findRegion("common_rarestar_big"));
            stars.addActor(star);
        }
        stars.pack();
        stars.setScale(.6f);
        window.addActor(stars);
        PositionUtil.setAnchor(stars, Align.bottom, 0, 60);

        // close button
        closeButton(window);

        // The card goes into the wrapper that matches the model index, so it scrolls with that
        // page.
        wrappers.get(wrapperIndex).addActor(window);
        PositionUtil.setCenter(window, 0, 0);
    }


    /**
     * Opens a description bubble next to the tapped info button, inside the button's parent card.
     * A full-screen transparent catcher is added on contentLayer, and any click on it removes both
     * the bubble and the catcher.
     */
    private void showPopupText(final AbstractDecoItemModel model, final Actor text) {
        // Declared before it is assigned so the click listener below can refer to it and remove
        // it.
        final Group touchGroup;
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        final Group windowGroup = new Group();
        AtlasImage tempImage = new AtlasImage(commonAtlas.findRegion("common_window_info"));
        windowGroup.setSize(tempImage.getWidth(), tempImage.getHeight());
        windowGroup.addActor(tempImage);
        PositionUtil.setCenter(tempImage, 0, 0);

        Group textGroup = new Group();
        // The text area is 80% of the bubble width and 65% of its height, raised 20 units to stay
        // clear of the bubble's lower part.
        textGroup.setSize(windowGroup.getWidth() * .8f, windowGroup.getHeight() * .65f);
        windowGroup.addActor(textGroup);
        PositionUtil.setCenter(textGroup, 0, 20);

        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 24);
        label.setAlignment(Align.center);
        label.setWidth(textGroup.getWidth());
        label.setWrap(true);
        label.setText(model.getDescription(rootStage.gameData.sessionData.lang));
        // With wrapping on, the preferred height depends on the width set above, so the width must
        // be set before the height.
        label.setHeight(label.getPrefHeight());
        textGroup.addActor(label);
        PositionUtil.setCenter(label, 0, -5);
        windowGroup.setScale(.8f);
        text.getParent().addActor(windowGroup);
        // Places the bubble relative to the button's own coordinates in the shared parent: 50
        // units to the left and 20 units up.
        windowGroup.setPosition(text.getX() - 50, text.getY() + 20);

        touchGroup = new Group();
        touchGroup.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        touchGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                windowGroup.remove();
                touchGroup.remove();
            }
        });
        // The catcher has no image, so it must be made touchable explicitly to receive the
        // dismissing click.
        touchGroup.setTouchable(Touchable.enabled);
        touchGroup.setVisible(true);
        contentLayer.addActor(touchGroup);
        PositionUtil.setCenter(touchGroup, 0, 0);
    }

    /**
     * Each card gets its own close button at three-quarter scale in its top-right corner; clicking
     * it closes the whole scene.
     */
    private void closeButton(Group window) {
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 3 / 4);
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
    }

    @Override
    public void dispose() {
        // Releases the atlas that the constructor loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(TextureAtlasSet.DECO_PREVIEW);
    }

}
