/*
 * Builds the defence-character collection panel. A detail panel on the left shows one character,
 * and a paged grid on the right holds numbered thumbnails, three rows by four columns per page.
 * The whole layout is built in the constructor. Tapping a thumbnail calls onClick, which clears
 * and rebuilds the left panel for that model. The first model is shown at start-up, so the list
 * must not be empty. The pager's arrow images are moved from the pager onto this component and
 * placed outside the grid.
 */
package com.tallerex.kasukabecity.scene.collection.component.defencechara;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;

public class DefenceCharaComponent extends AbstractComponent {

    public static final int ROW = 3;
    public static final int COLUMN = 4;
    /**
     * Twelve cells per page.
     */
    public static final int ITEMS_PER_PAGE = ROW * COLUMN;
    public static final int ITEM_WIDTH = 135;
    public static final int ITEM_HEIGHT = 135;

    public static final int LEFT_WIDTH = 375;
    public static final int LEFT_HEIGHT = 375;
    public static final int SPACE = 10;

    /**
     * The left and right page arrows, taken from the pager and re-parented onto this component.
     */
    private AtlasImage[] arrows;

    private final RootStage rootStage;
    private final Array<DefenceCharaModel> defenceCharaModels;

    private Group leftGroup;
    private PagingScrollPaneH pagingScrollPaneH;

    public DefenceCharaComponent(RootStage rootStage, Array<DefenceCharaModel> defenceCharaModels) {
        this.rootStage = rootStage;
        this.defenceCharaModels = defenceCharaModels;
        setScale(RootStage.WIDE_SCALE);

        initComponent();
    }

    private void initComponent() {
        // 920 wide; the height equals three cell rows (405).
        setSize(920, ITEM_HEIGHT * ROW);

        leftGroup = new Group();
        leftGroup.setSize(LEFT_WIDTH, LEFT_HEIGHT);
        addActor(leftGroup);
        PositionUtil.setAnchor(leftGroup, Align.left, 0, 0);
        // leftGroup must exist before this call. Showing the first model here requires a non-empty
        // list, because first() on an empty Array throws.
        onClick(defenceCharaModels.first());


        TextureAtlas rightAtlas = rootStage.assetManager.get(TextureAtlasConstants.RAID_CHARA, TextureAtlas.class);
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        // Ceiling division. For example, 13 models gives (13 - 1) / 12 + 1 = 2 pages, and 12
        // models gives 1 page.
        int page = (defenceCharaModels.size - 1) / ITEMS_PER_PAGE + 1;

        HorizontalGroup pagingGroup = new HorizontalGroup();
        pagingGroup.setSize(ITEM_WIDTH * COLUMN * page, ITEM_HEIGHT * ROW);
        pagingGroup.space(SPACE);
        Group scrollGroup = new Group();
        for (int i = 0; i < defenceCharaModels.size; i++) {
            // A new page group starts at every multiple of 12. Later cells are added to the most
            // recent page.
            if ((i % ITEMS_PER_PAGE) == 0) {
                scrollGroup = new Group();
                scrollGroup.setSize(ITEM_WIDTH * COLUMN, ITEM_HEIGHT * ROW);
                pagingGroup.addActor(scrollGroup);
            }
            final DefenceCharaModel model = defenceCharaModels.get(i);
            Group cell = new Group();
            cell.setSize(ITEM_WIDTH, ITEM_HEIGHT);
            Group chara = getCharaImage(model, rightAtlas);
            // Thumbnails are fitted inside the cell: width to at most 135, then height to at most
            // 130. The smaller of the two scales is kept, so the aspect ratio is preserved.
            if (chara.getWidth() > ITEM_WIDTH) {
                chara.setScale(((float) ITEM_WIDTH / chara.getWidth()));
            }
            if (chara.getHeight() > ITEM_HEIGHT - 5) {
                chara.setScale(Math.min(chara.getScaleX(), (ITEM_HEIGHT - 5) / chara.getHeight()));
            }
            cell.addActor(chara);
            PositionUtil.setAnchor(chara, Align.bottom, 5, 0);


            Group numberGroup = new Group();
            numberGroup.setSize(50, 50);
            // The badge ignores touches, so a tap on it reaches the frame underneath.
            numberGroup.setTouchable(Touchable.disabled);
            AtlasImage numberMask = new AtlasImage(commonAtlas.findRegion("common_icon_masu1"));
            numberMask.setScale(.2f);
            numberGroup.addActor(numberMask);
            PositionUtil.setCenter(numberMask, 0, 0);
            LabelObject number = new LabelObject(LabelObject.FontType.DEFAULT, 15);
            number.setAlignment(Align.center);
            // Badges show the position in the list, starting from 1, not the character id.
            number.setText(String.valueOf(i + 1));
            number.pack();
            numberGroup.addActor(number);
            PositionUtil.setCenter(number, 0, 0);

            cell.addActor(numberGroup);
            PositionUtil.setAnchor(numberGroup, Align.topLeft, -5, 0);

            // An invisible 128x130 actor serves as the tap target for the cell.
            Actor frame = new Actor();
            frame.setSize(128, 130);
            frame.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    onClick(model);
                }
            });

            cell.addActor(frame);
            PositionUtil.setAnchor(frame, Align.bottom, 5, 0);
            scrollGroup.addActor(cell);
            // Column is i % 4 and row is (i / 4) % 3, measured down from the page's top-left. For
            // example, i = 13 gives column 1, row 0, which is the top row of page two.
            PositionUtil.setAnchor(cell, Align.topLeft, (i % COLUMN) * ITEM_WIDTH, -((i / COLUMN) % ROW) * ITEM_HEIGHT);

        }
        pagingScrollPaneH = new PagingScrollPaneH(rootStage, pagingGroup, page);
        pagingScrollPaneH.setSize(ITEM_WIDTH * COLUMN, ITEM_HEIGHT * ROW);
        addActor(pagingScrollPaneH);
        PositionUtil.setAnchor(pagingScrollPaneH, Align.right, 0, 0);

        // The arrows are taken off the pager so they can be scaled and placed on this component
        // instead.
        arrows = pagingScrollPaneH.getAtlasImageArrows();
        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }
        arrows = pagingScrollPaneH.getAtlasImageArrows();

        arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() * 0.8f);

        addActor(arrows[0]);
        addActor(arrows[1]);
        // The left arrow is placed one pager-width in from the right edge, just beyond the grid's
        // left side. The right arrow is pushed out past the right edge by its own scaled width.
        PositionUtil.setAnchor(arrows[0], Align.right, -pagingScrollPaneH.getWidth(), 0);
        PositionUtil.setAnchor(arrows[1], Align.right, arrows[1].getWidth() * arrows[1].getScaleX(), 0);
    }


    /**
     * Plays the tap sound and rebuilds the left panel from scratch, so only one character is shown
     * at a time. It also runs once at construction, so the sound plays on opening as well.
     */
    private void onClick(DefenceCharaModel model) {
        rootStage.seManager.play("se/ok.mp3");

        leftGroup.clear();
        TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        AtlasImage frame = new AtlasImage(atlas.findRegion("collection_window_detail1"));
        frame.setScale(.6f);
        leftGroup.addActor(frame);
        PositionUtil.setCenter(frame, 0, 0);

        LabelObject name = new LabelObject(LabelObject.FontType.DEFAULT, 24);
        name.setAlignment(Align.center);
        name.setText(model.getName());
        name.pack();
        leftGroup.addActor(name);
        PositionUtil.setAnchor(name, Align.top, 0, -30);

        TextureAtlas charaAtlas = rootStage.assetManager.get(TextureAtlasConstants.RAID_CHARA, TextureAtlas.class);
        Group chara = getLeftCharaImage(model, charaAtlas);
        // Fits the large image into 240x180 and caps the enlargement at 1.3. For example, a
        // 300x150 group gives min(0.8, 1.2, 1.3) = 0.8.
        float scale = Math.min(Math.min(240 / chara.getWidth(), 180 / chara.getHeight()), 1.3f);
        chara.setScale(scale);
        leftGroup.addActor(chara);
        PositionUtil.setAnchor(chara, Align.center, 0, 30);

        // Attack, defence and description lines appear only for owned characters. An unowned
        // character shows just its frame, name and dark image.
        if (model.isOwned()) {
            LabelObject ap = new LabelObject(LabelObject.FontType.DEFAULT, 15);
            ap.setAlignment(Align.right);
            ap.setText(model.getMaxAP());
            ap.pack();
            leftGroup.addActor(ap);
            PositionUtil.setAnchor(ap, Align.bottom, 0, 100);

            LabelObject kp = new LabelObject(LabelObject.FontType.DEFAULT, 15);
            kp.setAlignment(Align.right);
            kp.setText(model.getMaxKP());
            kp.pack();
            leftGroup.addActor(kp);
            PositionUtil.setAnchor(kp, Align.bottom, 0, 80);

            LabelObject des = new LabelObject(LabelObject.FontType.DEFAULT, 15);
            des.setAlignment(Align.center);
            des.setWidth(350);
            des.setWrap(true);
            des.setText(model.getDescription());
            des.pack();
            leftGroup.addActor(des);
            PositionUtil.setAnchor(des, Align.bottom, 0, 15);
        }
    }

    /**
     * Builds the grid thumbnail from the region named "d-" plus the id. The wrapper group is sized
     * to the scaled region, so callers can read the on-screen size from getWidth and getHeight.
     */
    private Group getCharaImage(DefenceCharaModel model, TextureAtlas charaAtlas) {
        TextureAtlas.AtlasRegion atlasRegion = charaAtlas.findRegion(String.format("d-%d", model.getId()));
        Actor tempImage = new Image(atlasRegion);
        tempImage.setTouchable(Touchable.disabled);
        if (!model.isOwned()) {
            // Unowned characters are drawn as a half-transparent black silhouette.
            tempImage.setColor(0, 0, 0, .5f);
        }
        Group tempGroup = new Group();
        float scale = 4.263158f / TextureAtlasConstants.REMOTE_SCALE;
        tempImage.setScale(scale);
        tempGroup.setSize(atlasRegion.packedWidth * scale, atlasRegion.packedHeight * scale);
        tempGroup.addActor(tempImage);
        PositionUtil.setAnchor(tempImage, Align.bottomLeft, 0, 0);
        return tempGroup;
    }

    /**
     * Same as getCharaImage, but uses the "_large" region when it exists and falls back to the
     * regular thumbnail otherwise.
     */
    private Group getLeftCharaImage(DefenceCharaModel model, TextureAtlas charaAtlas) {
        TextureAtlas.AtlasRegion atlasRegion = charaAtlas.findRegion(String.format("d-%d_large", model.getId()));
        if (atlasRegion == null) {
            atlasRegion = charaAtlas.findRegion(String.format("d-%d", model.getId()));
        }
        Actor tempImage = new Image(atlasRegion);
        tempImage.setTouchable(Touchable.disabled);
        if (!model.isOwned()) {
            tempImage.setColor(0, 0, 0, .5f);
        }
        Group tempGroup = new Group();
        float scale = 4.263158f / TextureAtlasConstants.REMOTE_SCALE;
        tempImage.setScale(scale);
        tempGroup.setSize(atlasRegion.packedWidth * scale, atlasRegion.packedHeight * scale);
        tempGroup.addActor(tempImage);
        PositionUtil.setAnchor(tempImage, Align.bottomLeft, 0, 0);
        return tempGroup;
    }

    @Override
    public void init() {
    }
}
