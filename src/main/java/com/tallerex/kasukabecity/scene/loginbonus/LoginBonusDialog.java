/*
 * Shows the login bonus as an animated scene, granting today's reward in the constructor before
 * anything is drawn. init lays out every reward of today's sheet on fixed slots.
 * onShowAnimationComplete then walks two WalkChara actors from the previous slot to today's. When
 * they arrive, the current RewardItem rises, ActionKamen flies off and BuriBuriZaemon appears, and
 * showDialog opens ResultPopup. ResultPopup's OK opens NextPopup for the following reward, whose
 * OK closes everything, while a tap on the dialog calls skip to jump the actors to their end
 * state. The do* flags are shared with the inner classes so each step runs at most once, whichever
 * path reaches it first.
 */
package com.tallerex.kasukabecity.scene.loginbonus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.AtlasImageAnimationComponent;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.component.effect.HaloEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.AnimationChara;
import com.tallerex.kasukabecity.entity.staticdata.AnimationCharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.LoginBonus;
import com.tallerex.kasukabecity.entity.staticdata.LoginBonusHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.ShadowUtils;

/**
 * Scene owning the board, its animated actors and the two result popups, which are all inner
 * classes so they can read the shared atlases, slots and flags.
 */
public class LoginBonusDialog extends SceneObject {

    /**
     * Root group of the board, sized to the scaled background so the anchors of its children are
     * measured against the visible frame.
     */
    public final Group window = new Group();
    private TextureAtlas atlas;
    private TextureAtlas atlas32;

    /**
     * Slot in Position where today's reward sits, set in init as one past that reward's position
     * in its sheet; the characters start at currentIndex - 1 and end at currentIndex.
     */
    private int currentIndex = 0;
    private WalkChara shinchan;
    private WalkChara shiro;
    private HaloEffectObject effectObject;
    private BuriBuriZaemon buriburi;
    private ActionKamen actionKamen;
    private RewardItem currentItem;

    /**
     * These flags are set once and never cleared, so a second call of highUp, jumpBuriBuri,
     * outWindow or the popup Runnable from skip or from the normal callback chain returns at once.
     */
    private boolean doRewardItemHighUp;
    private boolean doJumpBuriBuri;
    private boolean doOutWindow;
    private boolean doShowDialog;

    /**
     * Makes skip a one-shot: later taps return at once.
     */
    private boolean doSkip;

    /**
     * Today's reward, picked from the last received id and already granted by the time init runs.
     */
    private final LoginBonus loginBonus;

    /**
     * Board slots in window coordinates. Slot 0 is only a start point for the characters on the
     * first day, and slots 1 to 7 hold the sheet's rewards, alternating between a high row (y near
     * 280) and a low row (y 150).
     */
    private final Vector2[] Position = {
            new Vector2(0, 275),
            new Vector2(140, 280),
            new Vector2(220, 150),
            new Vector2(330, 280),
            new Vector2(420, 150),
            new Vector2(510, 280),
            new Vector2(620, 150),
            new Vector2(700, 280)
    };
    /**
     * Offsets added to a slot to place each character relative to the reward there; the same
     * offsets are used for the start slot, the walk target and the skip position.
     */
    private final Vector2 SHINCHAN_POSITION = new Vector2(20, 80);
    private final Vector2 SHIRO_POSITION = new Vector2(-15, 60);

    /**
     * Loads the atlases and grants the reward before the scene is shown, so the grant is already
     * recorded when the animation starts, whether it is later skipped or not.
     */
    public LoginBonusDialog(RootStage rootStage) {
        super(rootStage);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LOGIN_BONUS);
        // The bonus shown is the one following the last received id, so a repeated construction
        // after the grant advances to the next entry.
        loginBonus = LoginBonusManager.nextLoginBonus(rootStage.gameData.userData.login_bonus_data.last_login_bonus_id);
        LoginBonusManager.receiveReward(rootStage.gameData, loginBonus);
    }

    @Override
    protected void init(Group appearGroup) {
        // Blocks until the queued atlases are loaded, because AssetManager.get throws for an asset
        // that is not loaded yet.
        rootStage.assetManager.finishLoading();
        atlas = rootStage.assetManager.get("image/login_bonus.txt", TextureAtlas.class);
        atlas32 = rootStage.assetManager.get("image/login_bonus32.txt", TextureAtlas.class);

        rootStage.seManager.play("se/login_bonus.mp3");

        AtlasImage img = new AtlasImage(rootStage.assetManager.get("image/login_bonus.txt", TextureAtlas.class).findRegion("login_bonus_pop"));
        img.setScale(1.125f);
        // Uses the scaled size: at scale 1.125 a 600-wide region gives a window 675 wide, and the
        // corner anchors below depend on it.
        window.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
        appearGroup.addActor(window);
        PositionUtil.setCenter(window, 0, -35);

        window.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        actionKamen = new ActionKamen();
        window.addActor(actionKamen);
        PositionUtil.setAnchor(actionKamen, Align.topRight, -37, -85);

        AtlasImage loginBonusText = new AtlasImage(atlas.findRegion("login_bonus_text"));
        window.addActor(loginBonusText);
        PositionUtil.setAnchor(loginBonusText, Align.center, 0, 240);
        loginBonusText.setScale(1.18f);

        AtlasImage kira1 = new AtlasImage(atlas.findRegion("login_bonus_kira-1"));
        window.addActor(kira1);
        PositionUtil.setAnchor(kira1, Align.topLeft, 20, 47);
        kira1.setScale(1.13f);

        AtlasImage kira2 = new AtlasImage(atlas.findRegion("login_bonus_kira-1"));
        window.addActor(kira2);
        PositionUtil.setAnchor(kira2, Align.topRight, -20, 47);
        // The second sparkle reuses the left sprite mirrored, so the two top corners match; the
        // bottom pair does the same.
        kira2.setFlip(true);
        kira2.setScale(1.13f);

        AtlasImage kira3 = new AtlasImage(atlas.findRegion("login_bonus_kira-2"));
        window.addActor(kira3);
        PositionUtil.setAnchor(kira3, Align.bottomLeft, 5, 0);
        kira3.setScale(1.13f);

        AtlasImage kira4 = new AtlasImage(atlas.findRegion("login_bonus_kira-2"));
        window.addActor(kira4);
        PositionUtil.setAnchor(kira4, Align.bottomRight, -5, 0);
        kira4.setFlip(true);
        kira4.setScale(1.13f);

        // items after today's reward are visible, earlier ones are hidden
        boolean foundCurrent = false;
        int index = 0;
        // The loop variable shadows the field: this.loginBonus is today's reward and loginBonus is
        // the sheet entry being placed.
        for (LoginBonus loginBonus : LoginBonusHolder.INSTANCE.findBySheetCode(this.loginBonus.sheet_code)) {
            RewardItem rewardItem = new RewardItem(loginBonus);
            // The current entry is kept aside and added last, after the characters, so it draws
            // above them.
            if (this.loginBonus.id == loginBonus.id) {
                currentItem = rewardItem;
                // Entry index i maps to slot i + 1, so the first entry gives currentIndex 1 and
                // the third gives 3.
                currentIndex = index + 1;
                foundCurrent = true;
            } else {
                window.addActor(rewardItem);
                // Example: the entry at index 3 lands on Position[4] = (420, 150).
                rewardItem.setPosition(Position[index + 1].x, Position[index + 1].y);
                rewardItem.setVisible(foundCurrent);
            }
            index++;
        }

        // Added before the characters so the halo draws behind them, and hidden until highUp
        // places and shows it.
        effectObject = new HaloEffectObject(rootStage);
        window.addActor(effectObject);
        effectObject.setVisible(false);

        shinchan = new WalkChara(200101, "mask_200101-1-1");
        // The mask walk is built only after the loop, because its final moveTo reads currentIndex
        // when the Action is created.
        shinchan.setWalkMask(shinchanMaskWalk());
        window.addActor(shinchan);
        // Example with currentIndex 3: the start is Position[2] + (20, 80) = (240, 230), and the
        // walk ends at Position[3] + (20, 80) = (350, 360).
        shinchan.setPosition(Position[currentIndex - 1].x + SHINCHAN_POSITION.x, Position[currentIndex - 1].y + SHINCHAN_POSITION.y);

        shiro = new WalkChara(200501, "mask_200501-1-3");
        shiro.setWalkMask(shiroMaskWalk());
        window.addActor(shiro);
        shiro.setPosition(Position[currentIndex - 1].x + SHIRO_POSITION.x, Position[currentIndex - 1].y + SHIRO_POSITION.y);
        // On the first day shiro starts hidden and is shown partway through shiroMaskWalk.
        shiro.setVisible(currentIndex == 1 ? false : true);

        buriburi = new BuriBuriZaemon();
        window.addActor(buriburi);
        PositionUtil.setAnchor(buriburi, Align.bottomRight, -107, 55);

        // Added after everything else so today's reward is drawn on top, including over the halo.
        window.addActor(currentItem);
        currentItem.setPosition(Position[currentIndex].x, Position[currentIndex].y);

        // A tap anywhere on the scene fast-forwards the sequence; skip ignores every tap after the
        // first.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                skip();
            }
        });
    }

    /**
     * Brings the scene to its end state from any point of the animation. Steps already done are
     * left alone because of the shared flags, and the characters are always snapped to the target
     * slot smiling.
     */
    private void skip() {
        if (doSkip) {
            return;
        }
        doSkip = true;
        if (!doShowDialog) {
            // Runs the popup Runnable directly. Its own doShowDialog check still applies, but the
            // check here avoids building a Runnable that would return at once.
            showDialog().run();
        }
        if (!doJumpBuriBuri) {
            buriburi.jumpBuriBuri();
        }
        if (!doRewardItemHighUp) {
            // The callback is empty because skip has already opened the popup and started the jump
            // itself.
            currentItem.highUp(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        if (!doOutWindow) {
            // Drops the floating loop before leaving. outWindow starts from the current x, so the
            // exit begins wherever the float left the actor.
            actionKamen.clearActions();
            actionKamen.outWindow();
        }

        // Clearing actions cancels the walk and its completion Runnable, so the normal chain
        // (outWindow, highUp, setSmile) does not start from the characters afterwards.
        shinchan.clearActions();
        shinchan.setPosition(Position[currentIndex].x + SHINCHAN_POSITION.x, Position[currentIndex].y + SHINCHAN_POSITION.y);
        shinchan.setType(CHARA_TYPE.SMILE);

        shiro.clearActions();
        // Needed for the first day, where shiro is hidden until its mask walk would have revealed
        // it.
        shiro.setVisible(true);
        shiro.setPosition(Position[currentIndex].x + SHIRO_POSITION.x, Position[currentIndex].y + SHIRO_POSITION.y);
        shiro.setType(CHARA_TYPE.SMILE);

        // Stops sounds that may still be playing from the cut-off walk or item pop.
        rootStage.seManager.stop("se/gacha_pop1.mp3");
        rootStage.seManager.stop("se/login_walk.mp3");
    }

    /**
     * Starts the normal sequence once the scene's appear animation has finished, with the
     * characters and ActionKamen moving at the same time.
     */
    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        actionKamen.straight();
        // Only shinchan's arrival drives the rest of the chain; shiro's callback is empty, so it
        // arrives on its own timing.
        shinchan.walk(SHINCHAN_POSITION, new Runnable() {
            @Override
            public void run() {
                actionKamen.outWindow();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        showDialog().run();
                        buriburi.jumpBuriBuri();
                    }
                };

                // highUp takes 0.3 + 0.2 + 0.2 + 2.5 = 3.2 seconds before the popup Runnable.
                // showBuriburi shows its image after 1 + 0.4 = 1.4 seconds, so BuriBuriZaemon is
                // visible well before the jump begins.
                currentItem.highUp(runnable);
                shinchan.setSmile();
                shiro.setSmile();
                buriburi.showBuriburi();
            }
        });
        shiro.walk(SHIRO_POSITION, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Pairs with the atlas load in the constructor.
     */
    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LOGIN_BONUS);
    }

    /**
     * Left empty so the back key does nothing while the animation plays; the popups handle back
     * themselves.
     */
    @Override
    protected void onBack() {
    }

    /**
     * Returns a new Runnable each time; the check is on the shared flag at run time, so whichever
     * caller runs first opens the single ResultPopup.
     */
    private Runnable showDialog() {
        return new Runnable() {
            @Override
            public void run() {
                if (doShowDialog) {
                    return;
                }
                doShowDialog = true;

                ResultPopup resultPopup = new ResultPopup(rootStage, loginBonus);
                // Shown with this dialog as its parent, so the popup stacks over the board rather
                // than replacing it.
                resultPopup.showScene(LoginBonusDialog.this);
            }
        };
    }

    /**
     * First-day walk for shinchan: two 15-pixel steps of 0.1 seconds that swap mask frames, a
     * switch to the ADVANCE animation, then a 0.8-second move to the target. The whole walk takes
     * 1.0 second instead of the 1.5 seconds of a normal walk.
     */
    private Action shinchanMaskWalk() {
        return Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shinchan.maskCharaImage.updateAtlasRegion(atlas32.findRegion("mask_200101-1-2"));
                    }
                }),
                Actions.moveBy(15, 0, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shinchan.maskCharaImage.updateAtlasRegion(atlas32.findRegion("mask_200101-1-3"));
                    }
                }),
                Actions.moveBy(15, 0, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // From here on the character shows the walking animation instead of the
                        // mask frames.
                        shinchan.setType(CHARA_TYPE.ADVANCE);
                    }
                }),
                Actions.moveTo(Position[currentIndex].x + SHINCHAN_POSITION.x, Position[currentIndex].y + SHINCHAN_POSITION.y, 0.8f)
        );
    }

    /**
     * First-day walk for shiro: after 0.1 seconds it jumps 30 pixels with no duration while still
     * hidden, appears, takes two timed 15-pixel steps, then moves to the target over 0.8 seconds.
     */
    private Action shiroMaskWalk() {
        return Actions.sequence(
                Actions.delay(0.1f),
                Actions.moveBy(30, 0),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Reveals shiro, which init hid on the first day.
                        shiro.setVisible(true);
                    }
                }),
                Actions.moveBy(15, 0, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // This frame is read from atlas only, unlike the mask frames of shinchan,
                        // which come from atlas32.
                        shiro.maskCharaImage.updateAtlasRegion(atlas.findRegion("mask_200501-1-4"));
                    }
                }),
                Actions.moveBy(15, 0, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shiro.setType(CHARA_TYPE.ADVANCE);
                    }
                }),
                Actions.moveTo(Position[currentIndex].x + SHIRO_POSITION.x, Position[currentIndex].y + SHIRO_POSITION.y, 0.8f)
        );
    }

    /**
     * Poses a WalkChara can show; setType keeps exactly one matching image visible.
     */
    private enum CHARA_TYPE {
        MASK,
        ADVANCE,
        REVERSE,
        SMILE,
        STANDING,
        ;
    }

    /**
     * Character built from five stacked images centred on the same point, one per pose, with
     * setType choosing the one that is visible.
     */
    private class WalkChara extends AbstractComponent {

        private final int charaId;
        private AtlasImage maskCharaImage;
        private AtlasImageAnimationComponent advanceCharaImage;
        private AtlasImageAnimationComponent reverseCharaImage;
        private AtlasImageAnimationComponent smileCharaImage;
        private AtlasImage standingCharaImage;

        private CHARA_TYPE type;
        /**
         * Sequence used by walk instead of a plain move, but only while the pose is MASK.
         */
        private Action walkMask;
        private String maskImageName;

        public WalkChara(int charaId, String maskImageName) {
            this.charaId = charaId;
            this.maskImageName = maskImageName;
        }

        public void setWalkMask(Action walkMask) {
            this.walkMask = walkMask;
        }

        @Override
        public void init() {
            // The region is looked up in atlas32 first and falls back to atlas when atlas32 has no
            // region of that name.
            TextureAtlas.AtlasRegion maskRegion = atlas32.findRegion(maskImageName) != null ? atlas32.findRegion(maskImageName) : atlas.findRegion(maskImageName);
            addActor(maskCharaImage = new AtlasImage(maskRegion));
            PositionUtil.setAnchor(maskCharaImage, Align.center, 0, 0);

            // Animation ids 1, 4 and 602 fill the advance, reverse and smile poses.
            addActor(advanceCharaImage = createAnimationComponent(AnimationCharaHolder.INSTANCE.findAnimation(charaId, 1)));
            PositionUtil.setAnchor(advanceCharaImage, Align.center, 0, 0);

            addActor(reverseCharaImage = createAnimationComponent(AnimationCharaHolder.INSTANCE.findAnimation(charaId, 4)));
            PositionUtil.setAnchor(reverseCharaImage, Align.center, 0, 0);

            addActor(smileCharaImage = createAnimationComponent(AnimationCharaHolder.INSTANCE.findAnimation(charaId, 602)));
            PositionUtil.setAnchor(smileCharaImage, Align.center, 0, 0);

            // Standing frame by name, with the same atlas32-then-atlas fallback.
            TextureAtlas.AtlasRegion standingRegion = atlas32.findRegion(charaId + "-6-1") != null ? atlas32.findRegion(charaId + "-6-1") : atlas.findRegion(charaId + "-6-1");
            addActor(standingCharaImage = new AtlasImage(standingRegion));
            PositionUtil.setAnchor(standingCharaImage, Align.center, 0, 0);

            // The starting pose depends on today's slot: MASK on the first day, ADVANCE when
            // currentIndex is even, REVERSE when it is odd. For example, 3 gives REVERSE.
            if (currentIndex == 1) {
                setType(CHARA_TYPE.MASK);
            } else if (currentIndex % 2 == 0) {
                setType(CHARA_TYPE.ADVANCE);
            } else {
                setType(CHARA_TYPE.REVERSE);
            }
        }

        /**
         * Builds a frame animation from the layer list of an AnimationChara, naming each frame
         * from the character id, animation id and layer.
         */
        private AtlasImageAnimationComponent createAnimationComponent(AnimationChara animationChara) {
            Array<TextureAtlas.AtlasRegion> regions = new Array<TextureAtlas.AtlasRegion>();
            FloatArray speeds = new FloatArray();
            for (int layerIndex : animationChara.layer1) {
                TextureAtlas.AtlasRegion region = atlas32.findRegion(this.charaId + "-" + animationChara.animation_id + "-" + layerIndex);
                if (region == null) {
                    region = atlas.findRegion(this.charaId + "-" + animationChara.animation_id + "-" + layerIndex);
                }
                // A layer found in neither atlas is dropped, so regions and speeds stay the same
                // length; with no frames found the component gets an empty list.
                if (region != null) {
                    regions.add(region);
                    // Every frame gets the same duration, with speed converted from milliseconds
                    // to seconds: 100 becomes 0.1.
                    speeds.add(animationChara.speed / 1000f);
                }
            }
            return new AtlasImageAnimationComponent(regions, speeds.items);
        }

        /**
         * Hides all five images first so that a pose change never leaves two visible; the switch
         * covers every CHARA_TYPE value.
         */
        private void setType(CHARA_TYPE type) {
            this.type = type;
            maskCharaImage.setVisible(false);
            advanceCharaImage.setVisible(false);
            reverseCharaImage.setVisible(false);
            smileCharaImage.setVisible(false);
            standingCharaImage.setVisible(false);

            switch (type) {
                case MASK:
                    maskCharaImage.setVisible(true);
                    break;
                case ADVANCE:
                    advanceCharaImage.setVisible(true);
                    break;
                case REVERSE:
                    reverseCharaImage.setVisible(true);
                    break;
                case SMILE:
                    smileCharaImage.setVisible(true);
                    break;
                case STANDING:
                    standingCharaImage.setVisible(true);
                    break;
            }
        }

        /**
         * Shows the standing frame for 0.2 seconds before switching to the smile loop. Both
         * characters call this, so the voice is started once per character.
         */
        private void setSmile() {
            addAction(Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setType(CHARA_TYPE.STANDING);
                        }
                    }),
                    Actions.delay(0.2f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setType(CHARA_TYPE.SMILE);
                            LoginBonusDialog.this.rootStage.voiceManager.play("voice/shinchan_1154.mp3");
                        }
                    })
            ));
        }

        /**
         * Plays the walk sound, then moves to slot currentIndex plus the given offset and runs the
         * Runnable at the end.
         */
        private void walk(Vector2 vec, Runnable runnable) {
            LoginBonusDialog.this.rootStage.seManager.play("se/login_walk.mp3");
            // The mask walk is used only when one was set and the pose is still MASK, which init
            // chooses only for currentIndex 1. Every other day uses a plain 1.5-second move.
            if (walkMask == null || type != CHARA_TYPE.MASK) {
                addAction(Actions.sequence(
                        Actions.moveTo(Position[currentIndex].x + vec.x, Position[currentIndex].y + vec.y, 1.5f),
                        Actions.run(runnable)
                ));
            } else {
                addAction(Actions.sequence(
                        walkMask,
                        Actions.run(runnable)
                ));
            }
        }
    }

    /**
     * Icon and count label for one sheet entry; only the current entry is ever animated by highUp.
     */
    private class RewardItem extends AbstractComponent {
        private final LoginBonus loginBonus;
        private GeneralIcon icon;
        private LabelObject count;

        public RewardItem(LoginBonus loginBonus) {
            this.loginBonus = loginBonus;
        }

        @Override
        public void init() {
            GeneralIcon.IconType iconType = LoginBonusManager.getGeneralIconType(loginBonus);
            addActor(icon = new GeneralIcon(LoginBonusDialog.this.rootStage, iconType, loginBonus.reward_code, 1.1f, true));
            PositionUtil.setAnchor(icon, Align.center, 0, 0);
            addActor(count = new LabelObject(LabelObject.FontType.BOLD, 20, ColorConstants.TEXT_BASIC, Color.WHITE, LabelObject.BorderType.LIGHT));
            // The count sits 30 right and 30 below the centre, over the icon's lower-right corner.
            PositionUtil.setAnchor(count, Align.center, 30, -30);
            count.setText("x" + loginBonus.reward_value);
            count.setAlignment(Align.left);
        }

        /**
         * Hides the count, squashes the icon and springs it 115 pixels up, then shows the halo. It
         * settles 5 pixels, waits 2.5 seconds and runs the Runnable.
         */
        private void highUp(final Runnable runnable) {
            // The check uses the dialog-wide flag, so a second call from skip or the normal chain
            // does nothing, and its Runnable is dropped.
            if (doRewardItemHighUp) {
                return;
            }
            count.setVisible(false);
            // With the origin at the bottom, the 1.1 by 0.9 squash keeps the icon's base in place,
            // so it looks pressed down before the jump.
            icon.setOrigin(Align.bottom);
            doRewardItemHighUp = true;
            icon.addAction(Actions.sequence(
                    Actions.scaleTo(1.1f, 0.9f, 0.3f),
                    Actions.parallel(
                            Actions.scaleTo(1.1f, 1.1f, 0.2f),
                            Actions.moveBy(0, 115, 0.2f, Interpolation.circle)
                    ),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            effectObject.setScale(0.2f);
                            // Positions the halo from this item's own x and y. At scale 0.2, x
                            // becomes getX() minus 0.4 of the halo's width minus 90, and y becomes
                            // getY() minus 0.4 of its height plus 20.
                            effectObject.setPosition(
                                    getX() - effectObject.getWidth() * (1 - effectObject.getScaleX()) / 2 - 90,
                                    getY() - effectObject.getHeight() * (1 - effectObject.getScaleY()) / 2 + 20
                            );
                            effectObject.setVisible(true);

                            LoginBonusDialog.this.rootStage.seManager.play("se/gacha_pop1.mp3");

                            // The origin is moved to the centre after positioning, so any later
                            // scaling of the halo grows around its middle.
                            effectObject.setOrigin(Align.center);
                        }
                    }),
                    Actions.moveBy(0, -5, 0.2f, Interpolation.swing),
                    Actions.delay(2.5f),
                    Actions.run(runnable)
            ));

        }
    }

    /**
     * Leaf sprite that idles until showBuriburi reveals a hidden figure, which jumpBuriBuri then
     * loops between two frames.
     */
    private class BuriBuriZaemon extends AbstractComponent {

        AtlasImage buriburi;
        AtlasImage leaf;

        @Override
        public void init() {
            buriburi = new AtlasImage(atlas.findRegion("login_bonus_buriburi-1"));
            buriburi.setScale(buriburi.getScaleX() * 1.25f);
            addActor(buriburi);
            PositionUtil.setAnchor(buriburi, Align.center, 10, 60);
            // Hidden at first; showBuriburi or jumpBuriBuri makes it visible.
            buriburi.setVisible(false);

            leaf = new AtlasImage(atlas.findRegion("login_bonus_leaf-1"));
            leaf.setScale(leaf.getScaleX() * 1.125f);
            addActor(leaf);
            PositionUtil.setAnchor(leaf, Align.center, 0, 0);
            // Idle loop of 0.5 seconds wait plus one leaf() of 0.4 seconds, repeating every 0.9
            // seconds until another call clears it.
            addAction(Actions.forever(Actions.delay(0.5f, leaf())));
        }

        /**
         * Two flips between the leaf frames at 0.1 seconds each, 0.4 seconds in all; a fresh
         * Action is built per call because one Action instance runs on only one actor at a time.
         */
        private Action leaf() {
            return Actions.repeat(2, Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            leaf.updateAtlasRegion(atlas.findRegion("login_bonus_leaf-2"));
                        }
                    }),
                    Actions.delay(0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            leaf.updateAtlasRegion(atlas.findRegion("login_bonus_leaf-1"));
                        }
                    }),
                    Actions.delay(0.1f)
            ));
        }

        private void showBuriburi() {
            // Stops the idle leaf loop so the shake and the reveal are not mixed with it.
            clearActions();
            addAction(Actions.sequence(
                    Actions.delay(1),
                    leaf(),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            buriburi.setVisible(true);
                        }
                    })
            ));
        }

        /**
         * Starts the jump loop. It can interrupt showBuriburi, and it sets the figure visible
         * itself, so it also works when the reveal had not run yet.
         */
        private void jumpBuriBuri() {
            if (doJumpBuriBuri) {
                return;
            }
            // Cancels a pending showBuriburi reveal as well as the idle loop.
            clearActions();
            doJumpBuriBuri = true;
            addAction(Actions.sequence(
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    buriburi.setVisible(false);
                                }
                            }),
                            Actions.delay(0.05f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // After a 0.05-second blink the figure shows the second frame,
                                    // then loops between the fourth and third frames every 0.1
                                    // seconds until the scene closes.
                                    buriburi.setVisible(true);
                                    buriburi.updateAtlasRegion(atlas.findRegion("login_bonus_buriburi-2"));
                                }
                            }),
                            Actions.delay(0.05f),
                            Actions.forever(
                                    Actions.sequence(
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    buriburi.setVisible(true);
                                                    buriburi.updateAtlasRegion(atlas.findRegion("login_bonus_buriburi-4"));
                                                }
                                            }),
                                            Actions.delay(0.1f),
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    buriburi.updateAtlasRegion(atlas.findRegion("login_bonus_buriburi-3"));
                                                }
                                            }),
                                            Actions.delay(0.1f)
                                    )
                            )
                    )
            );
        }
    }

    /**
     * Figure drawn with a drop shadow that dashes in, floats in place and flies out of the window.
     */
    private class ActionKamen extends AbstractComponent {
        AtlasImage image;

        @Override
        public void init() {
            image = new AtlasImage(atlas.findRegion("login_bonus_kamen-0")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn first so the image covers it, at 0.4 alpha and offset 5
                    // right and 5 down.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            image.setScale(image.getScaleX() * 1.2f);
            addActor(image);
            PositionUtil.setAnchor(image, Align.center, 0, 0);
        }

        /**
         * Jumps 140 left with no duration, swaps the frame, slides 200 more left and 5 down over
         * 0.5 seconds, then floats until outWindow clears it.
         */
        private void straight() {
            addAction(Actions.sequence(
                            Actions.moveBy(-140, 0, 0),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    image.updateAtlasRegion(atlas.findRegion("login_bonus_kamen-1"));
                                }
                            }),
                            Actions.moveBy(-200, -5, 0.5f),
                            Actions.forever(floating())
                    )
            );
        }

        /**
         * Four instant hops with 0.15-second pauses whose moves sum to zero on both axes: x is 15
         * + 10 - 15 - 10 and y is 5 - 5 - 5 + 5. Each 0.6-second cycle ends where it began, so the
         * loop never drifts.
         */
        private Action floating() {
            return Actions.sequence(
                    Actions.moveBy(15, 5),
                    Actions.delay(0.15f),
                    Actions.moveBy(10, -5),
                    Actions.delay(0.15f),
                    Actions.moveBy(-15, -5),
                    Actions.delay(0.15f),
                    Actions.moveBy(-10, 5),
                    Actions.delay(0.15f)
            );
        }

        /**
         * Flies the figure to the upper left and then hides it by setting alpha to 0 at once. The
         * guard makes a second call, from skip or the walk callback, do nothing.
         */
        private void outWindow() {
            if (doOutWindow) {
                return;
            }
            doOutWindow = true;
            // Stops the float loop. The target x is read from the position at the moment of this
            // call, so it lands 200 left of wherever the float had moved it.
            clearActions();
            addAction(Actions.sequence(
                    Actions.delay(0.2f),
                    Actions.moveTo(getX() - 200, 470, 1.4f, Interpolation.pow2),
                    Actions.fadeOut(0)
            ));
        }
    }

    //-------------------------------------------------------------------------
    // ポップアップ
    //-------------------------------------------------------------------------
    private class ResultPopup extends CommonWindow {
        /**
         * okButton is stored so onBack can reuse its click handler.
         */
        private CommonSmallButton okButton;
        private LoginBonus loginBonus;

        /**
         * Keeps the reward given to it, which is the dialog's loginBonus when opened from
         * showDialog.
         */
        public ResultPopup(RootStage rootStage, LoginBonus loginBonus) {
            super(rootStage, true);
            this.loginBonus = loginBonus;
        }

        @Override
        protected void init(Group appearGroup) {
            // The base window is built first so window exists before it is scaled and filled.
            super.init(appearGroup);

            window.setScale(window.getScaleX() * 0.9f);
            rootStage.voiceManager.play("voice/shinchan_1131.mp3");
            // Hidden so the OK button is the only way forward.
            hideCloseButton();

            {
                LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 34, ColorConstants.TEXT_BASIC);
                window.addActor(label);
                PositionUtil.setAnchor(label, Align.top, 0, -60);
                label.setText(LocalizeHolder.INSTANCE.getText("login_bonus_text3"));
                label.setAlignment(Align.center);
            }

            {
                GeneralIcon.IconType iconType = LoginBonusManager.getGeneralIconType(loginBonus);
                GeneralIcon generalIcon = new GeneralIcon(rootStage, iconType, loginBonus.reward_code, 1.2f, true);
                window.addActor(generalIcon);
                PositionUtil.setAnchor(generalIcon, Align.center, -20, 50);
            }

            {
                LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 26, ColorConstants.TEXT_BASIC, Color.WHITE, LabelObject.BorderType.LIGHT);
                window.addActor(label);
                PositionUtil.setAnchor(label, Align.center, 50, 20);
                label.setText("x" + loginBonus.reward_value);
                label.setAlignment(Align.left);
            }

            {
                LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 28, ColorConstants.TEXT_BASIC);
                window.addActor(label);
                PositionUtil.setAnchor(label, Align.center, 0, -50);
                label.setText(LocalizeHolder.INSTANCE.getText("login_bonus_text4"));
                label.setAlignment(Align.center);
            }

            // OK replaces this popup with NextPopup, previewing the bonus after the one just
            // received.
            okButton = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    // Turning off the animation closes this popup at once, before NextPopup is
                    // shown over the dialog.
                    ResultPopup.this.useAnimation = false;
                    ResultPopup.this.closeScene();

                    // Uses the same lookup the constructor used, but keyed on this reward's id, so
                    // it gives the entry that follows today's.
                    NextPopup nextPopup = new NextPopup(rootStage, LoginBonusManager.nextLoginBonus(ResultPopup.this.loginBonus.id));
                    nextPopup.showScene(LoginBonusDialog.this);
                }
            };
            window.addActor(okButton);
            okButton.setScale(0.66f);
            PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);

            LabelObject ok = new LabelObject(LabelObject.FontType.BOLD, 34);
            ok.setAlignment(Align.center);
            ok.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""));
            okButton.imageGroup.addActor(ok);
            PositionUtil.setCenter(ok, 0, 0);
        }

        @Override
        protected void onBack() {
            // The back key acts the same as OK, so the chain cannot be left halfway.
            okButton.onClick();
        }
    }

    //-------------------------------------------------------------------------
    // ポップアップ
    //-------------------------------------------------------------------------
    private class NextPopup extends CommonWindow {
        /**
         * Last popup of the chain; it shows the next day's reward and closes the whole scene.
         */
        private CommonSmallButton okButton;
        private LoginBonus loginBonus;

        /**
         * The reward shown here is the one ResultPopup looked up as following today's.
         */
        public NextPopup(RootStage rootStage, LoginBonus loginBonus) {
            super(rootStage, true);
            this.loginBonus = loginBonus;
        }

        @Override
        protected void init(Group appearGroup) {
            super.init(appearGroup);

            window.setScale(window.getScaleX() * 0.9f);
            // Hidden so that OK, or back which calls it, is the only way out.
            hideCloseButton();

            {
                LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 34, ColorConstants.TEXT_BASIC);
                window.addActor(label);
                PositionUtil.setAnchor(label, Align.top, 0, -60);
                label.setText(LocalizeHolder.INSTANCE.getText("login_bonus_text5"));
                label.setAlignment(Align.center);
            }

            {
                GeneralIcon.IconType iconType = LoginBonusManager.getGeneralIconType(loginBonus);
                GeneralIcon generalIcon = new GeneralIcon(rootStage, iconType, loginBonus.reward_code, 1.2f, true);
                window.addActor(generalIcon);
                PositionUtil.setAnchor(generalIcon, Align.center, -20, 50);
            }

            {
                LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 26, ColorConstants.TEXT_BASIC, Color.WHITE, LabelObject.BorderType.LIGHT);
                window.addActor(label);
                PositionUtil.setAnchor(label, Align.center, 50, 20);
                label.setText("x" + loginBonus.reward_value);
                label.setAlignment(Align.left);
            }

            {
                LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 28, ColorConstants.TEXT_BASIC);
                window.addActor(label);
                PositionUtil.setAnchor(label, Align.center, 0, -50);
                label.setText(LocalizeHolder.INSTANCE.getText("login_bonus_text6"));
                label.setAlignment(Align.center);
            }

            // The OK button is scaled to 0.66 and anchored 50 above the bottom, matching
            // ResultPopup so the two popups line up.
            okButton = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    // Closes both this popup and the login bonus dialog beneath it. This is the
                    // only place the dialog closes itself. The popup closes at once, so it leaves
                    // the back stack before the dialog does.
                    NextPopup.this.useAnimation = false;
                    NextPopup.this.closeScene();
                    LoginBonusDialog.this.closeScene();
                }
            };
            window.addActor(okButton);
            okButton.setScale(0.66f);
            PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);

            LabelObject ok = new LabelObject(LabelObject.FontType.BOLD, 34);
            ok.setAlignment(Align.center);
            ok.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""));
            okButton.imageGroup.addActor(ok);
            PositionUtil.setCenter(ok, 0, 0);
        }

        @Override
        protected void onBack() {
            // The back key runs the OK handler, closing both the popup and the dialog.
            okButton.onClick();
        }
    }
}
