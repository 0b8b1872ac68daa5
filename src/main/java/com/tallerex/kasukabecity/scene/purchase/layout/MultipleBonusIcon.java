/*
 * Builds one reward tile for a BonusItem: a shadowed square frame, a sparkle effect, a picture
 * chosen by presentType, a name label and an amount label. The constructor only creates these
 * actors and picks the picture and name text. init then adds the frame, effect and picture, sizes
 * the tile from the frame and shrinks the picture to fit. showName and showAmount attach the
 * labels when the caller asks. For most types presentCode is parsed as a numeric id, and 0 is used
 * when it is not a number.
 */
package com.tallerex.kasukabecity.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.effect.KiraEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class MultipleBonusIcon extends AbstractComponent {
    private final RootStage rootStage;
    private final BonusItem entity;
    /**
     * Public so callers can style or animate the label; it is added to the tile only by
     * showAmount.
     */
    public final LabelObject amount;
    private final LabelObject name;
    private KiraEffectObject kiraEffectObject;
    private AtlasImage baseImg;
    private final Actor image;
    /**
     * Two-element {x, y} offset added to the amount label's default bottom anchor of (0, -5).
     */
    private final float[] amountPos;

    public MultipleBonusIcon(RootStage rootStage, BonusItem entity) {
        this(rootStage, entity, new float[] { 0, 0 });
    }

    public MultipleBonusIcon(RootStage rootStage, BonusItem entity, float[] amountPos) {
        this.rootStage = rootStage;
        this.entity = entity;
        this.amountPos = amountPos;

        amount = new LabelObject(LabelObject.FontType.BOLD, 30, ColorConstants.TEXT_BASIC, Color.WHITE);
        amount.setAlignment(Align.center);

        name = new LabelObject(LabelObject.FontType.BOLD, 20, ColorConstants.TEXT_BASIC, Color.WHITE);
        name.setAlignment(Align.center);

        kiraEffectObject = new KiraEffectObject(rootStage.assetManager);
        {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            baseImg = new AtlasImage(atlas.findRegion("common_button_square", -1)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the frame itself, so it sits underneath the
                    // frame.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3F, 4, -4);
                    super.draw(batch, parentAlpha);
                }
            };
        }
        // Each branch assigns the final image field once; name text is set only in some branches
        // and stays empty in the others.
        switch (entity.presentType) {
        case 2: {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            image = new AtlasImage(atlas.findRegion("common_icon_XP"));
            image.setScale(image.getScaleX() * 0.9f);
            name.setText(LocalizeHolder.INSTANCE.getText("in_xp"));
            break;
        }
        case 3: {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            image = new AtlasImage(atlas.findRegion("common_icon_money1"));
            name.setText(LocalizeHolder.INSTANCE.getText("in_shell"));
            break;
        }
        case 4: {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            image = new AtlasImage(atlas.findRegion("common_icon_money2"));
            image.setScale(image.getScaleX() * 0.9f);
            name.setText(LocalizeHolder.INSTANCE.getText("in_ruby"));
            break;
        }
        case 19: {
            int lockId = 0;
            try {
                lockId = Integer.parseInt(entity.presentCode);
            } catch (NumberFormatException e) {
                Logger.debug("Failed to parse presentCode as deco ID", e);
            }
            // This type hides both the frame and the sparkle; with the frame hidden, init leaves
            // the picture at its own size.
            image = createImageWithGeneralIcon(GeneralIcon.IconType.ICON, lockId, 2.35f, -10);
            kiraEffectObject.setVisible(false);
            baseImg.setVisible(false);
            break;
        }
        case 20: {
            int purchasableId = 0;
            try {
                purchasableId = Integer.parseInt(entity.presentCode);
            } catch (NumberFormatException e) {
                Logger.debug("Failed to parse presentCode as deco ID", e);
            }
            image = createImageWithGeneralIcon(GeneralIcon.IconType.NICKNAME, purchasableId, 1.5f, 0);
            break;
        }
        case 23: {
            image = createImageWithGeneralIcon(GeneralIcon.IconType.GACHA_MEDAL, 0, 1.5f, 0);
            break;
        }

        case 5:
        case 7:
        case 8:
        case 12:
        case 18:
        case 22:
        case 24: {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
            // The atlas region name is built from the raw presentCode string. The numeric parse
            // below is used only for the item name lookup.
            image = new AtlasImage(atlas.findRegion("item" + entity.presentCode));
            image.setScale(image.getScaleX() * 0.775f);
            int presentCode = 0;
            try {
                presentCode = Integer.parseInt(entity.presentCode);
            } catch (NumberFormatException e) {
                Logger.debug("Failed to parse presentCode as entry ID", e);
            }
            name.setText(ItemHolder.INSTANCE.findById(presentCode).getName(rootStage.gameData.sessionData.lang));
            break;
        }
        case 6: {
            // Wrapping in a Group gives the tile a child whose size is set explicitly, because a
            // Group's size does not follow its child's scale.
            Group tmpGroup = new Group();
            image = tmpGroup;

            int decoId;
            try {
                decoId = Integer.parseInt(entity.presentCode);
            } catch (NumberFormatException e) {
                Logger.debug("Failed to parse presentCode as deco ID", e);
                decoId = 0;
            }
            DecoImage img = DecoImage.create(rootStage.assetManager, decoId);
            img.setScale(img.getScaleX() * 0.9f);
            tmpGroup.addActor(img);
            // The size is the image size times 0.9, matching the 0.9 scale applied to the image.
            // The fit check in init therefore sees the on-screen size.
            tmpGroup.setSize(img.getWidth() * 0.9f, img.getHeight() * 0.9f);
            PositionUtil.setAnchor(img, Align.bottom, 0, 5);
            name.setText(ShopHolder.INSTANCE.findById(decoId).getName(rootStage.gameData.sessionData.lang));
            kiraEffectObject.setVisible(false);
            break;
        }
        case 16: {
            int charaId = 0;
            try {
                charaId = Integer.parseInt(entity.presentCode);
            } catch (NumberFormatException e) {
                Logger.debug("Failed to parse presentCode as deco ID", e);
            }
            Group tmpGroup = new Group();
            image = tmpGroup;
            Chara chara = CharaHolder.INSTANCE.findById(charaId);
            CharaImage img = new CharaImage(rootStage.assetManager, chara, 8);
            img.setScale(img.getScaleX() * 0.9f);
            tmpGroup.addActor(img);
            // The size is taken from the packed atlas region times the 0.9 scale and
            // CharaImage.BASE_SCALE, so it matches what the scaled layer draws.
            tmpGroup.setSize(img.layer1.getAtlasRegion().packedWidth * 0.9f * CharaImage.BASE_SCALE,
                    img.layer1.getAtlasRegion().packedHeight * 0.9f * CharaImage.BASE_SCALE);
            PositionUtil.setAnchor(img, Align.bottom, -4, 0);
            name.setText(chara.getName(rootStage.gameData.sessionData.lang));
            break;
        }
        case 17: {
            int charaId = 0;
            try {
                charaId = Integer.parseInt(entity.presentCode);
            } catch (NumberFormatException e) {
                Logger.debug("Failed to parse presentCode as deco ID", e);
            }
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.RAID_CHARA, TextureAtlas.class);
            Group tmpGroup = new Group();
            image = tmpGroup;
            Image img = new Image(atlas.findRegion("d-" + charaId));
            // The scale is divided by the atlas's REMOTE_SCALE. The same factor sets both the
            // image scale and the group size.
            float scale = 4.4210525f / TextureAtlasConstants.REMOTE_SCALE;
            img.setScale(img.getScaleX() * scale);
            tmpGroup.addActor(img);
            tmpGroup.setSize(img.getWidth() * scale, img.getHeight() * scale);
            PositionUtil.setAnchor(img, Align.bottom, -2, 0);
            name.setText(DefenceCharacterHolder.INSTANCE.findById(charaId).getName(rootStage.gameData.sessionData.lang));
            break;
        }
        default:
            // Unknown types get an empty actor, so init still has something to add and measure.
            image = new Actor();
        }
    }

    /**
     * Wraps a GeneralIcon in a Group sized to the icon's scaled dimensions, then centers the icon
     * and shifts it vertically by y.
     */
    private Actor createImageWithGeneralIcon(GeneralIcon.IconType type, int id, float scale, float y) {
        Group tmpGroup = new Group();
        GeneralIcon icon = new GeneralIcon(rootStage, type, id, scale, true);
        tmpGroup.addActor(icon);
        tmpGroup.setSize(icon.getWidth() * scale, icon.getHeight() * scale);
        PositionUtil.setCenter(icon, 0, y);
        return tmpGroup;
    }

    @Override
    public void init() {
        // 枠画像追加
        addActor(baseImg);
        baseImg.setScale(baseImg.getScaleX() * 1.15f);
        // The tile size comes from the frame after its 1.15 scale, trimmed 5 in width and padded
        // 10 in height. That extra height matches the 10 offset used to anchor the frame, the
        // sparkle and the name.
        setSize(baseImg.getWidth() * baseImg.getScaleX() - 5, baseImg.getHeight() * baseImg.getScaleY() + 10);
        PositionUtil.setAnchor(baseImg, Align.bottom, 0, 10);

        // 背景エフェクト追加
        kiraEffectObject.setScale(0.75F);
        addActor(kiraEffectObject);
        PositionUtil.setAnchor(kiraEffectObject, Align.bottom, 0, 10);

        addActor(image);
        // 画像タイプによって、スケール調整
        float width = image.getWidth();
        float height = image.getHeight();
        // The picture must fit inside the tile with a 20 margin on each side.
        float allowedWidth = getWidth() - 40;
        float allowedHeight = getHeight() - 40;
        // When the frame is hidden, the allowed box equals the picture's own size, so neither
        // shrink branch below can fire.
        if (!baseImg.isVisible()) {
            allowedWidth = image.getWidth();
            allowedHeight = image.getHeight();
        }
        // Only the larger side is checked; equal sides take the height branch. For example, a tile
        // 100 wide allows 60, so a 120-wide picture at scale 1 becomes scale 0.5. setScale with
        // one value changes both axes, which keeps the aspect ratio.
        if (width > height) {
            if (width > allowedWidth) {
                image.setScale(image.getScaleX() / width * allowedWidth);
            }
        } else {
            if (height > allowedHeight) {
                image.setScale(image.getScaleY() / height * allowedHeight);
            }
        }
        PositionUtil.setAnchor(image, Align.center, 0, 5);
    }

    public void showAmount() {
        // The label is attached 0.1 s later through an action, so it appears only once this actor
        // is being acted on by its stage.
        addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                addActor(amount);
                // With value 5, for example, the text is "×5".
                String text = String.format("×%d", entity.value);
                amount.setText(text);
                amount.setScale(amount.getScaleX() * 1.1f);
                PositionUtil.setAnchor(amount, Align.bottom, 0 + amountPos[0], -5 + amountPos[1]);
            }
        })));
    }

    public void showName() {
        // pack sizes the label to its text first, so the bottom anchor centers it correctly.
        name.pack();
        addActor(name);
        PositionUtil.setAnchor(name, Align.bottom, 0, 10);
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
