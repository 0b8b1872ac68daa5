/*
 * Paged grid of deco tiles, 6 columns by 3 rows per page, in a horizontal paging scroll with
 * arrows. Subclasses decide whether another selection is allowed (isIncreasable) and are told of
 * each selection change. init builds one component per model and then the pages. reloadDecos keeps
 * components whose model is the same object, disposes the ones dropped, and rebuilds the pages
 * inside the existing scroll, so it needs init to have run first. refreshAppearance applies
 * forceGray to every tile.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model.RecyclableDecoModel;

public abstract class RecyclableDecoList extends AbstractComponent {
    public static final float WIDTH = RootStage.GAME_WIDTH - 270;
    /**
     * Fits six tiles plus a 38-unit margin on each side into WIDTH; the literals 6 and 3 here and
     * below match COLUMN and ROW.
     */
    private static final float DECO_SCALE = (WIDTH - 38 * 2) / (RecyclableDecoComponent.WIDTH * 6);
    public static final float HEIGHT = DECO_SCALE * (RecyclableDecoComponent.HEIGHT * 3);
    private static final int COLUMN = 6;
    private static final int ROW = 3;
    private static final float SPACE = 38;

    private final RootStage rootStage;
    private Array<RecyclableDecoModel> decoModels;
    Array<RecyclableDecoComponent> decoComponents;
    PagingScrollPaneH scroll;

    public RecyclableDecoList(RootStage rootStage, Array<RecyclableDecoModel> decoModels) {
        this.rootStage = rootStage;
        this.decoModels = decoModels;
        this.decoComponents = new Array<>();
    }

    @Override
    public void init() {
        setSize(WIDTH, HEIGHT);

        initDecoComponents();
        initDecoMatrix();
    }

    private void initDecoComponents() {
        for (RecyclableDecoModel recyclableDecoModel : decoModels) {
            decoComponents.add(createDecoComponent(recyclableDecoModel));
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected abstract boolean isIncreasable();

    @SuppressWarnings("WeakerAccess")
    protected abstract void onChangeSelectedState(RecyclableDecoComponent source);

    private RecyclableDecoComponent createDecoComponent(RecyclableDecoModel model) {
        return new RecyclableDecoComponent(rootStage, model) {
            @Override
            public void onClicked() {
                // Deselecting is always allowed, but selecting only when isIncreasable is true; a
                // blocked click neither toggles nor notifies.
                if (!isSelected() && !isIncreasable()) {
                    return;
                }

                super.onClicked();
                // Called after the toggle, so the subclass sees the new selection state.
                onChangeSelectedState(this);
            }
        };
    }

    private void initDecoMatrix() {
        HorizontalGroup scrollActors = new HorizontalGroup();
        // Pages are separated by 2 * SPACE with SPACE at both ends, and these values must match
        // reloadDecoMatrix.
        scrollActors.padLeft(SPACE);
        scrollActors.space(SPACE * 2);
        scrollActors.padRight(SPACE);
        int maxPage = calcMaxPage();
        for (int i = 0; i < maxPage; i++) {
            Actor wrapper = createDecoMatrixWithPartitionLine(i);
            scrollActors.addActor(wrapper);
        }
        scrollActors.pack();
        scroll = new PagingScrollPaneH(rootStage, scrollActors, maxPage);
        AtlasImage[] arrowImages = scroll.getAtlasImageArrows();
        AtlasImage arrowL = arrowImages[0];
        arrowL.setScale(arrowL.getScaleX() * 0.8f);
        AtlasImage arrowR = arrowImages[1];
        arrowR.setScale(arrowR.getScaleX() * 0.8f);
        // The viewport is one page wide, since the total width is split evenly over maxPage pages.
        scroll.setSize(scrollActors.getWidth() / maxPage, getHeight());

        addActor(scroll);
        addActor(arrowImages[0]);
        addActor(arrowImages[1]);
        PositionUtil.setAnchor(arrowImages[0], Align.left, 0, 0);
        PositionUtil.setAnchor(scroll, Align.center, 0, 0);
        PositionUtil.setAnchor(arrowImages[1], Align.right, 0, 0);
    }

    private int calcMaxPage() {
        // Ceiling division with at least one page: 19 tiles give (19 + 17) / 18 = 2 pages, and 0
        // tiles still give 1.
        return Math.max(1, (decoComponents.size + ROW * COLUMN - 1) / (ROW * COLUMN));
    }

    private Actor createDecoMatrixWithPartitionLine(int index) {
        final Group wrapper = createDecoMatrix(decoComponents, index * ROW * COLUMN, ROW, COLUMN);

        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        // Draws ROW - 1 horizontal lines between rows, each stretched to the page width and
        // shifted by half its height so it centers on the row boundary.
        for (int i = 1; i < ROW; i++) {
            AtlasImage image = new AtlasImage(atlas.findRegion("recycle_line_side"));
            image.setScale(wrapper.getWidth() / image.getWidth());
            wrapper.addActor(image);
            PositionUtil.setAnchor(image, Align.topLeft, 0, -i * wrapper.getHeight() / ROW + image.getHeight() / 2);
        }

        // Draws COLUMN + 1 vertical lines, including both outer edges, each centered on a column
        // boundary by subtracting half its width.
        for (int i = 0; i < COLUMN + 1; i++) {
            AtlasImage image = new AtlasImage(atlas.findRegion("recycle_line_length"));
            image.setScale(wrapper.getHeight() / image.getHeight());
            wrapper.addActor(image);
            PositionUtil.setAnchor(image, Align.topLeft, i * wrapper.getWidth() / COLUMN - image.getWidth() / 2 + 0.5f, 0);
        }

        return wrapper;
    }

    /**
     * Fills rows in order from offset: on page 1 (offset 18), row 2 column 3 takes index 2*6 + 18
     * + 3 = 33. Past the end of the list, blank actors of tile size keep the last page aligned.
     */
    public static Group createDecoMatrix(Array<RecyclableDecoComponent> decoComponents, int offset, int row, int column) {
        final float W = RecyclableDecoComponent.WIDTH;
        final float H = RecyclableDecoComponent.HEIGHT;
        final float S = DECO_SCALE;
        VerticalGroup scrollActors = new VerticalGroup();
        for (int j = 0; j < row; j++) {
            HorizontalGroup line = new HorizontalGroup();
            for (int i = 0; i < column; i++) {
                int index = j * column + offset + i;
                if (index >= decoComponents.size) {
                    Actor space = new Actor();
                    space.setSize(W, H);
                    line.addActor(space);
                    continue;
                }
                line.addActor(decoComponents.get(index));
            }
            scrollActors.addActor(line);
        }
        // The group is scaled around its center, but the wrapper below is sized to the scaled
        // dimensions so that the parent layout uses the visible size.
        scrollActors.setScale(S);
        scrollActors.setOrigin(Align.center);
        scrollActors.layout();

        Group wrapper = new Group();
        wrapper.setSize(column * W * S, row * H * S);
        wrapper.addActor(scrollActors);
        PositionUtil.setAnchor(scrollActors, Align.top, 0, 0);
        return wrapper;
    }

    public Array<RecyclableDecoComponent> getRecyclableDecoComponents() {
        return decoComponents;
    }

    public void refreshAppearance() {
        // When no more can be selected, every unselected tile is grayed; selected tiles keep their
        // own tint through refresh.
        boolean forceGray = !isIncreasable();
        for (RecyclableDecoComponent c : getRecyclableDecoComponents()) {
            c.setForceGray(forceGray);
            c.refresh();
        }
    }

    public void reloadDecos() {
        Array<RecyclableDecoComponent> newDecoComponents = new Array<>();
        for (RecyclableDecoModel model : decoModels) {
            // Matching is by object identity, so a model that is still listed keeps its component
            // and therefore its selection state.
            RecyclableDecoComponent decoComponent = getDecoComponentOf(model);
            if (decoComponent != null) {
                newDecoComponents.add(decoComponent);
            } else {
                newDecoComponents.add(createDecoComponent(model));
            }
        }

        for (RecyclableDecoComponent decoComponent : decoComponents) {
            // Components whose model is gone are disposed here; they are compared by reference, as
            // above.
            if (!newDecoComponents.contains(decoComponent, true)) {
                decoComponent.dispose();
            }
        }

        decoComponents = newDecoComponents;
        reloadDecoMatrix();
    }

    private RecyclableDecoComponent getDecoComponentOf(RecyclableDecoModel model) {
        for (RecyclableDecoComponent decoComponent : decoComponents) {
            if (decoComponent.getRecyclableDecoModel() == model) {
                return decoComponent;
            }
        }
        return null;
    }

    private void reloadDecoMatrix() {
        final HorizontalGroup newMatrix = new HorizontalGroup();
        newMatrix.padLeft(SPACE);
        newMatrix.space(SPACE * 2);
        newMatrix.padRight(SPACE);
        final int maxPage = calcMaxPage();
        for (int i = 0; i < maxPage; i++) {
            Actor wrapper = createDecoMatrixWithPartitionLine(i);
            newMatrix.addActor(wrapper);
        }
        newMatrix.pack();
        // Swaps the content into the existing scroll, so its position and arrows stay the same.
        scroll.setActor(newMatrix);
        // Only when the page count changes: scrolling is forced for one second, and then the new
        // page count and viewport width are applied.
        if (scroll.getMaxPage() != maxPage) {
            final float duration = 1;
            scroll.setForceScroll(true, scroll.isForceScrollY());
            RunnableAction action = Actions.run(new Runnable() {
                @Override
                public void run() {
                    scroll.setForceScroll(false, scroll.isForceScrollY());
                    scroll.setMaxPage(maxPage);
                    scroll.setSize(newMatrix.getWidth() / maxPage, getHeight());
                }
            });
            scroll.addAction(Actions.sequence(Actions.delay(duration), action));
        }
    }

    @Override
    public void dispose() {
        for (RecyclableDecoComponent decoComponent : decoComponents) {
            decoComponent.dispose();
        }
    }
}
