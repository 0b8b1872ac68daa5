/*
 * Draws one 182 by 202 grid cell for a character: its picture with a selection frame, two flower
 * decorations, a level label and rarity stars. The constructor builds the picture, the image and
 * the frame, and init lays everything out, dims it when disabled and attaches the click listener.
 * The dimming reads enabled only inside init, so setEnable(false) changes colours only if called
 * before init; later calls still change how taps are routed and whether select() has an effect. A
 * tap goes to the main callback first and then to the optional additional one.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.ChoosingMark;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.RareStarStatus;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionHouseRefreshable;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionSoundDelegate;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionCharaModel;
import com.tallerex.kasukabecity.scene.expedition.house.view.SelectionCharacterScene;

public class ExpeditionCharaGridElement extends AbstractComponent
        implements ExpeditionHouseRefreshable<ExpeditionCharaModel> {
    /**
     * The grid uses this cell size to size its pages and rows.
     */
    private static final float WIDTH = 182;
    private static final float HEIGHT = 202;

    private final RootStage rootStage;
    /**
     * Decides whether a tap counts as a selection or as a disabled tap, and whether select() shows
     * the frame.
     */
    public boolean enabled = true;
    private Group charaImage;
    private ChoosingMark frame;
    private ExpeditionCharaModel model;
    private final ExpeditionCharaGridComponent.RecommendCharaCallback callback;
    private final int position;
    private final SelectionCharacterScene parent;
    private final int spaceId;
    private AtlasImage image;
    private LabelObject lv;
    private AtlasImage frameStar1;
    private AtlasImage frameStar2;

    /**
     * An optional second listener that runs after the main callback; addCallback replaces it.
     */
    private ExpeditionCharaGridComponent.RecommendCharaCallback additionalCallback;

    public ExpeditionCharaGridElement(RootStage rootStage, ExpeditionCharaModel model, int position, int spaceId
            , SelectionCharacterScene parent, ExpeditionCharaGridComponent.RecommendCharaCallback callback) {
        setSize(WIDTH, HEIGHT);
        this.rootStage = rootStage;
        this.model = model;
        this.parent = parent;
        this.callback = callback;
        this.position = position;
        this.spaceId = spaceId;

        TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
        // Both flowers use the same region; init mirrors the first one.
        frameStar1 = new AtlasImage(textureAtlas.findRegion("LvUP_illust_flower1"));

        frameStar2 = new AtlasImage(textureAtlas.findRegion("LvUP_illust_flower1"));

        // getCharaImage also fills image and frame, so it must run here, before init, select or
        // isSelected use them.
        charaImage = getCharaImage(model.chara.id, 6);
    }

    @Override
    public void init() {

        // Fits the picture inside 170 by 165. For example, a 340 by 200 group gets 0.5 from its
        // width, and the height check keeps min(0.5, 0.825) = 0.5.
        if (charaImage.getWidth() > 170) {
            charaImage.setScale(170 / charaImage.getWidth());
        }
        if (charaImage.getHeight() > 165) {
            charaImage.setScale(Math.min(charaImage.getScaleX(), 165 / charaImage.getHeight()));
        }
        // Tells the frame the scale of its group.
        frame.setParentScale(charaImage.getScaleX());
        addActor(charaImage);
        PositionUtil.setAnchor(charaImage, Align.bottom, 10, 30);

        if (!enabled) {
            Color col = image.getColor();
            // Halves the red, green and blue values and keeps alpha, to darken a disabled cell.
            image.setColor(col.r / 2, col.g / 2, col.b / 2, col.a);
        }

        // The flowers sit at the scaled picture height, capped at 120.
        float y = charaImage.getHeight() * charaImage.getScaleX();
        if (120 < y) {
            y = 120;
        }

        frameStar1.setScale(0.45f);
        frameStar1.setFlip(true);
        // addActorBefore puts the flower behind the character picture.
        addActorBefore(charaImage, frameStar1);
        PositionUtil.setAnchor(frameStar1, Align.bottomRight, 10, y);

        frameStar2.setScale(0.45f);
        addActorBefore(charaImage, frameStar2);
        PositionUtil.setAnchor(frameStar2, Align.bottomLeft, 10, y);

        lv = new LabelObject(LabelObject.FontType.BOLD, 20, ColorConstants.TEXT_BASIC,
                Color.WHITE, LabelObject.BorderType.LIGHT);

        if (!enabled) {
            Color col = lv.getColor();
            lv.setColor(col.r / 2, col.g / 2, col.b / 2, col.a);
        }

        addActor(lv);

        String text = getLevelText();
        lv.setText(text);
        PositionUtil.setAnchor(lv, Align.center | Align.bottom, -50, 60);
        RareStarStatus status = new RareStarStatus(rootStage, model.rarity);
        // Unlike the picture and label, the stars also get half their alpha.
        if (!enabled) {
            Color col = status.getColor();
            status.setColor(col.r / 2, col.g / 2, col.b / 2, col.a / 2);
        }
        addActor(status);
        PositionUtil.setAnchor(status, Align.bottomLeft, 0, 20);

        addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only pointer index 0 or below is handled, so taps by other fingers are ignored.
                if (event.getPointer() <= 0) {
                    if (enabled) {
                        ExpeditionSoundDelegate.onSelect(rootStage.seManager);

                        // The frame is shown at once, before the grid's callback applies the
                        // exclusive selection.
                        frame.setVisible(true);
                        callback.onCharaItemTapped(position, model);
                        if(additionalCallback!=null){
                            additionalCallback.onCharaItemTapped(position,model);
                        }
                    } else {
                        callback.onDisableCharaItemTapped(position, model);
                        if(additionalCallback!=null){
                            additionalCallback.onDisableCharaItemTapped(position,model);
                        }
                    }
                }
            }
        });
    }

    private String getLevelText() {
        // For example, level 30 with exLevel 2 gives "Lv.30+2", and exLevel 0 gives "Lv.30".
        if (model.exLevel > 0) {
            return "Lv." + model.level + "+" + model.exLevel;
        } else {
            return "Lv." + model.level;
        }
    }

    /**
     * Builds a group sized to the scaled packed region and, as a side effect, sets the image and
     * frame fields.
     */
    private Group getCharaImage(int charaId, int scale) {
        CharaImage charaImage = new CharaImage(rootStage.assetManager, CharaHolder.INSTANCE.findById(charaId), scale, true);
        TextureAtlas.AtlasRegion region = charaImage.layer1.getAtlasRegion();

        image = new AtlasImage(region);
        image.setTouchable(Touchable.disabled);
        image.setOrigin(Align.center);
        Group group = new Group();
        float s = 6f / TextureAtlasConstants.REMOTE_SCALE;
        image.setScale(s);
        group.setSize(region.packedWidth * s, region.packedHeight * s);
        frame = new ChoosingMark(rootStage, region.offsetY, image, region);
        group.addActor(frame);
        group.addActor(image);
        // Lifts the image by the negative of the region's offsetY plus 5. The frame is then moved
        // to the image's final position.
        PositionUtil.setAnchor(image, Align.bottom, 0, -region.offsetY + 5);
        PositionUtil.setAnchor(frame, Align.bottom, 0, 0);
        frame.changePosition(image.getX(), image.getY());
        return group;
    }

    /**
     * The selected state is just whether the frame is visible, so a tap that shows it counts as a
     * selection too.
     */
    public boolean isSelected() {
        return frame.isVisible();
    }

    public void select() {
        if (enabled) {
            frame.setVisible(true);
            frameStar1.setVisible(true);
            frameStar2.setVisible(true);
        }
    }

    public void unselect() {
        frame.setVisible(false);
        frameStar1.setVisible(false);
        frameStar2.setVisible(false);
    }

    /**
     * Selectable if the character is the scene's current one or if ExpeditionLogic allows setting
     * it in this space.
     */
    public boolean canSelectCharacter() {
        boolean isSelectedChara = model.chara.id == parent.getCharacterId();
        boolean canSet = ExpeditionLogic.canSetFavoriteChara(rootStage.gameData,spaceId, model.chara.id);

        return isSelectedChara || canSet;
    }

    public void setEnable(boolean flag) {
        enabled=flag;
    }

    @Override
    public String toString() {
        return model.chara.name_ja;
    }

    @Override
    public void refresh(ExpeditionCharaModel model) {
        this.model = model;
        lv.setText(getLevelText());
    }

    public void addCallback(ExpeditionCharaGridComponent.RecommendCharaCallback callback) {
        this.additionalCallback = callback;
    }
}
