/*
 * Draws the boss of the current battle and runs its visual reactions: hit shakes, the weak-point
 * warning blink, weak-point change and skill effects, fever and assist modes, tutorial tap markers
 * and the death sequence. The boss entry looked up in the constructor supplies the image path and
 * a per-effect offset table. init loads the texture synchronously and builds each effect actor
 * hidden, and the other methods expect it to have run. The boss image and its two shader-tinted
 * copies share bossGroup so that shakes move them together. mode, weakSkillEnabled and the running
 * actions are the state the public methods change.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.SsImage;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.BossHit;
import com.tallerex.kasukabecity.entity.staticdata.BossHitHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ssplayer.SsAnimation;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class BattleBoss extends AbstractComponent {
    private final AssetManager assetManager;
    private final BattleScene battleScene;
    private final BossHit bossHit;
    String imageName;
    /**
     * Holds the boss image and its notify and flash copies so that one action moves all three.
     */
    Group bossGroup=new Group();

    public enum Mode{
        NORMAL,FEVER,OTASUKE
    }
    private Mode mode=Mode.NORMAL;

    public BattleBoss(AssetManager assetManager, BattleScene battleScene) {
        this.assetManager = assetManager;
        this.battleScene = battleScene;
        setSize(battleScene.getWidth(),battleScene.getHeight());
        // The boss entry is found by the id of the selected boss and provides the image file name
        // and the effect offsets used below.
        bossHit = BossHitHolder.INSTANCE.findById(battleScene.battleParameter.selectBoss.id);
        imageName="image/boss/" + bossHit.image;
        // The whole component ignores touch input, so it never blocks actors beneath it.
        setTouchable(Touchable.disabled);
    }

    FillRectObject fill;
    private SsImage feverBossFear;
    private SsImage deathAnime;
    private Image bossImage;
    private Image bossNotify;
    private Image bossFlashImage;
    private SsImage changeAnime;
    private SsImage otasukeAnime;
    private SsImage tapAssistAnime;
    private SsImage weakStartAnime;
    private SsImage weakLoopAnime;
    private SsImage tutorialTapAnime;
    /**
     * Set by startWeakPointSkill and cleared by endWeakPointSkill. showWeakPointChangeEffect
     * checks it to move an active skill effect to the new grid.
     */
    private boolean weakSkillEnabled;

    @Override
    public void init() {
        {
            // Full-screen dark overlay at 60% alpha, shown only in OTASUKE mode.
            addActor(fill=new FillRectObject(0,0,0,0.6f));
            fill.setSize(RootStage.GAME_WIDTH/RootStage.WIDE_SCALE,RootStage.GAME_WIDTH/RootStage.WIDE_SCALE);
            PositionUtil.setCenter(fill,0,0);
            fill.setVisible(false);
        }

        //ボス
        {
            addActor(bossGroup);
            PositionUtil.setCenter(bossGroup,0,0);

            TextureLoader.TextureParameter param=new TextureLoader.TextureParameter();
            param.magFilter= Texture.TextureFilter.Linear;
            param.minFilter=Texture.TextureFilter.Linear;
            // RGBA4444 keeps the boss's transparency at half the memory of RGBA8888.
            param.format= Pixmap.Format.RGBA4444;
            assetManager.load(imageName,Texture.class,param);
            assetManager.finishLoading();

            Texture tex=assetManager.get(imageName,Texture.class);
            tex.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
            bossImage = new Image(tex);
            bossGroup.addActor(bossImage);
            PositionUtil.setCenter(bossImage,0,15);

            // Same texture drawn through the single-colour shader, tinted by the actor colour,
            // which starts as red at zero alpha. The batch's previous shader is put back after
            // drawing so that later actors draw normally.
            bossNotify = new Image(tex){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShaderProgram back=batch.getShader();
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(back);
                }
            };
            bossNotify.setColor(1,0,0, 0f);
            bossGroup.addActor(bossNotify);
            PositionUtil.setCenter(bossNotify,0, 15);
            bossNotify.setVisible(false);

            // Second tinted copy, used by showDeathAnime as a white flash over the boss.
            bossFlashImage = new Image(tex){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShaderProgram back=batch.getShader();
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(back);
                }
            };
            bossGroup.addActor(bossFlashImage);
            PositionUtil.setCenter(bossFlashImage,0, 15);
            bossFlashImage.setVisible(false);

            // Rest position captured after centring; showDamageAction snaps back to it before each
            // shake.
            baseX=bossGroup.getX();
            baseY=bossGroup.getY();
        }

        //bossFear
        ObjectMapper objectMapper=new ObjectMapper();
        try{
            SsAnimation anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/other/", "boss_fear_anime_1.json");
            feverBossFear=new SsImage(anime);
            addActor(feverBossFear);
            feverBossFear.setVisible(false);
            // Offsets come from the boss entry: x is used as is and y as 271 minus the table
            // value. For example, a row of {20, 100} centres the effect at (20, 171).
            PositionUtil.setCenter(feverBossFear,bossHit.effect[3][0],271-bossHit.effect[3][1]);

            anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/other/", "wp_change_anime_1.json");
            changeAnime=new SsImage(anime);
            changeAnime.sprite.setLoop(1);
            addActor(changeAnime);
            changeAnime.setVisible(false);
            PositionUtil.setCenter(changeAnime,bossHit.effect[6][0],271-bossHit.effect[6][1]);

            anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/other/", "boss_death_anime_1.json");
            deathAnime =new SsImage(anime);
            deathAnime.sprite.setLoop(1);
            addActor(deathAnime);
            deathAnime.setVisible(false);
            PositionUtil.setCenter(deathAnime,0, 111);

            anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/otasukeskill_side/", "otasukeskill_side.json");
            otasukeAnime =new SsImage(anime);
            addActor(otasukeAnime);
            otasukeAnime.setVisible(false);
            otasukeAnime.setScale(0.90140843f/RootStage.WIDE_SCALE);
            PositionUtil.setCenter(otasukeAnime,0, 0);


            anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/other/", "tap_anime_1.json");
            // Created but not added here; showTapAssistEffect adds and removes it on demand.
            tapAssistAnime=new SsImage(anime);

            anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/skill/skill_1110", "skill_1110roop_anime_1.json");
            weakLoopAnime = new SsImage(anime);
            addActor(weakLoopAnime);
            weakLoopAnime.setVisible(false);

            anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/skill/skill_1110", "skill_1110start_anime_1.json");
            weakStartAnime = new SsImage(anime);
            weakStartAnime.sprite.setLoop(1);
            addActor(weakStartAnime);
            weakStartAnime.setVisible(false);
            // When the one-shot start animation ends, the loop animation is rewound and shown in
            // its place.
            weakStartAnime.sprite.setEndCallback(new Runnable() {
                @Override
                public void run() {
                    weakLoopAnime.sprite.clearLoopCount();
                    weakLoopAnime.sprite.setFrameNo(0);
                    weakLoopAnime.setVisible(true);
                }
            });
            anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/skill/skill_1110", "skill_1110roop_anime_1.json");
            tutorialTapAnime = new SsImage(anime);
            addActor(tutorialTapAnime);
            tutorialTapAnime.setVisible(false);
        }catch(IOException ex){
            Logger.debug("アニメーションロード失敗",ex);
        }
    }

    float baseX,baseY;

    @Override
    public void dispose() {
        // Drops the asset manager's reference to the boss texture loaded in init.
        assetManager.unload(imageName);
    }

    public void showDamageAction(boolean weak) {
        // Any hit removes the tap assist marker first.
        showTapAssistEffect(false);

        // Clearing running actions and snapping to rest keeps rapid hits from stacking their
        // offsets.
        bossGroup.clearActions();
        bossGroup.setPosition(baseX,baseY);

        if(!weak){
            // Normal hit: move 3 to 5 units left in 0.05 s, hold for 0.05 s, then return in 0.05
            // s.
            SequenceAction action=Actions.sequence();
            int s=-MathUtils.random(3,5);
            action.addAction(Actions.moveTo(baseX+s,baseY,0.05f));
            action.addAction(Actions.delay(0.05f));
            action.addAction(Actions.moveTo(baseX,baseY,0.05f));
            bossGroup.addAction(action);
        }else{
            SequenceAction action=Actions.sequence();
            // Weak-point hit: seven cycles that jump 10 to 15 units left with a 1 to 2 unit
            // vertical offset, then 10 to 15 units right with the opposite offset. Each cycle
            // takes 0.15 s, about 1.05 s in all.
            for(int i=0;i<7;i++){
                int x=-MathUtils.random(10,15);
                int x2=MathUtils.random(10,15);
                int y=MathUtils.random(1,2)*MathUtils.randomSign();

                action.addAction(Actions.moveTo(baseX+x,baseY+y,0.05f));
                action.addAction(Actions.delay(0.05f));
                action.addAction(Actions.moveTo(baseX+x2,baseY-y,0.05f));
            }
            // Instant move back to rest, since each cycle ends off-centre.
            action.addAction(Actions.moveTo(baseX,baseY));
            bossGroup.addAction(action);
        }
    }

    /**
     * Only FEVER hides the weak-point blink; NORMAL and OTASUKE leave bossNotify as it is. OTASUKE
     * shows the dark fill and the side animation.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        switch(mode){
            case NORMAL:
                feverBossFear.setVisible(false);
                fill.setVisible(false);
                otasukeAnime.setVisible(false);
                break;
            case FEVER:
                feverBossFear.setVisible(true);
                fill.setVisible(false);
                otasukeAnime.setVisible(false);
                bossNotify.setVisible(false);
                break;
            case OTASUKE:
                feverBossFear.setVisible(false);
                fill.setVisible(true);
                otasukeAnime.setVisible(true);
                break;
        }
    }

    /**
     * Replays the change animation from frame 0. The grid is only used to move an active
     * weak-point skill effect.
     */
    public void showWeakPointChangeEffect(int grid) {
        stopNotify();
        ((BattleScene) battleScene).rootStage.seManager.play("se/weak_change.mp3");
        changeAnime.setVisible(true);
        changeAnime.sprite.clearLoopCount();
        changeAnime.sprite.setFrameNo(0);
        changeAnime.sprite.setEndCallback(new Runnable() {
            @Override
            public void run() {
                changeAnime.setVisible(false);

                // In the defence tutorial at raid story progress 60, the end of this animation
                // advances the story.
                if(DefenceManager.isDefenceTutorial(((BattleScene) battleScene).rootStage.gameData)) {
                    if (UserDataManager.getStoryProgress(((BattleScene) battleScene).rootStage.gameData, StoryId.RAID) == 60) {
                        battleScene.farmScene.storyManager.nextAction();
                    }
                }
            }
        });
        if(isWeakPointSkillVisible()){
            startWeakPointSkill(grid);
        }
    }


    public void loseBattle() {
        setMode(Mode.NORMAL);
        stopNotify();
    }

    public void showDeathAnime(final Runnable onComplete) {
        setMode(Mode.NORMAL);
        stopNotify();
        endWeakPointSkill();

        // The flash is shown at zero alpha so the sequence below can fade it in.
        bossFlashImage.setVisible(true);
        bossFlashImage.setColor(1,1,1,0);
        // Each sound is queued for loading before it is played: the first 0.6 s ahead, the second
        // about 2.2 s ahead.
        battleScene.battleSoundManager.loadSe("se/boss_down1.mp3");
        // After 0.2 s the white flash fades in over 0.2 s; 0.1 s later the boss image is hidden
        // and the flash fades out over 0.1 s. Then the death animation starts, and onComplete runs
        // when that one-shot animation ends.
        bossFlashImage.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.alpha(1,0.2f, Interpolation.fade),
                Actions.delay(0.1f),
                Actions.addAction(Actions.addAction(Actions.hide(),bossImage)),
                Actions.alpha(0,0.1f,Interpolation.fade),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ((BattleScene) battleScene).rootStage.seManager.play("se/boss_down1.mp3");
                        battleScene.battleSoundManager.loadSe("se/boss_down2.mp3");
                        // The second sound is scheduled on this component, 2.2 s after the death
                        // animation begins.
                        addAction(Actions.delay(2.2f,Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ((BattleScene) battleScene).rootStage.seManager.play("se/boss_down2.mp3");
                            }
                        })));
                        deathAnime.setVisible(true);
                        deathAnime.sprite.clearLoopCount();
                        deathAnime.sprite.setFrameNo(0);
                        deathAnime.sprite.setEndCallback(new Runnable() {
                            @Override
                            public void run() {
                                deathAnime.setVisible(false);
                                onComplete.run();
                            }
                        });
                    }
                })
        ));
    }

    public void showWeakPointNotifyEffect() {
        bossNotify.clearActions();
        bossNotify.setVisible(true);
        bossNotify.setColor(1,0,0,0);
        ((BattleScene) battleScene).rootStage.seManager.play("se/weak_change_ready.mp3");
        // Blink period is 0.175 + 0.015 + 0.175 + 0.265 = 0.63 s, peaking at half alpha. It
        // repeats until stopNotify hides the image, and the next call here clears the old loop
        // first.
        bossNotify.addAction(Actions.forever(
                Actions.sequence(
                        Actions.alpha(0.5f,0.175f,Interpolation.fade),
                        Actions.delay(0.015f),
                        Actions.alpha(0f,0.175f,Interpolation.fade),
                        Actions.delay(0.265f)
                )
        ));
    }

    /**
     * Hiding detaches the actor; showing re-adds it and centres it from effect row 0.
     */
    public void showTapAssistEffect(boolean visible) {
        if(!visible){
            tapAssistAnime.remove();
            return;
        }
        addActor(tapAssistAnime);
        PositionUtil.setCenter(tapAssistAnime,bossHit.effect[0][0],271-bossHit.effect[0][1]);
    }

    public void startWeakPointSkill(int grid) {
        weakSkillEnabled=true;
        ((BattleScene) battleScene).rootStage.seManager.play("se/skill/skill_se_1100.mp3");
        weakStartAnime.sprite.clearLoopCount();
        weakStartAnime.sprite.setFrameNo(0);
        weakStartAnime.setVisible(true);
        weakLoopAnime.setVisible(false);

        // Grid cells are 73 units wide in rows of 13, offset by (37, 15). For example, grid 27 is
        // column 1, row 2, giving gposx 110 and gposy 161.
        int gposx = (grid % 13)*73+37;
        int gposy = (grid / 13)*73+15;
        // The cell centre's y is subtracted from H_POS, so grid 27 is centred at x 146.5, y H_POS
        // − 197.5.
        weakStartAnime.setPosition(gposx+73/2f,BattleLogic.H_POS-gposy-73/2f,Align.center);
        weakLoopAnime.setPosition(gposx+73/2f,BattleLogic.H_POS-gposy-73/2f,Align.center);
    }

    public void endWeakPointSkill() {
        weakSkillEnabled=false;
        weakStartAnime.setVisible(false);
        weakLoopAnime.setVisible(false);
    }

    public boolean isWeakPointSkillVisible() {
        return weakSkillEnabled;
    }

    public void setTapPoint(int grid) {
        // A negative grid clears the tutorial marker and the story arrow.
        if(grid<0){
            tutorialTapAnime.setVisible(false);
            battleScene.farmScene.storyManager.removeArrow();
            return;
        }

        int gposx = (grid % 13)*73+37;
        int gposy = (grid / 13)*73+15;

        tutorialTapAnime.setVisible(true);
        tutorialTapAnime.setPosition(gposx+73/2f,BattleLogic.H_POS-gposy-73/2f,Align.center);

        // A new group at 0.75 scale anchors the story arrow for this cell.
        Group parent=new Group();
        parent.setScale(0.75f);
        addActor(parent);

        // The anchor's y is scaled by 1 − (1 − WIDE_SCALE)/2; for example, WIDE_SCALE 0.8 gives
        // 0.9.
        float wide= 1-(1-RootStage.WIDE_SCALE)/2;
        parent.setPosition(gposx+73/2f,(BattleLogic.H_POS-gposy)*wide,Align.bottom);

        battleScene.farmScene.storyManager.addArrow(parent);
        // The arrow sits at the anchor's origin, bottom-aligned.
        battleScene.farmScene.storyManager.currentArrow.setPosition(0,0,Align.bottom);
    }
    /**
     * Hides the blink and stops its warning sound. The looping blink action is only cleared by the
     * next showWeakPointNotifyEffect.
     */
    private void stopNotify() {
        bossNotify.setVisible(false);
        ((BattleScene) battleScene).rootStage.seManager.stop("se/weak_change_ready.mp3");
    }
}
