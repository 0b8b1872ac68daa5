/*
 * Shows gacha results that became duplicates as a before-and-after dialog: a matrix of the
 * original item images on the left, an arrow in the middle, and a matrix of each duplicate's
 * reward item icon on the right, with an OK button that hands control to the subclass through
 * onClickedOkButton. The constructor picks an extra atlas set from the first item's type and
 * queues it for loading, and dispose unloads the same set. init must run after construction,
 * because its finishLoading call is what makes the queued atlases usable. The static matrix
 * helpers split actors into bottom-aligned rows of equal size.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.gacha.GachaLogic;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaPresentationLogic;

import java.util.Arrays;

public abstract class DuplicatedResultsDialog extends AbstractComponent {
    private final RootStage rootStage;
    private final Array<ItemModel> items;
    private final ResourceManager.TextureAtlasSet atlasSet;

    public DuplicatedResultsDialog(RootStage rootStage, Array<ItemModel> items) {
        this.rootStage = rootStage;
        this.items = items;
        this.atlasSet = getAtlasSet(items);
        if (this.atlasSet != null) {
            ResourceManager.INSTANCE.loadTextureAtlas(this.atlasSet);
        }
    }

    /**
     * Only DEFENCE_CHARA lists get an extra atlas set; an empty list or any other type returns
     * null, so the constructor loads nothing and dispose unloads nothing.
     */
    private static ResourceManager.TextureAtlasSet getAtlasSet(Array<ItemModel> items) {
        if (items.size == 0) return null;
        GachaType type = items.get(0).type;
        if (type == GachaType.DEFENCE_CHARA) {
            return ResourceManager.TextureAtlasSet.GACHA_DUPLICATE_DEFENCE;
        }
        return null;
    }

    @Override
    public void init() {
        // Takes the stage width and keeps the component's current height.
        setSize(rootStage.getWidth(), getHeight());
        setOrigin(Align.center);
        // メインウィンドウ
        Group window = new Group();

        TextureAtlas commonPopAtlas = rootStage.assetManager.get("image/common_pop.txt", TextureAtlas.class);
        AtlasImage dialog = new AtlasImage(commonPopAtlas.findRegion("common_pop"));
        dialog.setScale(1.3f);
        window.addActor(dialog);
        // The window is sized to the image's scaled size, so anchors placed against the window
        // line up with the visible frame.
        window.setSize(dialog.getWidth() * dialog.getScaleX(), dialog.getHeight() * dialog.getScaleY());
        window.setOrigin(Align.center);
        PositionUtil.setAnchor(dialog, Align.center, 0, 0);

        LabelObject titleText = new LabelObject(LabelObject.FontType.BOLD, 38, Color.WHITE, ColorConstants.TEXT_BASIC);
        titleText.setText(LocalizeHolder.INSTANCE.getText("roulette_text18"));
        titleText.setSize(window.getWidth() * 0.85f, titleText.getPrefHeight());
        titleText.setWrap(true);
        titleText.setAlignment(Align.center);
        window.addActor(titleText);
        PositionUtil.setAnchor(titleText, Align.top, 0, -80);

        // Blocks until every queued asset is loaded, including the set queued in the constructor,
        // because AssetManager.get throws for an asset that is still loading.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);


        Actor targetMatrix = createTransformTargetItemMatrix();
        Actor transformedMatrix = createTransformedItemMatrix();
        
        AtlasImage arrow = new AtlasImage(atlas.findRegion("common_icon_scroll"));
        arrow.setFlip(true);

        window.addActor(targetMatrix);
        window.addActor(arrow);
        window.addActor(transformedMatrix);

        // The two matrices sit a quarter of the window width left and right of the centre, with
        // the arrow centred between them; the reward matrix is placed 5 units higher than the
        // other two.
        PositionUtil.setAnchor(targetMatrix, Align.center, -window.getWidth() / 4, -50);
        PositionUtil.setAnchor(arrow, Align.center, 0, -50);
        PositionUtil.setAnchor(transformedMatrix, Align.center, window.getWidth() / 4, -45);
        // items.get(0) requires a non-empty list here, although the constructor accepts an empty
        // one.
        if (items.get(0).type == GachaType.EXPEDITION_CHARA) {
            // Expedition targets are laid out six per row, so that matrix can be wide; it is
            // shrunk to fit a box of 40% of the window width by 37.5% of its height.
            adjustScale(targetMatrix, window.getWidth() * 0.4f, window.getHeight() * 0.375f);
        }

        CommonSmallButton okButton = new CommonSmallButton(rootStage, -1) {
            @Override
            public void init() {
                super.init();
                LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 33);
                label.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""));
                label.setAlignment(Align.center);
                label.setSize(getWidth(), label.getPrefHeight());
                imageGroup.addActor(label);
                PositionUtil.setCenter(label, 0, 0);
            }

            @Override
            public void onClick() {
                DuplicatedResultsDialog.this.onClickedOkButton();
            }
        };

        window.addActor(okButton);
        okButton.setScale(okButton.getScaleX() * 1.2f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 40);

        // The shrink is applied after every child is placed, and the centred origin makes it scale
        // around the middle.
        window.setScale(0.91f);
        addActor(window);
        PositionUtil.setAnchor(window, Align.center, 0, 0);
    }

    private Actor createTransformTargetItemMatrix() {
        int rowPerElements = getRowPerElements(true);
        return createGachaItemMatrix(items.toArray(ItemModel.class), rowPerElements, rootStage.assetManager);
    }

    private Actor createTransformedItemMatrix() {
        TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        Actor actors[] = new Actor[items.size];
        for (int i = 0; i < items.size; i++) {
            // Each duplicate is mapped to its reward item id, and that item's icon is looked up in
            // the item atlas as region "item" plus the id.
            Item item = ItemHolder.INSTANCE.findById(GachaLogic.getItemIdOfDuplicationReward(items.get(i)));
            actors[i] = new AtlasImage(itemAtlas.findRegion("item" + item.id));
        }
        return createMatrix(actors, getRowPerElements(false));
    }

    /**
     * isTarget is true for the left matrix and false for the reward matrix.
     */
    private int getRowPerElements(boolean isTarget) {
        GachaType itemType = items.get(0).type;
        if (isTarget && itemType == GachaType.EXPEDITION_CHARA) {
            return 6;
        }
        // Even sizes give half per row with a minimum of two (2 gives 2, 4 gives 2, 10 gives 5),
        // and odd sizes always give 3 (5 gives rows of 3 and 2).
        return items.size % 2 == 0 ? Math.max(2, items.size / 2) : 3;
    }

    /**
     * Scales uniformly so the actor fills the height, then shrinks further if that overflows the
     * width. Example: a 600x100 actor in a 400x150 box first gets scale 1.5, which is 900 wide, so
     * it drops to 400/600, about 0.67.
     */
    private static void adjustScale(Actor actor, float width, float height) {
        actor.setScale(height / actor.getHeight());
        if (actor.getWidth() * actor.getScaleX() > width) {
            actor.setScale(width / actor.getWidth());
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (atlasSet != null) {
            ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
        }
    }

    /**
     * An empty array returns a bare Actor with no size. Every item must share the first item's
     * type, or IllegalArgumentException is thrown, because one type's presentation builds all the
     * images.
     */
    public static Actor createGachaItemMatrix(ItemModel items[], int rowPerElements, AssetManager assetManager) {
        if (items.length == 0) {
            return new Actor();
        }

        GachaType itemType = items[0].type;
        Actor images[] = new Actor[items.length];
        int index = 0;
        for (ItemModel item : items) {
            if (item.type != itemType) {
                throw new IllegalArgumentException("The elements of gacha item matrix must have the same item-type");
            }
            images[index++] = GachaPresentationLogic.GachaTypePresentation.get(itemType).createItemImageForMatrix(item.id, assetManager);
        }
        return createMatrix(images, rowPerElements);
    }

    public static Actor createMatrix(Actor actors[], int rowPerElements) {
        VerticalGroup group = new VerticalGroup();
        // Integer ceiling of length over rowPerElements: 5 actors at 3 per row give (5-1)/3+1 = 2
        // rows. rowPerElements must be positive, or this divides by zero.
        int row = (actors.length - 1) / rowPerElements + 1;
        Table rowTables[] = new Table[row];
        float width = 0;
        float height = 0;
        for (int i = 0; i < row; i++) {
            // copyOfRange pads past the end of the array with nulls, so the last row can have null
            // slots; the break below stops at the first one.
            Actor rowActors[] = Arrays.copyOfRange(actors, rowPerElements * i, rowPerElements * (i + 1));
            rowTables[i] = new Table();
            float rowActorsWidth = 0;
            float rowActorsHeight = 0;
            for (Actor rowActor : rowActors) {
                if (rowActor == null) break;
                // expand spreads the cells across the row width, and bottom aligns actors of
                // different heights on a common baseline.
                rowTables[i].add(rowActor).expand().bottom();
                rowActorsWidth += rowActor.getWidth();
                rowActorsHeight = Math.max(rowActorsHeight, rowActor.getHeight());
            }
            group.addActor(rowTables[i]);
            width = Math.max(width, rowActorsWidth);
            height = Math.max(height, rowActorsHeight);
        }
        // Every row is given the widest row's summed width and the tallest actor's height, so a
        // shorter last row spreads its cells over the same width as the full rows.
        for (int i = 0; i < row; i++) {
            rowTables[i].setSize(width, height);
        }
        group.layout();
        // Packing sets the group to its preferred size, which callers such as adjustScale read
        // through getWidth and getHeight.
        group.pack();
        return group;
    }

    /**
     * Called from the OK button's click; the dialog does not close itself, so the subclass decides
     * what happens next.
     */
    protected abstract void onClickedOkButton();
}
