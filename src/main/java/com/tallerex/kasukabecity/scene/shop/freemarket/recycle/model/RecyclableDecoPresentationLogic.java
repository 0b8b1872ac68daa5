/*
 * Supplies the per-category presentation for recyclable decorations: localized empty-list text, a
 * tab icon, the deco image and the category that comes next. Each public static method takes a
 * RecyclableDecoType, maps it through getLogicOf to the constant with the same name, and calls
 * that constant's overridden method. createDecoImage is shared by both constants. Each constant's
 * next() names the other, so getNextType swaps between TILE1_DECO and TILE2_DECO.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;

public enum RecyclableDecoPresentationLogic {

    /**
     * Category that shows the "top_icon_deco" icon and the recycle_text6 message when empty.
     */
    TILE1_DECO {

        @Override
        RecyclableDecoType next() {
            return RecyclableDecoType.TILE2_DECO;
        }

        @Override
        String getNoRecyclableText() {
            return LocalizeHolder.INSTANCE.getText("recycle_text6");
        }

        @Override
        Actor createIconImage(AssetManager assetManager) {
            // The icon is wrapped in a Group that is never sized, so it keeps scene2d's default
            // size of zero.
            Group actor = new Group();
            TextureAtlas textureAtlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

            AtlasImage image = new AtlasImage(textureAtlas.findRegion("top_icon_deco"));
            actor.addActor(image);
            PositionUtil.setCenter(image, 0, 2);
            return actor;
        }
    },
    /**
     * Category that shows the "top_icon_ground" icon and the recycle_text7 message when empty.
     */
    TILE2_DECO {

        @Override
        RecyclableDecoType next() {
            return RecyclableDecoType.TILE1_DECO;
        }

        @Override
        String getNoRecyclableText() {
            return LocalizeHolder.INSTANCE.getText("recycle_text7");
        }

        @Override
        Actor createIconImage(AssetManager assetManager) {
            Group actor = new Group();
            TextureAtlas textureAtlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

            AtlasImage image = new AtlasImage(textureAtlas.findRegion("top_icon_ground"));
            actor.addActor(image);
            PositionUtil.setCenter(image, 0, 2);
            return actor;
        }
    };

    abstract RecyclableDecoType next();

    abstract String getNoRecyclableText();

    abstract Actor createIconImage(AssetManager assetManager);

    /**
     * Builds a fresh DecoImage for model.id on every call, so each returned actor has its own
     * image.
     */
    Actor createDecoImage(RecyclableDecoModel model, AssetManager assetManager) {
        DecoImage deco = DecoImage.create(assetManager, model.id);

        // In scene2d a Group passes only its alpha down to its children when drawing, not its RGB
        // tint. This override forwards setColor to the deco so that tinting the returned actor
        // also tints the image.
        Group group = new Group() {
            @Override
            public void setColor(Color color) {
                super.setColor(color);
                deco.setColor(color);
            }
        };
        // The wrapper takes the deco's size, so layout code sees the image's bounds instead of
        // zero.
        group.setSize(deco.getWidth(), deco.getHeight());
        group.addActor(deco);
        PositionUtil.setAnchor(deco, Align.bottom, 0f, 0f);

        return group;
    }

    public static Actor createDecoImageOf(RecyclableDecoModel model, AssetManager assetManager) {
        return getLogicOf(model.type).createDecoImage(model, assetManager);
    }

    public static String getNoRecyclaleText(RecyclableDecoType type) {
        return getLogicOf(type).getNoRecyclableText();
    }

    public static Actor getIconImageOf(RecyclableDecoType type, AssetManager assetManager) {
        return getLogicOf(type).createIconImage(assetManager);
    }

    public static RecyclableDecoType getNextType(RecyclableDecoType current) {
        return getLogicOf(current).next();
    }

    /**
     * Maps the model-layer type to the constant with the same name. A type that matches neither
     * branch, including null, gives null.
     */
    private static RecyclableDecoPresentationLogic getLogicOf(RecyclableDecoType type) {
        if (RecyclableDecoType.TILE1_DECO == type) {
            return TILE1_DECO;
        } else if (RecyclableDecoType.TILE2_DECO == type) {
            return TILE2_DECO;
        }
        return null;
    }
}
