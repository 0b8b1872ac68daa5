/*
 * Shows a panel of required items: a scaled frame, a localized title, item entries in a two-by-two
 * grid, and a "double" word image shown only when isTwiceActive, with an optional pop animation.
 * Each ItemObject shows the item icon, a check mark when enough is owned, and owned/required
 * counts shrunk to fit. Each also has a touch area that opens the shared balloon while pressed and
 * closes it on release.
 */
package com.tallerex.kasukabecity.scene.defence.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.ItemInformationBalloon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.model.DefenceParameter;

public class RequestItemObject extends Group {
    /**
     * A shared information balloon, passed in; this panel only shows and closes it.
     */
    private final ItemInformationBalloon balloon;

    public RequestItemObject(RootStage rootStage, Array<DefenceParameter.RequestItem> data, boolean isTwiceActive, boolean needAnimate, ItemInformationBalloon balloon) {
        this.balloon = balloon;
        TextureAtlas atlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        TextureAtlas.AtlasRegion requiredItem = commonAtlas.findRegion("raid_window_requireditem");
        AtlasImage frameImage = new AtlasImage(requiredItem);
        frameImage.setScale(0.7f);
        addActor(frameImage);
        PositionUtil.setAnchor(frameImage, Align.center, 0, 0);

        LabelObject titleLabel = new LabelObject(LabelObject.FontType.DEFAULT, 16, Color.WHITE);
        addActor(titleLabel);
        PositionUtil.setAnchor(titleLabel, Align.center, 0, 0);
        titleLabel.setText(LocalizeHolder.INSTANCE.getText("df_text35"));
        titleLabel.setAlignment(Align.center);
        int index = 0;

        // Two columns (x -80 and 15) by two rows (y -30 and -60). data must hold at most four
        // items, because a fifth throws ArrayIndexOutOfBoundsException.
        Vector2 v[] = {
                new Vector2(-80, -30),
                new Vector2(15, -30),
                new Vector2(-80, -60),
                new Vector2(15, -60),
        };
        for (DefenceParameter.RequestItem item : data) {
            ItemObject itemObject = new ItemObject(rootStage, item);
            addActor(itemObject);
            PositionUtil.setAnchor(itemObject, Align.center, v[index].x, v[index].y);
            index++;
        }

        TextureAtlas.AtlasRegion twice = atlas.findRegion("raid_word_double");
        AtlasImage twiceImage = new AtlasImage(twice);
        twiceImage.setScale(0.9f);
        addActor(twiceImage);
        PositionUtil.setAnchor(twiceImage, Align.center, 86, -2.5f);
        twiceImage.setVisible(isTwiceActive);
        // The image is always added; isTwiceActive only sets its visibility, and needAnimate only
        // adds the pop.
        if (needAnimate) {
            twiceImage.setOrigin(Align.bottom);
            // The pop stretches the image to 1.1 high and lifts it 10 px over 0.1 s, then settles
            // back over 0.25 s. The bottom origin makes the stretch grow upward.
            twiceImage.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.9f, 1.1f, 0.1f), Actions.moveBy(0, 10, 0.1f)), Actions.parallel(Actions.scaleTo(0.9f, 0.9f, 0.25f), Actions.moveBy(0, -10, 0.25f))));
        }

    }

    private class ItemObject extends AbstractComponent {
        private final RootStage rootStage;
        private final DefenceParameter.RequestItem data;

        public ItemObject(RootStage rootStage, DefenceParameter.RequestItem data) {
            this.rootStage = rootStage;
            this.data = data;
        }

        @Override
        public void init() {
            TextureAtlas atlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);

            GeneralIcon iconItem = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, data.id, 0.5f, false);
            addActor(iconItem);
            PositionUtil.setAnchor(iconItem, Align.center, 0, 0);
            // The icon and check mark ignore touch, so presses go to the touch area added below.
            iconItem.setTouchable(Touchable.disabled);

            TextureAtlas.AtlasRegion enough = atlas.findRegion("raid_icon_ok");
            AtlasImage enoughImage = new AtlasImage(enough);
            enoughImage.setScale(0.5f);
            addActor(enoughImage);
            PositionUtil.setAnchor(enoughImage, Align.center, 5, -5);
            // The check mark shows when own is at least request, for example 3/3.
            enoughImage.setVisible(data.request <= data.own);
            enoughImage.setTouchable(Touchable.disabled);

            LabelObject ownLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
            addActor(ownLabel);
            PositionUtil.setAnchor(ownLabel, Align.center, 43, 0);
            ownLabel.setAlignment(Align.right);
            ownLabel.setText(String.valueOf(data.own));
            // The shortage colour is used only when fewer are owned than requested.
            if (data.own < data.request) {
                ownLabel.setColor(ColorConstants.TEXT_SHORT);
            }
            // The owned count may take at most 25 px; text whose preferred width is 40 gets its
            // scale multiplied by 25/40 = 0.625.
            float maxOwnWidth = 25;
            if (maxOwnWidth < ownLabel.getPrefWidth()) {
                ownLabel.setFontScale(ownLabel.getFontScaleX() * maxOwnWidth / ownLabel.getPrefWidth());
            }

            LabelObject labelRequest = new LabelObject(LabelObject.FontType.BOLD, 18);
            addActor(labelRequest);
            PositionUtil.setAnchor(labelRequest, Align.center, 43, 0);
            labelRequest.setText("/" + data.request);
            // The request text includes the slash and may take up to 35 px.
            float maxRequestWidth = 35;
            if (maxRequestWidth < labelRequest.getPrefWidth()) {
                labelRequest.setFontScale(labelRequest.getFontScaleX() * maxRequestWidth / labelRequest.getPrefWidth());
            }
            // Both labels take the smaller of the two scales so the numbers match in size.
            float fontScale;
            if (labelRequest.getFontScaleX() < ownLabel.getFontScaleX()) {
                fontScale = labelRequest.getFontScaleX();
            } else {
                fontScale = ownLabel.getFontScaleX();
            }
            ownLabel.setFontScale(fontScale);
            labelRequest.setFontScale(fontScale);

            final Group touchArea = new Group();
            // A 90x30 strip starting 10 px left of the icon centre covers the icon and both
            // counts.
            touchArea.setSize(90, 30);
            addActor(touchArea);
            PositionUtil.setAnchor(touchArea, Align.left, -10, 0);
            touchArea.addListener(new ActorGestureListener() {
                @Override
                public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchDown(event, x, y, pointer, button);

                    // The balloon point is 10 px right of and 65 px below the touch area,
                    // converted to stage coordinates.
                    Vector2 v = new Vector2(touchArea.getX() + 10, touchArea.getY() - 65);
                    Vector2 touched = touchArea.getParent().localToStageCoordinates(v);
                    float effectiveMaxY = RootStage.GAME_HEIGHT;
                    Item item = ItemHolder.INSTANCE.findById(data.id);
                    // The horizontal limits are inset by the notch offset on both sides; the
                    // vertical limit is the full game height.
                    float stageMinX = PositionUtil.IPhoneX.getNotchOffset();
                    float stageMaxX = RootStage.GAME_WIDTH - PositionUtil.IPhoneX.getNotchOffset();
                    balloon.show(touched.x, touched.y, item, effectiveMaxY, stageMaxX, stageMinX);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    // Closing on release means the balloon shows only while the finger is held
                    // down.
                    balloon.close();
                }
            });
        }
    }
}
