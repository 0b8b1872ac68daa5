/*
 * Builds the full-screen paint frame list. It loads the paint atlas synchronously and lays out the
 * background plus top and bottom strips scaled to the game width. It also adds a horizontally
 * scrolling row of frame objects, a description label, help and close buttons, and the looping
 * himawari actor. The row holds the getPaintFrameInfos frames followed by the
 * getUnlockPaintFrameInfo ones, each in a 250-wide slot. While a story is active, the scene
 * refuses to close and advances the story once shown; dispose unloads the atlas that init loaded.
 */
package com.tallerex.kasukabecity.scene.custom.paint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.PaintManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

import java.util.List;

public class PaintTopScene extends SceneObject {

    private final FarmScene farmScene;
    private PaintHimawariObject himawari;
    private Array<PaintFrameObject> allFrameObjects = new Array<>();

    public PaintTopScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, false);
        this.farmScene = farmScene;
        // The scene registers itself only when the current story listener is a
        // PaintScriptListener, which is how tutorial steps reach its frame objects.
        if (farmScene.storyManager.scriptListener != null) {
            if (farmScene.storyManager.scriptListener instanceof PaintScriptListener) {
                ((PaintScriptListener) farmScene.storyManager.scriptListener).setPaintTopScene(this);
            }
        }
    }

    @Override
    protected void init(Group contentGroup) {
        ResourceManager resourceManager = ResourceManager.INSTANCE;
        resourceManager.loadTextureAtlas(ResourceManager.TextureAtlasSet.PAINT);
        // finishLoading blocks until the queued atlas is loaded, which the assetManager.get call
        // below requires.
        rootStage.assetManager.finishLoading();
        TextureAtlas textureAtlas = rootStage.assetManager.get("image/paint.txt");
        //背景
        TextureAtlas.AtlasRegion bg = textureAtlas.findRegion("paint_bg");
        AtlasImage bgImage = new AtlasImage(bg);
        contentGroup.addActor(bgImage);
        PositionUtil.setAnchor(bgImage, Align.center, 0, 0);
        // Scaling by GAME_WIDTH / width makes the image exactly screen-wide in both axes. For
        // example, a 640-wide region with a game width of 1280 is scaled by 2.
        bgImage.setScale(RootStage.GAME_WIDTH / bgImage.getWidth());
        //上台部分
        TextureAtlas.AtlasRegion topRegion = textureAtlas.findRegion("paint_top");
        AtlasImage top = new AtlasImage(topRegion);
        contentGroup.addActor(top);
        PositionUtil.setAnchor(top, Align.top, 0, 0);
        top.setScale(RootStage.GAME_WIDTH / top.getWidth());
        //下台部分
        TextureAtlas.AtlasRegion underRegion = textureAtlas.findRegion("paint_under");
        AtlasImage under = new AtlasImage(underRegion);
        contentGroup.addActor(under);
        PositionUtil.setAnchor(under, Align.bottom, 0, 0);
        under.setScale(RootStage.GAME_WIDTH / under.getWidth());
        //作業ベンチ
        TextureAtlas.AtlasRegion workRegion = textureAtlas.findRegion("paint_text_workbench");
        AtlasImage work = new AtlasImage(workRegion);
        contentGroup.addActor(work);
        PositionUtil.setAnchor(work, Align.top, 0, -20);

        // フレーム表示
        initPaintFrames();
        //ヒマワリ
        himawari = new PaintHimawariObject(rootStage);
        contentGroup.addActor(himawari);

        // 説明文
        String text = LocalizeHolder.INSTANCE.getText("paint_descript01");
        LabelObject labelObject = new LabelObject(LabelObject.FontType.BOLD, 20, Color.WHITE, ColorConstants.TEXT_BASIC, LabelObject.BorderType.DEFAULT);
        labelObject.setText(text);
        labelObject.setAlignment(Align.center);
        contentGroup.addActor(labelObject);
        labelObject.pack();
        PositionUtil.setAnchor(labelObject, Align.bottom, 0, 3);

        float additionalX;
        // additionalX moves the help button 45 units to the right when RootStage.isIPhoneX is set,
        // and leaves it unmoved otherwise.
        if (RootStage.isIPhoneX) {
            additionalX = 45;
        } else {
            additionalX = 0;
        }

        // QuestionButton
        QuestionButton qButton = new QuestionButton(this, QuestionButton.PageType.PAINT_FRAME_LIST);
        contentGroup.addActor(qButton);
        PositionUtil.setAnchor(qButton, Align.topLeft, 5+ additionalX, -100);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                PaintTopScene.this.closeScene();
            }
        };
        // The final scale is the original × 0.75 × WIDE_SCALE. The WIDE_SCALE factor is applied
        // only after the button has been anchored to the top-right.
        closeButton.setScale(closeButton.getScaleX() * 3 / 4);
        contentGroup.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
        closeButton.setScale(closeButton.getScaleX() * RootStage.WIDE_SCALE);
    }

    @Override
    public void closeScene() {
        // While sessionData.storyActive is set, close requests are ignored, so the scene stays
        // open during a story.
        if (rootStage.gameData.sessionData.storyActive) {
            return;
        }
        super.closeScene();
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // The himawari loop starts only once the scene is fully shown. A waiting story step also
        // resumes from here.
        himawari.moveRandom();

        //シナリオ中か
        if (rootStage.gameData.sessionData.storyActive) {
            farmScene.storyManager.nextAction();
        }
    }

    @Override
    protected void dispose() {
        ResourceManager resourceManager = ResourceManager.INSTANCE;
        resourceManager.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PAINT);
    }

    public FarmScene getFarmScene() {
        return farmScene;
    }

    private void initPaintFrames() {
        List<PaintManager.PaintFrameInfo> infos = PaintManager.getPaintFrameInfos(rootStage.gameData);
        // addAll modifies the list that getPaintFrameInfos returned, so that list must accept
        // additions.
        infos.addAll(PaintManager.getUnlockPaintFrameInfo(rootStage.gameData));

        // フレーム管理のテーブル部分
        Group frameListGroup = new Group();
        // The group is 250 units wide per frame; for example, 6 frames make a 1500-wide group. The
        // screen-wide scroll pane scrolls across that width, and the group is 205 units shorter
        // than the game height.
        frameListGroup.setSize(250 * infos.size(), RootStage.GAME_HEIGHT - 205);

        // スクロールペイン
        ScrollPaneH scrollPane = new ScrollPaneH(rootStage, frameListGroup);
        contentLayer.addActor(scrollPane);
        scrollPane.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 200);
        final float arrowScale = 0.8f;
        AtlasImage[] atlasImages = scrollPane.getAtlasImageArrows();
        atlasImages[0].setScale(atlasImages[0].getScaleX() * arrowScale);
        atlasImages[1].setScale(atlasImages[1].getScaleX() * arrowScale);
        contentLayer.addActor(atlasImages[0]);
        contentLayer.addActor(atlasImages[1]);
        // Each arrow is pushed inward from its edge by its scaled width, which is the original
        // width × 0.8.
        PositionUtil.setAnchor(atlasImages[0], Align.left, atlasImages[0].getWidth() * arrowScale, 0);
        PositionUtil.setAnchor(atlasImages[1], Align.right, -atlasImages[0].getWidth() * arrowScale, 0);
        PositionUtil.setAnchor(scrollPane, Align.center, 0, -5);

        // フレームの選択テーブルを作る
        float x = 250 / 2;
        for (PaintManager.PaintFrameInfo info : infos) {
            PaintFrameObject frameObject = new PaintFrameObject(rootStage, this, info.paintFrame);
            frameListGroup.addActor(frameObject);
            frameObject.setPosition(x, frameListGroup.getHeight() / 2, Align.center);
            // allFrameObjects keeps the same order as infos. PaintScriptListener relies on that
            // order when it puts the arrow on the first entry.
            allFrameObjects.add(frameObject);
            x += 250;
        }

    }

    public Array<PaintFrameObject> getAllFrameObjects() {
        return allFrameObjects;
    }
}
