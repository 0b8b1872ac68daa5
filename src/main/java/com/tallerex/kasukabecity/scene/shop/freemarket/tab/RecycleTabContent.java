/*
 * Builds the free market's recycle tab: a recycle-points progress bar, an OK button, a button that
 * cycles deco types, and one lazily built deco list per type, all sharing one RecycleTabModel.
 * Toggling a deco updates the model's selection, animates the bar to the new point total and
 * re-runs refreshAppearance, which enables OK only while something is selected and shows either
 * the current type's list or its empty-state label. OK opens a confirmation dialog whose confirm
 * calls recycleSelectingDecos, which hands out tickets through a completion dialog and then
 * reloads lists and points. In tutorial mode the type switch is locked, a per-frame action waits
 * for the free market story to reach 20, a finger animation then taps each listed deco in turn,
 * and OK does nothing until the user has selected every listed deco. init must run before
 * showDecoList, refreshAppearance or reload, since they use okButton and recycleAnimation created
 * there.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;
import com.tallerex.kasukabecity.scene.shop.freemarket.FreeMarketScene;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component.RecyclableDecoComponent;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component.RecyclableDecoList;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component.RecycleCompleteDialog;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component.RecycleConfirmationDialog;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component.RecycleProgressAnimation;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model.RecyclableDecoPresentationLogic;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model.RecyclableDecoType;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model.RecycleTabModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RecycleTabContent extends FreeMarketTabContent {
    /**
     * Widest a deco list may appear; setupDecoList scales wider lists down, e.g. a 1000-wide list
     * gets scale 867.5 / 1000 = 0.8675.
     */
    private static final float MAX_DECOLIST_WIDTH = 867.5f;
    Group rootGroup = new Group();
    RecycleProgressAnimation recycleAnimation;
    
    /**
     * Filled lazily by getDecoList, so types never shown have no entry; reload and dispose only
     * touch lists that exist.
     */
    final Map<RecyclableDecoType, RecyclableDecoList> decoLists = new HashMap<RecyclableDecoType, RecyclableDecoList>();
    private final Map<RecyclableDecoType, LabelObject> noRecyclableDecoTexts = new HashMap<RecyclableDecoType, LabelObject>();
    private final Map<RecyclableDecoType, Actor> switchButtonIconImages = new HashMap<RecyclableDecoType, Actor>();
    /**
     * A field initializer runs after the superclass constructor returns, so rootStage and
     * parentScene must already be set by FreeMarketTabContent at that point.
     */
    final RecycleTabModel model = new RecycleTabModel(rootStage.gameData, parentScene.isTutorial());
    VisibleTouchableStateButton okButton;
    private final Array<Disposable> disposables = new Array<Disposable>();
    private RecyclableDecoType showingDecoType = RecyclableDecoType.TILE1_DECO;

    protected RecyclableDecoType getShowingDecoType() {
        return showingDecoType;
    }

    public RecycleTabContent(FreeMarketScene parentScene) {
        super(parentScene);
    }

    @Override
    public void init() {
        // The root is 50 shorter than the tab, then scaled by WIDE_SCALE and centred.
        rootGroup.setSize(getWidth(), getHeight() - 50f);
        this.addActor(rootGroup);
        rootGroup.setScale(RootStage.WIDE_SCALE);
        PositionUtil.setAnchor(rootGroup, Align.center, 0, 0);
        Group tmp = new Group();
        // Left-hand area beside the deco list, as wide as the game width minus the list width; it
        // holds the progress bar and OK button.
        tmp.setSize(RootStage.GAME_WIDTH - RecyclableDecoList.WIDTH, RecyclableDecoList.HEIGHT);
        rootGroup.addActor(tmp);
        PositionUtil.setAnchor(tmp, Align.left, 0, -40f);

        // レクル進捗
        recycleAnimation = new RecycleProgressAnimation(rootStage, model.getPointsPerTicket(), tmp.getWidth() - 50, tmp.getHeight());
        tmp.addActor(recycleAnimation);
        // Both the target points and the shown points get the same value without animation, so the
        // bar opens already at the model's total.
        int recycleBarPoints = model.getRecycleBarPoints();
        recycleAnimation.setPoints(recycleBarPoints, false);
        recycleAnimation.setShowingPoints(recycleBarPoints);

        // OKボタン
        okButton = new VisibleTouchableStateButton(rootStage) {
            @Override
            public void onClick() {
                // During the tutorial, clicks are ignored until the finger guide has ended and
                // every listed deco is selected by hand.
                if (parentScene.isTutorial() && !isSelectingAllTutorialDecosByUserHandling()) {
                    return;
                }
                new RecycleConfirmationDialog(rootStage, model) {
                    @Override
                    public void onOk() {
                        recycleSelectingDecos();
                    }
                }.showScene(parentScene);
            }
        };
        disposables.add(okButton);
        okButton.setScale(okButton.getScaleX() * 0.6f);
        okButton.setSize(okButton.getWidth() * 0.6f, okButton.getHeight() * 0.6f);
        tmp.addActor(okButton);
        PositionUtil.setAnchor(okButton, Align.bottomRight, -40, -5);

        // 種類切替ボタン
        CommonSmallButton switchButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                RecyclableDecoType nextType = RecyclableDecoPresentationLogic.getNextType(getShowingDecoType());
                showDecoList(nextType);
            }
        };
        this.addActor(switchButton);
        switchButton.setScale(switchButton.getScaleX() * 0.6f);
        disposables.add(switchButton);
        PositionUtil.setAnchor(switchButton, Align.topRight, -110, -10);
        // One icon per deco type is stacked at the same spot; refreshAppearance shows only the
        // icon of the type on display.
        for (RecyclableDecoType type : RecyclableDecoType.values()) {
            Actor img = RecyclableDecoPresentationLogic.getIconImageOf(type, rootStage.assetManager);
            switchButtonIconImages.put(type, img);
            img.setScale(1f);
            switchButton.imageGroup.addActor(img);
            PositionUtil.setCenter(img, -25, -1);
        }
        AtlasImage reverseIconImage = new AtlasImage(rootStage.assetManager.<TextureAtlas>get("image/layout.txt").findRegion("layout_icon_reverse"));
        reverseIconImage.setScale(0.5f);
        switchButton.imageGroup.addActor(reverseIconImage);
        PositionUtil.setCenter(reverseIconImage, 29, 2);

        // Locking the switch keeps the tutorial on the starting type, whose list the finger guide
        // and the OK check both read.
        if (model.isTutorial()) {
            switchButton.setTouchable(Touchable.disabled);
        }

        // Builds and shows the first list; it relies on okButton and the icon map set up above.
        showDecoList(showingDecoType);
        
        if (model.isTutorial()){
            // The repeat is created empty and given its action afterwards because the runnable
            // must refer to the repeat to remove it; checked every frame, it removes itself once
            // progress hits 20, so the finger guide starts only once.
            final RepeatAction storyObserver = Actions.forever(null);
            storyObserver.setAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    int num = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.FREE_MARKET);
                    if (num == 20){
                        removeAction(storyObserver);
                        startTutorialFingerGuide();
                    }
                }
            }));
            addAction(storyObserver);
        }

    }

    /**
     * Hides every built list and label, then refreshAppearance reveals the chosen type, building
     * its list on first use.
     */
    public void showDecoList(RecyclableDecoType type) {
        // 全ての種類のデコリス、テキストを非表示にする
        for (RecyclableDecoList decoList : decoLists.values())
            decoList.setVisible(false);
        for (LabelObject text : noRecyclableDecoTexts.values())
            text.setVisible(false);

        // セットされた種類のデコリスだけ表示
        this.showingDecoType = type;
        refreshAppearance();
    }

    void refreshAppearance() {
        // The selection lives in the model and is shared by all lists, so OK is enabled if
        // anything in any type is selected.
        if (model.getSelectingDecos().size == 0) {
            okButton.setTouchable(Touchable.disabled);
        } else {
            okButton.setTouchable(Touchable.enabled);
        }

        for (RecyclableDecoList decoList : decoLists.values())
            decoList.refreshAppearance();

        // 表示対象の種類のデコリストだけ表示
        RecyclableDecoList decoList = getDecoList(showingDecoType);
        // An empty list is swapped for the type's label, which is built on demand.
        if (decoList.getRecyclableDecoComponents().size == 0) {
            getNoRecyclableDecoText(showingDecoType).setVisible(true);
            decoList.setVisible(false);
        } else {
            // A plain get is used so no label is ever built for a type that has decos.
            LabelObject text = noRecyclableDecoTexts.get(showingDecoType);
            if(text != null) {
                text.setVisible(false);
            }
            decoList.setVisible(true);
        }

        for (RecyclableDecoType type : RecyclableDecoType.values()) {
            switchButtonIconImages.get(type).setVisible(type == showingDecoType);
        }
    }

    private RecyclableDecoList getDecoList(RecyclableDecoType type) {
        RecyclableDecoList decoList = decoLists.get(type);
        if (decoList != null) return decoList;
        setupDecoList(type);
        return decoLists.get(type);
    }

    private void setupDecoList(RecyclableDecoType type) {
        // Each toggle adds or removes the deco's model in the shared selection, animates the bar
        // to the new total and refreshes the whole tab.
        RecyclableDecoList decoList = new RecyclableDecoList(rootStage, model.getRecyclableDecos(type)) {
            @Override
            protected void onChangeSelectedState(RecyclableDecoComponent component) {
                if (component.isSelected()) {
                    model.addSelectingDeco(component.getRecyclableDecoModel());
                } else {
                    model.removeSelectingDeco(component.getRecyclableDecoModel());
                }
                recycleAnimation.setPoints(model.getRecycleBarPoints(), true);
                RecycleTabContent.this.refreshAppearance();
            }

            @Override
            protected boolean isIncreasable() {
                return model.canIncreaseSelectingDeco();
            }
        };
        rootGroup.addActor(decoList);
        if (decoList.getWidth() > MAX_DECOLIST_WIDTH) {
            decoList.setScale(MAX_DECOLIST_WIDTH / decoList.getWidth());
        }
        PositionUtil.setAnchor(decoList, Align.right, 0, -40f);
        decoList.refreshAppearance();
        decoLists.put(type, decoList);
    }

    /**
     * The only caller passes showingDecoType, so building for showingDecoType fills the same key
     * that is read back.
     */
    private LabelObject getNoRecyclableDecoText(RecyclableDecoType type) {
        LabelObject text = noRecyclableDecoTexts.get(type);
        if (text != null) return text;
        setupNoRecyclableDecoText(showingDecoType);
        return noRecyclableDecoTexts.get(type);
    }

    private void setupNoRecyclableDecoText(RecyclableDecoType type) {
        LabelObject text = new LabelObject(LabelObject.FontType.BOLD, 22, ColorConstants.TEXT_BASIC, Color.WHITE);
        text.setText(RecyclableDecoPresentationLogic.getNoRecyclaleText(type));
        text.pack();
        this.addActor(text);
        PositionUtil.setAnchor(text, Align.center, 30, -30);
        noRecyclableDecoTexts.put(type, text);
    }

    /**
     * The model performs the recycle and returns the ticket count; with tickets, granting them,
     * reloading and advancing the tutorial story all wait until the completion dialog closes,
     * while zero tickets just reload at once.
     */
    protected void recycleSelectingDecos() {
        final int numberOfTickets = model.recycleSelectingDecos();
        if (numberOfTickets > 0) {
            // レクル完了ダイアログ
            new RecycleCompleteDialog(rootStage, numberOfTickets) {
                @Override
                public void onCloseAnimation() {
                    super.onCloseAnimation();
                    parentScene.onGetTicket(numberOfTickets);
                    reload();

                    // チュートリアルルート
                    if (model.isTutorial()){
                        parentScene.farmScene.storyManager.nextAction();
                    }
                }
            }.showScene(parentScene);
        } else {
            reload();
        }
    }

    /**
     * Each built list re-reads its decos; the bar animates to the new total and then its shown
     * value is set to that total.
     */
    public void reload() {
        for (RecyclableDecoType type : RecyclableDecoType.values()) {
            RecyclableDecoList decoList = decoLists.get(type);
            if (decoList != null) {
                decoList.reloadDecos();
            }
        }
        int recycleBarPoints = model.getRecycleBarPoints();
        recycleAnimation.setPoints(recycleBarPoints, true);
        recycleAnimation.setShowingPoints(recycleBarPoints);
        refreshAppearance();
    }

    /**
     * OK button whose grey overlay is visible exactly while the button is not touchable.
     */
    private abstract static class VisibleTouchableStateButton extends CommonSmallButton {
        public VisibleTouchableStateButton(RootStage rootStage) {
            super(rootStage, 2);
        }

        @Override
        public void init() {
            super.init();

            TextureAtlas tex = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            
            LabelObject labelObject = new LabelObject(LabelObject.FontType.BOLD, 36);
            labelObject.setText(LocalizeHolder.INSTANCE.getText("recycle_text2"));
            labelObject.pack();
            imageGroup.addActor(labelObject);
            PositionUtil.setCenter(labelObject, 0, 0);
            
            // disableな場合に表示させる画像
            white = new AtlasImage(tex.findRegion("common_button_halfsquare1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            white.setColor(0.7f, 0.7f, 0.7f, 0.66f);

            imageGroup.addActor(white);
            PositionUtil.setCenter(white, 0, 0);
            
            // Starts disabled, so the overlay shows until refreshAppearance enables it.
            setTouchable(Touchable.disabled);
        }

        /**
         * Assigned only in init; setTouchable reads it, so setTouchable must not be called before
         * init.
         */
        private AtlasImage white;

        @Override
        public void setTouchable(Touchable touchable_) {
            super.setTouchable(touchable_);
            white.setVisible(touchable_ == Touchable.disabled);
        }
    }

    AtlasImage fingerImage;

    void startTutorialFingerGuide() {
        // フィンガー画像
        TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
        fingerImage = new AtlasImage(textureAtlas.findRegion("tutori_icon_finger"));
        fingerImage.setScale(0.75f);
        this.addActor(fingerImage);
        PositionUtil.setCenter(fingerImage, 0, 0);

        // 毎回listのサイズが異なるので再取得
        final RecyclableDecoComponent[] listedDecos = decoLists.get(showingDecoType).getRecyclableDecoComponents().toArray(RecyclableDecoComponent.class);

        final SequenceAction fingerGuideAction = Actions.sequence();
        
        // ガイドが自動でタップした数
        final AtomicInteger counter = new AtomicInteger(0);

        // 各デコを順番にタップするガイド
        for (final RecyclableDecoComponent listedDeco : listedDecos) {

            // A user tap on any listed deco stops the animation and hands over with the current
            // count.
            listedDeco.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    fingerImage.removeAction(fingerGuideAction);
                    onFinishFingerGuide(listedDecos, counter.get());
                }
            });

            // Finger target is 170 below the deco's origin, converted into this tab's coordinates,
            // where the finger is placed.
            Vector2 pos = listedDeco.localToAscendantCoordinates(RecycleTabContent.this, new Vector2(0, -170));
            // Per deco: move 0.75 s, pause 0.15 s, shrink 0.2 s, tap, grow 0.2 s, pause 0.75 s,
            // about 2.05 s in all.
            fingerGuideAction.addAction(Actions.moveTo(pos.x, pos.y, 0.75f));
            fingerGuideAction.addAction(Actions.delay(0.15f));
            fingerGuideAction.addAction(Actions.scaleBy(-0.1f, -0.1f, 0.2f));
            fingerGuideAction.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Simulates a tap on the deco and counts it.
                    listedDeco.onClicked();
                    counter.incrementAndGet();
                }
            }));
            fingerGuideAction.addAction(Actions.scaleBy(0.1f, 0.1f, 0.2f));
            fingerGuideAction.addAction(Actions.delay(0.75f));
        }
        // Reached only if the user never tapped, so the count then equals the number of decos.
        fingerGuideAction.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                onFinishFingerGuide(listedDecos, counter.get());
            }
        }));

        fingerImage.addAction(fingerGuideAction);
    }

    /**
     * Runs once: it hides the finger, so a second call from the tap listener or the end of the
     * sequence returns early.
     */
    void onFinishFingerGuide(RecyclableDecoComponent[] listedDecos, int clickedNum) {
        if (fingerImage == null || !fingerImage.isVisible()) {
            return;
        }
        fingerImage.setVisible(false);

        // Calls onClicked once more on each deco the guide tapped; e.g. a user tap after 2
        // automatic taps re-clicks decos 0 and 1 only.
        for (int i = 0; i < listedDecos.length; i++) {
            RecyclableDecoComponent component = listedDecos[i];
            if (i < clickedNum) {
                component.onClicked();
            }
        }

        // 全デコをユーザーが選択したらOKボタンに矢印を表示
        final TutorialArrow arrow = new TutorialArrow(rootStage.assetManager);
        // The arrow sits on the OK button and is re-checked every frame, visible only while every
        // listed deco is selected by hand.
        okButton.addActor(arrow);
        arrow.setVisible(false);
        PositionUtil.setAnchor(arrow, Align.top, 36.5f, 120);
        okButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                arrow.setVisible(isSelectingAllTutorialDecosByUserHandling());
            }
        })));
    }

    /**
     * False while the finger guide is still showing or the shown list is empty; otherwise true
     * only if each listed component is selected.
     */
    boolean isSelectingAllTutorialDecosByUserHandling() {
        if (fingerImage != null && fingerImage.isVisible()) {
            return false;
        }
        RecyclableDecoComponent[] listedDecos = decoLists.get(showingDecoType).getRecyclableDecoComponents().toArray(RecyclableDecoComponent.class);
        if (listedDecos.length == 0) {
            return false;
        }
        for (RecyclableDecoComponent component : listedDecos) {
            if (!component.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Releases the built lists, the progress bar and the two buttons kept in disposables.
     */
    @Override
    public void dispose() {
        for (RecyclableDecoList decoList : decoLists.values()) {
            decoList.dispose();
        }
        recycleAnimation.dispose();

        for (Disposable d : disposables) d.dispose();
    }

}
