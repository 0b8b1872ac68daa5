/*
 * Builds a battle overlay: a dimming rectangle, a sprite animation, a help window with localized
 * title and body text, and a character image. The constructor records the battle logic's current
 * state in backup and switches it to OTASUKE_CUTIN. It then starts the character pop, waits 0.06
 * s, starts the window pop and shows the animation. The window's action sequence and the
 * animation's end callback each remove this group and call onClose, which plays a sound effect.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.SsImage;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ssplayer.SsAnimation;
import com.fasterxml.jackson.databind.ObjectMapper;

public class BattleOtasukeCutin extends Group {
    private final BattleScene battleScene;
    FillRectObject fill;
    private Group windowGroup;
    private Group charaGroup;
    private SsImage cutinAnime;
    private SsImage skillAnime;

    private BattleLogic.BattleState backup;

    public BattleOtasukeCutin(BattleScene battleScene) {
        this.battleScene = battleScene;
        setSize(battleScene.getWidth(), battleScene.getHeight());

        fill = new FillRectObject(0, 0, 0, 0.6f);
        addActor(fill);
        // The dimming rectangle is a square with side GAME_WIDTH / WIDE_SCALE, drawn at 60%
        // opacity black.
        fill.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_WIDTH / RootStage.WIDE_SCALE);
        PositionUtil.setCenter(fill, 0, 0);

        TextureAtlas atlas = battleScene.rootStage.assetManager.get(TextureAtlasConstants.CUT_IN);

        TextureAtlas battleAtlas = battleScene.rootStage.assetManager.get("image/battle.txt");

        ObjectMapper objectMapper = new ObjectMapper();
        // Any exception while loading or setting up the animation is ignored, and construction
        // continues with the window and character.
        try {
            SsAnimation anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/skillcutin/", "cutin_skill_anime_1.json");
            cutinAnime = new SsImage(anime);
            addActor(cutinAnime);
            cutinAnime.setVisible(false);
            PositionUtil.setCenter(cutinAnime, 0, 0);
            // Playing once lets the end callback fire; it then waits 0.5 s on this group before
            // removing it and calling onClose.
            cutinAnime.sprite.setLoop(1);
            cutinAnime.sprite.setEndCallback(new Runnable() {
                @Override
                public void run() {
                    BattleOtasukeCutin.this.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            remove();
                            // クローズ
                            onClose();
                        }
                    })));
                }
            });
        } catch (Exception e) {
        }


        Lang lang = ((BattleScene) this.battleScene).rootStage.gameData.sessionData.lang;
        windowGroup = new Group();
        addActor(windowGroup);
        // The window sits 160 to the right of centre, while the character group below sits 310 to
        // the left.
        PositionUtil.setCenter(windowGroup, 160, 0);

        TextureAtlas.AtlasRegion baseReagion = battleAtlas.findRegion("cutin_base_skill");
        AtlasImage base = new AtlasImage(baseReagion);
        base.setScale(0.9f);
        windowGroup.addActor(base);

        // This 0.7 scale is only the starting point; createWindowAction animates the group from
        // here to 1.3, 0.9 and then 1.0.
        windowGroup.setScale(0.7f);

        PositionUtil.setCenter(base, 0, 0);

        LabelObject title = new LabelObject(LabelObject.FontType.BOLD, 40, Color.WHITE, ColorConstants.TEXT_BASIC, LabelObject.BorderType.LIGHT);
        title.setText(LocalizeHolder.INSTANCE.getText("df_help_title", ""));
        windowGroup.addActor(title);
        title.setAlignment(Align.center);
        PositionUtil.setCenter(title, 0, 100);

        LabelObject text = new LabelObject(LabelObject.FontType.BOLD, 30);
        text.setText(LocalizeHolder.INSTANCE.getText("df_help_text", ""));
        windowGroup.addActor(text);
        text.setAlignment(Align.center);
        PositionUtil.setCenter(text, 0, -20);


        charaGroup = new Group();
        addActor(charaGroup);
        PositionUtil.setCenter(charaGroup, -310, 0);
        TextureAtlas.AtlasRegion charaReagion = atlas.findRegion("cutin_help_skill");
        AtlasImage chara = new AtlasImage(charaReagion);
        chara.setScale(5.3999996f / TextureAtlasConstants.REMOTE_SCALE);
        charaGroup.addActor(chara);
        // Starts at 0.7 before createCharaAction animates it to 1.35, 1.0 and then 1.2.
        charaGroup.setScale(0.7f);

        PositionUtil.setCenter(chara, 0, 0);

        addListener(new InputListener());
        // The state is read before it is overwritten, so backup holds the state from before the
        // cut-in.
        backup = battleScene.battleLogic.getBattleState();
        battleScene.battleLogic.setBattleState(BattleLogic.BattleState.OTASUKE_CUTIN);

        // Actions.addAction attaches each sub-sequence to its own target so they run in parallel;
        // the outer sequence only staggers their start times.
        addAction(Actions.sequence(
                Actions.addAction(createCharaAction(), charaGroup),
                Actions.delay(0.06f),
                Actions.addAction(createWindowAction(), windowGroup),
                Actions.addAction(Actions.show(), cutinAnime)
        ));
    }

    /**
     * Reached from both end paths: the window sequence and the animation's end callback.
     */
    public void onClose() {
        ((BattleScene) battleScene).rootStage.seManager.play("se/otasuke.mp3");
    }

    /**
     * Runs on windowGroup: 0.3 s of scaling, a 1.1 s hold, then the window is removed and 0.1 s
     * later this whole cut-in is removed, about 1.5 s after the window starts.
     */
    private Action createWindowAction() {
        SequenceAction sequenceAction = Actions.sequence();
        float scaleMax = 1.3f;
        float scaleMin = 0.9f;
        float scaleEnd = 1f;
        sequenceAction.addAction(Actions.scaleTo(scaleMax, scaleMax, 0.1f, Interpolation.fade));
        sequenceAction.addAction(Actions.scaleTo(scaleMin, scaleMin, 0.1f, Interpolation.fade));
        sequenceAction.addAction(Actions.scaleTo(scaleEnd, scaleEnd, 0.1f, Interpolation.fade));
        sequenceAction.addAction(Actions.delay(1.1f));
        sequenceAction.addAction(Actions.removeActor());
        sequenceAction.addAction(Actions.delay(0.1f));
        sequenceAction.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous Runnable, remove() resolves to the enclosing cut-in, not
                // windowGroup.
                remove();
                // クローズ
                onClose();
            }
        }));
        return sequenceAction;
    }

    /**
     * The first two scale steps are linear and the last uses fade; after the same 1.1 s hold only
     * the character group is removed, and closing is left to other paths.
     */
    private Action createCharaAction() {
        SequenceAction sequenceAction = Actions.sequence();
        float scaleMax = 1.35f;
        float scaleMin = 1f;
        float scaleEnd = 1.2f;
        sequenceAction.addAction(Actions.scaleTo(scaleMax, scaleMax, 0.1f, Interpolation.linear));
        sequenceAction.addAction(Actions.scaleTo(scaleMin, scaleMin, 0.1f, Interpolation.linear));
        sequenceAction.addAction(Actions.scaleTo(scaleEnd, scaleEnd, 0.1f, Interpolation.fade));
        sequenceAction.addAction(Actions.delay(1.1f));
        sequenceAction.addAction(Actions.removeActor());
        return sequenceAction;
    }

}
