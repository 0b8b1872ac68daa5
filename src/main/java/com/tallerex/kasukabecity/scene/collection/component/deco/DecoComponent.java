/*
 * Lays out deco items as a horizontally paged grid. The constructor first turns each model into a
 * DecoItem whose taps are forwarded to the scene callback. It then scales the items to fit six
 * columns by three rows and puts each run of eighteen into its own page group. The page groups sit
 * in a HorizontalGroup inside a PagingScrollPaneH, with the pane's two arrow images added beside
 * it. The items must exist before the layout step runs, because the layout reads their sizes.
 */
package com.tallerex.kasukabecity.scene.collection.component.deco;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.collection.CollectionScene;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;

public class DecoComponent extends AbstractComponent {

    public interface DecoItemCallback extends CollectionScene.CollectionCallback {
        @Override
        void onDecoItemTapped(int position);
    }

    public static final int COLUMN = 6;
    public static final int ROW = 3;
    /**
     * Six columns by three rows gives 18 items per page.
     */
    public static final int ITEMS_PER_PAGE = COLUMN * ROW;
    /**
     * Gap between neighbouring page groups in the horizontal group.
     */
    private static final int SPACE = 30;

    private final RootStage rootStage;
    private final Array<DecoItem> items = new Array<>();
    private PagingScrollPaneH scroll;
    private AtlasImage[] arrows;
    /**
     * Counts the page groups created during layout and is handed to the scroll pane as its page
     * count.
     */
    private int maxPage = 0;

    public DecoComponent(RootStage rootStage, Array<DecoItemModel> decoItemModels,
            final CollectionScene.CollectionCallback collectionCallback) {
        this.rootStage = rootStage;
        setupItems(decoItemModels, collectionCallback);
        initComponent();
    }

    private void initComponent() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160f);
        HorizontalGroup space = new HorizontalGroup();
        Group group = new Group();

        // Scale is chosen so three rows fill the height; for a component 540 high this is
        // 540/3/200 = 0.9, and six columns would be 0.9*150*6 = 810 wide. If that overflows the
        // width, the scale is refit to the width minus 200 instead.
        float scaleY = getHeight() / ROW / DecoItem.HEIGHT;
        if (scaleY * DecoItem.WIDTH * COLUMN > getWidth()) {
            scaleY = (getWidth() - 200f) / COLUMN / DecoItem.WIDTH;
        }

        float offsetX = 0;
        float offsetY = 0;
        for (int i = 0; i < items.size; i++) {
            DecoItem item = items.get(i);
            item.setScale(scaleY);
            // Every sixth item after the first starts a new row one scaled item height lower, back
            // at the left edge.
            if (i != 0 && (i % COLUMN == 0)) {
                offsetY -= item.getHeight() * item.getScaleY();
                offsetX = 0;
            }
            // Every eighteenth item starts a new page group sized for a full 6x3 grid. This check
            // runs after the row step, so it resets both offsets and the first item of each page
            // lands at the top-left.
            if (i % (COLUMN * ROW) == 0) {
                // 新しくグループを追加
                maxPage++;
                group = new Group();
                group.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight()
                        * item.getScaleY() * ROW);
                space.addActor(group);
                offsetY = 0;
                offsetX = 0;
            }

            group.addActor(item);
            // Offsets are measured from the group's top-left; offsetY grows more negative for each
            // lower row.
            PositionUtil.setAnchor(item, Align.topLeft, offsetX, offsetY);
            offsetX += item.getWidth() * item.getScaleX();
        }

        // The first item sets the cell size for padding and height, so at least one model is
        // required; an empty Array throws on get(0).
        float w = items.get(0).getWidth() * items.get(0).getScaleX();
        float h = items.get(0).getHeight() * items.get(0).getScaleY();

        // Equal left and right padding centre one page's width in the component's width.
        float leftPadding = (getWidth() - w * COLUMN) / 2;
        space.padLeft(leftPadding);
        space.padRight((getWidth() - w * COLUMN) / 2);
        space.space(SPACE);

        // The content is as wide as all pages plus padding and gaps, and three scaled rows tall.
        space.setSize(space.getPrefWidth(), h * ROW);
        scroll = new PagingScrollPaneH(rootStage, space, maxPage);

        scroll.setSize(getWidth(), getHeight());
        addActor(scroll);

        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }

        // The arrows are shrunk to 80% and added to this component rather than to the scrolled
        // content.
        arrows = scroll.getAtlasImageArrows();
        arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() * 0.8f);
        addActor(arrows[0]);
        addActor(arrows[1]);

        // The left arrow sits just outside the grid's left edge by its scaled width. The right
        // arrow mirrors it past the right edge, using the left arrow's width for both.
        PositionUtil.setAnchor(arrows[0], Align.left, leftPadding - arrows[0].getWidth() * 0.8f, 0);
        PositionUtil.setCenter(scroll, 0, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -(getWidth() - w * COLUMN) / 2 + arrows[0].getWidth() * 0.8f, 0);
    }

    @Override
    public void init() {

    }

    /**
     * Only the items are disposed; the scroll pane and arrows are left alone here.
     */
    @Override
    public void dispose() {
        for (DecoItem item : items) {
            item.dispose();
        }
    }

    /**
     * Each item gets its index in model order as its position. The wrapper callback passes on
     * whatever position the item reports to the scene callback.
     */
    private void setupItems(Array<DecoItemModel> decoItemModels,
            final CollectionScene.CollectionCallback collectionCallback) {
        int i = 0;
        for (DecoItemModel model : decoItemModels) {
            final int position = i;
            DecoItem decoItem = new DecoItem(rootStage, model, position, new DecoItemCallback() {
                @Override
                public void onDecoItemTapped(int position) {
                    collectionCallback.onDecoItemTapped(position);
                }
            });
            i++;
            items.add(decoItem);
        }
    }
}
