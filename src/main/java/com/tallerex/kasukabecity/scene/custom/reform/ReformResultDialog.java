/*
 * Builds and animates the popup that shows the result of a reform for one Custom item. The
 * constructor queues the reform texture atlas, and init blocks until loading finishes, then lays
 * out a single window group: the background panel, the skill heading and description, the item
 * icon and name, a return button and a close button. Everything starts hidden, with the window at
 * quarter scale and the fill fully transparent. show() reveals both and fades in the fill while
 * the window swings up to full scale, and only after that hides the block layer and plays a voice.
 * dispose releases the atlas queued by the constructor.
 */
package com.tallerex.kasukabecity.scene.custom.reform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Custom;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;

public class ReformResultDialog extends SceneObject {

    /**
     * Every visible element is added here, so the single scale action in show animates the whole
     * popup together.
     */
    private final Group window = new Group();
    private final Custom custom;

    public ReformResultDialog(RootStage rootStage, Custom custom) {
        super(rootStage);
        this.custom = custom;
        // Only queued here, which is why init must call finishLoading before it reads any atlas.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.REFORM);
    }

    @Override
    protected void init(Group root) {
        // AssetManager.get throws for assets that are not loaded yet, so this blocking wait has to
        // come before the two get calls below.
        rootStage.assetManager.finishLoading();
        TextureAtlas reform = rootStage.assetManager.get("image/reform.txt", TextureAtlas.class);
        TextureAtlas reform32 = rootStage.assetManager.get(TextureAtlasConstants.REFORM32, TextureAtlas.class);
        // The fill is hidden with alpha set to 0 so that the fadeIn in show starts from fully
        // transparent rather than flashing at full opacity.
        fill.setVisible(false);
        Color color = fill.getColor();
        fill.setColor(color.r, color.g, color.b, 0f);

        window.setVisible(false);
        // Starting scale for the swing-out in show, which grows the window from 0.25 to 1.
        window.setScale(0.25f);

        TextureAtlas.AtlasRegion reformPopResultRegion = reform.findRegion("reform_pop_result");
        AtlasImage reformPopResult = new AtlasImage(reformPopResultRegion);
        reformPopResult.setScale(reformPopResult.getScaleX() * 1.3f);

        // The window takes the background's scaled size, so children anchored to it line up with
        // the visible panel; for example, a 400x300 region at scale 1.3 gives a 520x390 window.
        window.setSize(reformPopResult.getWidth() * reformPopResult.getScaleX(), reformPopResult.getHeight() * reformPopResult.getScaleY());
        root.addActor(window);
        PositionUtil.setCenter(window, 0f, -35f);
        window.addActor(reformPopResult);
        PositionUtil.setCenter(reformPopResult, 0f, 0f);

        LabelObject labelReformSkill = new LabelObject(LabelObject.FontType.BOLD, 18, ColorConstants.TEXT_SHORT);
        labelReformSkill.setText(LocalizeHolder.INSTANCE.getText("reform_skill"));
        labelReformSkill.setAlignment(Align.left);
        window.addActor(labelReformSkill);
        PositionUtil.setAnchor(labelReformSkill, Align.center, 40f, 70f);

        LabelObject labelCustomSkillDescription = new LabelObject(LabelObject.FontType.BOLD, 18);
        labelCustomSkillDescription.setText(custom.getSkillDesCription(rootStage.gameData.sessionData.lang));
        labelCustomSkillDescription.setAlignment(Align.topLeft);
        labelCustomSkillDescription.setWrap(true);
        labelCustomSkillDescription.setWidth(240f);
        window.addActor(labelCustomSkillDescription);
        PositionUtil.setAnchor(labelCustomSkillDescription, Align.center, 160f, 55f);

        GeneralIcon customIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.CUSTOM_DECO, custom.id, 1.0f, false);
        // setScale(float) sets both axes to the same value, so the height test below can use
        // getScaleX. The icon is enlarged 1.5 times and then shrunk to at most 320 wide and 250
        // high; a 400x200 image goes to 600 wide, is cut to scale 0.8 (320x160), and the height
        // rule then leaves it alone.
        customIcon.setScale(customIcon.getScaleX() * 1.5f);
        if (320f < customIcon.getWidth() * customIcon.getScaleX()) {
            customIcon.setScale(320f / customIcon.getWidth());
        }
        if (250f < customIcon.getHeight() * customIcon.getScaleX()) {
            float rate = 250f / customIcon.getHeight();
            // A height-based scale is applied only when it is smaller than the width-based one, so
            // the tighter of the two limits wins.
            if (rate < customIcon.getScaleX())
                customIcon.setScale(rate);
        }
        window.addActor(customIcon);
        PositionUtil.setAnchor(customIcon, Align.bottom, -110f, 130f);

        LabelObject customName = new LabelObject(LabelObject.FontType.DEFAULT, 22);
        customName.setText(custom.getName(rootStage.gameData.sessionData.lang));
        customName.setAlignment(Align.bottom);
        window.addActor(customName);
        PositionUtil.setAnchor(customName, Align.bottom, -110f, 105f);

        // Measured against this scene object's width, not the window's. A name whose preferred
        // width is 1200 in a 960-wide scene has its font scale multiplied by 0.8.
        if (getWidth() < customName.getPrefWidth()) {
            customName.setFontScale(customName.getFontScaleX() * getWidth() / customName.getPrefWidth());
        }

        // The return and close buttons both end the scene through closeScene.
        CommonSmallButton buttonReturn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        window.addActor(buttonReturn);
        PositionUtil.setAnchor(buttonReturn, Align.bottom, 200f, 80f);
        buttonReturn.setScale(0.65f);

        LabelObject labelReformReturn = new LabelObject(LabelObject.FontType.BOLD, 30);
        labelReformReturn.setAlignment(Align.center);
        labelReformReturn.setText(LocalizeHolder.INSTANCE.getText("reform_return"));
        // Added to the button's imageGroup so that the label follows the button's 0.65 scale and
        // position.
        buttonReturn.imageGroup.addActor(labelReformReturn);
        PositionUtil.setCenter(labelReformReturn, 0f, 0f);

        TextureAtlas.AtlasRegion reformPopSinRegion = reform32.findRegion("reform_pop_sin");
        AtlasImage reformPopSin = new AtlasImage(reformPopSinRegion);
        window.addActor(reformPopSin);
        PositionUtil.setAnchor(reformPopSin, Align.bottomLeft, -80f, 10f);
        reformPopSin.setScale(1.2f);

        CloseButton buttonClose = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        // Multiplies the existing scale instead of replacing it, so any scale the button sets
        // itself is kept.
        buttonClose.setScale(buttonClose.getScaleX() * 0.7f);
        window.addActor(buttonClose);
        PositionUtil.setAnchor(buttonClose, Align.topRight, -10f, -40f);
    }

    @Override
    protected void dispose() {

        // Balances the loadTextureAtlas call in the constructor.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.REFORM);
    }

    /**
     * Uses the window and fill state prepared in init, so it only looks right after init has run.
     */
    public void show() {
        fill.setVisible(true);
        window.setVisible(true);
        rootStage.seManager.play("se/reform_se_05.mp3");
        fill.addAction(Actions.fadeIn(0.5f, Interpolation.fade));
        // The two run actions fire in order only after the 0.5 second scale ends. This keeps the
        // block layer, which holds back input, up for the whole pop-in, and the voice starts after
        // onShowAnimationComplete.
        SequenceAction sequenceAction = Actions.sequence(
                Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.blockLayer.setVisible(false);
                        onShowAnimationComplete();
                    }
                }),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.voiceManager.play("voice/shinchan_1007.mp3");
                    }
                }));
        window.addAction(sequenceAction);
    }
}
