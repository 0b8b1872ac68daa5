/*
 * Shows the popup for completing the whole set of daily missions, with the completion rewards in
 * the window and animated characters around it. The constructor queues the mission-complete atlas
 * and sets the opening sound. init builds every actor, records each side character's resting
 * position and then hides that character below the screen. onShowAnimationComplete replays those
 * positions as a rise-and-settle animation with voice clips. Closing chains into a BonusDialog for
 * the bonus rows passed in, and dispose unloads the atlas and restores the background music volume
 * that init lowered.
 */
package com.tallerex.kasukabecity.scene.mission.clear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.BonusDialog;
import com.tallerex.kasukabecity.component.dialog.BonusItemRow;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.component.effect.HaloEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.DailyMissionData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.BgmManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;

public class DailyMissionCompleteDialog extends CommonWindow {
    /**
     * Held only to pass to the BonusDialog opened on close.
     */
    private final FarmScene farmScene;
    /**
     * Bonus rows shown by the follow-up BonusDialog, not by this window.
     */
    private Array<BonusItemRow> bonusModels;
    /**
     * Halo drawn behind the window; it starts fully transparent and is faded in during the show
     * sequence.
     */
    private HaloEffectObject effect;
    /**
     * Side characters, parented to the outer group rather than the window, and brought in by
     * charaAction.
     */
    private AtlasImage chara2, chara3, chara4, chara5;
    /**
     * Resting positions of chara2, chara3, chara4 and chara5 in that order, so indexes 0 to 3 in
     * charaAction map to those actors; init fills it before moving the characters off screen.
     */
    private Array<Vector2> position = new Array<Vector2>(4);

    public DailyMissionCompleteDialog(RootStage rootStage, FarmScene farmScene, Array<BonusItemRow> bonusModels) {
        super(rootStage, true);

        this.farmScene = farmScene;
        this.bonusModels = bonusModels;
        // Queued here so the finishLoading call in init completes it before the mission atlas is
        // fetched.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.MISSION_COMPLETE);
        openSe = "se/dairy_mission_complete01.mp3";
    }

    @Override
    public void onShowAnimationComplete() {
        // Runs as one timeline on contentLayer: a voice, a 0.2 s pause, all four characters
        // starting together, the halo fade, then a random voice 1.3 s later. Actions.addAction
        // finishes as soon as it attaches its action, so the parallel step ends at once and the
        // halo fade starts while the characters are still rising.
        contentLayer.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.voiceManager.play("voice/shinchan_1131.mp3");
                    }
                }),
                Actions.delay(0.2f),
                Actions.parallel(
                        Actions.addAction(charaAction(0, 0.7f), chara2),
                        Actions.addAction(charaAction(1, 0.5f), chara3),
                        Actions.addAction(charaAction(2, 0.7f), chara4),
                        Actions.addAction(charaAction(3, 0.5f), chara5)
                ),
                Actions.addAction(Actions.fadeIn(0.2f), effect),
                Actions.delay(1.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        String[] voices = new String[]{"voice/boo_1032.mp3", "voice/kazama_1042.mp3", "voice/masao_1043.mp3", "voice/nene_1041.mp3"};
                        // Both bounds are inclusive, so each of the four clips has an equal
                        // chance.
                        String voice = voices[MathUtils.random(0, voices.length - 1)];
                        rootStage.voiceManager.play(voice);
                    }
                })
        ));
    }

    /**
     * Makes a character visible and moves it from where it sits (y = -300 after init) to 5 units
     * above its stored rest point over the given duration, then down to the rest point in 0.2 s,
     * giving a small overshoot. For a rest y of 90 and a duration of 0.7, the path is -300 to 95
     * in 0.7 s, then 95 to 90 in 0.2 s. init must have filled position first.
     */
    private Action charaAction(int i, float duration) {
        return Actions.sequence(
                Actions.visible(true),
                Actions.moveTo(
                        position.get(i).x,
                        position.get(i).y + 5f,
                        duration,
                        Interpolation.pow2
                ),
                Actions.moveTo(
                        position.get(i).x,
                        position.get(i).y,
                        0.2f,
                        Interpolation.pow2
                )
        );
    }

    @Override
    protected void init(Group group) {
        super.init(group);

        // Lowered for the life of the dialog; dispose sets it back to NORMAL.
        rootStage.bgmManager.volume(BgmManager.VolumeSetting.LOW);

        effect = new HaloEffectObject(rootStage);
        effect.setScale(1.4f);
        // Inserted just before the window in the group's child order so the halo draws behind it.
        group.addActorBefore(window, effect);
        PositionUtil.setAnchor(effect, Align.center, 0f, 0f);
        Color c = effect.getColor();
        // Alpha 0 keeps the halo invisible until the show sequence fades it in.
        effect.setColor(c.r, c.g, c.b, 0f);

        // Blocks until all queued assets are loaded, including the atlas queued in the
        // constructor, because assetManager.get fails for an asset that is not loaded yet.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.MISSION, TextureAtlas.class);

        AtlasImage headerImage = new AtlasImage(atlas.findRegion("daily_mission_font_comp"));
        headerImage.setScale(7.2000003f / TextureAtlasConstants.SCALE);
        window.addActor(headerImage);
        PositionUtil.setAnchor(headerImage, Align.top, 0f, 26f);

        AtlasImage charaImage = new AtlasImage(atlas.findRegion("daily_mission_chara1"));
        charaImage.setScale(7.7999997f / TextureAtlasConstants.SCALE);
        window.addActor(charaImage);
        PositionUtil.setAnchor(charaImage, Align.center, -110f, 0f);

        DailyMissionData dailyMissionData = rootStage.gameData.userData.daily_mission_data;

        // Reads the first completion reward, so the list must hold at least one entry.
        GeneralIcon icon1 = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, DailyMissionManager.completeReward2ItemId(rootStage.gameData.userData.daily_mission_data.complete_reward.get(0)), 1.25f, true);
        window.addActor(icon1);
        PositionUtil.setCenter(icon1, 60f, 45f);

        LabelObject label1 = new LabelObject(LabelObject.FontType.BOLD, 22, ColorConstants.TEXT_BASIC);
        label1.setText("x" + DailyMissionManager.getCompleteRewardNum(dailyMissionData, dailyMissionData.complete_reward.get(0)));
        label1.setAlignment(Align.center);
        window.addActor(label1);
        PositionUtil.setAnchor(label1, Align.center, 140f, 40f);

        // Exactly two rewards get stacked rows at y 45 and -45. Any other size takes the else
        // branch, which recenters the first row alone at y 0.
        if (2 == dailyMissionData.complete_reward.size()) {
            GeneralIcon icon2 = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, DailyMissionManager.completeReward2ItemId(rootStage.gameData.userData.daily_mission_data.complete_reward.get(1)), 1.25f, true);
            window.addActor(icon2);
            PositionUtil.setCenter(icon2, 60f, -45f);

            LabelObject label2 = new LabelObject(LabelObject.FontType.BOLD, 22, ColorConstants.TEXT_BASIC);
            label2.setText("x" + DailyMissionManager.getCompleteRewardNum(dailyMissionData, dailyMissionData.complete_reward.get(1)));
            label2.setAlignment(Align.center);
            window.addActor(label2);
            PositionUtil.setAnchor(label2, Align.center, 140f, -50f);
        } else {
            PositionUtil.setCenter(icon1, 60f, 0f);
            PositionUtil.setCenter(label1, 140f, 0f);
        }

        LabelObject textLabel = new LabelObject(LabelObject.FontType.BOLD, 20, ColorConstants.TEXT_BASIC);
        textLabel.setText(LocalizeHolder.INSTANCE.getText("quest_reward_text3"));
        textLabel.setAlignment(Align.center);
        window.addActor(textLabel);
        PositionUtil.setAnchor(textLabel, Align.bottom, 0f, 50f);

        chara3 = new AtlasImage(atlas.findRegion("daily_mission_chara3"));
        chara3.setScale(6.2999997f / TextureAtlasConstants.SCALE);
        group.addActor(chara3);
        PositionUtil.setAnchor(chara3, Align.bottomLeft, -15f, 90f);
        // The characters overlap the window edges, so they ignore touch and let input reach the
        // window.
        chara3.setTouchable(Touchable.disabled);

        chara2 = new AtlasImage(atlas.findRegion("daily_mission_chara2"));
        chara2.setScale(6.2999997f / TextureAtlasConstants.SCALE);
        group.addActor(chara2);
        PositionUtil.setAnchor(chara2, Align.bottomLeft, 10f, -25f);
        chara2.setTouchable(Touchable.disabled);

        chara5 = new AtlasImage(atlas.findRegion("daily_mission_chara5"));
        chara5.setScale(6.2999997f / TextureAtlasConstants.SCALE);
        group.addActor(chara5);
        PositionUtil.setAnchor(chara5, Align.bottomRight, 15f, 25f);
        chara5.setTouchable(Touchable.disabled);

        chara4 = new AtlasImage(atlas.findRegion("daily_mission_chara4"));
        chara4.setScale(6.2999997f / TextureAtlasConstants.SCALE);
        group.addActor(chara4);
        PositionUtil.setAnchor(chara4, Align.bottomRight, -20f, -25f);
        chara4.setTouchable(Touchable.disabled);

        // Captured after anchoring and before the setY(-300) calls below, because charaAction
        // needs the true resting spots; the add order fixes the index mapping.
        position.add(new Vector2(chara2.getX(), chara2.getY()));
        position.add(new Vector2(chara3.getX(), chara3.getY()));
        position.add(new Vector2(chara4.getX(), chara4.getY()));
        position.add(new Vector2(chara5.getX(), chara5.getY()));

        // Hidden and parked at y -300 so each appears only when charaAction makes it visible and
        // lifts it in.
        chara2.setVisible(false);
        chara3.setVisible(false);
        chara4.setVisible(false);
        chara5.setVisible(false);

        chara2.setY(-300f);
        chara3.setY(-300f);
        chara4.setY(-300f);
        chara5.setY(-300f);
    }

    @Override
    public void onCloseAnimation() {
        // Queues a BonusDialog for the bonus rows once this window has closed.
        new BonusDialog(rootStage, bonusModels, farmScene).showQueue();
    }

    @Override
    public void dispose() {
        // Undoes the constructor's atlas load and the volume change made in init.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.MISSION_COMPLETE);
        rootStage.bgmManager.volume(BgmManager.VolumeSetting.NORMAL);
    }
}
