/*
 * Builds one row of the notice list: a stretched background sheet, a reward icon chosen by reward
 * type, the reward name and count, an optional creation date, the title and note text, an optional
 * remaining-time block and, at the right end, either a receive button or an info icon for a locked
 * character reward. The constructor fixes the note width from whether the notice has an expiry,
 * and init() then places each child with PositionUtil.setAnchor at fixed offsets inside the 980 by
 * 80 row. Labels that would overflow their slot are shrunk through their font scale, and most
 * reward images through setScale(Actor), which caps them at 60 units. The receive button is kept
 * in disposableArray so dispose() can release it together with the row.
 */
package com.tallerex.kasukabecity.scene.info.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.InfoIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.info.InfoScene;
import com.tallerex.kasukabecity.scene.info.model.InfoModel;

/** 各々のお知らせの見た目 */
public class InfoModelAdapter extends AbstractComponent {

    /** 行の高さ */
    public static final float ROW_HEIGHT = 80;
    /** 行の幅(ボタンを含む) */
    public static final float ROW_WIDTH = 980;
    /** タイトルの幅 */
    private static final float TITLE_WIDTH = 365;
    /** メッセージの横幅 */
    private static float MESSAGE_WIDTH;
    /** メッセージの高さ */
    private static final float MESSAGE_HEIGHT = 30;
    /** アイテム名の幅 */
    private static final float ITEM_NAME_WIDTH = 210;
    /** 有効期限の表示部分の幅 */
    private static final float LIMIT_UNIT_WIDTH = 64;
    /**
     * Supplies the reward name and the remaining-time number and unit text, all built from the
     * same infoData.
     */
    private final InfoModel model;
    /**
     * Holds children that need explicit disposal; only the SingleReceiveButton created in init()
     * is ever added.
     */
    private final Array<Disposable> disposableArray = new Array<>();

    private final RootStage stage;
    private final InfoData infoData;

    private final InfoScene infoScene;
    /** コンストラクタ */
    public InfoModelAdapter(RootStage stage, InfoScene infoScene, InfoData infoData) {
        this.stage = stage;
        this.infoData = infoData;
        this.model = new InfoModel(infoData, stage);
        this.infoScene = infoScene;
        // A non-zero limitDateTime means the row will also show the remaining-time block, so the
        // note gets the narrower 365-unit title width; otherwise it may run 460 units. message()
        // reads this value when it builds the note label.
        if (infoData.limitDateTime != 0) {
            MESSAGE_WIDTH = TITLE_WIDTH;
        } else {
            MESSAGE_WIDTH = 460;
        }
    }

    @Override
    public void init() {
        setSize(ROW_WIDTH, ROW_HEIGHT);
        // 背景
        TextureAtlas.AtlasRegion region = stage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class)
                .findRegion("TOP_post_seet");
        AtlasImage back = new AtlasImage(region);
        // Stretches the sheet to the row width and to 5 units more than the row height; with the
        // top anchor below, the extra 5 units hang under the row. For example, a 490 by 85 region
        // gives scales 2 and 1.
        back.setScale(getWidth() / back.getWidth(), (getHeight()+5) / back.getHeight());
        addActor(back);
        PositionUtil.setAnchor(back, Align.top, 0, 0);

        // アイテムicon
        Actor icon = item();
        if (icon != null) {
            addActor(icon);
            PositionUtil.setAnchor(icon, Align.center, -getWidth() / 2f + 70, -2f);
        }

        // アイテム名
        LabelObject itemName = itemName();
        addActor(itemName);
        PositionUtil.setAnchor(itemName, Align.left, 120, 0);

        // 日付
        LabelObject created = null;
        // A zero createDateTime means no date is shown, and the title is then laid out differently
        // below.
        if (infoData.createDateTime != 0) {
            created = created();
            addActor(created);
            PositionUtil.setAnchor(created, Align.left, 350, 5);
        }

        // お知らせタイトル
        LabelObject title = new LabelObject(LabelObject.FontType.DEFAULT, 24);
        title.setText(infoData.title);
        title.setTouchable(Touchable.disabled);
        addActor(title);
        // Without a date the title is centred and may use all 365 units; with one, the date and
        // title share those 365 units, so the title gets 365 minus the date width. For example, a
        // 100-unit date leaves 265, and a 530-unit title is then drawn at half its font scale.
        if (created == null) {
            title.setAlignment(Align.center);
            if (TITLE_WIDTH < title.getPrefWidth()) {
                title.setFontScale(title.getFontScaleX() * TITLE_WIDTH / title.getPrefWidth());
            }
            PositionUtil.setAnchor(title, Align.left, 550, 10);
        } else {
            float adjustedWidth = TITLE_WIDTH - created.getPrefWidth();
            if (adjustedWidth < title.getPrefWidth()) {
                title.setFontScale(title.getFontScaleX() * adjustedWidth / title.getPrefWidth());
            }
            PositionUtil.setAnchor(title, Align.left, 475, 10);
        }

        // お知らせ内容
        LabelObject message = message();
        addActor(message);
        PositionUtil.setAnchor(message, Align.left, 350, -15);

        // 有効期限
        if (infoData.limitDateTime != 0) {
            // Only notices with an expiry get this block, which matches the narrower note width
            // chosen in the constructor.
            Actor limitUnit = createLimitUnit();
            addActor(limitUnit);
            PositionUtil.setAnchor(limitUnit, Align.center, 265, 0);
        }

        // 受け取り/受け取り不可
        if (InfoManager.isBeingLockedCharaReward(infoData, stage.gameData)) {
            // Locked character rewards cannot be received yet, so an info icon that opens an
            // explanation dialog takes the place of the receive button.
            InfoIcon infoIcon = new InfoIcon(stage) {
                @Override
                public void onClick() {
                    super.onClick();
                    showCannotReceiveYetDialog();
                }
            };
            infoIcon.setScale(infoIcon.getScaleX() * 1.4f);
            addActor(infoIcon);
            PositionUtil.setAnchor(infoIcon, Align.left, 845, 1);
        } else {
            SingleReceiveButton singleReceiveButton = new SingleReceiveButton(stage, infoScene, this, infoData);
            addActor(singleReceiveButton);
            singleReceiveButton.setScale(singleReceiveButton.getScaleX() * 0.9f);
            // Registered here so that this row's dispose() also disposes the button.
            disposableArray.add(singleReceiveButton);
            PositionUtil.setAnchor(singleReceiveButton, Align.left, 810, 1);
        }
    }

    private LabelObject itemName() {
        LabelObject itemName = new LabelObject(LabelObject.FontType.DEFAULT, 24);
        // Reward types 16 and 17 with a count of exactly 1 show the bare name; every other case
        // appends the count, so a count of 3 gives "name x3".
        if ((infoData.rewardType != 17 && infoData.rewardType != 16)
            || infoData.rewardCount != 1) {
            itemName.setText(String.format("%s x%d", model.getName(), infoData.rewardCount));
        } else {
            itemName.setText(String.format("%s", model.getName()));
        }
        // Shrinks the font so the name fits 210 units; a 300-unit name, for example, is scaled by
        // 0.7.
        if (ITEM_NAME_WIDTH < itemName.getPrefWidth()) {
            itemName.setFontScale(itemName.getFontScaleX() * ITEM_NAME_WIDTH / itemName.getPrefWidth());
        }
        itemName.setTouchable(Touchable.disabled);
        return itemName;
    }

    private LabelObject created() {
        LabelObject created = new LabelObject(LabelObject.FontType.DEFAULT, 18);
        // createDateTime is multiplied by 1000L, so the product is a long in milliseconds, and the
        // date is formatted in the environment's time zone.
        created.setText(DatetimeUtils.formatDateAsMilliSec("yyyy/M/d : ", stage.environment.getTimeZone(), infoData.createDateTime * 1000L));
        created.setSize(created.getPrefWidth() * created.getScaleX(), created.getPrefHeight() * created.getScaleY());
        created.setTouchable(Touchable.disabled);
        return created;
    }

    private LabelObject message() {
        LabelObject message = new LabelObject(LabelObject.FontType.DEFAULT, 20);
        message.setText(infoData.note);
        // One uniform font scale is chosen: the width ratio when the note is wider than
        // MESSAGE_WIDTH, lowered to the height ratio when the note is taller than 30 units and
        // that ratio is smaller. With width 365, a 730 by 40 note gives 0.5 from width, and 30/40
        // = 0.75 is larger, so 0.5 is kept. With width 460, a 400 by 40 note gives 1 from width
        // and 0.75 from height, so 0.75 is used.
        float scaleX = 1;
        if (MESSAGE_WIDTH < message.getPrefWidth()) {
            scaleX = MESSAGE_WIDTH / message.getPrefWidth();
        }
        float scaleY = scaleX;
        if (MESSAGE_HEIGHT < message.getPrefHeight() && MESSAGE_HEIGHT / message.getPrefHeight() < scaleX) {
            scaleY = MESSAGE_HEIGHT / message.getPrefHeight();
        }
        message.setFontScale(message.getFontScaleX() * scaleY);
        message.setTouchable(Touchable.disabled);
        return message;
    }

    /**
     * The icon is picked by rewardType. An unlisted type is logged and returns null, and init()
     * then leaves the icon out.
     */
    public Actor item() {
        // Both atlases come from the asset manager, whose get call requires them to be loaded
        // already when the icon is built.
        TextureAtlas common = stage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        TextureAtlas item = stage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        switch (infoData.rewardType) {
            case 5:
            case 7:
            case 8:
            case 12:
            case 18:
            case 22:
            case 24:
                // These types share one lookup: the region named "item" followed by the reward id
                // in the item atlas.
                TextureAtlas.AtlasRegion atlasRegion = item.findRegion(String.format("item%d", infoData.rewardId));
                Image itemImage = new Image(atlasRegion);
                setScale(itemImage);
                return itemImage;

            case 6:
                DecoImage decoImage = DecoImage.create(stage.assetManager, infoData.rewardId);
                // Divides the size by the current scale before the 60-unit cap is applied; a width
                // of 100 at scaleX 0.5, for example, becomes 200.
                decoImage.setSize(decoImage.getWidth() / decoImage.getScaleX(), decoImage.getHeight() / decoImage.getScaleY());
                setScale(decoImage);
                return decoImage;

            case 3:
                TextureAtlas.AtlasRegion money1 = common.findRegion("common_icon_money1");
                // The currency and XP icons call ShadowUtils.drawShadow before drawing the image
                // itself, so the shadow is drawn underneath.
                final Image moneyImage1 = new Image(money1) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                setScale(moneyImage1);
                return moneyImage1;

            case 4:
                TextureAtlas.AtlasRegion money2 = common.findRegion("common_icon_money2");
                final Image moneyImage2 = new Image(money2) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                setScale(moneyImage2);
                return moneyImage2;

            case 2:
                TextureAtlas.AtlasRegion xp = common.findRegion("common_icon_XP");
                final Image xpImage = new Image(xp) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                setScale(xpImage);
                return xpImage;

            case 16:
                return createScaledExpeditionCharaImage();

            case 17:
                return createScaledDefenceCharaImage();

            case 19:
                // Generic icons are returned without going through setScale, so the 60-unit cap
                // does not apply to them.
                return new GeneralIcon(stage, GeneralIcon.IconType.ICON, infoData.rewardId, 1, true);
            case 20:
                return new GeneralIcon(stage, GeneralIcon.IconType.NICKNAME, infoData.rewardId, 1, true);
            case 23:
                // The medal icon uses id 0 and the icon type from TicketMedalType.GACHA_MEDAL
                // rather than rewardId.
                return new GeneralIcon(stage, TicketMedalType.GACHA_MEDAL.iconType, 0, 1, true);
            default:
                Logger.debug(String.format("Unexpected coupon reward type[%d] is not defined(rewardType=%d, rewardCount=%d rewardId=%d).",
                    infoData.rewardType, infoData.rewardType, infoData.rewardCount, infoData.rewardId));
                return null;
        }
    }

    private Actor createScaledExpeditionCharaImage() {
        CharaImage expeditionCharaImage = new CharaImage(stage.assetManager, CharaHolder.INSTANCE.findById(infoData.rewardId),
            8, true);

        Group imageContainer = new Group();
        imageContainer.addActor(expeditionCharaImage);
        // アトラスのオフセット分の位置補正
        expeditionCharaImage.setPosition(-expeditionCharaImage.layer1.getAtlasRegion().offsetX *
                CharaImage.UI32_BASE_SCALE, -expeditionCharaImage.layer1.getAtlasRegion().offsetY * CharaImage.UI32_BASE_SCALE);
        float scale = 0.8f;

        Group scaledContainer = new Group();
        imageContainer.setScale(scale);
        scaledContainer.addActor(imageContainer);
        // The outer group gets an explicit size, the packed region size times UI32_BASE_SCALE
        // times 0.8, because a Group's size does not follow its children and setScale reads
        // getWidth and getHeight.
        scaledContainer.setSize(expeditionCharaImage.layer1.getAtlasRegion().packedWidth * CharaImage.UI32_BASE_SCALE * scale,
                expeditionCharaImage.layer1.getAtlasRegion().packedHeight * CharaImage.UI32_BASE_SCALE * scale);
        setScale(scaledContainer);
        return scaledContainer;
    }

    private Actor createScaledDefenceCharaImage() {
        TextureAtlas raidChara = stage.assetManager.get(TextureAtlasConstants.RAID_CHARA,
            TextureAtlas.class);

        // The region name is "d-" followed by the reward id.
        TextureAtlas.AtlasRegion region = raidChara.findRegion("d-" + infoData.rewardId);
        AtlasImage defenceCharaImage = new AtlasImage(region);

        Group imageContainer = new Group();
        imageContainer.addActor(defenceCharaImage);
        // アトラスのオフセット分の位置補正
        defenceCharaImage.setPosition(-region.offsetX, -region.offsetY);
        float scale = 4.736842f / TextureAtlasConstants.REMOTE_SCALE;

        Group scaledContainer = new Group();
        imageContainer.setScale(scale);
        scaledContainer.addActor(imageContainer);
        // Sized the same way as the expedition image, but with no base scale factor.
        scaledContainer.setSize(region.packedWidth * scale, region.packedHeight * scale);
        setScale(scaledContainer);
        return scaledContainer;
    }

    private Actor createLimitUnit() {
        Group limitUnit = new Group();
        // The block is 64 wide and as tall as the row, and the labels inside are positioned
        // relative to this box.
        limitUnit.setSize(LIMIT_UNIT_WIDTH, ROW_HEIGHT);

        LabelObject text = new LabelObject(LabelObject.FontType.DEFAULT, 16);
        text.setText(LocalizeHolder.INSTANCE.getText("t_remain"));
        text.setAlignment(Align.center);
        text.setTouchable(Touchable.disabled);

        LabelObject num = new LabelObject(LabelObject.FontType.BOLD, 18);
        num.setText(model.getTimeLeft());
        float numWidth = num.getPrefWidth();
        num.setTouchable(Touchable.disabled);

        LabelObject term = new LabelObject(LabelObject.FontType.DEFAULT, 14);
        term.setText(model.getTimeLeftUnit());
        float termWidth = term.getPrefWidth();
        term.setTouchable(Touchable.disabled);

        limitUnit.addActor(text);
        PositionUtil.setCenter(text, 0, 10);
        limitUnit.addActor(num);
        // num and term sit side by side and are centred as a pair. With num 20 and term 24 wide,
        // num starts at (64-20-24)/2 = 10 and term at (20+64-24)/2 = 30, directly after num.
        PositionUtil.setAnchor(num, Align.left, (LIMIT_UNIT_WIDTH - numWidth - termWidth) / 2, -15);
        limitUnit.addActor(term);
        PositionUtil.setAnchor(term, Align.left, (numWidth + LIMIT_UNIT_WIDTH - termWidth) / 2, -15);
        return limitUnit;
    }

    /**
     * 画像が最大サイズから溢れている場合、そのサイズでscaleを設定する
     *
     * @param actor 対象画像
     */
    private void setScale(Actor actor) {
        float scale;
        // Each axis yields 60 over its unscaled size when that size exceeds 60, and the actor's
        // existing scale on that axis otherwise; the smaller value is applied to both axes. For
        // example, 120 by 90 gives 0.5 and about 0.67, so 0.5 is used.
        if (60 < actor.getWidth()) {
            scale = 60 / actor.getWidth();
        } else {
            scale = actor.getScaleX();
        }
        float scaleByHeight;
        if (60 < actor.getHeight()) {
            scaleByHeight = 60 / actor.getHeight();
        } else {
            scaleByHeight = actor.getScaleY();
        }
        actor.setScale(scale < scaleByHeight ? scale : scaleByHeight);
    }

    /**
     * 受け取り不可ダイアログの表示
     */
    protected void showCannotReceiveYetDialog() {
        // Copied to a final local so the anonymous window can read it.
        final int rewardType = infoData.rewardType;
        new CommonWindow(stage) {
            @Override
            protected void init(Group base) {
                super.init(base);
                LabelObject message = new LabelObject(LabelObject.FontType.DEFAULT, 28);

                // Only types 17 and 16 get a message; any other type leaves the label empty.
                if (rewardType == 17) {
                    message.setText(LocalizeHolder.INSTANCE.getText("in_text13"));
                } else if (rewardType == 16) {
                    message.setText(LocalizeHolder.INSTANCE.getText("in_text14"));
                }
                message.pack();
                window.addActor(message);
                PositionUtil.setCenter(message, 0, window.getHeight() / 5);

                // The close button is hidden, and the OK button built below takes its place.
                closeButton.setVisible(false);
                AbstractButton okBtn = new CommonButton(InfoModelAdapter.this.stage, -1) {
                    @Override
                    public void init() {
                        super.init();
                        LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 34);
                        label.setText(LocalizeHolder.INSTANCE.getText("button_ok"));
                        label.pack();
                        imageGroup.addActor(label);
                        PositionUtil.setCenter(label, 0, 0);
                    }

                    @Override
                    public void onClick() {
                        closeScene();
                    }
                };
                window.addActor(okBtn);
                okBtn.setScale(okBtn.getScaleX() * 1.4f);
                PositionUtil.setAnchor(okBtn, Align.bottom, 0, 80);
            }

        }.showScene(infoScene);
    }

    @Override
    public void dispose() {
        // Disposes the row itself first, then each child registered in disposableArray.
        super.dispose();
        for (Disposable disposable : disposableArray) {
            disposable.dispose();
        }
    }
}
