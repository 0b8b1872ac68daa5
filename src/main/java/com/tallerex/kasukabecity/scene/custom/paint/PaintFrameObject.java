/*
 * Draws one paint workbench and switches it between five looks: locked, unlockable with a ruby
 * price, empty with a plus button, painting with a countdown, and finished. init builds every
 * group once, then refresh runs at once and every 0.25 seconds. Each refresh hides all groups and
 * shows the one that matches the saved frame data and the clock. Taps lead elsewhere: the plus
 * button opens the unlock dialog or the deco picker, the painting area opens
 * ImmediateCompleteDialog, and the finished area collects the deco. currentShopId remembers which
 * deco image is built, so the images are rebuilt only when the shop changes.
 */
package com.tallerex.kasukabecity.scene.custom.paint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.effect.HaloEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.PaintData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Paint;
import com.tallerex.kasukabecity.entity.staticdata.PaintFrame;
import com.tallerex.kasukabecity.entity.staticdata.PaintHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.PaintManager;
import com.tallerex.kasukabecity.scene.custom.paint.select.PaintDecoSelectScene;
import com.tallerex.kasukabecity.scene.farm.IconLayer;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;

public class PaintFrameObject extends AbstractComponent {
    public static final float WIDTH = 250;
    private final RootStage rootStage;
    final PaintTopScene parentScene;
    private final PaintFrame paintFrame;

    /**
     * Shop id of the deco image currently built in paintingDecoGroup and finishDecoGroup; 0 means
     * none, and refresh resets it to 0 for a locked frame.
     */
    int currentShopId = 0;

    /**
     * 作業枠が未解禁の場合に表示するGroup
     */
    Group disableGroup;


    /**
     * 作業枠が解禁可能な状態で、解禁コストを表示するGroup
     */
    Group costGroup;

    /**
     * 作業枠の作業中のGroup
     */
    Group paintingGroup;
    /**
     * Holds the small deco image in the painting speech bubble; updateDeco empties and refills it.
     */
    Group paintingDecoGroup;

    /**
     * 作業枠の作業完了状態
     */
    Group finishGroup;
    /**
     * Holds the larger deco image shown on completion; updateDeco empties and refills it.
     */
    Group finishDecoGroup;

    /**
     * 空き、または解禁可能な作業台の上に表示される＋ボタン
     */
    AbstractButton plusButton;
    /**
     * Assigned in both initPainting and initPaintFinish, so after init it refers to the finish
     * group's actor, while each group keeps its own listener.
     */
    AtlasImage tableImage;

    /**
     * 作業中のときに表示されるラベル
     */
    LabelObject timeLabel;
    /**
     * 作業中、作業完了のときイベント判別用actor
     */
    Actor touchArea;

    /**
     * Text color of the wait-time caption above the countdown.
     */
    private static final Color COLOR = new Color(0.92941177f, 0, 0.6392157f, 1);

    public PaintFrameObject(RootStage rootStage, PaintTopScene parentScene, PaintFrame paintFrame) {
        this.rootStage = rootStage;
        this.parentScene = parentScene;
        this.paintFrame = paintFrame;

        // The size must be set here, before init, because the touch areas built in init take their
        // size from getWidth and getHeight.
        setSize(WIDTH, 300);
        setOrigin(Align.center);
    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get("image/paint.txt");
        TextureAtlas atlasCommon = rootStage.assetManager.get(TextureAtlasConstants.COMMON);

        /**
         * 土台画像を作成
         */
        initTable(atlas);


        /**
         * 作業中の画像などを作成
         */
        initPainting(atlas, atlasCommon);
        /**
         * 完成後の画像などを作成
         */
        initPaintFinish(atlas);

        /**
         * 未解禁表示
         */
        addActor(disableGroup = new Group());
        PositionUtil.setCenter(disableGroup, 0, -20);


        String text = LocalizeHolder.INSTANCE.getText("paint_text5", "");
        LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 18, ColorConstants.TEXT_BASIC, Color.WHITE);
        label.setAlignment(Align.center);
        label.setText(text);
        label.pack();
        disableGroup.addActor(label);
        PositionUtil.setCenter(label, 0, -92);

        addActor(costGroup = new Group());
        PositionUtil.setCenter(costGroup, 0, -20);


        AtlasImage buyWindow = new AtlasImage(atlasCommon.findRegion("common_window_big"));
        buyWindow.setScale(0.75f);
        costGroup.addActor(buyWindow);
        PositionUtil.setCenter(buyWindow, 0, 0);

        GeneralIcon rubyIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.RUBY, 0, 0.45f, false);
        costGroup.addActor(rubyIcon);
        PositionUtil.setAnchor(rubyIcon, Align.center, -30, 0);
        int cost = paintFrame.unlock_cost;
        LabelObject costLabel = new LabelObject(LabelObject.FontType.DEFAULT, 16, ColorConstants.ExpeditionHouse.POWER_UP);
        costLabel.setText(Integer.toString(cost));
        costLabel.setAlignment(Align.left);
        costGroup.addActor(costLabel);

        costGroup.setScale(1);
        PositionUtil.setCenter(costLabel, -5, 0);

        String text6 = LocalizeHolder.INSTANCE.getText("paint_text6", "");
        LabelObject unlockRubyLabel = new LabelObject(LabelObject.FontType.BOLD, 18, ColorConstants.TEXT_BASIC, Color.WHITE);
        unlockRubyLabel.setAlignment(Align.center);
        unlockRubyLabel.setText(text6);
        unlockRubyLabel.pack();
        costGroup.addActor(unlockRubyLabel);
        PositionUtil.setCenter(unlockRubyLabel, 0, -92);

        /**
         * ＋ボタンを作成
         */
        addActor(plusButton = new AbstractButton(rootStage, atlasCommon.findRegion("common_button_plus")) {
            @Override
            public void onClick() {
                // During the story, frames that need another frame unlocked first ignore the tap;
                // any other frame hides the tutorial arrow before going on.
                if (rootStage.gameData.sessionData.storyActive) {
                    if (paintFrame.unlock_id > 0) {
                        return;
                    }
                    setVisibleArraow(false);
                }
                // The plus button is shown only with the cost group (unlockable) or alone (empty
                // frame), so a hidden cost group here means the frame is empty and ready for
                // painting.
                if (costGroup.isVisible()) {
                    new PaintFrameUnlockDialog(rootStage, PaintFrameObject.this, paintFrame).showScene(parentScene);
                } else {
                    new PaintDecoSelectScene(rootStage, parentScene) {
                        @Override
                        public void onSelectedPaintDeco(Paint paint) {
                            Logger.debug("ペイントデコ開始：frame_id=" + paintFrame.id + "/paint=" + paint);

                            long currentTime = System.currentTimeMillis();
                            // The start time is taken at the moment of choice, and refresh then
                            // switches the frame to the painting look.
                            PaintManager.startPaint(rootStage.gameData, currentTime, paintFrame.id, paint.id);
                            refresh();
                        }
                    }.showScene(parentScene);
                }
            }
        });
        plusButton.setScale(0.3f);
        PositionUtil.setCenter(plusButton, 0, 30);

        TextureAtlas.AtlasRegion region = atlasCommon.findRegion("common_button_rubyshop");
        Image plusRuby = new Image(region);
        plusButton.imageGroup.addActor(plusRuby);
        plusRuby.setScale(2);
        PositionUtil.setCenter(plusRuby, -3, 5);

        refresh();

        // Repeats forever on this actor so the countdown and the move from painting to finished
        // update without any tap.
        addAction(Actions.forever(Actions.delay(0.25f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    /**
     * With 250 by 300 as the size, the wide-screen arrow is rotated -90 and placed at (210, 125);
     * otherwise it sits at (135, 190), both anchored at the arrow's bottom.
     */
    public void setVisibleArraow(boolean visible) {
        if (visible) {
            parentScene.getFarmScene().storyManager.addArrow(this);
            TutorialArrow arrow = parentScene.getFarmScene().storyManager.currentArrow;
            if(RootStage.isWideScreen()) {
                arrow.setRotation(-90);
                arrow.setPosition(getHeight() / 2 + 60, getWidth() / 2 + 0, Align.bottom);
            }else{
                arrow.setPosition(getWidth() / 2 + 10, getHeight() / 2 + 40, Align.bottom);
            }
            arrow.setScale(0.75f);
        } else {
            // The scale is reset to 1 before removal, undoing the 0.75 set when the arrow was
            // shown.
            parentScene.getFarmScene().storyManager.currentArrow.setScale(1.0f);
            parentScene.getFarmScene().storyManager.removeArrow();
        }
    }

    public void refresh() {
        long currentTime = System.currentTimeMillis();
        PaintData.PaintFrameData paintFrameData = PaintManager.findPaintFrameDataById(rootStage.gameData, paintFrame.id);

        // Everything is hidden first, so exactly one state branch below decides what is visible.
        plusButton.setVisible(false);
        costGroup.setVisible(false);
        finishGroup.setVisible(false);
        paintingGroup.setVisible(false);
        disableGroup.setVisible(false);

        if (paintFrameData == null) {
            // 未解禁の場合
            currentShopId = 0;
            // With no data of its own, the frame is unlockable only when the frame named by
            // unlock_id has data, meaning that frame is already unlocked; otherwise the locked
            // text is shown.
            PaintData.PaintFrameData paintFrameDataUnlock = PaintManager.findPaintFrameDataById(rootStage.gameData, paintFrame.unlock_id);
            if (paintFrameDataUnlock != null) {
                plusButton.setVisible(true);
                costGroup.setVisible(true);
                return;
            }
            disableGroup.setVisible(true);
            return;
        }

        // A paint_id of 0 or less means an unlocked frame with no work, so only the plus button
        // shows.
        if (paintFrameData.paint_id <= 0) {
            plusButton.setVisible(true);
            return;
        }
        Paint paint = PaintHolder.INSTANCE.findById(paintFrameData.paint_id);
        // Called before the finished/painting split so both groups hold the right deco whichever
        // one is shown.
        updateDeco(paint.shop_id);

        // The end time is compared with the current millisecond time; reaching it switches to the
        // finished look even before the player collects the deco.
        if (currentTime >= paintFrameData.end_time) {
            // 作業完了
            finishGroup.setVisible(true);
            return;
        }
        paintingGroup.setVisible(true);

        // 作業終了までの残り時間
        String restTime = DatetimeUtils.formatRestTime(paintFrameData.end_time);
        timeLabel.setText(restTime);
    }

    private void initTable(TextureAtlas atlas) {
        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion("paint_table");
        tableImage = new AtlasImage(atlasRegion);
        addActor(tableImage);
        PositionUtil.setAnchor(tableImage, Align.center, 0, -35);
        tableImage.setScale(1.0f);
    }

    private void initPainting(TextureAtlas atlas, TextureAtlas atlasCommon) {
        addActor(paintingGroup = new Group());
        PositionUtil.setCenter(paintingGroup, 0, 0);
        // Frames are named paint_making_anim1 through paint_making_anim12, stored in indexes 0 to
        // 11.
        TextureAtlas.AtlasRegion[] regions = new TextureAtlas.AtlasRegion[12];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("paint_making_anim" + (i + 1));
        }
        // 作業中アニメーション
        AtlasImage spriteToolAnim = new AtlasImage(regions[0]);
        paintingGroup.addActor(spriteToolAnim);
        PositionUtil.setAnchor(spriteToolAnim, Align.center, -5, 18);
        spriteToolAnim.setScale(1f * RootStage.WIDE_SCALE);
        // Advances one frame every 0.2 seconds, so a full loop of 12 frames takes 2.4 seconds. It
        // is attached to this object, not to paintingGroup, so it keeps running while the group is
        // hidden.
        addAction(Actions.forever(Actions.sequence(Actions.delay(0.2f, Actions.run(new Runnable() {
            int index = 0;

            @Override
            public void run() {
                // Incremented before use, so the first tick shows the second frame; reaching 12
                // wraps back to index 0.
                index += 1;
                if (index >= regions.length) {
                    index = 0;
                }
                spriteToolAnim.updateAtlasRegion(regions[index]);
            }
        })))));

        {
            TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion("paint_making_hukidasi");
            AtlasImage atlasImage = new AtlasImage(atlasRegion);
            paintingGroup.addActor(atlasImage);
            PositionUtil.setAnchor(atlasImage, Align.center, 70f, 95 * RootStage.WIDE_SCALE);
            atlasImage.setScale(1.0f);
        }
        {
            paintingDecoGroup = new Group();
            paintingGroup.addActor(paintingDecoGroup);
            PositionUtil.setAnchor(paintingDecoGroup, Align.center, 75f, 100 * RootStage.WIDE_SCALE);
        }

        TextureAtlas.AtlasRegion atlasRegion = atlasCommon.findRegion("common_button_halfsquare2");
        // The plate moves up as WIDE_SCALE shrinks: 1 gives -110, and 0.8 would give -105. The
        // caption sits 15 and the countdown 5 scaled units above and below it.
        float y = -110 + (1 - RootStage.WIDE_SCALE) * 25;
        AtlasImage atlasImage = new AtlasImage(atlasRegion);
        paintingGroup.addActor(atlasImage);
        PositionUtil.setAnchor(atlasImage, Align.center, 0, y);
        atlasImage.setScale(0.55f, RootStage.WIDE_SCALE * 0.7f);

        String text = LocalizeHolder.INSTANCE.getText("paint_waittime");
        LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 12, COLOR);
        label.setScale(RootStage.WIDE_SCALE);
        label.setText(text);
        label.setAlignment(Align.center);
        label.pack();
        paintingGroup.addActor(label);
        PositionUtil.setAnchor(label, Align.center, 0, y + 15 * RootStage.WIDE_SCALE);

        //残り時間
        timeLabel = new LabelObject(LabelObject.FontType.BOLD, 20, ColorConstants.TEXT_BASIC);
        timeLabel.setScale(RootStage.WIDE_SCALE);
        timeLabel.setText("--:--:--");
        timeLabel.setAlignment(Align.center);
        timeLabel.pack();
        paintingGroup.addActor(timeLabel);
        PositionUtil.setAnchor(timeLabel, Align.center, 0, y - 5 * RootStage.WIDE_SCALE);

        touchArea = new Actor();
        touchArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only button 0 opens the dialog; taps from any higher-numbered button are
                // ignored.
                if (button > 0) return;
                PaintFrameObject.this.immediate();
            }
        });
        // With the 250 by 300 size this gives a 210 by 290 tap area centered on the frame.
        touchArea.setSize(getWidth() - 40, getHeight() - 10);
        paintingGroup.addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);
    }

    private void initPaintFinish(TextureAtlas atlas) {
        addActor(finishGroup = new Group());
        PositionUtil.setCenter(finishGroup, 0, 0);
        HaloEffectObject haloEffectObject = new HaloEffectObject(rootStage);
        // The halo keeps its own default scale, reduced to a quarter.
        haloEffectObject.setScale(haloEffectObject.getScaleX() * 0.25f);
        finishGroup.addActor(haloEffectObject);
        PositionUtil.setAnchor(haloEffectObject, Align.center, 0, 70);
        finishDecoGroup = new Group();
        finishGroup.addActor(finishDecoGroup);
        PositionUtil.setAnchor(finishDecoGroup, Align.center, 0, 60);
        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion("paint_text_finish");
        AtlasImage atlasImage = new AtlasImage(atlasRegion);
        finishGroup.addActor(atlasImage);
        PositionUtil.setAnchor(atlasImage, Align.center, 0, -110);
        atlasImage.setScale(1.0f);

        touchArea = new Actor();
        touchArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if (button > 0) return;
                PaintFrameObject.this.receive();
            }
        });
        touchArea.setSize(getWidth() - 40, getHeight() - 10);
        finishGroup.addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);
    }

    /**
     * Returns the tallest non-null layer's region height, and never less than 1, so the division
     * in createDecoImage never divides by zero. For example, layers of 80 and 120 give 120.
     */
    private float calcHeight(DecoImage deco) {
        float rate = 1;
        for (TextureAtlas.AtlasSprite s : deco.layers) {
            if (s != null) {
                rate = Math.max(rate, s.getRegionHeight());
            }
        }
        return rate;
    }

    /**
     * A shop id of 0 or less gives an empty actor. Otherwise the deco's bottom edge is placed half
     * the tallest layer's height below the group origin, which centers a deco of that height on
     * it. The group is then scaled to the target height, for example 60 / 120 = 0.5.
     */
    private Actor createDecoImage(int shopId, float toHeight) {
        if (shopId <= 0) {
            return new Actor();
        }
        Group group = new Group();
        DecoImage deco = DecoImage.create(rootStage.assetManager, shopId);
        deco.setScale(1);
        group.addActor(deco);
        float rate = calcHeight(deco);
        deco.setPosition(0, -rate / 2, Align.bottom);
        group.setScale(toHeight / rate);
        return group;
    }

    public void updateDeco(int shopId) {
        // Skipping an unchanged shop avoids rebuilding the images on every 0.25-second refresh.
        if (currentShopId == shopId) {
            return;
        }
        currentShopId = shopId;
        paintingDecoGroup.clear();
        finishDecoGroup.clear();
        if (currentShopId > 0) {
            // The same deco is built twice: 60 units tall for the painting bubble and 100 for the
            // finished look.
            Actor deco = createDecoImage(currentShopId, 60);
            paintingDecoGroup.addActor(deco);
            Actor decoFinish = createDecoImage(currentShopId, 100);
            finishDecoGroup.addActor(decoFinish);
        }
    }

    /**
     * 完成したデコを受け取る
     */
    private void receive() {
        long currentTime = System.currentTimeMillis();
        PaintData.PaintFrameData paintFrameData = PaintManager.findPaintFrameDataById(rootStage.gameData, paintFrame.id);
        int paintId = paintFrameData.paint_id;
        Paint paint = PaintHolder.INSTANCE.findById(paintId);

        // The shop id is taken from the frame data before receivePaintDeco runs, so the entrance
        // effect uses the deco that was just completed.
        int shopId = paint.shop_id;
        boolean received = PaintManager.receivePaintDeco(rootStage.gameData, paintFrame.id, currentTime);
        if (received) {
            // 登場演出を実行
            Vector2 vec = new Vector2(getWidth() / 2, getHeight() / 2 + 70);
            localToStageCoordinates(vec);
            rootStage.effectLayer.stageToLocalCoordinates(vec);
            IconLayer iconLayer = parentScene.getFarmScene().iconLayer;
            rootStage.effectLayer.showStoreDeco(iconLayer, shopId, vec.x, vec.y, 0);

            // Only a successful receive redraws at once; a failed one leaves the frame for the
            // periodic refresh.
            refresh();
        }
    }


    private void immediate() {
        // The dialog keeps this object and calls its refresh after a paid completion.
        new ImmediateCompleteDialog(rootStage, this, paintFrame).showScene(parentScene);
    }
}
