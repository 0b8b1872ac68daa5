/*
 * Builds a small icon for a reward or content type. The atlas and region are picked from the icon
 * type and id, and the picture is fitted into a 64 by 64 box. Most types put one AtlasImage into
 * an inner group and scale it uniformly to fit. The defence and expedition types wrap the picture
 * in nested ColorGroups added straight to the icon, and custom deco resizes the whole icon to its
 * thumbnail. The constructor then multiplies the picture's scale by defaultScale, and draw can add
 * an offset translucent black copy as a drop shadow.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class GeneralIcon extends Group {

    public static enum IconType {
        SHELL,
        RUBY,
        XP,
        ITEM,
        DECO,
        ICON,
        NICKNAME,
        DEFENCE,
        EXPEDITION,
        FREE_MARKET_TICKET,
        GACHA_MEDAL,
        CUSTOM_DECO,
    }

    /**
     * Passes every color change on to its direct children. Nested ColorGroups pass it on again, so
     * a tint set on the outer group reaches the image however deeply it is wrapped.
     */
    public static class ColorGroup extends Group {
        @Override
        public void setColor(Color color) {
            super.setColor(color);
            for (Actor actor : getChildren()) {
                actor.setColor(color);
            }
        }

        @Override
        public void setColor(float r, float g, float b, float a) {
            super.setColor(r, g, b, a);
            for (Actor actor : getChildren()) {
                actor.setColor(r, g, b, a);
            }
        }
    }


    private final RootStage rootStage;
    public final IconType iconType;
    public final int id;
    /**
     * Holds the picture for most types. The defence and expedition pictures are added to the icon
     * itself instead.
     */
    private Group imageGroup = new Group();
    /**
     * The actor that draw tints and offsets for the shadow, and that the constructor scales by
     * defaultScale.
     */
    private Actor image;
    private final boolean useShadow;
    private final float defaultScale;

    public GeneralIcon(RootStage rootStage, IconType iconType, int id, float defaultScale, boolean useShadow) {
        this.rootStage = rootStage;
        this.iconType = iconType;
        this.defaultScale = defaultScale;
        this.useShadow = useShadow;
        this.id = id;
        // Every setup method fits its picture against this 64 by 64 size.
        setSize(64, 64);

        setOrigin(Align.center);
        addActor(imageGroup);
        imageGroup.setSize(getWidth(), getHeight());
        imageGroup.setOrigin(Align.center);
        switch (iconType) {
            case RUBY:
                setupCommon("common_icon_money2");
                break;
            case SHELL:
                setupCommon("common_icon_money1");
                break;
            case XP:
                setupCommon("common_icon_XP");
                break;
            case ITEM:
                setupItem(id);
                break;
            case DECO:
                setupDeco(id);
                break;
            case ICON:
                setupIcon(id);
                break;
            case NICKNAME:
                setupNickname(id);
                break;
            case DEFENCE:
                setupDefence(id);
                break;
            case EXPEDITION:
                setupExpedition(id);
                break;
            case FREE_MARKET_TICKET:
                setupCommon("common_icon_ticket");
                break;
            case GACHA_MEDAL:
                setupCommon("common_icon_gmedal");
                break;
            case CUSTOM_DECO:
                setupCustomDeco(id);
                break;
            default:
                break;
        }
        // Runs after the type-specific fit scale, so defaultScale multiplies it. For example, a
        // fit scale of 0.5 with a defaultScale of 1.2 gives 0.6.
        image.setScale(image.getScaleX() * defaultScale);
    }

    private void setupCommon(String name) {
        TextureAtlas.AtlasRegion region = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class)
                .findRegion(name);
        float scaleX = getWidth() / region.getRegionWidth();
        float scaleY = getHeight() / region.getRegionHeight();
        // Takes the smaller of the two ratios so the whole region fits. For a 128 by 96 region:
        // scaleX = 0.5 and scaleY ≈ 0.667, so the scale is 0.5 and the image is 64 by 48.
        float scale = scaleX > scaleY ? scaleY : scaleX;
        AtlasImage image = new AtlasImage(region);
        this.image = image;
        imageGroup.addActor(this.image);
        PositionUtil.setCenter(this.image, 0, 0);
        this.image.setScale(scale);
    }

    private void setupItem(int id) {
        TextureAtlas.AtlasRegion region = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class)
                .findRegion("item" + id);
        float scaleX = getWidth() / region.getRegionWidth();
        float scaleY = getHeight() / region.getRegionHeight();
        float scale = scaleX > scaleY ? scaleY : scaleX;
        AtlasImage image = new AtlasImage(region);
        this.image = image;
        imageGroup.addActor(this.image);
        PositionUtil.setCenter(this.image, 0, 0);
        this.image.setScale(scale);
    }

    private void setupDeco(int id) {
        DecoImage image = DecoImage.create(rootStage.assetManager, id);
        // Dividing the width and height by the current scale gives the base size. The image is
        // resized to that base size before the fit scale is applied.
        float scaleX = getWidth() / (image.getWidth() / image.getScaleX());
        float scaleY = getHeight() / (image.getHeight() / image.getScaleY());
        image.setSize(image.getWidth() / image.getScaleX(), image.getHeight() / image.getScaleY());
        float scale = scaleX > scaleY ? scaleY : scaleX;
        this.image = image;
        imageGroup.addActor(this.image);
        PositionUtil.setAnchor(this.image, Align.center, 0, 0);
        this.image.setScale(scale);
    }

    private void setupIcon(int id) {
        TextureAtlas.AtlasRegion region;
        TextureAtlas socialAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL_ICON, TextureAtlas.class);
        region = socialAtlas.findRegion("icon" + id);
        // When no region exists for the id, it falls back to one fixed social icon, then to
        // another.
        if (region == null) {
            region = socialAtlas.findRegion("icon100001");
        }
        if (region == null) {
            region = socialAtlas.findRegion("icon100101");
        }
        float scaleX = getWidth() / region.getRegionWidth();
        float scaleY = getHeight() / region.getRegionHeight();
        float scale = scaleX > scaleY ? scaleY : scaleX;
        AtlasImage image = new AtlasImage(region);
        this.image = image;
        imageGroup.addActor(this.image);
        PositionUtil.setCenter(this.image, 0, 0);
        this.image.setScale(scale);
    }

    private void setupNickname(int id) {
        TextureAtlas.AtlasRegion region = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class)
                .findRegion("common_icon_title");
        float scaleX = getWidth() / region.getRegionWidth();
        float scaleY = getHeight() / region.getRegionHeight();
        float scale = scaleX > scaleY ? scaleY : scaleX;
        AtlasImage image = new AtlasImage(region);
        this.image = image;
        imageGroup.addActor(this.image);
        PositionUtil.setCenter(this.image, 0, 0);
        this.image.setScale(scale);
    }

    private void setupDefence(int id) {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.RAID_CHARA, TextureAtlas.class);

        TextureAtlas.AtlasRegion region = atlas.findRegion("d-" + id);
        AtlasImage image = new AtlasImage(region);
        ColorGroup colorGroup = new ColorGroup();
        colorGroup.addActor(image);
        // Negative offsets cancel the whitespace trimmed from the packed region, so the visible
        // pixels start at the group origin.
        image.setPosition(-region.offsetX, -region.offsetY);

        ColorGroup parent = new ColorGroup();
        float scale = 90 / 19f / TextureAtlasConstants.REMOTE_SCALE;
        colorGroup.setScale(scale);
        parent.addActor(colorGroup);
        // The outer group's size is the trimmed region size times the inner scale, which gives the
        // real drawn extent to fit against.
        parent.setSize(region.packedWidth * scale, region.packedHeight * scale);

        // A picture is only shrunk when it is larger than the icon on that axis; otherwise the
        // group's current scale, 1 when fresh, is kept. For 128 by 64 the scales are 0.5 and 1,
        // and the smaller one, 0.5, is used.
        float scaleX = getWidth() < parent.getWidth() ? getWidth() / parent.getWidth() : parent.getScaleX();
        float scaleY = getHeight() < parent.getHeight() ? getHeight() / parent.getHeight() : parent.getScaleY();
        scaleX = scaleX < scaleY ? scaleX : scaleY;
        parent.setScale(scaleX);
        this.image = parent;
        addActor(this.image);// imageGroupではなく直接追加する
        PositionUtil.setCenter(this.image, 0, 0);
    }

    private void setupExpedition(int id) {
        CharaImage image = new CharaImage(rootStage.assetManager, CharaHolder.INSTANCE.findById(id), 8);
        ColorGroup colorGroup = new ColorGroup() {
        };
        colorGroup.addActor(image);
        // Offsets are scaled by CharaImage.BASE_SCALE because the character is drawn at that
        // scale.
        image.setPosition(-image.layer1.getAtlasRegion().offsetX * CharaImage.BASE_SCALE, -image.layer1.getAtlasRegion().offsetY * CharaImage.BASE_SCALE);

        ColorGroup parent = new ColorGroup();
        // The ColorGroup passes this tint down, keeping only the blue channel of the character's
        // pixels.
        colorGroup.setColor(0, 0, 1, 1);
        colorGroup.setScale(0.8f);
        parent.addActor(colorGroup);
        // The extent includes BASE_SCALE and the inner scale of 0.8, so the fit below works on the
        // size actually drawn.
        parent.setSize(image.layer1.getAtlasRegion().packedWidth * CharaImage.BASE_SCALE * 0.8f, image.layer1.getAtlasRegion().packedHeight * CharaImage.BASE_SCALE * 0.8f);

        float scaleX = getWidth() < parent.getWidth() ? getWidth() / parent.getWidth() : parent.getScaleX();
        float scaleY = getHeight() < parent.getHeight() ? getHeight() / parent.getHeight() : parent.getScaleY();
        scaleX = scaleX < scaleY ? scaleX : scaleY;
        parent.setScale(scaleX);
        this.image = parent;
        addActor(this.image);// imageGroupではなく直接追加する
        PositionUtil.setCenter(this.image, 0, 0);
    }

    private void setupCustomDeco(int id) {
        TextureAtlas.AtlasRegion region = rootStage.assetManager.get(TextureAtlasConstants.CUSTOM_THUMB, TextureAtlas.class)
                .findRegion("thumb" + id);
        AtlasImage image = new AtlasImage(region);
        this.image = image;
        image.setScale(6f / TextureAtlasConstants.REMOTE_SCALE);
        // Height is also computed with the X scale, so a single scale factor is assumed on both
        // axes.
        imageGroup.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleX());
        imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 0);
        // The icon takes the thumbnail's scaled size instead of keeping 64 by 64. The
        // constructor's defaultScale is applied afterwards and is not included in this size.
        setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleX());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (useShadow) {
            float x = image.getX();
            float y = image.getY();
            // getColor returns the actor's own Color, so a copy is taken before it is overwritten
            // with the shadow tint.
            Color c = new Color(image.getColor());
            image.setColor(0, 0, 0, 0.5f * parentAlpha);
            // The shadow pass draws the whole group with the picture moved 3 right and 3 down.
            // Position and color are then restored before the normal pass draws on top.
            image.setPosition(x + 3, y - 3);
            super.draw(batch, parentAlpha);
            image.setPosition(x, y);
            image.setColor(c);
        }
        super.draw(batch, parentAlpha);
    }

    public Actor getImage() {
        return image;
    }
}
