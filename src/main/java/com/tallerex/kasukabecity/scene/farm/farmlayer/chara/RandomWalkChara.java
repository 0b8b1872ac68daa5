/*
 * Walking is a chain of actions: positionAt snaps to a tile and calls nextMove, which waits and
 * runs walk, whose move action ends by calling nextMove again. tileX and tileY hold the
 * destination tile, set before each move starts. waitMode breaks the chain by clearing actions and
 * setting waiting. For a favourite, act polls the reward each frame to show or hide the balloon,
 * and a tap either collects the reward or plays a short smile before walking on. With a null
 * farmLayer the character takes no touches and never raises a balloon by itself.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer.chara;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.EmoObject;
import com.tallerex.kasukabecity.entity.ExpeditionData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.TileUtil;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.scene.farm.FarmLogic;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;

/**
 * A character that wanders the town tile by tile along the grid axes, over map ground that is free
 * or holds decos that let characters pass (Shop.character_move_flag 1), inside the unlocked land. On the own
 * farm (farmLayer not null) a favourite (expedition) character shows a balloon when its
 * reward is ready, and a tap on it collects the reward (counted for the daily "emo" mission);
 * other taps make it smile.
 */
public class RandomWalkChara extends FarmChara {
    /** Seconds per tile. */
    private static final float TILE_TIME = 0.45f;

    private final GameData gameData;
    private final FarmLayer farmLayer;
    /**
     * True only on the own farm; fixed at construction.
     */
    private final boolean favorite;
    private final float[] xy = new float[2];
    /**
     * Tile the character stands on or is walking to.
     */
    private int tileX, tileY;
    /**
     * Set by waitMode; while set, nextMove schedules nothing.
     */
    private boolean waiting;
    private EmoObject emo;
    /**
     * Kind of balloon shown, null when none; act uses it to avoid rebuilding the balloon every
     * frame.
     */
    private EmoObject.EmoType emoType;

    public RandomWalkChara(RootStage rootStage, AssetManager assetManager, GameData gameData, FarmLogic farmLogic, FarmLayer farmLayer,
                           int charaId) {
        super(rootStage, charaId);
        this.gameData = gameData;
        this.farmLayer = farmLayer;
        this.favorite = farmLayer != null && ExpeditionLogic.isFavoriteChara(gameData, charaId);
        if (farmLayer == null) {
            setTouchable(Touchable.disabled);
        } else {
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onTap();
                }
            });
        }
    }

    /** Puts the character on a random walkable tile and starts walking. */
    public void randomPosition() {
        // Up to 200 random tries over 0 to 77 on each axis (MathUtils.random includes the bound).
        // If all of them fail, tile (39, 39) is used without a check.
        for (int i = 0; i < 200; i++) {
            int x = MathUtils.random(77);
            int y = MathUtils.random(77);
            if (isWalkable(x, y)) {
                positionAt(x, y);
                return;
            }
        }
        positionAt(39, 39);
    }

    /** Puts the character on the tile and walks on from there. */
    public void positionAt(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        PositionUtil.getFarmPosition(xy, tileX, tileY);
        // Half a row above the lower corner puts the feet in the middle of the tile.
        setPosition(xy[0], xy[1] + PositionUtil.GRID_H / 2f, Align.bottom);
        // Clearing waiting means positionAt also resumes after waitMode.
        waiting = false;
        // Cancels any pending walk or smile, so two chains never run at once.
        clearActions();
        setAnime(ANIME_STAND);
        nextMove();
    }

    /** Stops walking and stands until positionAt is called again. */
    public void waitMode() {
        waiting = true;
        clearActions();
        setAnime(ANIME_STAND);
    }

    /** Shows the balloon of a character waiting to be tapped. */
    public void emoWait() {
        showEmo(EmoObject.EmoType.EXPEDITION);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Shows the expedition balloon when the reward becomes ready. It hides only that balloon
        // type when the reward is not ready, leaving other types alone.
        if (favorite && farmLayer != null) {
            boolean ready = ExpeditionLogic.isRewardEnable(gameData, chara.id, System.currentTimeMillis());
            if (ready && emoType == null) {
                showEmo(EmoObject.EmoType.EXPEDITION);
            } else if (!ready && emoType == EmoObject.EmoType.EXPEDITION) {
                hideEmo();
            }
        }
    }

    private void nextMove() {
        if (waiting) {
            return;
        }
        // Waits 1 to 4 seconds before the next walk.
        addAction(Actions.delay(MathUtils.random(1f, 4f), Actions.run(new Runnable() {
            @Override
            public void run() {
                walk();
            }
        })));
    }

    /** Walks 1 to 4 tiles in one of the four grid directions, as far as the way is free. */
    private void walk() {
        // Directions 0 and 1 move along x, 2 and 3 along y.
        int direction = MathUtils.random(3);
        int dx = direction == 0 ? 1 : direction == 1 ? -1 : 0;
        int dy = direction == 2 ? 1 : direction == 3 ? -1 : 0;
        int steps = 0;
        int length = MathUtils.random(1, 4);
        // Counts free tiles one by one and stops at the first blocked one. Wanting 3 steps of +x
        // from (10, 5) with (12, 5) blocked gives 1 step.
        while (steps < length && isWalkable(tileX + dx * (steps + 1), tileY + dy * (steps + 1))) {
            steps++;
        }
        // Fully blocked: try again after another pause.
        if (steps == 0) {
            nextMove();
            return;
        }
        tileX += dx * steps;
        tileY += dy * steps;
        PositionUtil.getFarmPosition(xy, tileX, tileY);
        setFlip(xy[0] > getX(Align.bottom));
        // The width can change with the animation, so the target x is computed after setAnime.
        setAnime(ANIME_WALK);
        // moveTo places the lower-left corner, so half the width is subtracted, and half a row is
        // added as in positionAt.
        float targetX = xy[0] - getWidth() / 2f;
        float targetY = xy[1] + PositionUtil.GRID_H / 2f;
        // Duration grows with the steps: 3 tiles take 1.35 seconds.
        addAction(Actions.sequence(Actions.moveTo(targetX, targetY, steps * TILE_TIME), Actions.run(new Runnable() {
            @Override
            public void run() {
                setAnime(ANIME_STAND);
                nextMove();
            }
        })));
    }

    private boolean isWalkable(int x, int y) {
        // sessionData.move is the map's placement type per cell (the same map for every farm).
        if (!TileUtil.isMoveRange(x, y) || gameData.tiles == null || rootStage.gameData.sessionData.move[y][x] == 0) {
            return false;
        }
        TileData tile = gameData.tiles[y][x];
        // An occupied cell is walkable only when its deco's shop entry has character_move_flag 1;
        // an unknown shop id blocks it.
        if (tile != null) {
            Shop shop = ShopHolder.INSTANCE.findById(tile.id);
            if (shop == null || shop.character_move_flag != 1) {
                return false;
            }
        }
        // Without coreData the expansion check is skipped and the cell counts as unlocked.
        TileData probe = new TileData();
        probe.x = x;
        probe.y = y;
        return gameData.coreData == null || !TileUtil.isNotExpandedArea(gameData, probe);
    }

    private void onTap() {
        // Ignored while the farm has deco touches turned off.
        if (!farmLayer.isDecoTouchEnabled()) {
            return;
        }
        long now = System.currentTimeMillis();
        // A ready reward takes priority over the smile.
        if (favorite && ExpeditionLogic.isRewardEnable(gameData, chara.id, now)) {
            receiveReward(now);
            return;
        }
        rootStage.seManager.play("se/select.mp3");
        // While waiting, only the sound plays and the character stays still.
        if (!waiting) {
            clearActions();
            setAnime(ANIME_SMILE);
            // Smiles for 1.5 seconds, then rejoins the walking chain.
            addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    setAnime(ANIME_STAND);
                    nextMove();
                }
            })));
        }
    }

    /** Collects the expedition reward, shows it flying to the status bar and rolls the next one. */
    private void receiveReward(long now) {
        // The reward is read before receiveRewards runs, so the effects show the reward just
        // collected.
        ExpeditionData.SearchCharaReward reward = gameData.userData.expedition_data.rewards.get(chara.id);
        ExpeditionLogic.receiveRewards(gameData, chara.id, now);
        hideEmo();
        DailyMissionManager.addCount(farmLayer.farmScene, gameData, DailyMission.MissionType.EMO, chara.id, 1);
        rootStage.seManager.play("se/success1.mp3");
        if (reward != null) {
            // The character's top centre, converted through stage space into the effect layer, is
            // where the flying effects start.
            Vector2 point = localToStageCoordinates(new Vector2(getWidth() / 2f, getHeight()));
            rootStage.effectLayer.stageToLocalCoordinates(point);
            // Effects start 0.3 seconds apart in the order xp, shell, item, skipping any that is
            // zero: with no xp, the shell starts at 0.
            float delay = 0;
            if (reward.xp > 0) {
                rootStage.effectLayer.showGetXp(farmLayer.farmScene, reward.xp, point.x, point.y, delay);
                delay += 0.3f;
            }
            if (reward.shell > 0) {
                rootStage.effectLayer.showGetShell(farmLayer.farmScene, reward.shell, point.x, point.y, delay);
                delay += 0.3f;
            }
            if (reward.item_number > 0) {
                rootStage.effectLayer.showGetItem(farmLayer.farmScene, reward.item_id, reward.item_number, point.x, point.y, delay, false);
            }
            // A new reward is rolled only when one was collected; a null roll leaves the map as
            // receiveRewards left it.
            ExpeditionData.SearchCharaReward next = ExpeditionLogic.createGachaCharaReward(gameData, chara.id);
            if (next != null) {
                gameData.userData.expedition_data.rewards.put(chara.id, next);
            }
        }
    }

    private void showEmo(EmoObject.EmoType type) {
        // Only one balloon exists at a time; the old one is removed first.
        hideEmo();
        emoType = type;
        emo = new EmoObject(rootStage, rootStage.assetManager, type);
        emo.init();
        addActor(emo);
        // Positioned with the character's own balloon offsets.
        PositionUtil.setAnchor(emo, Align.top, chara.emo_x_position, chara.emo_y_position);
        emo.startAnimation(1f);
    }

    private void hideEmo() {
        if (emo != null) {
            emo.remove();
            emo = null;
        }
        // Cleared even when no balloon was shown, so act can raise the next one.
        emoType = null;
    }
}
