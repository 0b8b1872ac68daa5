/*
 * Builds one gacha banner card: a top image, an info strip under it, and blinking sale, new and
 * expire-soon marks. The image comes from downloaded bytes when present, otherwise from a local
 * atlas. The strip holds title, dashed line, cost icon, next-unit count and an optional discount
 * or bonus label. init must run before refresh, since refresh reuses the unit label and info group
 * built during setup. Textures decoded from bytes are kept and freed in dispose, and refresh
 * re-reads the model to toggle the marks, creating each one the first time it is shown.
 */
package com.tallerex.kasukabecity.scene.gacha.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.logic.TextureManager;
import com.tallerex.kasukabecity.scene.gacha.model.GachaModel;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaPresentationLogic;

public class GachaComponent extends AbstractComponent {
    /**
     * Fixed card height; the card's width instead follows the width of the gacha image.
     */
    public static final float HEIGHT = 510;
    /**
     * Height kept free below the image for the info strip, so any image taller than 510 minus 120,
     * i.e. 390, is scaled down.
     */
    private static final float GACHA_INFO_GROUP_HEIGHT = 120;
    private final GachaModel gacha;
    private final GameData gameData;
    private final AssetManager assetManager;
    /**
     * Holds only textures decoded here from raw bytes; regions fetched from the asset manager are
     * not added and are not disposed here.
     */
    private final Array<Disposable> disposables;
    private LabelObject unitLabel;
    private AtlasImage newMark;
    private LabelObject expiredTimeLabel;
    private AtlasImage expiredSoonMark;
    private AtlasImage saleMark;
    private LabelObject discountLabel;
    private Group gachaInfoGroup;
    /**
     * Either the image itself or, once scaled, a Group wrapping it; getGachaImage returns
     * whichever was stored.
     */
    private Actor gachaImage;

    public GachaComponent(GachaModel gacha, GameData gameData, AssetManager assetManager) {
        this.gacha = gacha;
        this.gameData = gameData;
        this.assetManager = assetManager;
        disposables = new Array<Disposable>();
    }

    public GachaModel getGachaModel() {
        return gacha;
    }

    public Actor getGachaImage() {
        return gachaImage;
    }

    @Override
    public void init() {
        setupGachaImages();
        setupGachaInfoGroup();
        refresh();
    }

    private void setupGachaImages() {
        // Looked up by gacha id; null means no downloaded image, which falls back to a local
        // asset.
        byte[] imageData = gameData.sessionData.gachaTopImages.get(gacha.id);
        if (imageData != null) {
            Texture texture = TextureManager.loadBytes(imageData);
            disposables.add(texture);
            gachaImage = new AtlasImage(new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight()));
            // Example: a 600-tall image gets scale 390 / 600 = 0.65, then is wrapped in a group
            // sized to the scaled size, because setScale leaves getWidth and getHeight unchanged
            // and later layout reads those.
            if (gachaImage.getHeight() > (510 - GACHA_INFO_GROUP_HEIGHT)) {
                float scale = (510 - GACHA_INFO_GROUP_HEIGHT) / gachaImage.getHeight();
                Group group = new Group();
                // Bottom-left origin keeps the scaled image at the group's own origin rather than
                // shrinking toward its centre.
                gachaImage.setOrigin(Align.bottomLeft);
                gachaImage.setScale(scale);
                group.addActor(gachaImage);
                group.setSize(gachaImage.getWidth() * scale, gachaImage.getHeight() * scale);
                gachaImage = group;
            }
        } else {
            gachaImage = createGachaImageWithLocalAsset();
        }
        gachaImage.setTouchable(Touchable.enabled);
        addActor(gachaImage);
        setSize(gachaImage.getWidth(), HEIGHT);
        PositionUtil.setAnchor(gachaImage, Align.top, 0, 0);

        if (GachaPresentationLogic.shouldShowExpiredTime(gacha)) {
            expiredTimeLabel = new LabelObject(FontType.DEFAULT, 16);
            // Remaining seconds are (endDate minus now in milliseconds) / 1000, e.g. 90,000,000 ms
            // left gives 90,000 s; the text is set once here and refresh does not update it.
            String remainingTimeLabel = LocalizeHolder.INSTANCE.getText("w_remaining") + DatetimeUtils.formatSecTime((int) ((gacha.endDate - System.currentTimeMillis()) / 1000), true, true, false, false);
            expiredTimeLabel.setText(remainingTimeLabel);
            expiredTimeLabel.setSize(gachaImage.getWidth() * 0.8f, 30);
            expiredTimeLabel.setAlignment(Align.center);
            addActor(expiredTimeLabel);
            // Shifting down by the image height minus 50 moves the label toward the image's lower
            // edge.
            PositionUtil.setAnchor(expiredTimeLabel, Align.top, 0, -gachaImage.getHeight() + 50);
        }
    }

    private Actor createGachaImageWithLocalAsset() {
        // Only a tutorial gacha of type DECO uses region 4 of the gacha atlas; every other gacha
        // gets the default image from the presentation logic.
        if ((gacha.isTutorial) && (gacha.gachaType == GachaType.DECO)) {
            TextureAtlas atlas = assetManager.get("image/gacha.txt", TextureAtlas.class);
            return new AtlasImage(atlas.findRegion("gacha_top", 4));
        } else {
            return GachaPresentationLogic.createDefaultGachaImage(gacha, assetManager);
        }
    }

    private void setupGachaInfoGroup() {
        gachaInfoGroup = new Group();
        // getWidth here is the image width already applied by setupGachaImages.
        gachaInfoGroup.setSize(getWidth(), GACHA_INFO_GROUP_HEIGHT);
        addActor(gachaInfoGroup);
        // The strip takes no touches, so only the image is made touchable.
        gachaInfoGroup.setTouchable(Touchable.disabled);

        LabelObject titleLabel = new LabelObject(FontType.DEFAULT, 22);
        titleLabel.setWrap(true);
        titleLabel.setColor(Color.WHITE);
        titleLabel.setSize(gachaInfoGroup.getWidth() * 0.8f, 60);
        titleLabel.setText(gacha.title);
        titleLabel.setAlignment(Align.center);
        gachaInfoGroup.addActor(titleLabel);
        PositionUtil.setAnchor(titleLabel, Align.top, 0, 0);

        TextureAtlas commonAtlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        Actor dash = GachaPresentationLogic.createDashedLine(commonAtlas);
        gachaInfoGroup.addActor(dash);
        // Shifting the dash by half its height puts its middle about 70 below the strip top: 60
        // for the title plus a 10 gap.
        PositionUtil.setAnchor(dash, Align.top, 0, -60 - 10 + dash.getHeight() / 2);

        AtlasImage iconImage = gacha.costType.getIconImage(assetManager);
        iconImage.setScale(gacha.costType.getGachaComponentIconScale());
        gachaInfoGroup.addActor(iconImage);
        // Shifted 20 left of bottom centre so the icon sits beside the unit label.
        PositionUtil.setAnchor(iconImage, Align.bottom, -20, 15);

        unitLabel = new LabelObject(FontType.DEFAULT, 22);
        unitLabel.setAlignment(Align.left);
        gachaInfoGroup.addActor(unitLabel);
        resetUnitLabel();
        discountLabel();
        // The image is pinned to the card top, so an offset of minus its height puts the strip
        // directly under it.
        PositionUtil.setAnchor(gachaInfoGroup, Align.top, 0, -gachaImage.getHeight());
        gachaInfoGroup.setOrigin(Align.bottomLeft);
    }

    /**
     * Re-anchors after setting the text because the label's width changes with the digits shown.
     */
    public void resetUnitLabel() {
        unitLabel.setColor(getUnitLabelColor());
        unitLabel.setText(String.valueOf(gacha.getNextUnit()));
        PositionUtil.setAnchor(unitLabel, Align.bottom, 0, 30);
    }

    private static Color getUnitLabelColor() {
        return Color.YELLOW;
    }

    public void refresh() {
        resetUnitLabel();

        if (GachaPresentationLogic.isOnSale(gacha)) {
            showSaleMark();
        } else {
            hideSaleMark();
        }
        if (GachaPresentationLogic.isNewGacha(gameData, gacha)) {
            showNewMark();
        } else {
            hideNewMark();
        }
        if (GachaPresentationLogic.willBeExpiredSoon(gacha)) {
            showExpireSoonMark();
        } else {
            hideExpireSoonMark();
        }

        // Rebuilds only when a label was created at setup; if none existed then, refresh never
        // adds one, and the label is hidden when none of the three conditions holds.
        if (discountLabel != null) {
            discountLabel.remove();
            discountLabel();
            discountLabel.setVisible(gacha.canRunByFirstDiscountPrice() || gacha.isMultiBonus() || gacha.isSingleBonus());
        }
    }

    /**
     * Priority order: first-sale discount, then single bonus, then multi bonus; if none applies,
     * no new label is created.
     */
    private void discountLabel() {
        if (gacha.canRunByFirstDiscountPrice()) {
            int df = gacha.getDiscountPercentageOfFirstSale();
            // 100 percent off means free, which gets its own bordered style and text instead of
            // the percentage.
            if (df != 100) {
                discountLabel = new LabelObject(FontType.DEFAULT, 16, Color.YELLOW);
                discountLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text21", df));
            } else {// 100%オフ（無料）
                discountLabel = new LabelObject(FontType.DEFAULT, 16, ColorConstants.TEXT_SHORT, Color.WHITE, LabelObject.BorderType.LIGHT);
                discountLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text40"));
            }
        } else if (gacha.isSingleBonus()) {
            discountLabel = new LabelObject(FontType.DEFAULT, 16, Color.YELLOW);
            discountLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text38"));
        } else if (gacha.isMultiBonus()) {
            discountLabel = new LabelObject(FontType.DEFAULT, 16, Color.YELLOW);
            discountLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text39", gacha.continuityCount));
        }
        if (discountLabel != null) {
            discountLabel.setAlignment(Align.center);
            gachaInfoGroup.addActor(discountLabel);
            PositionUtil.setAnchor(discountLabel, Align.bottom, 0, 5);
        }
    }

    /**
     * The mark is built lazily on first show; the hide methods do nothing until it exists.
     */
    protected void showSaleMark() {
        if (saleMark == null) {
            initSaleMark();
        }
        saleMark.setVisible(true);
    }

    protected void hideSaleMark() {
        if (saleMark == null) {
            return;
        }
        saleMark.setVisible(false);
    }

    protected void showNewMark() {
        if (newMark == null) {
            initNewMark();
        }
        newMark.setVisible(true);
    }

    protected void hideNewMark() {
        if (newMark == null) {
            return;
        }
        newMark.setVisible(false);
    }

    protected void showExpireSoonMark() {
        if (expiredSoonMark == null) {
            initExpireSoonMark();
        }
        expiredSoonMark.setVisible(true);
    }

    protected void hideExpireSoonMark() {
        if (expiredSoonMark == null) {
            return;
        }
        expiredSoonMark.setVisible(false);
    }

    private void initSaleMark() {
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        saleMark = createAtlasImageWithShadow(atlas.findRegion("common_off"));
        saleMark.setScale(0.8f);
        addActor(saleMark);
        // The sale mark sits at the bottom-left, 135 up from the card bottom.
        PositionUtil.setAnchor(saleMark, Align.bottomLeft, 0, 135);

        // Blinks forever with a 2.3 s cycle: 0.2 fade out, 0.5 hidden, 0.2 fade in, 1.4 shown.
        saleMark.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f), Actions.delay(1.4f))));
    }

    private void initNewMark() {
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        newMark = createAtlasImageWithShadow(atlas.findRegion("common_icon_new"));
        newMark.setScale(0.8f);
        addActor(newMark);
        // Uses the same top-right spot as the expire-soon mark, so both can overlap when both are
        // visible.
        PositionUtil.setAnchor(newMark, Align.topRight, 10, 10);

        newMark.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f), Actions.delay(1.4f))));
    }

    private void initExpireSoonMark() {
        TextureAtlas smallAtlas = assetManager.get("image/gacha.txt", TextureAtlas.class);
        expiredSoonMark = createAtlasImageWithShadow(smallAtlas.findRegion("gacha_soon"));
        expiredSoonMark.setScale(0.8f);
        addActor(expiredSoonMark);
        PositionUtil.setAnchor(expiredSoonMark, Align.topRight, 10, 10);
        expiredSoonMark.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f), Actions.delay(1.4f))));
    }

    private static AtlasImage createAtlasImageWithShadow(TextureAtlas.AtlasRegion atlasRegion) {
        return new AtlasImage(atlasRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the sprite so it appears behind it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 0.5f, -0.5f);
                super.draw(batch, parentAlpha);
            }
        };
    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees only the textures decoded from downloaded bytes.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
