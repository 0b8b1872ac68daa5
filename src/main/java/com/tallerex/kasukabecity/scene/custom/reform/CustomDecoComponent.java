/*
 * Builds one fixed-size, selectable tile for a custom decoration on the reform screen. The tile
 * holds a thumbnail with an outline, the localized name, a pulsing new badge, and overlays for the
 * open and locked states. init must run once before refresh, since it creates every actor that
 * refresh toggles; refresh then reads the model's status and shows one of four looks. Taps reach
 * the subclass's onClick through the full-size touch area, or through the plus button in the open
 * state. Locked tiles and secondary pointers are ignored.
 */
package com.tallerex.kasukabecity.scene.custom.reform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.ChoosingMark;
import com.tallerex.kasukabecity.component.DescriptionLabel;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.OutLineAtlasImage;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class CustomDecoComponent extends AbstractComponent {

    /**
     * Package-visible; its status decides the look chosen in refresh and whether taps on the touch
     * area are accepted.
     */
    CustomDecoModel customDecoModel;
    private RootStage rootStage;
    private OutLineAtlasImage decoImage;
    private AtlasImage selectImg;
    private Group canOpenGroup;
    private Group unlockGroup;
    private Group touchArea;
    /**
     * A dark copy of the thumbnail, shown only in the open state.
     */
    private AtlasImage grayout;

    /**
     * Tile size in stage units; the thumbnail and the name label are shrunk to fit within it.
     */
    static public final Vector2 SIZE = new Vector2(280, 320);

    CustomDecoComponent(RootStage rootStage, CustomDecoModel customDecoModel) {
        this.rootStage = rootStage;
        this.customDecoModel = customDecoModel;
    }

    @Override
    public void init() {
        TextureAtlas reformAtlas = rootStage.assetManager.get("image/reform.txt", TextureAtlas.class);
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        setSize(SIZE.x, SIZE.y);

        TextureAtlas customThumb = rootStage.assetManager.get(TextureAtlasConstants.CUSTOM_THUMB, TextureAtlas.class);
        TextureAtlas.AtlasRegion r = customThumb.findRegion("thumb" + customDecoModel.custom.id);
        decoImage = new OutLineAtlasImage(r);
        // Starts from a fixed base scale, then shrinks only if the result overflows the tile.
        // Example: a 400x500 region at scale 1 drops to 280/400 = 0.7 for width; 500 * 0.7 = 350
        // still exceeds 320, so the height check cuts the scale to 0.64.
        decoImage.setScale(7.7999997f / TextureAtlasConstants.REMOTE_SCALE);
        if (getWidth() < decoImage.getWidth() * decoImage.getScaleX()) {
            decoImage.setScale(getWidth() / decoImage.getWidth());
        }
        // The scale is uniform, so ScaleX stands for both axes; the clamp below keeps this step
        // from enlarging the image past the width-fitted scale.
        if (getHeight() < decoImage.getHeight() * decoImage.getScaleX()) {
            float scale = getHeight() / decoImage.getHeight();
            if (scale >= decoImage.getScaleX()) {
                scale = decoImage.getScaleX();
            }
            decoImage.setScale(scale);
        }
        addActor(decoImage);
        PositionUtil.setAnchor(decoImage, Align.bottom, 0, 45);

        // Same region at the same scale and anchor, tinted black at half alpha, so it darkens the
        // thumbnail exactly when it is made visible.
        grayout = new AtlasImage(r);
        grayout.setScale(decoImage.getScaleX());
        grayout.setColor(0f, 0f, 0f, 0.5f);
        addActor(grayout);
        PositionUtil.setAnchor(grayout, Align.bottom, 0, 45);

        LabelObject nameLabel = new LabelObject(LabelObject.FontType.DEFAULT, 22, Color.WHITE);
        nameLabel.setText(customDecoModel.custom.getName(rootStage.gameData.sessionData.lang));
        nameLabel.setAlignment(Align.bottom);
        addActor(nameLabel);
        PositionUtil.setAnchor(nameLabel, Align.bottom, 0, 0);
        // Shrinks the font proportionally so the text fills the tile width: a preferred width of
        // 350 at font scale 1 gives 280 * 1 / 350 = 0.8.
        if (getWidth() < nameLabel.getPrefWidth()) {
            float scale = getWidth() * nameLabel.getFontScaleX() / nameLabel.getPrefWidth();
            nameLabel.setFontScale(scale);
        }

        selectImg = new AtlasImage(reformAtlas.findRegion("reform_choice"));
        selectImg.setScale(1f);
        addActor(selectImg);
        PositionUtil.setAnchor(selectImg, Align.center, 80, 120);

        canOpenGroup = new Group();
        addActor(canOpenGroup);
        canOpenGroup.setSize(getWidth(), 200);
        PositionUtil.setAnchor(canOpenGroup, Align.center, 0, -5);

        // The plus button, with the shop icon layered inside it, is the tap target in the open
        // state, where the touch area is disabled.
        AbstractButton button = new AbstractButton(rootStage, commonAtlas.findRegion("common_button_plus")) {
            @Override
            public void onClick() {
                CustomDecoComponent.this.onClick();
            }
        };
        canOpenGroup.addActor(button);
        button.setScale(0.3f);
        PositionUtil.setCenter(button, 0, 0);

        TextureAtlas.AtlasRegion buttonImg = commonAtlas.findRegion("common_button_rubyshop");
        Image img = new Image(buttonImg);
        button.imageGroup.addActor(img);
        img.setScale(2);
        PositionUtil.setCenter(img, -3, 5);

        LabelObject canOpenLabel = new LabelObject(LabelObject.FontType.DEFAULT, 20, Color.WHITE, ColorConstants.TEXT_BASIC);
        canOpenLabel.setText(LocalizeHolder.INSTANCE.getText("reform_text03"));
        canOpenLabel.setAlignment(Align.center);
        canOpenGroup.addActor(canOpenLabel);
        PositionUtil.setAnchor(canOpenLabel, Align.center, 0, -50);

        // Requirement panel shown only when locked: one row for player level and one for
        // development score, each value placed at x 115.
        addActor(unlockGroup = new Group());
        unlockGroup.setSize(getWidth(), 200);
        PositionUtil.setAnchor(unlockGroup, Align.center, 0, -5);

        DescriptionLabel descripLabel = new DescriptionLabel(LabelObject.FontType.DEFAULT, 20, LocalizeHolder.INSTANCE.getText("reform_text04"));
        descripLabel.setAlignment(Align.center);
        unlockGroup.addActor(descripLabel);
        PositionUtil.setAnchor(descripLabel, Align.center, 0, 20);

        Group g = new Group();
        unlockGroup.addActor(g);
        PositionUtil.setAnchor(g, Align.left, 0, -15);
        descripLabel = new DescriptionLabel(LabelObject.FontType.DEFAULT, 20, LocalizeHolder.INSTANCE.getText("system_16") + LocalizeHolder.INSTANCE.getText("w_level"));
        descripLabel.setAlignment(Align.left);
        g.addActor(descripLabel);
        PositionUtil.setAnchor(descripLabel, Align.topLeft, 0, 0);
        String value;
        // A met requirement shows the reform_rank03 text instead of a number; otherwise the
        // required level itself is shown.
        if (customDecoModel.custom.unlock_lv <= rootStage.gameData.coreData.lv) {
            value = LocalizeHolder.INSTANCE.getText("reform_rank03");
        } else {
            value = String.valueOf(customDecoModel.custom.unlock_lv);
        }
        descripLabel = new DescriptionLabel(LabelObject.FontType.DEFAULT, 20, new Color(0.05882353f, 25.282352f, 37.517647f, 1), ColorConstants.TEXT_BASIC, value);
        descripLabel.setAlignment(Align.left);
        g.addActor(descripLabel);
        PositionUtil.setAnchor(descripLabel, Align.topLeft, 115, 0);

        g = new Group();
        unlockGroup.addActor(g);
        PositionUtil.setAnchor(g, Align.left, 0, -45);
        descripLabel = new DescriptionLabel(LabelObject.FontType.DEFAULT, 20, LocalizeHolder.INSTANCE.getText("system_16") + LocalizeHolder.INSTANCE.getText("reform_development"));
        descripLabel.setAlignment(Align.left);
        g.addActor(descripLabel);
        PositionUtil.setAnchor(descripLabel, Align.topLeft, 0, 0);
        if (customDecoModel.custom.unlock_develop_point <= rootStage.gameData.userData.max_development_score) {
            value = LocalizeHolder.INSTANCE.getText("reform_rank03");
        } else {
            value = String.valueOf(customDecoModel.custom.unlock_develop_point);
        }
        descripLabel = new DescriptionLabel(LabelObject.FontType.DEFAULT, 20, new Color(36.388237f, 0.05882353f, 22.521568f, 1), ColorConstants.TEXT_BASIC, value);
        descripLabel.setAlignment(Align.left);
        g.addActor(descripLabel);
        PositionUtil.setAnchor(descripLabel, Align.topLeft, 115, 0);

        // Added after the other tile content so it lies above it and catches taps across the whole
        // tile.
        addActor(touchArea = new Group());
        touchArea.setSize(getWidth(), getHeight());
        PositionUtil.setAnchor(touchArea, Align.center, 0, 0);

        touchArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer counts, so a second finger in a multi-touch gesture does
                // not fire the action.
                if (event.getPointer() > 0) return;
                // lock leaves the touch area enabled, so this check is what keeps locked tiles
                // inert.
                if (customDecoModel.status == ReformManager.CustomDecoStatus.LOCK) return;
                onClick();
            }
        });

        Actor newFlag = createNewIcon();
        addActor(newFlag);
        PositionUtil.setAnchor(newFlag, Align.center, -120, 140);
        // Visible when the deco's key-item condition holds and its id is not yet in
        // known_custom_deco; this is set once here and not updated by refresh.
        newFlag.setVisible(ReformManager.isNewReformDeco(rootStage.gameData, customDecoModel.custom));
        // Applies the initial status look, which needs every actor created above.
        refresh();
    }

    /**
     * Builds the new badge: a half-scale frame with a tilted new label, pulsing forever between
     * scale 0.8 and 0.88, half a second each way with pow2 easing. The pulsing group sits inside
     * an unscaled wrapper of its size, and the caller anchors the wrapper rather than the animated
     * group.
     */
    private Actor createNewIcon() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        Group g = new Group();
        AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_masu1"));
        g.setSize(img.getWidth() * 0.5f, img.getHeight() * 0.5f);
        img.setScale(0.5f);
        g.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        img = new AtlasImage(atlas.findRegion("common_icon_new"));
        img.setScale(0.75f);
        img.setRotation(15);
        g.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        Action action = Actions.forever(Actions.sequence(Actions.scaleTo(0.88000005f, 0.88000005f, 0.5f, Interpolation.pow2), Actions.scaleTo(0.8f, 0.8f, 0.5f, Interpolation.pow2)));
        g.setScale(0.8f);
        g.addAction(action);

        Group wrapGroup = new Group();
        wrapGroup.addActor(g);
        wrapGroup.setSize(g.getWidth(), g.getHeight());
        PositionUtil.setAnchor(g, Align.bottomRight, 0, 0);

        return wrapGroup;
    }

    /**
     * Called for taps on the touch area when the tile is not locked, and for taps on the plus
     * button; the subclass decides what happens.
     */
    abstract public void onClick();

    /**
     * Each state method starts from unlock, which resets every overlay, color and touch setting.
     * This lets refresh run again after the model's status changes without leaving parts of the
     * previous look behind.
     */
    public void refresh() {
        switch (customDecoModel.status) {
            case SELECT:
                select();
                break;
            case UNLOCK:
                unlock();
                break;
            case OPEN:
                canOpen();
                break;
            case LOCK:
                lock();
                break;
        }
    }

    private void select() {
        unlock();
        decoImage.setOutLineColor(ChoosingMark.DEFAULT_COLOR);
        selectImg.setVisible(true);
    }

    private void canOpen() {
        unlock();
        // Disabling the touch area that lies on top lets taps reach the plus button beneath it.
        touchArea.setTouchable(Touchable.disabled);
        canOpenGroup.setVisible(true);
        grayout.setVisible(true);
    }

    private void lock() {
        unlock();
        Color color = Color.BLACK;
        // Tints the thumbnail black and leaves it at a quarter of full opacity.
        decoImage.mainImage.setColor(color.r, color.g, color.b, color.a * 0.25f);
        unlockGroup.setVisible(true);
    }

    /**
     * Look for owned decos, and the reset step for the other three states: white image and
     * outline, no overlays, touch enabled.
     */
    private void unlock() {
        decoImage.mainImage.setColor(Color.WHITE);
        decoImage.setOutLineColor(Color.WHITE);
        selectImg.setVisible(false);
        touchArea.setTouchable(Touchable.enabled);
        canOpenGroup.setVisible(false);
        grayout.setVisible(false);
        unlockGroup.setVisible(false);
    }

}
