/*
 * Shows the reform screen. The user picks a decoration from a horizontal list, pays shells and
 * sometimes items, then watches a staged effect before both this scene and its parent close. init
 * builds static layers, the animated dog, two character animations that stay hidden, and a tap
 * area to skip the effect. refresh fills the list; a tapped entry opens an info balloon. Its
 * decide button goes through balloonClick to shortage dialogs or a confirm dialog, then
 * startCreateEffect and finishEffect. While the reform tutorial runs, timed actions on
 * contentLayer poll story progress, and most input is blocked.
 */
package com.tallerex.kasukabecity.scene.custom.reform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.BubbleObject;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.ShortItemDialog;
import com.tallerex.kasukabecity.component.dialog.ShortShellDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.AnimationChara;
import com.tallerex.kasukabecity.entity.staticdata.AnimationCharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.Custom;
import com.tallerex.kasukabecity.entity.staticdata.CustomHolder;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.custom.CustomScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;

public class ReformScene extends SceneObject {
    private AtlasImage title;
    private QuestionButton questionButton;
    private LabelObject infoLabel;
    private Group shiro;
    private CharaImage moveShiro;
    private CloseButton closeButton;
    private CloseButton balloonCloseButton;
    private FillRectObject fillRectObject;
    /**
     * True from the moment a dog run starts until it has walked back; the dog button ignores taps
     * while it is set, so only one run sequence is queued on shiro at a time.
     */
    private boolean isRunshiro = false;
    /**
     * Set by startCreateEffect and cleared only in finishEffect's closing step. While true, list
     * entries and the dog button ignore taps, and the skip area accepts them.
     */
    private boolean isCreateEffect = false;
    /**
     * Full-screen tap target used to skip the reform effect. It starts untouchable and is enabled
     * only when the effect begins.
     */
    private Group effectTouchArea;
    private AtlasImage shinchan;
    private AtlasImage hiroshi;
    /**
     * Built once in init but attached to shinchan only when the effect starts. The same goes for
     * hiroshiAnimation.
     */
    private Action shinchanAnimation;
    private Action hiroshiAnimation;
    private CharaImage standShiro;
    private CharaImage wataameShiro;
    private Group infoBalloon;
    private ScrollPaneH scroll;
    /**
     * X position of the list entry whose balloon is open. refreshInfoBalloon keeps it so it can
     * reopen the same balloon after a payment dialog.
     */
    private float tupScrollX;
    private Group scrollWidget;
    /**
     * Every component built by refresh. closeScene walks this list to confirm each decoration with
     * ReformManager.
     */
    private Array<CustomDecoComponent> customDecoComponentList = new Array<>();
    /**
     * Shared by every ItemObject in the balloon, so only one item description bubble shows at a
     * time across all required-item icons.
     */
    private boolean isShowItemBalloon = false;
    /**
     * Decoration whose effect is playing. The skip tap area needs it to call finishEffect; while
     * it is null, taps there do nothing.
     */
    private Custom reformCustom;

    private final FarmScene farmScene;
    /**
     * Tutorial poll that runs every 0.5 s. It removes itself once story progress reaches 40 and
     * then installs tutorialFinishAction, which waits for progress 100.
     */
    private Action tutorialAction;
    private Action tutorialFinishAction;
    private CustomScene parent;
    /**
     * Created lazily by the first finishEffect call. A skip tap reuses the same dialog instead of
     * building a second one.
     */
    private ReformResultDialog resultDialog;
    /**
     * Left and right arrow images taken from the current scroll pane. refresh removes them before
     * building a new pane, and startCreateEffect removes them for the effect.
     */
    private AtlasImage[] scrollArrows;

    //画像
    private AtlasImage bgTop;
    private AtlasImage bgDown;
    /**
     * Translucent black layer over the background photo. It fades out during the effect, while the
     * top and bottom bars slide off screen.
     */
    private FillRectObject bgBlack;

    /**
     * Starts loading the REFORM atlas set here; init later blocks until it is loaded. Before the
     * story reaches 100, it also prepares the first reform data through ReformManager.
     */
    public ReformScene(RootStage stage, FarmScene farmScene, CustomScene parent) {
        super(stage, false);
        this.farmScene = farmScene;
        this.parent = parent;

        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.REFORM);
        if(UserDataManager.getStoryProgress(stage.gameData,StoryId.REFORM) < 100) {
            ReformManager.firstReformData(stage.gameData);
        }
    }

    /**
     * Builds every actor in paint order, so later additions draw on top. Order matters:
     * background, title, question button, label, the dog between two doghouse layers, the close
     * button, then the dim layer. After that come the list (which sits above the dim layer), the
     * hidden characters, and the skip area. Ends by starting the tutorial poll if the tutorial is
     * active.
     */
    @Override
    protected void init(final Group contentLayer) {
        // Blocks until every queued asset, including the atlas requested in the constructor, is
        // loaded. The get calls below would fail on an asset that is not yet loaded.
        rootStage.assetManager.finishLoading();

        farmScene.mainStatus.showXp = false;
        this.setSize(rootStage.getWidth(), rootStage.getHeight());
        TextureAtlas atlas = rootStage.assetManager.get("image/reform.txt", TextureAtlas.class);
        TextureAtlas atlas32 = rootStage.assetManager.get(TextureAtlasConstants.REFORM32, TextureAtlas.class);


        // Must run before anything else is added, so the background photo, dim layer and bars sit
        // at the bottom of contentLayer.
        initBackground();

        title = new AtlasImage(atlas.findRegion("reform_text_reformlist"));
        contentLayer.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -5);

        // Uses the tutorial state at this moment to pick the button variant. It is rebuilt when
        // the tutorial reaches 100.
        refreshQuestionButton();

        infoLabel= new LabelObject(LabelObject.FontType.DEFAULT, 22, Color.WHITE, ColorConstants.TEXT_BASIC);
        infoLabel.setText(LocalizeHolder.INSTANCE.getText("reform_text02"));
        infoLabel.setAlignment(Align.center);
        contentLayer.addActor(infoLabel);
        PositionUtil.setAnchor(infoLabel, Align.bottom, 0, 35);

        // The two doghouse images are added before and after the shiro group. The dog therefore
        // draws over the back layer and under the front one.
        AtlasImage doghouse1 = new AtlasImage(atlas.findRegion("reform_doghouse-101"));
        contentLayer.addActor(doghouse1);
        PositionUtil.setAnchor(doghouse1, Align.bottomLeft,0,0);
        doghouse1.setScale(1.27f);

        shiro = new Group();
        contentLayer.addActor(shiro);
        PositionUtil.setAnchor(shiro,Align.bottomLeft,35,145);
        shiro.setScale(0.8f);

        moveShiro = new CharaImage(rootStage.assetManager, CharaHolder.INSTANCE.findById(200501), 1, false);
        moveShiro.setScale(moveShiro.getScaleX() * 1.15f);
        shiro.addActor(moveShiro);
        moveShiro.setFlip(true);
        PositionUtil.setAnchor(moveShiro, Align.center, 0, 0);

        AtlasImage doghouse2 = new AtlasImage(atlas.findRegion("reform_doghouse-1"));
        contentLayer.addActor(doghouse2);
        PositionUtil.setAnchor(doghouse2, Align.bottomLeft,0,0);
        doghouse2.setScale(1.27f);

        // Ignored during the tutorial and while an info balloon is open. This way the scene cannot
        // close with a balloon or tutorial step still pending.
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                if(ReformManager.isStartReformTutorial(rootStage.gameData)) {return;}
                if(infoBalloon != null) {return;}
                closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX()*(3f/4f) * RootStage.WIDE_SCALE);
        contentLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight,-10,-10);

        // Dim layer shown behind an open info balloon. It is added before refresh, so the list and
        // balloon are drawn above it.
        fillRectObject = new FillRectObject(0,0,0,0.4f);
        fillRectObject.setSize(contentLayer.getWidth(),contentLayer.getHeight());
        contentLayer.addActor(fillRectObject);
        PositionUtil.setAnchor(fillRectObject, Align.center,0,0);
        fillRectObject.setVisible(false);

        refresh();

        // MathUtils.random(2) returns 0, 1 or 2, and both switches use rand%2. Values 0 and 2 both
        // give case 0 (a looping shake), so case 0 is picked two times in three; case 1 plays a
        // one-shot sequence that ends on a final frame.
        int rand = MathUtils.random(2);
        shinchan = new AtlasImage(atlas32.findRegion("reform_sin-1-1"));
        switch (rand%2){
            case 0:
                // Loops forever. Each cycle restarts the sound so that it stays in step with the
                // two-frame swap, which takes 0.4 s per cycle.
                shinchanAnimation = Actions.sequence(
                        Actions.delay(0.2f),
                        Actions.forever(
                                Actions.sequence(
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                rootStage.seManager.stop("se/reform_se_02.mp3");
                                                rootStage.seManager.play("se/reform_se_02.mp3");
                                            }
                                        }),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-1-2"));}
                                        }),
                                        Actions.delay(0.2f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-1-1"));}
                                        }),
                                        Actions.delay(0.2f)
                                )
                        )
                        );
                break;
            case 1:
                // One-shot sequence. It starts after a 1 s delay, plays three swings, stops the
                // first sound, plays the second, then steps through sets of frames and stops on
                // the last frame.
                shinchanAnimation = Actions.sequence(
                        Actions.delay(1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {rootStage.seManager.play("se/reform_se_02.mp3");}
                        }),
                        Actions.repeat(3,
                                Actions.sequence(
                                        Actions.delay(0.2f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-1-2"));}
                                        }),
                                        Actions.delay(0.2f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-1-1"));}
                                        })
                                )),
                        Actions.delay(0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-1-3"));
                                rootStage.seManager.stop("se/reform_se_02.mp3");
                            }
                        }),
                        Actions.delay(0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {rootStage.seManager.play("se/reform_se_03.mp3");}
                        }),
                        Actions.delay(0.3f),
                        Actions.repeat(5, Actions.sequence(
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-2-1"));}
                                }),
                                Actions.delay(0.1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-2-2"));}
                                }),
                                Actions.delay(0.1f))),
                        Actions.delay(0.1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-2-3"));}
                        }),
                        Actions.delay(0.1f),
                        Actions.repeat(2,Actions.sequence(
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-3-1"));}
                                }),
                                Actions.delay(0.2f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-3-2"));}
                                }),
                                Actions.delay(0.2f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {shinchan.updateAtlasRegion(atlas32.findRegion("reform_sin-3-3"));}
                                }),
                                Actions.delay(0.2f)
                        ))
                );
                break;
        }
        shinchan.setScale(1.1f);
        // The character starts fully transparent and cannot be touched. startCreateEffect fades it
        // in; hiroshi below is set up the same way.
        shinchan.addAction(Actions.fadeOut(0));
        shinchan.setTouchable(Touchable.disabled);
        contentLayer.addActor(shinchan);
        PositionUtil.setAnchor(shinchan, Align.center,110 * -1,100 * -1);

        // Uses the same rand as shinchan. The two characters therefore always play the matching
        // looping or one-shot variants together.
        hiroshi = new AtlasImage(atlas32.findRegion("reform_hirosi-1-1"));
        switch (rand%2){
            case 0:
                hiroshiAnimation = Actions.sequence(
                        Actions.delay(0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {rootStage.seManager.play("se/reform_se_01.mp3");}
                        }),
                        Actions.forever(
                        Actions.sequence(
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {hiroshi.updateAtlasRegion(atlas32.findRegion("reform_hirosi-1-2"));}
                                }),
                                Actions.delay(0.2f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {hiroshi.updateAtlasRegion(atlas32.findRegion("reform_hirosi-1-1"));}
                                }),
                                Actions.delay(0.2f)
                        )
                        ));
                break;
            case 1:
                hiroshiAnimation = Actions.sequence(
                        Actions.delay(1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {rootStage.seManager.play("se/reform_se_01.mp3");}
                        }),
                        Actions.repeat(3,
                                Actions.sequence(
                                        Actions.delay(0.2f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {hiroshi.updateAtlasRegion(atlas32.findRegion("reform_hirosi-1-2"));}
                                        }),
                                        Actions.delay(0.2f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {hiroshi.updateAtlasRegion(atlas32.findRegion("reform_hirosi-1-1"));}
                                        })
                                )),
                        Actions.delay(0.1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.seManager.stop("se/reform_se_01.mp3");
                                hiroshi.updateAtlasRegion(atlas32.findRegion("reform_hirosi-2-1"));
                            }
                        }),
                        Actions.delay(0.1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {hiroshi.updateAtlasRegion(atlas32.findRegion("reform_hirosi-2-2"));}
                        }),
                        Actions.delay(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {hiroshi.updateAtlasRegion(atlas32.findRegion("reform_hirosi-3-1"));}
                        }),
                        Actions.delay(0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {hiroshi.updateAtlasRegion(atlas32.findRegion("reform_hirosi-3-2"));}
                        }),
                        Actions.delay(0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {hiroshi.updateAtlasRegion(atlas32.findRegion("reform_hirosi-3-3"));}
                        })
                );
                break;
        }
        hiroshi.setScale(1.1f);
        hiroshi.addAction(Actions.fadeOut(0));
        hiroshi.setTouchable(Touchable.disabled);
        contentLayer.addActor(hiroshi);
        PositionUtil.setAnchor(hiroshi, Align.center,95,0);

        // Covers the whole layer and is added after the characters so it receives taps above them.
        // It stays untouchable until startCreateEffect enables it.
        effectTouchArea = new Group();
        effectTouchArea.setSize(contentLayer.getWidth(),contentLayer.getHeight());
        contentLayer.addActor(effectTouchArea);
        PositionUtil.setAnchor(effectTouchArea, Align.center,95,0);
        effectTouchArea.setTouchable(Touchable.disabled);
        effectTouchArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(!isCreateEffect || reformCustom == null) {return;}
                // Clears every action on contentLayer, including the pending effect sequence. Its
                // timed finishEffect call therefore cannot run a second time after the skip.
                contentLayer.clearActions();
                finishEffect(reformCustom).run();
            }
        });

        // The tutorial path first removes the story arrow, then queues a scroll to 50, then polls
        // every 0.5 s.
        if(ReformManager.isStartReformTutorial(rootStage.gameData)) {
            farmScene.storyManager.removeArrow();
            contentLayer.addAction(tutorialAction = Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            scroll.setScrollX(50);
                            scroll.updateVisualScroll();
                        }
                    }),
                    Actions.forever(
                        Actions.delay(0.5f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The poll does nothing once the tutorial has ended, but it stays
                                // installed until progress 40 is seen.
                                if(!ReformManager.isStartReformTutorial(rootStage.gameData)) {return;}
                                // At progress 40 it swaps to the finish poll and opens the help
                                // page itself. The tutorial question button accepts clicks only at
                                // exactly this progress.
                                if(40 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.REFORM)) {
                                    contentLayer.removeAction(tutorialAction);
                                    tutorialFinishAction = Actions.forever(
                                            Actions.delay(0.5f, Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Once the tutorial has reached 100, both question
                                                    // buttons are rebuilt in their normal variant and
                                                    // this poll removes itself.
                                                    if(100 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.REFORM)) {
                                                        refreshQuestionButton();
                                                        parent.refreshQuestionButton();
                                                        contentLayer.removeAction(tutorialFinishAction);
                                                    }}
                                            })));
                                    contentLayer.addAction(tutorialFinishAction);
                                    questionButton.onClick();
                                }
                            }
                        }))
                    )));
        }
    }

    /**
     * One dog outing: it sets isRunshiro and walks 280 px right over 5 s. It then swaps to a
     * standing pose (motion 6) for 3 s, flips, walks back over 5 s, then clears the flag and
     * removes the standing image.
     */
    private void basicRunShiro() {
        shiro.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isRunshiro = true;
                        moveShiro.setVisible(true);
                    }
                }),
                Actions.moveBy(280,0,5),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        moveShiro.setVisible(false);
                        // A new standing image is created for each run and removed at the end, so
                        // repeated runs do not stack images in the shiro group.
                        standShiro = new CharaImage(rootStage.assetManager, CharaHolder.INSTANCE.findById(200501), 6, false);
                        standShiro.setScale(standShiro.getScaleX() * 1.15f);
                        shiro.addActor(standShiro);
                        PositionUtil.setAnchor(standShiro, Align.center, 0, 0);
                        standShiro.setFlip(true);
                    }
                }),
                Actions.delay(3),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        moveShiro.setFlip(false);
                        moveShiro.setVisible(true);
                        standShiro.setVisible(false);
                    }
                }),
                Actions.moveBy(-280,0,5),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isRunshiro = false;
                        moveShiro.setFlip(true);
                        standShiro.remove();
                    }
                })
        ));
    }

    /**
     * Same outing as basicRunShiro, except the pause lasts as long as animation 602. The pause is
     * speed × frame count / 1000 seconds; for example, speed 100 with 12 frames gives 1.2 s.
     */
    private void wataameRunShiro() {
        AnimationChara chara = AnimationCharaHolder.INSTANCE.findAnimation(200501,602);

        shiro.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isRunshiro = true;
                        moveShiro.setVisible(true);
                    }
                }),
                Actions.moveBy(280,0,5),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        moveShiro.setVisible(false);
                        wataameShiro = new CharaImage(rootStage.assetManager, CharaHolder.INSTANCE.findById(200501), 602 , false);
                        wataameShiro.setScale(wataameShiro.getScaleX() * 1.15f);
                        shiro.addActor(wataameShiro);
                        PositionUtil.setAnchor(wataameShiro, Align.center, 0, 0);
                    }
                }),
                Actions.delay(chara.speed * chara.layer1.length /1000f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        moveShiro.setFlip(false);
                        moveShiro.setVisible(true);
                        wataameShiro.setVisible(false);
                    }
                }),
                Actions.moveBy(-280,0,5),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isRunshiro = false;
                        moveShiro.setFlip(true);
                        wataameShiro.remove();
                    }
                })
        ));
    }

    /**
     * Replaces the help button. The tutorial variant advances the story when opened and passes
     * finishWebview as a second callback. The normal variant refuses clicks while an info balloon
     * is open.
     */
    private void refreshQuestionButton() {
        if(questionButton != null) {
            questionButton.remove();
        }
        // The tutorial variant's onClick calls the parent only when the tutorial is over or the
        // story is at exactly 40. Any other tap during the tutorial is ignored.
        if(ReformManager.isStartReformTutorial(rootStage.gameData)) {
            questionButton = new QuestionButton(this, QuestionButton.PageType.REFORM, new Runnable() {
                @Override
                public void run() {
                    if( !ReformManager.isStartReformTutorial(rootStage.gameData)) {return;}
                    farmScene.storyManager.nextAction();
                }
            }, finishWebview(), true) {
                @Override
                public void onClick() {
                    if( !ReformManager.isStartReformTutorial(rootStage.gameData)
                            || 40 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.REFORM)) {
                        super.onClick();
                    }
                }
            };
        } else {
            questionButton = new QuestionButton(this, QuestionButton.PageType.REFORM){
                @Override
                public void onClick() {
                    if(infoBalloon != null) {return;}
                    super.onClick();
                }
            };
        }
        contentLayer.addActor(questionButton);
        // Re-anchored on every rebuild because the old button was removed from contentLayer.
        PositionUtil.setAnchor(questionButton, Align.top, 180, -15);
    }

    /**
     * Rebuilds the decoration list from ReformManager.getReformList. It removes the previous pane,
     * content and arrows first, so it can be called again after the tutorial reward.
     */
    private void refresh() {
        if(scrollWidget!=null){
            scrollWidget.remove();
        }
        if(scroll!=null){
            scroll.remove();
        }
        if(scrollArrows != null) {
            scrollArrows[0].remove();
            scrollArrows[1].remove();
        }
        // An empty list still gets a pane. The width formula then gives 240 − 40 = 200 px.
        Array<Custom> list = ReformManager.getReformList(rootStage.gameData);

        scrollWidget = new Group();
        // Width is 120 px of padding on each side, each scaled entry, and 40 px gaps. For example,
        // 3 entries of 200 px at WIDE_SCALE 1 give 600 + 240 + 80 = 920.
        scrollWidget.setSize(
                CustomDecoComponent.SIZE.x * list.size * RootStage.WIDE_SCALE + 240 + 40 * (list.size - 1),
                RootStage.GAME_HEIGHT - 90);
        scroll = new ScrollPaneH(rootStage, scrollWidget);
        scroll.setSize(RootStage.GAME_WIDTH, scrollWidget.getHeight());
        contentLayer.addActor(scroll);
        PositionUtil.setCenter(scroll,0,-50);
        scrollArrows = scroll.getAtlasImageArrows();
        contentLayer.addActor(scrollArrows[0]);
        contentLayer.addActor(scrollArrows[1]);
        float positionXOffset = PositionUtil.IPhoneX.getNotchOffset();
        PositionUtil.setAnchor(scrollArrows[0],Align.left,5 + positionXOffset,0);
        PositionUtil.setAnchor(scrollArrows[1],Align.right,-45,0);

        // Entries start at x = 120, matching the left padding above. Each step adds the entry
        // width × WIDE_SCALE plus a 40 px gap.
        int maxposition = 120;
        for(final Custom custom: list) {
            CustomDecoModel customDecoModel = new CustomDecoModel(rootStage.gameData, custom);
            // Captured per entry so the click handler can scroll to where this entry sits in the
            // pane.
            final float componentX = maxposition;
            CustomDecoComponent component = new CustomDecoComponent(rootStage, customDecoModel) {
                @Override
                public void onClick() {
                    // Entry taps are blocked during the tutorial and while the reform effect
                    // plays.
                    if(ReformManager.isStartReformTutorial(rootStage.gameData)) {return;}
                    if(isCreateEffect) {return;}
                    showInfoBalloon(customDecoModel, componentX);
                }
            };
            scrollWidget.addActor(component);
            // Scale is set before the Y position because calcCustomDecoComponentPositionY reads
            // the scale to center the entry.
            component.setScale(calcCustomDecoComponentScale(component));
            component.setX(componentX);
            component.setY(calcCustomDecoComponentPositionY(component));
            maxposition += (int)(component.getWidth() * RootStage.WIDE_SCALE + 40f);
            customDecoComponentList.add(component);
        }
        // The initial scroll to 50 is deferred by 0.1 s instead of being applied at once to the
        // new pane.
        contentLayer.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                scroll.setScrollX(50);
                scroll.updateVisualScroll();
            }
        })));

        // Invisible 100×140 hit box over the doghouse corner that starts a dog run.
        Group shiroButton = new Group();
        contentLayer.addActor(shiroButton);
        shiroButton.setSize(100, 140);
        PositionUtil.setAnchor(shiroButton, Align.bottomLeft,0,0);
        shiroButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isRunshiro) {return;}
                if(isCreateEffect) {return;}
                // random(1,10) gives 1 to 10. The five even values pick basicRunShiro and the five
                // odd ones pick wataameRunShiro, so each has an even chance.
                if(MathUtils.random(1,10)%2 == 0) {
                    basicRunShiro();
                } else {
                    wataameRunShiro();
                }
            }
        });
    }

    /**
     * Wide screens get an extra 0.9 × WIDE_SCALE; other screens keep the component's own scale.
     */
    private float calcCustomDecoComponentScale(CustomDecoComponent component) {
        float ret = component.getScaleX();
        if(RootStage.isWideScreen()) {
            ret *=  0.9f * RootStage.WIDE_SCALE;
        }
        return ret;
    }

    /**
     * Centers the entry vertically in the pane, then raises it by 60 × (1 + (1 − WIDE_SCALE)/2).
     * For example, WIDE_SCALE 0.8 gives 60 × 1.1 = 66 px above center.
     */
    private float calcCustomDecoComponentPositionY(CustomDecoComponent component) {
        float wh = (1f - RootStage.WIDE_SCALE) / 2f;
        wh += 1f;
        float y = 60f * wh;
        y += scrollWidget.getHeight() /2 - CustomDecoComponent.SIZE.y * component.getScaleY() / 2;
        return y;
    }

    /**
     * During the tutorial the story is advanced only after the opening animation finishes, so the
     * next story step runs once the scene is fully shown.
     */
    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        if(ReformManager.isStartReformTutorial(rootStage.gameData)) {
            farmScene.storyManager.nextAction();
        }
    }

    /**
     * Shows the status bar again. startCreateEffect hides it.
     */
    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        farmScene.mainStatus.setVisible(true);
    }

    /**
     * Back input is ignored while the reform tutorial runs.
     */
    @Override
    protected void onBack() {
        if(ReformManager.isStartReformTutorial(rootStage.gameData)) {return;}
        super.onBack();
    }

    /**
     * Returns a callback only while the tutorial is active, and null otherwise. When run at story
     * progress 50, it advances the story once and grants decoration 10202's shell value and up to
     * four items, each shown at screen center. It then rebuilds the list so the new state appears.
     */
    private Runnable finishWebview() {
        if(ReformManager.isStartReformTutorial(rootStage.gameData)) {
            return new Runnable() {
                @Override
                public void run() {
                    if(!ReformManager.isStartReformTutorial(rootStage.gameData)) {return;}
                    if(50 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.REFORM)) {
                        farmScene.storyManager.nextAction();

                        int x = RootStage.GAME_WIDTH/2;
                        int y = RootStage.GAME_HEIGHT/2;

                        // findById is dereferenced at once, so this assumes entry 10202 exists in
                        // CustomHolder.
                        Custom custom = CustomHolder.INSTANCE.findById(10202);

                        //王冠
                        int value = custom.coin_value;
                        UserDataManager.addShell(rootStage.gameData, value, new ApiCause(ApiCause.CauseType.IN_STORY, "reform tutorial."));
                        rootStage.effectLayer.showGetShell(farmScene, value, x, y, 0);

                        int itemId;
                        int num;
                        //アイテム1
                        itemId = custom.item1_id;
                        num = custom.item1_num;
                        // A slot is skipped unless its item id exists and its count is positive.
                        // Empty slots in the static data therefore grant nothing.
                        if(ItemHolder.INSTANCE.findById(itemId) != null && num > 0) {
                            WarehouseManager.addWarehouse(rootStage.gameData, itemId , num);
                            rootStage.effectLayer.showGetItem(farmScene,itemId, num, x, y,0.5f);
                        }
                        //アイテム2
                        itemId = custom.item2_id;
                        num = custom.item2_num;
                        if(ItemHolder.INSTANCE.findById(itemId) != null && num > 0) {
                            WarehouseManager.addWarehouse(rootStage.gameData, itemId , num);
                            rootStage.effectLayer.showGetItem(farmScene,itemId, num, x, y,1);
                        }
                        //アイテム3
                        itemId = custom.item3_id;
                        num = custom.item3_num;
                        if(ItemHolder.INSTANCE.findById(itemId) != null && num > 0) {
                            WarehouseManager.addWarehouse(rootStage.gameData, itemId , num);
                            rootStage.effectLayer.showGetItem(farmScene,itemId, num, x, y,1);
                        }
                        //アイテム4
                        itemId = custom.item4_id;
                        num = custom.item4_num;
                        if(ItemHolder.INSTANCE.findById(itemId) != null && num > 0) {
                            WarehouseManager.addWarehouse(rootStage.gameData, itemId , num);
                            rootStage.effectLayer.showGetItem(farmScene,itemId, num, x, y,1);
                        }
                        refresh();
                    }
                }
            };
        }
        return null;
    }

    /**
     * Scales the background photo up only when it is smaller than the scene. It uses the larger of
     * the width and height ratios so both axes are covered.
     */
    private void initBackground() {
        TextureAtlas atlas = rootStage.assetManager.get("image/reform.txt", TextureAtlas.class);

        Image bgImage = new Image(rootStage.assetManager.get("image/reform_bg.jpg", Texture.class));
        // For example, a 1136×640 photo on a 1280×720 scene gives 1.127 for width and 1.125 for
        // height, so 1.127 is used and the photo overflows slightly in height.
        float scale = 1;
        if(bgImage.getWidth() < getWidth()) {
            scale = getWidth() / bgImage.getWidth();
        }
        if(bgImage.getHeight() < getHeight()) {
            float scaleH = getHeight() / bgImage.getHeight();
            scale = scale > scaleH ? scale : scaleH;
        }
        bgImage.setScale(scale);
        contentLayer.addActor(bgImage);
        PositionUtil.setAnchor(bgImage,Align.center,0,0);
        bgBlack = new FillRectObject(new Color(0,0,0,0.3f));
        bgBlack.setSize(contentLayer.getWidth(), contentLayer.getHeight());
        contentLayer.addActor(bgBlack);
        PositionUtil.setAnchor(bgBlack,Align.center,0,0);

        // The top and bottom bars are stretched only horizontally to the scene width.
        // startCreateEffect slides them out by their height.
        bgTop = new AtlasImage(atlas.findRegion("reform_top"));
        bgTop.setScaleX(this.getWidth()/bgTop.getWidth());
        contentLayer.addActor(bgTop);
        PositionUtil.setAnchor(bgTop,Align.top,0,0);
        bgDown = new AtlasImage(atlas.findRegion("reform_under"));
        bgDown.setScaleX(this.getWidth()/bgDown.getWidth());
        contentLayer.addActor(bgDown);
        PositionUtil.setAnchor(bgDown,Align.bottom,0,0);
    }
    /**
     * After the normal close, each listed decoration is confirmed through
     * ReformManager.confirmation. On every close path each entry shown is marked.
     */
    @Override
    public void closeScene() {
        super.closeScene();
        for(CustomDecoComponent component: customDecoComponentList) {
            ReformManager.confirmation(rootStage.gameData, component.customDecoModel.custom);
        }
    }

    /**
     * Closes the open balloon without its close button and reopens it for the same model at the
     * stored tupScrollX, so owned counts and shell totals are read again after a payment.
     */
    private void refreshInfoBalloon(CustomDecoModel customDecoModel) {
        if(infoBalloon != null) {
            infoBalloon.remove();
            infoBalloon = null;
            scroll.setTouchable(Touchable.enabled);
        }
        showInfoBalloon(customDecoModel, tupScrollX);
    }

    /**
     * Opens the detail balloon for one entry; a second call while one is open does nothing. It
     * dims the screen, scrolls the entry to 120 px from the left edge, and locks the list. It then
     * lays out the description, cost, required items and a decide button according to the entry's
     * status.
     */
    private void showInfoBalloon(final CustomDecoModel customDecoModel, float tupScrollX) {
        if(infoBalloon != null) {return;}
        rootStage.seManager.play("se/ok.mp3");

        // Stored for refreshInfoBalloon, which needs the same X to reopen this balloon.
        this.tupScrollX = tupScrollX;
        fillRectObject.setVisible(true);
        // If the target scroll is beyond the pane's maximum, the content is widened by the gap.
        // For example, an entry at 920 with maxX 700 adds 100 px, so scrolling to 800 is possible.
        // The close button shrinks it back by the same amount.
        float offsetXHack = 0;
        if(scroll.getMaxX() < tupScrollX - 120) {
            offsetXHack = tupScrollX - 120 - scroll.getMaxX();
        }
        scrollWidget.setWidth(scrollWidget.getWidth() + offsetXHack);
        scroll.layout();
        scroll.setScrollX(tupScrollX - 120);
        scroll.updateVisualScroll();
        // The list stays untouchable until the balloon's close button or refreshInfoBalloon
        // restores it.
        scroll.setTouchable(Touchable.disabled);

        TextureAtlas atlas = rootStage.assetManager.get("image/reform.txt", TextureAtlas.class);
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON,TextureAtlas.class);

        AtlasImage infoImage = new AtlasImage(atlas.findRegion("reform_pop_expla"));
        infoImage.setScale(1.15f);

        infoBalloon = new Group();
        // Height is multiplied by scaleX as well; this works because the image was scaled evenly
        // by 1.15.
        infoBalloon.setSize(infoImage.getWidth() * infoImage.getScaleX(), infoImage.getHeight() * infoImage.getScaleX());
        contentLayer.addActor(infoBalloon);
        PositionUtil.setAnchor(infoBalloon, Align.center, 110, 0);
        infoBalloon.addActor(infoImage);
        PositionUtil.setAnchor(infoImage,Align.center,0,0);

        LabelObject descriptionLabel = new LabelObject(LabelObject.FontType.BOLD,18);
        descriptionLabel.setText(customDecoModel.custom.getDesCription(rootStage.gameData.sessionData.lang));
        descriptionLabel.setAlignment(Align.topLeft);
        descriptionLabel.setWrap(true);
        descriptionLabel.setWidth(350);
        infoBalloon.addActor(descriptionLabel);
        PositionUtil.setAnchor(descriptionLabel,Align.left,60,140);

        // Captured per balloon so that closing removes exactly the width this balloon added.
        final float scrollOffset = offsetXHack;
        // Stored in a field so startCreateEffect can close the balloon through the same steps:
        // undim, shrink the widened content, and unlock the list.
        balloonCloseButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                fillRectObject.setVisible(false);
                infoBalloon.remove();
                infoBalloon = null;
                scrollWidget.setWidth(scrollWidget.getWidth() - scrollOffset);
                scroll.layout();
                scroll.setTouchable(Touchable.enabled);
            }
        };
        balloonCloseButton.setScale(balloonCloseButton.getScaleX()*(3f/4f));
        infoBalloon.addActor(balloonCloseButton);
        PositionUtil.setAnchor(balloonCloseButton, Align.topRight,40,30);

        Group shellGroup = new Group();
        infoBalloon.addActor(shellGroup);
        PositionUtil.setAnchor(shellGroup, Align.center, -80, -50);
        // The shell cost is hidden for entries in SELECT status. The decide button below is hidden
        // for them too, so only the description shows.
        shellGroup.setVisible(customDecoModel.status != ReformManager.CustomDecoStatus.SELECT);

        AtlasImage messageBandShell = new AtlasImage(commonAtlas.findRegion("raid_window_requireditem"));
        messageBandShell.setScale(0.7f);
        shellGroup.addActor(messageBandShell);
        PositionUtil.setAnchor(messageBandShell,Align.center,0,0);

        LabelObject shellMessageLabel = new LabelObject(LabelObject.FontType.DEFAULT,16,Color.WHITE);
        shellGroup.addActor(shellMessageLabel);
        PositionUtil.setAnchor(shellMessageLabel,Align.center,0,0);
        shellMessageLabel.setText(LocalizeHolder.INSTANCE.getText("reform_required_coin"));
        shellMessageLabel.setAlignment(Align.center);

        AtlasImage shellIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money1"));
        shellIcon.setScale(0.35f);
        shellGroup.addActor(shellIcon);
        PositionUtil.setAnchor(shellIcon, Align.center,-80,-30);

        LabelObject countLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
        shellGroup.addActor(countLabel);
        PositionUtil.setAnchor(countLabel, Align.center,-55,-30);

        int coinValue = customDecoModel.custom.coin_value;

        // UNLOCK entries cost reform_value; every other status costs coin_value. balloonClick and
        // the confirm dialog use the same rule.
        countLabel.setText(String.valueOf(customDecoModel.status == ReformManager.CustomDecoStatus.UNLOCK ? customDecoModel.custom.reform_value : coinValue));
        // Shrinks the font to fit 60 px. For example, a preferred width of 80 multiplies the scale
        // by 0.75.
        if(60 < countLabel.getPrefWidth()) {
            countLabel.setFontScale(countLabel.getFontScaleX() * 60f / countLabel.getPrefWidth());
        }

        LabelObject skillLabel = new LabelObject(LabelObject.FontType.BOLD,18 , ColorConstants.TEXT_SHORT);
        skillLabel.setText(LocalizeHolder.INSTANCE.getText("reform_skill"));
        skillLabel.setAlignment(Align.left);
        infoBalloon.addActor(skillLabel);
        PositionUtil.setAnchor(skillLabel, Align.left, 255, 50);

        LabelObject skillDescriptionLabel = new LabelObject(LabelObject.FontType.BOLD,18);
        skillDescriptionLabel.setText(customDecoModel.custom.getSkillDesCription(rootStage.gameData.sessionData.lang));
        skillDescriptionLabel.setAlignment(Align.topLeft);
        skillDescriptionLabel.setWrap(true);
        skillDescriptionLabel.setWidth(170);
        infoBalloon.addActor(skillDescriptionLabel);
        PositionUtil.setAnchor(skillDescriptionLabel,Align.left,255,40);

        Group requiredItemGroup = new Group();
        infoBalloon.addActor(requiredItemGroup);
        PositionUtil.setAnchor(requiredItemGroup,Align.center,-80,50);
        // Required items are shown only for OPEN entries, matching the item check and deduction in
        // balloonClick.
        requiredItemGroup.setVisible(customDecoModel.status == ReformManager.CustomDecoStatus.OPEN);

        AtlasImage requestItemBand = new AtlasImage(commonAtlas.findRegion("raid_window_requireditem"));
        requestItemBand.setScale(0.7f);
        requiredItemGroup.addActor(requestItemBand);
        PositionUtil.setAnchor(requestItemBand,Align.center,0,0);

        LabelObject requestItemLabel = new LabelObject(LabelObject.FontType.DEFAULT,16,Color.WHITE);
        requiredItemGroup.addActor(requestItemLabel);
        PositionUtil.setAnchor(requestItemLabel,Align.center,0,0);
        requestItemLabel.setText(LocalizeHolder.INSTANCE.getText("reform_required_item"));
        requestItemLabel.setAlignment(Align.center);

        // Four slots in a 2×2 grid, one per possible required item.
        Vector2[] coordinates = {
                new Vector2(-80, -30),
                new Vector2(15, -30),
                new Vector2(-80, -60),
                new Vector2(15, -60)
        };
        // Keyed by item id, so a repeated id keeps only the last count and takes one slot.
        // IntIntMap iterates in hash order, so slots need not follow item1 to item4.
        IntIntMap itemMap = new IntIntMap(4);
        itemMap.put(customDecoModel.custom.item1_id , customDecoModel.custom.item1_num);
        itemMap.put(customDecoModel.custom.item2_id , customDecoModel.custom.item2_num);
        itemMap.put(customDecoModel.custom.item3_id , customDecoModel.custom.item3_num);
        itemMap.put(customDecoModel.custom.item4_id , customDecoModel.custom.item4_num);

        int coordinatesIndex = 0;
        // Ids unknown to ItemHolder are skipped without taking a slot. ItemObject can therefore
        // assume its item exists.
        for(IntIntMap.Entry item: itemMap) {
            if(ItemHolder.INSTANCE.findById(item.key) != null) {
                ItemObject itemObject = new ItemObject(rootStage, item.key, item.value);
                requiredItemGroup.addActor(itemObject);
                PositionUtil.setAnchor(itemObject, Align.center, coordinates[coordinatesIndex].x, coordinates[coordinatesIndex].y);
                coordinatesIndex ++;
            }
        }

        CommonSmallButton decideButton = new CommonSmallButton(rootStage){
            @Override
            public void onClick() {
                balloonClick(customDecoModel);
            }
        };
        infoBalloon.addActor(decideButton);
        PositionUtil.setAnchor(decideButton, Align.bottomRight, -10,20);
        decideButton.setScale(0.65f);
        decideButton.setVisible(customDecoModel.status != ReformManager.CustomDecoStatus.SELECT);

        LabelObject confirmationLabel = new LabelObject(LabelObject.FontType.BOLD,30);
        confirmationLabel.setAlignment(Align.center);
        confirmationLabel.setText(LocalizeHolder.INSTANCE.getText("w_decide"));

        decideButton.imageGroup.addActor(confirmationLabel);
        PositionUtil.setCenter(confirmationLabel, 0, 0);
    }

    /**
     * Checks the shell shortfall first, then, for OPEN entries only, missing items. Each shortage
     * opens a purchase dialog that redraws the balloon after payment. Only when both pass does a
     * confirm dialog take the cost.
     */
    private void balloonClick(final CustomDecoModel customDecoModel) {
        if(!ReformManager.isCompleteCoin(rootStage.gameData, customDecoModel.custom)) {
            ApiCause apiCause = new ApiCause(ApiCause.CauseType.CUSTOM_REFORM, String.format("short crown"));
            int coinValue = customDecoModel.custom.coin_value;
            // For example, an UNLOCK entry with reform_value 300 while holding 120 shells opens
            // the dialog for the missing 180.
            int cost = customDecoModel.status == ReformManager.CustomDecoStatus.UNLOCK ? customDecoModel.custom.reform_value : coinValue;
            ShortShellDialog dialog = new ShortShellDialog(rootStage, farmScene, cost - rootStage.gameData.coreData.shell, apiCause){
                @Override
                protected void afterPaid() {
                    super.afterPaid();
                    refreshInfoBalloon(customDecoModel);
                }
            };
            dialog.showScene(this);
            return;
        } else if(ReformManager.CustomDecoStatus.OPEN == customDecoModel.status) {
            if(!ReformManager.isCompleteReqItem(rootStage.gameData, customDecoModel.custom)) {
                ApiCause apiCause = new ApiCause(ApiCause.CauseType.CUSTOM_REFORM, String.format("short item"));
                // The missing items list is computed twice, once to show and once to price. The
                // dialog's cost is the value WarehouseManager.costOfItems gives to those items.
                ShortItemDialog dialog = new ShortItemDialog(rootStage
                        , farmScene
                        , LocalizeHolder.INSTANCE.getText("reform_text06")
                        , ReformManager.shortItem(rootStage.gameData, customDecoModel.custom)
                        , apiCause
                        , WarehouseManager.costOfItems(ReformManager.shortItem(rootStage.gameData, customDecoModel.custom))) {
                    @Override
                    protected boolean canPay() {
                        return rootStage.gameData.coreData.ruby >= this.cost;
                    }
                    // Without enough rubies it opens the purchase scene and returns; closing that
                    // scene updates the button color to the new balance. With enough, it adds each
                    // missing item, deducts rubies from both the saved data and the status bar,
                    // then redraws the balloon and closes.
                    @Override
                    protected void onClick() {
                        if(!canPay()) {
                            PurchaseScene scene = new PurchaseScene(rootStage, farmScene) {
                                @Override
                                public void closeScene() {
                                    super.closeScene();
                                    refreshButtonLabelColor();
                                }
                            };
                            scene.showScene(this);
                            return;
                        }
                        for(IntIntMap.Entry entry : itemMap) {
                            WarehouseManager.addWarehouse(rootStage.gameData, entry.key, entry.value);
                        }
                        UserDataManager.addRuby(rootStage.gameData, -this.cost, this.cause);
                        farmScene.mainStatus.addRuby(-this.cost);
                        afterPaid();
                        closeScene();
                    }
                    @Override
                    protected void showTitle(String shortMessage) {
                        super.showTitle(LocalizeHolder.INSTANCE.getText("reform_text06", ""));
                        title.setFontScale(title.getFontScaleX() * 0.9f);
                    }
                    @Override
                    protected void showContent(String message) {
                        super.showContent(message);
                        content.setFontScale(content.getFontScaleX() * 0.9f);
                    }
                    @Override
                    protected void afterPaid() {
                        super.afterPaid();
                        refreshInfoBalloon(customDecoModel);
                    }
                };
                dialog.showScene(this);
                return;
            }
        }

        // UNLOCK entries use a different confirmation text from OPEN or other statuses.
        String message = LocalizeHolder.INSTANCE.getText("reform_text05");
        if(customDecoModel.status == ReformManager.CustomDecoStatus.UNLOCK) {
            message = LocalizeHolder.INSTANCE.getText("reform_text07");
        }
        MessageDialog reformFixedDialog = new MessageDialog(rootStage,"",message, true) {
            @Override
            public void onOk() {
                int coinValue = customDecoModel.custom.coin_value;

                // Shells are deducted in the saved data and in the status bar display separately.
                // Both use the same UNLOCK / other cost rule as the balloon.
                UserDataManager.addShell(rootStage.gameData, -(customDecoModel.status == ReformManager.CustomDecoStatus.UNLOCK ? customDecoModel.custom.reform_value : coinValue)  , new ApiCause(ApiCause.CauseType.CUSTOM_REFORM, "custom_id=" + customDecoModel.custom.id));
                farmScene.mainStatus.addShell(-(customDecoModel.status == ReformManager.CustomDecoStatus.UNLOCK ? customDecoModel.custom.reform_value : coinValue));
                // Only OPEN entries consume their required items. Ids unknown to ItemHolder are
                // skipped, matching the balloon's display.
                if(customDecoModel.status == ReformManager.CustomDecoStatus.OPEN) {
                    Item item;
                    item = ItemHolder.INSTANCE.findById(customDecoModel.custom.item1_id);
                    if(item != null) {WarehouseManager.addWarehouse(rootStage.gameData, item.id, -customDecoModel.custom.item1_num);}
                    item = ItemHolder.INSTANCE.findById(customDecoModel.custom.item2_id);
                    if(item != null) {WarehouseManager.addWarehouse(rootStage.gameData, item.id, -customDecoModel.custom.item2_num);}
                    item = ItemHolder.INSTANCE.findById(customDecoModel.custom.item3_id);
                    if(item != null) {WarehouseManager.addWarehouse(rootStage.gameData, item.id, -customDecoModel.custom.item3_num);}
                    item = ItemHolder.INSTANCE.findById(customDecoModel.custom.item4_id);
                    if(item != null) {WarehouseManager.addWarehouse(rootStage.gameData, item.id, -customDecoModel.custom.item4_num);}
                }
                // The reform is recorded and quest progress updated before the effect starts, so
                // skipping the effect does not skip either step.
                ReformManager.set(rootStage.gameData, customDecoModel.custom);

                QuestManager.progressQuestType38(rootStage.gameData);

                startCreateEffect(customDecoModel.custom);
            }
        };
        reformFixedDialog.showScene(this);
    }

    /**
     * Runs the reform show. It hides the page chrome and balloon, slides the bars away, fades the
     * list, then fades in shinchan and hiroshi with their animations. After that it calls
     * finishEffect, unless a tap on the skip area gets there first.
     */
    private void startCreateEffect(final Custom custom) {
        reformCustom = custom;

        isCreateEffect = true;
        // Reuses the balloon's close logic, so the dim layer, added width and list lock are undone
        // before the list fades.
        balloonCloseButton.onClick();

        questionButton.setVisible(false);
        title.setVisible(false);
        closeButton.setVisible(false);
        infoLabel.setVisible(false);
        // The arrows live on contentLayer, not inside the pane, so fading the pane would leave
        // them showing; they are removed instead.
        this.scrollArrows[0].remove();
        this.scrollArrows[1].remove();

        farmScene.mainStatus.setVisible(false);
        effectTouchArea.setTouchable(Touchable.enabled);

        // Actions.addAction finishes at once, so the parallel block only starts the four 1 s
        // animations. The delay(1) waits for them. The same applies to each fade in; counting the
        // delays, finishEffect runs about 6.5 s after the start.
        contentLayer.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.addAction(Actions.moveBy(0,bgTop.getHeight() * bgTop.getScaleX(), 1), bgTop),
                        Actions.addAction(Actions.moveBy(0,-bgDown.getHeight() * bgDown.getScaleX(), 1), bgDown),
                        Actions.addAction(Actions.fadeOut(0.8f, Interpolation.fade), bgBlack),
                        Actions.addAction(Actions.fadeOut(1f, Interpolation.fade), scroll)),
                Actions.delay(1),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shinchan.addAction(shinchanAnimation);
                    }
                }),
                Actions.addAction(Actions.fadeIn(0.5f, Interpolation.fade), shinchan),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        hiroshi.addAction(hiroshiAnimation);
                    }
                }),
                Actions.addAction(Actions.fadeIn(0.5f, Interpolation.fade), hiroshi),
                Actions.delay(5),
                Actions.run(finishEffect(custom))
        ));
    }

    /**
     * Returns the closing step as a Runnable so it can run at the end of the effect or at once
     * from a skip tap. fadeLayer.fade gets afterEffect and underEffect. underEffect plays the
     * house reform effect and then shows the result dialog. afterEffect resets state and closes
     * both scenes.
     */
    private Runnable finishEffect(final Custom custom) {
        if(resultDialog == null) {
            resultDialog = new ReformResultDialog(rootStage, custom);
        }

        return new Runnable() {
            @Override
            public void run() {
                final Runnable underEffect = new Runnable() {
                    @Override
                    public void run() {
                        farmScene.farmLayer.decoLayer.noharaHouseDecoObject.reformEffect(rootStage.gameData, new Runnable() {
                            @Override
                            public void run() {
                                resultDialog.show();
                            }
                        });
                    }
                };
                Runnable afterEffect = new Runnable() {
                    @Override
                    public void run() {
                        // Moves the farm view to tile 35,34 and turns off the close animations of
                        // this scene and the parent. Both scenes then close directly under the
                        // fade.
                        farmScene.scrollToImmediate(35,34,1);
                        isCreateEffect = false;
                        parent.useAnimation = false;
                        useAnimation = false;
                        closeScene();
                        parent.closeScene();

                        // Hands the result dialog to the queue after the scenes close, then stops
                        // all three looping effect sounds, which the forever variants would
                        // otherwise keep playing.
                        resultDialog.showQueue();
                        rootStage.seManager.stop("se/reform_se_01.mp3");
                        rootStage.seManager.stop("se/reform_se_02.mp3");
                        rootStage.seManager.stop("se/reform_se_03.mp3");
                    }
                };
                rootStage.fadeLayer.fade(afterEffect, underEffect);
            }};
    }

    /**
     * Releases the atlas set loaded in the constructor.
     */
    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.REFORM);
    }

    /**
     * One required-item icon with "owned/required" counts. Holding on it shows the item
     * description in a bubble.
     */
    private class ItemObject extends AbstractComponent{
        private final RootStage rootStage;
        private final int itemId;
        private final int request;
        private final int own;

        public ItemObject(RootStage rootStage,int itemId,int request) {
            this.rootStage = rootStage;
            this.itemId = itemId;
            this.request = request;
            // The owned count is read once, when the balloon is built. refreshInfoBalloon rebuilds
            // the balloon to show new counts.
            this.own = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
        }

        @Override
        public void init() {
            GeneralIcon itemIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, itemId,0.5f, false);
            addActor(itemIcon);
            PositionUtil.setAnchor(itemIcon, Align.center, 0, 0);
            itemIcon.setTouchable(Touchable.disabled);

            LabelObject ownedLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
            addActor(ownedLabel);
            PositionUtil.setAnchor(ownedLabel, Align.center, 43, 0);
            ownedLabel.setAlignment(Align.right);

            ownedLabel.setText(String.valueOf(own));
            // The owned number turns to the shortage color only when it is below the required
            // count.
            if(own < request) {
                ownedLabel.setColor(ColorConstants.TEXT_SHORT);
            }
            // Each label is shrunk to its own limit: 25 px for the owned count and 35 px for
            // "/required". The smaller scale is then applied to both so they match.
            if(25 < ownedLabel.getPrefWidth()) {
                ownedLabel.setFontScale(ownedLabel.getFontScaleX() * 25f / ownedLabel.getPrefWidth());
            }

            LabelObject ownLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
            addActor(ownLabel);
            PositionUtil.setAnchor(ownLabel, Align.center, 43, 0);
            ownLabel.setText("/" + request);
            if(35 < ownLabel.getPrefWidth()) {
                ownLabel.setFontScale(ownLabel.getFontScaleX() * 35f / ownLabel.getPrefWidth());
            }

            final BubbleObject balloon = new BubbleObject(rootStage);
            balloon.setVisible(false);
            LabelObject descriptionLabel = new LabelObject(LabelObject.FontType.DEFAULT, 18 , ColorConstants.TEXT_BASIC);
            Item item = ItemHolder.INSTANCE.findById(itemId);
            descriptionLabel.setText(item.getItemDescription(rootStage.gameData.sessionData.lang));
            descriptionLabel.setAlignment(Align.center);
            // The bubble is 40 px larger than the text on each axis, with a minimum height of 80.
            // For example, text 30 px high gives 70, raised to 80.
            float balloonHeight = descriptionLabel.getPrefHeight() + 40;
            balloonHeight = balloonHeight < 80 ? 80 : balloonHeight;
            balloon.setSize(descriptionLabel.getPrefWidth() + 40, balloonHeight);
            addActor(balloon);
            PositionUtil.setAnchor(balloon, Align.center, 25, 100);
            balloon.addActor(descriptionLabel);
            PositionUtil.setAnchor(descriptionLabel, Align.center, 0, 0);

            float minFontScale = ownLabel.getFontScaleX() < ownedLabel.getFontScaleX() ? ownLabel.getFontScaleX() : ownedLabel.getFontScaleX();
            ownedLabel.setFontScale(minFontScale);
            ownLabel.setFontScale(minFontScale);

            Group touchArea = new Group();
            touchArea.setSize(90, 30);
            addActor(touchArea);
            PositionUtil.setAnchor(touchArea, Align.left, -10, 0);
            // Press shows the bubble and release hides it. Only the first pointer counts, and the
            // shared flag stops a second icon's bubble from opening while one is shown.
            touchArea.addListener(new ActorGestureListener(){
                @Override
                public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchDown(event, x, y, pointer, button);
                    if(event.getPointer() > 0) {return;}
                    if(isShowItemBalloon) {return;}
                    balloon.setVisible(true);
                    isShowItemBalloon = true;
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    if(!isShowItemBalloon) {return;}
                    balloon.setVisible(false);
                    isShowItemBalloon = false;
                }
            });
        }
    }
}
