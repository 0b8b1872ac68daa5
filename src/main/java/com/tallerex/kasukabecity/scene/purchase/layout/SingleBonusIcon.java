/*
 * Builds a bonus reward icon. The constructor picks an image for the reward's presentType, and
 * init shrinks it to fit a 300 by 150 box. When the amount is 2 or more, init also adds a bold
 * "×N" label beside the image in a horizontal row. This component then takes the row's packed size
 * and centres the row within itself. An unknown presentType gets an empty Actor, so only the
 * amount label, if any, is visible.
 */
package com.tallerex.kasukabecity.scene.purchase.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * ボーナスアイコン
 */
public class SingleBonusIcon extends AbstractComponent {
    /**
     * Limits for the image alone in init; the amount label does not count toward them.
     */
    private static float MAX_IMAGE_WIDTH = 300;
    private static float MAX_IMAGE_HEIGHT = 150;
    private final BonusItem entity;
    private final Actor image;

    public SingleBonusIcon(RootStage rootStage, BonusItem entity) {
        this.entity = entity;
        // presentType chooses the atlas and region. image is final, so each branch assigns it
        // exactly once.
        switch (entity.presentType) {
            case 2: {
                TextureAtlas atlas = rootStage.assetManager.get("image/common/common.txt", TextureAtlas.class);
                image = new AtlasImage(atlas.findRegion("common_icon_XP"));
                // The XP icon and the second money icon are drawn at 90% of their scale, while the
                // first money icon keeps its own.
                image.setScale(image.getScaleX() * 0.9f);
                break;
            }
            case 3: {
                TextureAtlas atlas = rootStage.assetManager.get("image/common/common.txt", TextureAtlas.class);
                image = new AtlasImage(atlas.findRegion("common_icon_money1"));
                break;
            }
            case 4: {
                TextureAtlas atlas = rootStage.assetManager.get("image/common/common.txt", TextureAtlas.class);
                image = new AtlasImage(atlas.findRegion("common_icon_money2"));
                image.setScale(image.getScaleX() * 0.9f);
                break;
            }
            // These types all use item images named "item" plus presentCode in the item atlas,
            // drawn at 77.5% scale.
            case 5:
            case 7:
            case 8:
            case 12:
            case 18: {
                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
                image = new AtlasImage(atlas.findRegion("item" + entity.presentCode));
                image.setScale(image.getScaleX() * 0.775f);
                break;
            }
            case 6: {
                // The deco is wrapped in a group sized to the deco and anchored at its bottom, so
                // init scales the wrapper rather than the deco.
                Group g = new Group();
                image = g;
                int id = 0;
                try {
                    // A non-numeric presentCode is logged and id stays 0, which is then passed on
                    // as the ID; the same applies in the two branches below.
                    id = Integer.parseInt(entity.presentCode);
                } catch (NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as deco ID", ex);
                }
                DecoImage deco = DecoImage.create(rootStage.assetManager, id);
                g.addActor(deco);
                g.setSize(deco.getWidth(), deco.getHeight());
                PositionUtil.setAnchor(deco, Align.bottom, 0, 0);
                break;
            }
            case 16 : {
                int id = 0;
                try {
                    id = Integer.parseInt(entity.presentCode);
                } catch (NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as deco ID", ex);
                }

                final Chara chara = CharaHolder.INSTANCE.findById(id);
                Group wrapper = new Group();
                image = wrapper;
                CharaImage charaImage = new CharaImage(rootStage.assetManager, chara, 8);
                wrapper.addActor(charaImage);
                // The wrapper takes the character's scaled size, so init measures the visible
                // image rather than its unscaled texture.
                wrapper.setSize(charaImage.getWidth() * charaImage.getScaleX(), charaImage.getHeight() * charaImage.getScaleY());
                PositionUtil.setAnchor(charaImage, Align.center, 0, 0);
                break;
            }
            case 17 : {
                int id = 0;
                try {
                    id = Integer.parseInt(entity.presentCode);
                } catch (NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as deco ID", ex);
                }

                Group wrapper = new Group();
                image = wrapper;

                TextureAtlas raidCharaAtlas = rootStage.assetManager.get("image/raid_chara32/raid_chara32.txt", TextureAtlas.class);
                // The raid atlas region is named "d-" plus the ID; the wrapper below takes the
                // image's scaled size, as in the branch above.
                Image defenceCharaImage = new Image(raidCharaAtlas.findRegion("d-" + id));
                defenceCharaImage.setScale(defenceCharaImage.getScaleX() / 0.38f); // 縮尺縮小が0.38なので、だいたい等倍になるように戻す
                wrapper.addActor(defenceCharaImage);
                wrapper.setSize(defenceCharaImage.getWidth() * defenceCharaImage.getScaleX(), defenceCharaImage.getHeight() * defenceCharaImage.getScaleY());
                PositionUtil.setAnchor(defenceCharaImage, Align.center, 0, 0);
                break;
            }
            default: {
                // A plain Actor has zero size. In init its fit ratios become infinite, so it keeps
                // its current scale and adds no width.
                image = new Actor();
            }
        }
    }

    @Override
    public void init() {
        HorizontalGroup horizontalGroup = new HorizontalGroup();

        // 画像サイズの最大値を計算して、縮小・拡大
        float requiredMaxScaleX = MAX_IMAGE_WIDTH / image.getWidth();
        float requiredMaxScaleY = MAX_IMAGE_HEIGHT / image.getHeight();
        // The smaller ratio satisfies both limits: a 400 by 100 image gives 300 / 400 = 0.75 and
        // 150 / 100 = 1.5, so 0.75.
        float requiredMaxScale = Math.min(requiredMaxScaleX, requiredMaxScaleY);
        // 横幅・縦幅のどちらかが固定サイズの場合を考慮して、拡大はしない
        float imageScale = Math.min(requiredMaxScale, image.getScaleX());

        image.setScale(imageScale);
        // With the origin at the bottom-left, scaling keeps that corner in place.
        image.setOrigin(Align.left | Align.bottom);
        // 画像のサイズ変更
        image.setSize(
                image.getWidth() * imageScale,
                image.getHeight() * imageScale);
        horizontalGroup.addActor(image);
        // The amount label appears only for values of 2 or more; a value of 3 shows "×3".
        if (entity.value >= 2) {
            Group amountWrapper = new Group();
            int fontSize = 28;
            LabelObject amount = new LabelObject(LabelObject.FontType.BOLD, fontSize);
            amount.setAlignment(Align.center);
            amount.setText(String.format("\u00d7%d", entity.value));
            amount.pack();
            amount.setScale(amount.getScaleX() * 1.1f);
            amountWrapper.addActor(amount);
            // The wrapper is 10% larger than the label to match the label's 1.1 scale, so the row
            // reserves room for the enlarged text.
            amountWrapper.setSize(amount.getWidth() * 1.1f, amount.getHeight() * 1.1f);
            // Label y is relative to its wrapper: half the image height down, plus 20. A 100-high
            // image puts the label at -30.
            amount.setY(-image.getHeight() / 2 + 20);
            horizontalGroup.addActor(amountWrapper);
            // The 10-unit gap is set only when the label exists.
            horizontalGroup.space(10);
        }

        addActor(horizontalGroup);
        // pack sizes the row to its children before this component copies that size.
        horizontalGroup.pack();

        setSize(horizontalGroup.getWidth(), horizontalGroup.getHeight());
        PositionUtil.setAnchor(horizontalGroup, Align.center, 0, 0);
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
