/*
 * Arranges award cards for the collection screen into pages of three columns by two rows inside a
 * horizontal paging scroll pane with left and right arrows. The constructor numbers cards from 1
 * in the order of the given models and builds the whole layout at once, so init has nothing to do.
 * All cards share one scale, and the strip is padded so each page sits centred in the component.
 */
package com.tallerex.kasukabecity.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;

public class AwardComponent extends AbstractComponent {
    private static final int COLUMN = 3;
    private static final int ROW = 2;
    private static final int SPACE = 30;
    public static final float LEFT_CHARA_Y = 290f;
    private final RootStage rootStage;
    private final Array<AwardItem> items = new Array<AwardItem>();
    private PagingScrollPaneH scroll;
    private int maxPage = 0;
    private AtlasImage[] arrows;

    public AwardComponent(RootStage rootStage, Array<AwardItemModel> awardModels) {
        this.rootStage = rootStage;
        int position = 1;
        for (AwardItemModel awardModel : awardModels) {
            items.add(new AwardItem(rootStage, awardModel, position));
            position++;
        }
        initComponent();
    }

    @Override
    public void init() {
    }

    private void initComponent() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160);
        HorizontalGroup all = new HorizontalGroup();
        Group current = new Group();
        // Scale first makes two rows fill the height, and is cut to fit the width minus 100 if
        // three columns would be too wide. For a 1280 by 800 area: 800 / 2 / 320 = 1.25, and 1.25
        // × 382.8 × 3 ≈ 1435.5 > 1280, so the scale becomes (1280 − 100) / 3 / 382.8 ≈ 1.03.
        float scale = getHeight() / ROW / AwardItem.HEIGTH;
        if (scale * AwardItem.WIDTH * COLUMN > getWidth()) {
            scale = ((getWidth() - 100) / COLUMN / AwardItem.WIDTH);
        }
        int i = 0;
        float x = 0;
        float y = 0;
        for (AwardItem item : items) {
            item.setScale(scale);
            // Every third card starts a new row, one scaled card height lower.
            if (i != 0 && i % COLUMN == 0) {
                y -= item.getHeight() * item.getScaleY();
                x = 0;
            }
            // Every sixth card starts a new page sized three columns by two rows; this reset
            // overrides the row step above, so card 7 goes top-left on page 2.
            if (i % (COLUMN * ROW) == 0) {
                maxPage++;
                current = new Group();
                current.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight() * item.getScaleY() * ROW);
                all.addActor(current);
                y = 0;
                x = 0;
            }
            current.addActor(item);
            PositionUtil.setAnchor(item, Align.topLeft, x, y);
            x += item.getWidth() * item.getScaleX();
            i++;
        }
        // Sizes are read from the first card, so at least one model is required; with an empty
        // array, get fails.
        AwardItem item = items.get(0);
        float width = item.getWidth() * item.getScaleX();
        float height = item.getHeight() * item.getScaleY();
        // Half of the spare width pads each end of the strip, and pages are 30 apart.
        float diff = this.getWidth() - width * COLUMN;
        float padHorizontal = diff / 2;
        all.padLeft(padHorizontal);
        all.padRight(padHorizontal);
        all.space(SPACE);
        all.setSize(all.getPrefWidth(), height * ROW);
        scroll = new PagingScrollPaneH(rootStage, all, maxPage);
        scroll.setSize(getWidth(), getHeight());

        addActor(scroll);
        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }
        arrows = scroll.getAtlasImageArrows();
        addActor(arrows[0]);
        addActor(arrows[1]);
        AtlasImage left = arrows[0];
        // Both arrows are placed from the side padding less half the left arrow's width, mirrored
        // for the right side.
        PositionUtil.setAnchor(left, Align.left, padHorizontal - left.getWidth() * 0.5f, 0);
        PositionUtil.setCenter(scroll, 0, 0);
        AtlasImage right = arrows[1];
        PositionUtil.setAnchor(right, Align.right, -diff / 2 + left.getWidth() * 0.5f, 0);
    }

    @Override
    public void dispose() {
        for (AwardItem item : items) {
            item.dispose();
        }
    }
}
