/*
 * Shows a coupon reward from a mailbox entry as a titled message dialog with one button and a
 * picture of the reward. The coupon's presentType picks the picture. Some types show a
 * common-atlas icon with the coupon value, several show an item icon with its localized name, one
 * shows a decoration by shop id, and any other type shows an empty group. Any call to closeScene,
 * including the button's, adds the mail to the session mail list and opens an info scene queue
 * before the base close runs.
 */
package com.tallerex.kasukabecity.scene.menu.reward;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.mailbox.model.Mailbox;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.info.InfoScene;

public class RewardDialog extends CommonMessageDialog {
    private final Mailbox mail;
    private final FarmScene farmScene;
    /**
     * The longest side, in units, that getFitScale lets a reward image reach.
     */
    private static final int MAX_IMAGE_SIZE = 100;
    public RewardDialog(RootStage rootStage, Mailbox mail, FarmScene farmScene) {
        // title() and content() are static because the super call runs before any field is
        // assigned. The content text is empty, so the body holds only the button and the image.
        super(rootStage, title(), content(), true);
        this.mail = mail;
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        CommonSmallButton goInfoSceneBtn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // The button goes through the overridden closeScene, so pressing it also stores
                // the mail and opens the info scene.
                RewardDialog.this.closeScene();
            }
        };
        contentLayer.addActor(goInfoSceneBtn);
        PositionUtil.setCenter(goInfoSceneBtn, 0, -120f);
        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 20);
        label.setAlignment(Align.center);
        String text = LocalizeHolder.INSTANCE.getText("co_text6", "");
        label.setText(text);
        goInfoSceneBtn.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);

        Group image = createRewardImage(mail);
        contentLayer.addActor(image);
        PositionUtil.setCenter(image, 0, 5f);
    }

    @Override
    public void closeScene() {
        // The mail is appended before the info scene is built and shown. The base dialog closes
        // only after both steps.
        toInfobox();
        goInfoScene();
    }

    private void goInfoScene() {
        InfoScene scene = new InfoScene(rootStage, farmScene);
        scene.showQueue();
        super.closeScene();
    }

    private void toInfobox() {
        rootStage.gameData.sessionData.mailList.add(mail);
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("op_text16");
    }

    private static String content() {
        return "";
    }

    private Group createRewardImage(Mailbox mail) {
        Logger.debug("シリアル受け取り presentType " + mail.coupon.presentType);
        Logger.debug("シリアル受け取り presentCode=" + mail.coupon.presentCode);
        Group group;
        // Types 2, 3 and 4 use common-atlas icons captioned with the coupon value. Types 5, 7, 8,
        // 12, 18 and 22 all use the item region "item" plus presentCode, captioned with the item's
        // name. Type 6 reads presentCode as a shop id. Any other type yields an empty group with
        // no size.
        switch (mail.coupon.presentType) {
            case 2: {
                group = createImage(TextureAtlasConstants.COMMON, "common_icon_XP", value(mail));
                break;
            }
            case 3: {
                group = createImage(TextureAtlasConstants.COMMON, "common_icon_money1", value(mail));
                break;
            }
            case 4: {
                group = createImage(TextureAtlasConstants.COMMON, "common_icon_money2", value(mail));
                break;
            }
            case 5:
            case 7:
            case 8: {
                group = createImage(TextureAtlasConstants.ITEM, "item" + mail.coupon.presentCode, itemName(rootStage, mail));
                break;
            }
            case 6: {
                // Integer.parseInt throws NumberFormatException if presentCode is not a decimal
                // integer. decoName parses the same code again for the name lookup.
                int shopId = Integer.parseInt(mail.coupon.presentCode);
                group = createDecoImage(shopId, decoName(rootStage, mail));
                break;
            }
            case 12: {
                group = createImage(TextureAtlasConstants.ITEM, "item" + mail.coupon.presentCode, itemName(rootStage, mail));
                break;
            }
            case 18: {
                group = createImage(TextureAtlasConstants.ITEM, "item" + mail.coupon.presentCode, itemName(rootStage, mail));
                break;
            }
            case 22: {
                group = createImage(TextureAtlasConstants.ITEM, "item" + mail.coupon.presentCode, itemName(rootStage, mail));
                break;
            }
            default: {
                group = new Group();
            }
        }
        return group;
    }

    private static String value(Mailbox mail) {
        return String.valueOf(mail.coupon.value);
    }

    private static String decoName(RootStage rootStage, Mailbox mail) {
        // The found entry is used directly, and its name is given in the session's language.
        Shop data = ShopHolder.INSTANCE.findById(Integer.parseInt(mail.coupon.presentCode));
        return data.getName(rootStage.gameData.sessionData.lang);
    }

    private static String itemName(RootStage rootStage, Mailbox mail) {
        Item data = ItemHolder.INSTANCE.findById(Integer.parseInt(mail.coupon.presentCode));
        return data.getName(rootStage.gameData.sessionData.lang);
    }

    private Group createDecoImage(int shopId, String text) {
        final Group result = new Group();
        // The box is a fixed 140×140. The image is anchored 40 above its bottom and the label 20
        // below it, so the caption hangs outside the box.
        result.setSize(140f, 140f);
        DecoImage image = DecoImage.create(rootStage.assetManager, shopId);
        image.setScale(getFitScale(image));
        result.addActor(image);
        PositionUtil.setAnchor(image, Align.bottom, 0, 40);
        LabelObject labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 24);
        labelObject.setAlignment(Align.center);
        labelObject.setText(text);
        result.addActor(labelObject);
        PositionUtil.setAnchor(labelObject, Align.bottom, 0, -20);
        return result;
    }

    private Group createImage(String atlasName, String key, String text) {
        final Group result = new Group();
        result.setSize(140f, 140f);
        AtlasImage image = new AtlasImage(getRegion(atlasName, key)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the sprite, so the image paints over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2.0f, -2.0f);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(getFitScale(image));
        result.addActor(image);
        PositionUtil.setAnchor(image, Align.bottom, 0, 40);
        LabelObject labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 24);
        labelObject.setAlignment(Align.center);
        labelObject.setText(text);
        result.addActor(labelObject);
        PositionUtil.setAnchor(labelObject, Align.bottom, 0, -20);
        return result;
    }

    private TextureAtlas.AtlasRegion getRegion(String atlasName, String key) {
        // get only returns an asset that is already loaded. Nothing is queued for loading here.
        TextureAtlas atlas = rootStage.assetManager.get(atlasName);
        return atlas.findRegion(key);
    }

    /**
     * Only ever scales down. The longer side times the current x scale is compared with 100. A
     * 200×150 image at scale 1 gives 200, so 0.5 is returned and it shows 100 wide. An 80×60 image
     * keeps scale 1.
     */
    private static float getFitScale(Actor actor) {
        final float size;
        if (actor.getWidth() > actor.getHeight()) {
            size = actor.getWidth();
        } else {
            size = actor.getHeight();
        }
        float width = size * actor.getScaleX();
        return MAX_IMAGE_SIZE < width ? MAX_IMAGE_SIZE / width : actor.getScaleX();
    }

}
