/*
 * Builds a horizontally scrolling strip of character portraits for an event screen, with one cell
 * per numeric ID from the event model and each cell a third of the strip's width. init must run
 * once this component has a parent, because its own size comes from the parent's size. Each cell
 * is sized before it is added, so the nested cell class can fit its image to that size. With three
 * or fewer IDs the strip is centred and scrolling is turned off; with more, the scroll pane's two
 * arrow images are added to this component at half scale, at its left and right edges.
 */
package com.tallerex.kasukabecity.scene.event.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.event.model.EventModel;

public class CharaComponent extends AbstractComponent {

    private final RootStage rootStage;
    private final EventModel model;
    /**
     * Number of cells shown at once; every cell's width is the strip width divided by this value.
     */
    private final static int CHARAS_PER_PAGE = 3;
    private final Array<Disposable> disposables = new Array<Disposable>();

    public CharaComponent(RootStage rootStage, EventModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        // 59% of the parent's width and 25% of its height; every later size in this class derives
        // from these two values.
        setSize(getParent().getWidth() * 0.59f, getParent().getHeight() * 0.25f);
        HorizontalGroup hg = new HorizontalGroup();

        for (String id : model.getCharaIds()) {
            int charaId;
            try {
                // IDs that are not integers are logged and skipped, so they take no cell.
                charaId = Integer.parseInt(id);
            } catch (Exception ex) {
                Logger.debug("Failed to find chara id=" + id + ".", ex);
                continue;
            }

            // Any exception raised while building or adding a cell is logged and that ID is
            // skipped, so one bad character does not stop the rest.
            try {
                TargetChara chara = new TargetChara(charaId);
                chara.setSize(getWidth() / CHARAS_PER_PAGE, getHeight());
                hg.addActor(chara);
                PositionUtil.setAnchor(chara, Align.top, 0, 0);
            } catch (Exception ex) {
                // charaがいない場合はスルー
                Logger.debug("Failed to create TargetChara.", ex);
            }
        }
        // The row is as wide as all its cells together, so the scroll pane has something to scroll
        // when the row is wider than this component.
        hg.setSize(hg.getPrefWidth(), getHeight());
        // Centring counts the raw IDs, including any skipped above. With a width of 600 and two
        // IDs, each cell is 200 wide, so the left pad is (600 - 400) / 2 = 100.
        if (model.getCharaIds().length < CHARAS_PER_PAGE) {
            float charaWidth = getWidth() / CHARAS_PER_PAGE;
            hg.padLeft((getWidth() - (model.getCharaIds().length * charaWidth)) / 2f);
        }
        ScrollPaneH scroll = new ScrollPaneH(rootStage, hg);
        scroll.setSize(getWidth(), getHeight());
        addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);
        // Arrows appear only when there are more IDs than fit on one page; exactly three IDs fill
        // the width and get no arrows.
        if(model.getCharaIds().length > CHARAS_PER_PAGE) {
            AtlasImage[] arrows = scroll.getAtlasImageArrows();
            addActor(arrows[0]);
            addActor(arrows[1]);

            arrows[0].setScale(arrows[0].getScaleX() * 0.5f);
            arrows[1].setScale(arrows[1].getScaleX() * 0.5f);

            PositionUtil.setAnchor(arrows[0], Align.left, 0, 0);
            PositionUtil.setAnchor(arrows[1], Align.right, 0, 0);
        } else {
            scroll.setScrollingDisabled(true, true);
        }
    }

    @Override
    public void dispose() {
        for (Disposable d : disposables) {
            d.dispose();
        }
    }


    /**
     * One portrait cell: the character image sits on the cell's bottom edge, and a vertically
     * flipped arrow icon sits near the bottom-right corner. It reads assets through the outer
     * class's stage, so it can only exist inside a CharaComponent.
     */
    private class TargetChara extends AbstractComponent {

        private TextureAtlas charaAtlas;
        private final int charaId;

        public TargetChara(int charaId) {
            this.charaId = charaId;
        }

        @Override
        public void init() {
            charaAtlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);

            // キャラ画像作成
            AtlasImage charaImage = makeCharaImage(charaId);
            // makeCharaImage fits the image to the height minus 10; this second check still
            // guarantees the scaled image is no taller than the cell itself.
            if (getHeight() < charaImage.getHeight() * charaImage.getScaleY()) {
                charaImage.setScale(getHeight() / charaImage.getHeight());
            }
            addActor(charaImage);
            PositionUtil.setAnchor(charaImage, Align.bottom, 0, 0);

            //イベントスクロールアイコン生成
            TextureAtlas atlas = rootStage.assetManager.get("image/common/common.txt");
            AtlasImage eventUpArrow = new AtlasImage(atlas.findRegion("tutori_icon_arrow"));
            eventUpArrow.setScale(0.23f, 0.23f);
            eventUpArrow.setVFlip(true);
            addActor(eventUpArrow);

            // Moves the arrow 5 left and 15 up from the bottom-right anchor.
            float xOffsetForSuperAnchor = -5;
            float yOffsetForAnchor = 15f;
            PositionUtil.setAnchor(eventUpArrow, Align.bottomRight, xOffsetForSuperAnchor, yOffsetForAnchor);

        }

        /**
         * Looks up the region named from the character ID followed by 6 and 1, starting at a scale
         * of 0.66. If that scale would make the image taller than the cell height minus 10, the
         * scale becomes that height over the region height: in a 150-high cell, a 300-high region
         * gets 140 / 300, about 0.47. The width test then switches to cell width over region width
         * when the image would overflow sideways.
         */
        private AtlasImage makeCharaImage(int charaId) {
            String format = String.format("%d-%d-%d", charaId, 6, 1);
            TextureAtlas.AtlasRegion region = charaAtlas.findRegion(format);
            AtlasImage image = new AtlasImage(region);
            image.setScale(0.66f);
            float heightScale = 1f;
            if (region.getRegionHeight() * 0.66f > getHeight() - 10) {
                heightScale = (getHeight() - 10) / region.getRegionHeight();
                image.setScale(heightScale);
            }
            // 幅
            if (region.getRegionWidth() * heightScale * 0.66f > getWidth()) {
                float scale = getWidth() / region.getRegionWidth();
                image.setScale(scale);
            }
            return image;
        }
    }
}
