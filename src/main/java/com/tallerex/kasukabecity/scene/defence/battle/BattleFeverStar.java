/*
 * Shows one fever star in a battle grid cell. The star is reused for each new cell through
 * initCellPosition. Each placement first plays a bubble animation. After readyTime milliseconds,
 * the star appears, becomes tappable, plays a sound and reports its cell to battleLogic. After a
 * further showTime milliseconds, it calls onRemove. Subclasses decide what onRemove and onTap do,
 * and taps are forwarded only while the star is visible.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.SsImage;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ssplayer.SsAnimation;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class BattleFeverStar extends Group {

    private SsImage feverBubble;
    private AtlasImage starImage;
    private int index;
    private final BattleScene battleScene;
    private final AssetManager assetManager;
    /**
     * Both times come from settings in milliseconds and are divided by 1000 for the actions.
     */
    private final int readyTime;
    private final int showTime;

    public BattleFeverStar(BattleScene battleScene, AssetManager assetManager) {
        this.battleScene = battleScene;
        this.assetManager = assetManager;
        Setting setting = SettingHolder.INSTANCE.getSetting();
        readyTime = setting.battle_down_ready_time;
        showTime = setting.battle_down_star_time;
        setSize(73f, 73f);
        ObjectMapper mapper = new ObjectMapper();
        try {
            // The replace makes the folder spritestudio/effect/fever_bonus/.
            SsAnimation animation = battleScene.createSsAnimation(mapper, "spritestudio/effect/fever_bubble/".replace("fever_bubble", "fever_bonus"), "fever_bubble_anime_1.json");
            feverBubble = new SsImage(animation);
            addActor(feverBubble);
            PositionUtil.setCenter(feverBubble, 0, 0);
            feverBubble.sprite.setLoop(1);
        } catch (Exception e) {
            Logger.debug("リソースが見つからない", e);
        }
        TextureAtlas atlas = assetManager.get("image/battle.txt", TextureAtlas.class);
        starImage = new AtlasImage(atlas.findRegion("raid_symbol_star"));
        addActor(starImage);
        PositionUtil.setCenter(starImage, 0f, 0f);
        starImage.setVisible(false);

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Taps during the bubble phase are ignored.
                if (!starImage.isVisible()) {
                    return;
                }
                onTap(index);
            }
        });
    }

    public void initCellPosition(final int index) {
        this.index = index;
        // Uses the same 13-column, 73-pixel grid as the weak-point cells. For example, index 27
        // gives col 1, row 2, and a top-left corner at (110, H_POS − 161).
        int col = index % 13;
        int row = index / 13;
        setPosition(col * 73 + 37, BattleLogic.H_POS - (row * 73 + 15), Align.topLeft);
        // The star can't be touched until it appears.
        setTouchable(Touchable.disabled);

        starImage.setVisible(false);
        feverBubble.sprite.clearLoopCount();
        feverBubble.sprite.setFrameNo(0);
        // Cancels timers left from an earlier placement. Otherwise they would later show the star
        // or call onRemove with the old index.
        clearActions();
        addAction(Actions.delay(readyTime / 1000f, Actions.run(new Runnable() {

            @Override
            public void run() {
                starImage.setVisible(true);
                setTouchable(Touchable.enabled);
                battleScene.rootStage.seManager.play("se/star.mp3");
                // Tells battleLogic which cell now holds a star.
                battleScene.battleLogic.setTapStarCell(index);
                // This timer is started only when the star appears, so onRemove fires readyTime +
                // showTime after placement.
                addAction(Actions.delay(showTime / 1000f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        onRemove(index);
                    }
                })));
            }
        })));
    }

    /**
     * Returns the index from the last initCellPosition call, or 0 before any call.
     */
    public int getCellIndex() {
        return index;
    }

    /**
     * Called with the cell index when the display time ends. The star is not hidden here.
     */
    public abstract void onRemove(int index);

    public abstract void onTap(int index);

    public enum State {
        READY, SHOW, HIDE
    }
}
